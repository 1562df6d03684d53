/*
 * Checks NewAdCtrl against the AdServer that Phone starts: how served settings reach AD and the
 * banner, how each answer string is read into the notified values, and the exit, quit and rate
 * dialogs. Each test launches MainActivity and waits for hasResult first, since the later calls
 * read the static state that launch filled. The recorder stores each notify call's arguments, and
 * ask returns them as a list for comparison.
 */
package com.lansalix.adstatistics;

import static com.raltanor.flashlight.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raltanor.flashlight.AD;
import com.raltanor.flashlight.MainActivity;
import com.raltanor.flashlight.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NewAdCtrlTest {

    /**
     * The store page that both the rate dialog and the exit dialog's neutral button must open.
     */
    private static final String STORE_PAGE = "market://details?id=led.flashlight.on.app.download";

    /**
     * Holds the configuration file that answer writes; answer then serves this folder instead of
     * stubs/ads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object[]> notified = new ArrayList<Object[]>();
    /**
     * Arguments are stored in notify's parameter order, so a stored call compares equal to
     * Arrays.asList(isShowAd, inType, videoType, moreType, id, inId).
     */
    private final NewAdNotify recorder = (isShowAd, inType, videoType, moreType, id, inId) ->
            notified.add(new Object[] {isShowAd, inType, videoType, moreType, id, inId});

    private MainActivity launched() throws Exception {
        MainActivity activity = Phone.launch(Phone.ADS).get();
        waitFor(() -> NewAdCtrl.hasResult);
        return activity;
    }

    @Test
    public void theServedSettingsFillAdAndAddTheBanner() throws Exception {
        MainActivity activity = launched();

        assertTrue(AD.isShowAd);
        assertEquals(1, AD.inType);
        assertEquals(0, AD.videoType);
        assertEquals(1, AD.moreType);
        assertEquals("banner-67890", AD.id);
        assertEquals("inter-12345", AD.inId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content view.
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("banner-67890", banner.getAdUnitId());

        // With the server stopped, checkAdNew is expected to notify once with the values served at
        // launch.
        Phone.server.stop();
        NewAdCtrl.checkAdNew(activity, recorder);
        assertEquals(1, notified.size());
        assertEquals(Arrays.asList(true, 1, 0, 1, "banner-67890", "inter-12345"), Arrays.asList(notified.get(0)));
    }

    @Test
    public void answersAreReadByTheirFields() throws Exception {
        MainActivity activity = launched();

        // Answers are '*'-separated, and the fifth field ends up as inId and the sixth as id. Five
        // fields still keep the type numbers but give isShowAd false and empty ids. The unreadable
        // x expects inType 2, the value of the answer before it.
        assertEquals(Arrays.asList(false, 1, 0, 1, "b", "i"), answer(activity, "false*1*0*1*i*b"));
        assertEquals(Arrays.asList(false, 2, 3, 4, "", ""), answer(activity, "true*2*3*4*i"));
        assertEquals(Arrays.asList(true, 2, 3, 4, "b", "i"), answer(activity, "true*x*3*4*i*b"));
        // This answer announces two apps but supplies only one set of fields, and the expected
        // selfAdSize is 1.
        answer(activity, "true*1*0*1*i*b*2*n0*c0*d0*u0");
        assertEquals(1, NewAdCtrl.selfAdSize);
        // A single field gives no notify, and ask also checks that hasResult stays false.
        assertNull(answer(activity, "true"));

        // With the folder gone every request gets a 404, and no notify is expected.
        folder.delete();
        assertNull(ask(activity));
    }

    /**
     * Writes the content under the package's file name, which the server looks up from the package
     * query, then replaces the launch's server with one on the temporary folder.
     */
    private List<Object> answer(MainActivity activity, String content) throws Exception {
        Phone.server.stop();
        Files.write(new File(folder.getRoot(), "led.flashlight.on.app.download.txt").toPath(), content.getBytes());
        Phone.server = new adserver.AdServer(folder.getRoot()).useAsProxy();
        return ask(activity);
    }

    /** Asks for the ad settings anew: a result is kept exactly when the activity was told one. */
    private List<Object> ask(MainActivity activity) throws Exception {
        notified.clear();
        // The reset makes the check below depend only on this request.
        NewAdCtrl.hasResult = false;
        NewAdCtrl.checkAdNew(activity, recorder);
        // The wait is on the task finishing, not on hasResult, because failing answers never set
        // it.
        waitFor(() -> ((AsyncTask<?, ?, ?>) NewAdCtrl.checkAdTaskNew).getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(!notified.isEmpty(), NewAdCtrl.hasResult);
        return notified.isEmpty() ? null : Arrays.asList(notified.get(0));
    }

    @Test
    public void backShowsTheExitDialogWithTheServedApps() throws Exception {
        MainActivity activity = launched();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Thanks for using the app!", shadowOf(dialog).getTitle().toString());
        assertEquals("Pocket Compass", text(dialog, R.id.nvnv_name1));
        assertEquals("North at a glance", text(dialog, R.id.nvnv_des1));
        assertEquals("Night Lamp", text(dialog, R.id.nvnv_name2));
        assertEquals("A soft lamp for the night", text(dialog, R.id.nvnv_des2));
        ImageView icon1 = dialog.findViewById(R.id.nvnv_icon1);
        ImageView icon2 = dialog.findViewById(R.id.nvnv_icon2);
        waitFor(() -> icon1.getDrawable() != null && icon2.getDrawable() != null);

        dialog.findViewById(R.id.nvnv_item2).performClick();
        assertEquals("http://apps.example/night-lamp", nextStarted(activity));
        // Clicking the second entry also sends a stat report named pos1; it arrives over the
        // network, so the test waits for it.
        waitFor(() -> Phone.server.reports.contains("led.flashlight.on.app.download pos1"));

        // Neutral opens the store page; negative then finishes the activity.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(STORE_PAGE, nextStarted(activity));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogQuitEndsTheProcess() throws Exception {
        MainActivity activity = launched();
        NewAdCtrl.dialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Night Lamp", text(dialog, R.id.nvnv_name2));

        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // The quit dialog's negative button also kills the process, which Robolectric records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void rateDialogOpensTheStorePage() throws Exception {
        MainActivity activity = launched();
        NewAdCtrl.dialogRate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Do you like the app?", shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, nextStarted(activity));
    }

    @Test
    public void exitDialogWithoutTwoAppsHasNoEntries() throws Exception {
        launched();
        // Lowering selfAdSize after launch makes the exit dialog leave out the entries, while it
        // keeps the negative button.
        NewAdCtrl.selfAdSize = 1;
        NewAdCtrl.dialogBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertNull(dialog.findViewById(R.id.nvnv_item1));
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the handlers the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, checks that it is ACTION_VIEW and returns its data URI.
     */
    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
