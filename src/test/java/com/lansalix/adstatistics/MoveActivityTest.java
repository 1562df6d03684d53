/*
 * Follows the path from the main screen's more-apps control to MoveActivity and on to an app's
 * page. It launches MainActivity against Phone's ad server, waits for NewAdCtrl's result, builds
 * MoveActivity from the intent that was started, and then checks the texts, an icon download and
 * the intent a click sends.
 */
package com.lansalix.adstatistics;

import static com.raltanor.flashlight.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.flashlight.MainActivity;
import com.raltanor.flashlight.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveActivityTest {

    @Test
    public void moreAppsListsTheServedAppsAndOpensOne() throws Exception {
        MainActivity main = Phone.launch(Phone.ADS).get();
        // Phone.launch resets selfAdSize to 0, so without this wait MoveActivity could see fewer
        // than two apps and leave its entries empty.
        waitFor(() -> NewAdCtrl.hasResult);
        main.findViewById(led.flashlight.on.app.download.R.id.more_app).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoveActivity.class.getName(), started.getComponent().getClassName());

        // Building from the started intent creates the activity the way the click asked for it.
        MoveActivity more = Robolectric.buildActivity(MoveActivity.class, started).setup().get();
        assertEquals("Pocket Compass", ((TextView) more.findViewById(R.id.nvnv_name1)).getText().toString());
        assertEquals("A soft lamp for the night", ((TextView) more.findViewById(R.id.nvnv_des2)).getText().toString());
        ImageView icon = more.findViewById(R.id.nvnv_icon1);
        // The icon comes from an AsyncTask, so waitFor idles the main looper until the drawable is
        // set.
        waitFor(() -> icon.getDrawable() != null);

        more.findViewById(R.id.nvnv_item1).performClick();
        Intent opened = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The first entry's click must open the URL the configuration gives for that app.
        assertEquals("http://apps.example/pocket-compass", opened.getDataString());
    }
}
