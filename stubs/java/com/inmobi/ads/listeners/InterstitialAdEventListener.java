/*
 * Plain stand-in for the InMobi ads SDK (not served): an ad service is not rebuilt, so no ad ever
 * loads and an ad listener hears a failure. Only what the app calls.
 */
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiInterstitial;

public abstract class InterstitialAdEventListener {
    public void onAdDismissed(InMobiInterstitial ad) {
    }

    public void onAdLoadFailed(InMobiInterstitial ad) {
    }
}
