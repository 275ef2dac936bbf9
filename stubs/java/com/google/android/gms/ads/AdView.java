/*
 * Plain stand-in for Google Mobile Ads (play-services-ads, not served): an ad service is not
 * rebuilt, so no ad ever loads and an ad listener hears a failure. Only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No ad loads: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
