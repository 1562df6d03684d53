/*
 * Controls the light's on/off and strobe behaviour. UI-thread methods flip the volatile turnOn
 * flag, swap the button and LED images, and play a click. A background thread started by
 * createTask polls that flag and MainActivity.getPos() to call Flash's turnOn and turnOff.
 * stopTask ends the loop, and the thread then switches the light off.
 */
package com.raltanor.flashlight;

import android.content.Context;
import android.widget.ImageView;

import led.flashlight.on.app.download.R;

//手电筒的类
public class FlashLight extends Flash {

    private ClickSound clickSound;
    /**
     * Starts true to match turnFirst lighting the LED at startup.
     */
    private volatile boolean turnOn = true;
    private volatile boolean taskRunning = true;

    public void turnButton(ImageView button, ImageView led) {
        if (turnOn) {
            turnOn = false;
            turnOffButton(button, led);
        } else {
            turnOn = true;
            turnOnButton(button, led);
        }
    }

    /**
     * Acts only when the state differs, so pausing while already off plays no click; turnResumeOn
     * mirrors this.
     */
    public void turnPauseOff(ImageView button, ImageView led) {
        if (turnOn) {
            turnOn = false;
            turnOffButton(button, led);
        }
    }

    public void turnResumeOn(ImageView button, ImageView led) {
        if (!turnOn) {
            turnOn = true;
            turnOnButton(button, led);
        }
    }

    public void turnOffButton(ImageView button, ImageView led) {
        button.setImageResource(R.drawable.off);
        led.setImageResource(R.drawable.led_off);
        clickSound.start();
    }

    public void turnOnButton(ImageView button, ImageView led) {
        button.setImageResource(R.drawable.on);
        led.setImageResource(R.drawable.led_on);
        clickSound.start();
    }

    public void createTask() {
        new Thread(new Runnable() {
            public void run() {
                // When turnOn is set and pos is 0, the light stays lit; any other pos flips the
                // light each pass. Each state lasts pos + 25 ms, for example 1025 ms at pos 1000.
                while (taskRunning) {
                    if (turnOn) {
                        if (MainActivity.getPos() != 0) {
                            if (isActive()) {
                                turnOff();
                            } else {
                                turnOn();
                            }
                        } else {
                            turnOn();
                        }
                    } else {
                        turnOff();
                    }

                    try {
                        Thread.sleep((long) (MainActivity.getPos() + 25));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The light is switched off after the loop ends, so stopTask also turns off the
                // light.
                turnOff();
            }
        }).start();
    }

    public void stopTask() {
        taskRunning = false;
    }

    public FlashLight(Context context) {
        super(context);
        clickSound = new ClickSound(context);
    }

    /**
     * Calls prepare before the first turnOn; MainActivity calls this once in onCreate, before
     * createTask.
     */
    public void turnFirst() {
        prepare();
        turnOn();
        clickSound.start();
    }
}
