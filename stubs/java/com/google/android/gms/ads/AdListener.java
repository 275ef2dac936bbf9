/*
 * Plain stand-in for Google Mobile Ads (play-services-ads, not served): an ad service is not
 * rebuilt, so no ad ever loads and an ad listener hears a failure. Only what the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
