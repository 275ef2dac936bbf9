/*
 * Plain stand-in for Google Mobile Ads (play-services-ads, not served): an ad service is not
 * rebuilt, so no ad ever loads and an ad listener hears a failure. Only what the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
