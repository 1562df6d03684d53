package com.raltanor.flashlight;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.lansalix.adstatistics.NewAdCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import led.flashlight.on.app.download.R;

/**
 * The app's start, no test (mvn test -Dtest=Start): MainActivity on the stand-in phone, with the stand-in ad
 * server as its network, printing what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Phone.launch(Phone.ADS).get();
        Phone.waitFor(() -> NewAdCtrl.hasResult);
        Resources resources = activity.getResources();
        System.out.println("light: " + (Phone.torch() ? "on" : "off"));
        for (int id : new int[] {R.id.button, R.id.led}) {
            System.out.println(resources.getResourceEntryName(id) + " shows: "
                    + resources.getResourceEntryName(Phone.imageOf(activity.findViewById(id))));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdView) {
                System.out.println("banner: " + ((AdView) child).getAdUnitId());
            }
        }
    }
}
