/*
 * Main flashlight screen. It wires the power button and strobe slider to FlashLight, starts its
 * worker thread, and requests the ad configuration through NewAdCtrl, acting as its NewAdNotify
 * callback. The slider writes a 0–1000 strobe value into the static pos, which the worker thread
 * reads through getPos. The lifecycle methods turn the light off on pause, back on on resume, and
 * stop the thread on destroy. When notify reports ads enabled with a usable ID, a banner is
 * overlaid at the top.
 */
package com.raltanor.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lansalix.adstatistics.MoveActivity;
import com.lansalix.adstatistics.NewAdCtrl;
import com.lansalix.adstatistics.NewAdNotify;
import com.umeng.analytics.game.UMGameAgent;

import led.flashlight.on.app.download.R;

public class MainActivity extends Activity implements NewAdNotify {

    /**
     * Constructed during field initialization, before onCreate, with this activity as its context.
     */
    private FlashLight flashLight = new FlashLight(this);
    private ImageView button;
    private ImageView led;
    private LinearLayout strobeTrack;
    private LinearLayout strobeKnob;
    private AdView adView;
    /**
     * Static and volatile because FlashLight's worker thread reads it; 0 means a steady light and
     * 1000 the slowest strobe.
     */
    private static volatile float pos = 0;

    public static float getPos() {
        return pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        button = findViewById(R.id.button);
        led = findViewById(R.id.led);
        strobeTrack = findViewById(R.id.linearLayout_t);
        strobeKnob = findViewById(R.id.button_t);
        // The light is lit before the worker thread starts, matching FlashLight's initial on
        // state.
        flashLight.turnFirst();
        strobeBarReaction(strobeTrack, strobeKnob);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashLight.turnButton(button, led);
            }
        });
        flashLight.createTask();

        // The activity passes itself as both context and callback; if a result is already cached,
        // notify runs before this call returns.
        NewAdCtrl.checkAdNew(this, this);
        UMGameAgent.init(this);
        ImageView more = findViewById(R.id.more_app);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, MoveActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        flashLight.turnPauseOff(button, led);
        UMGameAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flashLight.turnResumeOn(button, led);
        UMGameAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker thread turns the light off after it leaves its loop.
        flashLight.stopTask();
    }

    /**
     * super is not called, so Back never closes the activity directly; only the dialog's quit
     * button finishes it.
     */
    public void onBackPressed() {
        NewAdCtrl.dialogBack();
    }

    /**
     * Maps the touch y onto the knob position and pos. For example, with a 600 px track and a 100
     * px knob, travel is 500; a touch at y 300 puts the knob at 250, giving pos 250 / (500 / 1000)
     * = 500. Touches past either end clamp to 0 or 1000.
     */
    public void strobeBarReaction(final LinearLayout track, final LinearLayout knob) {
        track.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float travel = track.getHeight() - knob.getHeight();
                knob.setY(event.getY() - knob.getHeight() / 2);
                if (knob.getY() >= 0)
                {
                    pos = knob.getY() / (travel / 1000);
                    System.out.println(pos);
                }
                if (knob.getY() >= travel)
                {
                    knob.setY(travel);
                    pos = 1000;
                }
                if (knob.getY() <= 0)
                {
                    knob.setY(0);
                    pos = 0;
                }
                return true;
            }
        });
    }

    @Override
    public void notify(boolean isShowAd, int inType, int videoType, int moreType,
                       String id, String inId) {
        AD.inType = inType;
        AD.videoType = videoType;
        AD.moreType = moreType;
        AD.isShowAd = isShowAd;
        AD.id = id;
        AD.inId = inId;

        // The id length check skips the banner when the response carried no IDs, since those are
        // reported as empty strings.
        if (AD.adType == 0 && AD.isShowAd && AD.id.length() > 4) {
            // Create an ad.
            AdView adView = new AdView(this);
            adView.setAdUnitId(AD.id);
            adView.setAdSize(AdSize.SMART_BANNER);

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // addContentView overlays the banner on top of the existing layout instead of
            // replacing it.
            addContentView(adView, adParams);

            // Create an ad request. Check logcat output for the hashed device
            // ID to get test ads on a physical device.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

    }
}
