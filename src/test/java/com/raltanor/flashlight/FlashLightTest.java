/*
 * Checks the flashlight screen on the camera that Phone sets up: launch state, the on/off button,
 * the strobe-speed track and the lifecycle. FlashLight switches the torch from a background task,
 * so the tests poll torch() while idling the main looper instead of asserting right after an
 * action. tasks() finds that task's thread through stack frames in FlashLight's nested classes.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Phone.imageOf;
import static com.raltanor.flashlight.Phone.torch;
import static com.raltanor.flashlight.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lansalix.adstatistics.NewAdCtrl;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

import led.flashlight.on.app.download.R;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {

    @Test
    public void startLightsTheTorchClicksAndTellsAnalyticsAndAds() throws Exception {
        MainActivity activity = Phone.launch(Phone.ADS).get();

        assertTrue(torch());
        assertEquals(R.drawable.on, imageOf(activity.findViewById(R.id.button)));
        assertEquals(R.drawable.led_on, imageOf(activity.findViewById(R.id.led)));
        // Launch switches the light on and clicks once; the button click adds the second tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // The analytics agent logs under this tag, so any log entry shows it was called.
        assertFalse(ShadowLog.getLogsForTag("UMGameAgent").isEmpty());
        waitFor(() -> NewAdCtrl.hasResult);
    }

    @Test
    public void buttonSwitchesTheLightOffAndOn() throws Exception {
        MainActivity activity = Phone.launch(Phone.ADS).get();
        ImageView button = activity.findViewById(R.id.button);
        ImageView led = activity.findViewById(R.id.led);

        button.performClick();
        waitFor(() -> !torch());
        assertEquals(R.drawable.off, imageOf(button));
        assertEquals(R.drawable.led_off, imageOf(led));
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        button.performClick();
        waitFor(() -> torch());
        assertEquals(R.drawable.on, imageOf(button));
        assertEquals(R.drawable.led_on, imageOf(led));
    }

    @Test
    public void theTrackSetsTheStrobeSpeed() throws Exception {
        MainActivity activity = Phone.launch(Phone.ADS).get();
        View track = activity.findViewById(R.id.linearLayout_t);
        View knob = activity.findViewById(R.id.button_t);
        // end is the knob's travel: its y ranges from 0 to end.
        float end = track.getHeight() - knob.getHeight();
        assertTrue(end > 0);

        // Expected mapping: a touch at y puts the knob at y·end/height and pos at 1000·y/height,
        // so the bottom gives end and 1000, and the middle gives end/2 and 500.
        touch(track, track.getHeight());
        assertEquals(end, knob.getY(), 0);
        assertEquals(1000, MainActivity.getPos(), 0);

        touch(track, track.getHeight() / 2f);
        assertEquals(end / 2, knob.getY(), 0.5);
        assertEquals(500, MainActivity.getPos(), 1);
        // At about 500 the task blinks, so the torch must be seen both off and on.
        waitFor(() -> !torch());
        waitFor(() -> torch());

        touch(track, 0);
        assertEquals(0, knob.getY(), 0);
        assertEquals(0, MainActivity.getPos(), 0);
        Thread.sleep(1100); // the task's last sleep of up to pos+25 ms ends
        // Pos 0 must keep the torch steadily on, sampled every 30 ms for about 300 ms.
        for (int i = 0; i < 10; i++) {
            assertTrue(torch());
            Thread.sleep(30);
        }
    }

    @Test
    public void pauseTurnsTheLightOffAndResumeOnAndDestroyEndsTheTask() throws Exception {
        // Threads from earlier launches may still run, so those present before this launch are
        // taken away afterwards.
        Set<Thread> tasks = tasks();
        ActivityController<MainActivity> controller = Phone.launch(Phone.ADS);
        ImageView led = controller.get().findViewById(R.id.led);

        controller.pause();
        assertEquals(R.drawable.led_off, imageOf(led));
        waitFor(() -> !torch());

        controller.resume();
        assertEquals(R.drawable.led_on, imageOf(led));
        waitFor(() -> torch());

        Set<Thread> task = tasks();
        task.removeAll(tasks);
        // Exactly one new thread, so the launch started a single task.
        assertEquals(1, task.size());
        controller.pause().stop().destroy();
        // Destroying the activity must end the task's thread and leave the torch off.
        waitFor(() -> !task.iterator().next().isAlive());
        assertFalse(torch());
    }

    /** The threads that run FlashLight's task. */
    private static Set<Thread> tasks() {
        Set<Thread> tasks = new HashSet<Thread>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                // Any frame in a nested FlashLight class marks the thread; the set keeps a thread
                // once however many frames match.
                if (frame.getClassName().startsWith(FlashLight.class.getName() + "$")) {
                    tasks.add(thread);
                }
            }
        });
        return tasks;
    }

    private static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the track reacts to the press alone; x is 1 and only y
        // matters.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
    }
}
