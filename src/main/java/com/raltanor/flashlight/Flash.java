/*
 * Switches the camera torch. prepare() picks the first camera whose characteristics report a
 * flash, and turnOn and turnOff then go through CameraManager while tracking the state last set.
 * Before prepare(), or when no camera has a flash, both switches return without effect.
 */
package com.raltanor.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

//闪光灯: the torch of the camera that has a flash
public class Flash {

    private Context context;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean active = false;

    public Flash(Context context) {
        this.context = context;
    }

    public void prepare() {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals counts a missing flash value (null) as no flash, instead of
                // failing on unboxing.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    // The scan stops at the first match, so with two flash cameras the one listed
                    // first is used.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    public boolean isActive() {
        return active;
    }

    // called every few ms by FlashLight's task: only a change reaches the camera
    private void setTorch(boolean on) {
        if (cameraId == null || active == on) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            // active changes only after setTorchMode succeeds, so a failed switch is tried again
            // on the next call for the same state.
            active = on;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
