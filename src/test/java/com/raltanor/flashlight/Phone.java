package com.raltanor.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageView;

import com.lansalix.adstatistics.NewAdCtrl;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import adserver.AdServer;

/** The stand-in phone of the tests and the start: a camera with a flash, and the stand-in ad server as its network. */
public final class Phone {

    public static final File ADS = new File("stubs/ads");

    public static AdServer server;
    private static String cameraId;

    /** Launches MainActivity with the ad server answering from the given folder. */
    public static ActivityController<MainActivity> launch(File ads) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new AdServer(ads).useAsProxy();
        NewAdCtrl.hasResult = false;
        NewAdCtrl.selfAdSize = 0;
        // a new id each time: the FlashLight tasks of earlier launches lose their camera
        cameraId = "camera" + System.nanoTime();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager()).addCamera(cameraId, characteristics);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static boolean torch() {
        return shadowOf(cameraManager()).getTorchMode(cameraId);
    }

    public static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited ten seconds in vain");
        }
    }

    private static CameraManager cameraManager() {
        return RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    }
}
