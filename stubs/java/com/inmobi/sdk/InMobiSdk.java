/*
 * Plain stand-in for the InMobi ads SDK (not served): an ad service is not rebuilt, so no ad ever
 * loads and an ad listener hears a failure. Only what the app calls.
 */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject) {
    }
}
