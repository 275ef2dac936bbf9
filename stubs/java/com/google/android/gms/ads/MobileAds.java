/*
 * Plain stand-in for Google Mobile Ads (play-services-ads, not served): an ad service is not
 * rebuilt, so no ad ever loads and an ad listener hears a failure. Only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
