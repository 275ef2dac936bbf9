/*
 * Plain stand-in for the InMobi ads SDK (not served): an ad service is not rebuilt, so no ad ever
 * loads and an ad listener hears a failure. Only what the app calls.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public final class InMobiInterstitial {
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** Fails on the main thread, as a load with no ad to fill it would. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(this));
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
