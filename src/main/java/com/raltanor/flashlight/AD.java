/*
 * Static holder for the ad settings that MainActivity.notify copies from the NewAdCtrl callback,
 * shared across the app.
 */
package com.raltanor.flashlight;

public class AD {

    public static boolean spShown = false;

    public static int adType = 0;  // 0: admob

    public static boolean isShowAd = true; // 是否有广告显示？

    public static int inType = 0;
    public static int moreType = 0;
    public static int videoType = 0;

    public static String id = ""; // 如果是admob 是admob id

    public static String inId = "";

}
