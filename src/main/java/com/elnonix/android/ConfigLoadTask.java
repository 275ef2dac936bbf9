/*
 * Fetches the remote configuration off the main thread and saves it together with the inputs used
 * to fetch it. doInBackground builds a user agent string and reads the advertising ID, then calls
 * RemoteConfig.fetch, whose success callback records the body, a timestamp and the loaded flag in
 * fields. onPostExecute then writes those fields to PreferenceStore and reports the result through
 * the InitCallback, so it depends on what doInBackground left in the fields.
 */
package com.elnonix.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;

class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a pending task does not keep the caller's context alive; both phases skip
     * their work if it has been collected.
     */
    private WeakReference<Context> contextRef;
    private String remoteConfigUrl;
    private String apiKey;
    private String configContent;
    private Long loadTime;
    private Boolean loaded = false;
    private InitCallback callback;
    private String userAgent;
    private String advertisingId;

    ConfigLoadTask(Context context, String remoteConfigUrl, String apiKey, InitCallback callback) {
        contextRef = new WeakReference<>(context);
        this.remoteConfigUrl = remoteConfigUrl;
        this.apiKey = apiKey;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // Prepare user agent
        userAgent = new DeviceInfo2(context).toString();

        // Prepare AdvertisingId
        String advertisingId;
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            this.advertisingId = advertisingId;
        } catch (NullPointerException | IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.e(Telescope.TAG, "Unable to get AdvertisingId");
            // Returning early leaves loaded false, so onPostExecute still stores the partial
            // values and then reports failure.
            return null;
        }

        // The second callback only logs, leaving loaded false so the task ends in onFailure.
        RemoteConfig.fetch(remoteConfigUrl, apiKey, userAgent, advertisingId, new StringCallback() {
            @Override
            public void onResult(String s) {
                configContent = s;
                loadTime = System.currentTimeMillis();
                loaded = true;
            }
        }, new StringCallback() {
            @Override
            public void onResult(String s) {
                Log.e(Telescope.TAG, s);
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // These keys are what Telescope.initialize compares on a later launch to decide whether
        // the cached config can be reused.
        PreferenceStore.getInstance(context).putString("remoteConfigUrl", remoteConfigUrl);
        PreferenceStore.getInstance(context).putString("apiKey", apiKey);
        PreferenceStore.getInstance(context).putString("userAgent", userAgent);
        PreferenceStore.getInstance(context).putString("advertisingId", advertisingId);
        PreferenceStore.getInstance(context).putString("remoteConfigContent", configContent);
        // No load time when the config could not be fetched
        PreferenceStore.getInstance(context).putLong("remoteConfigLastLoad", loadTime != null ? loadTime : 0L);
        // True only if the fetch success callback ran before this point.
        if (loaded) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
