/*
 * Plain stand-in for the InMobi ads SDK (not served): an ad service is not rebuilt, so no ad ever
 * loads and an ad listener hears a failure. Only what the app calls.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InMobiBanner extends RelativeLayout {
    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setAnimationType(AnimationType animationType) {
    }

    /** No ad loads: the banner stays empty. */
    public void load() {
    }

    public enum AnimationType {
        ROTATE_HORIZONTAL_AXIS
    }
}
