package com.lansalix.adstatistics;

// Told the ad settings once NewAdCtrl has them.
public interface NewAdNotify {
    void notify(boolean isShowAd, int inType, int videoType, int moreType,
                String id, String inId);
}
