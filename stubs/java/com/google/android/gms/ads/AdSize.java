package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner size: only the size the app asks for. */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
