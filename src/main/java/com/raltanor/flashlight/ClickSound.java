/*
 * Plays a 20 ms full-volume beep on the system stream at each start(); the ToneGenerator is made
 * on the first call and then reused, and the constructor's Context goes unused.
 */
package com.raltanor.flashlight;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

//开关的声音: a short click
public class ClickSound {

    private ToneGenerator toneGenerator;

    public ClickSound(Context context) {
    }

    public void start() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 20);
    }
}
