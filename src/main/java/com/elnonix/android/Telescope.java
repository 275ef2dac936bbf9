/*
 * Public entry point, with a single static instance guarding initialization and tracking.
 * initialize checks its arguments, then either reuses a config cached in PreferenceStore, when the
 * URL, key, load time, user agent and advertising ID are all present and matching and the content
 * still parses, or starts a ConfigLoadTask. The task's callback marks the instance initialized on
 * success and clears it on failure, so initialize can be called again. startTracking needs
 * initialize to have run first; while loading is pending it registers a ReadyCallback that starts
 * LocationPushManager later, otherwise it starts it at once.
 */
package com.elnonix.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

public class Telescope {

    static final String TAG = "l";
    private static Telescope instance;
    private Context context;
    private Boolean initialized = false;
    private ReadyCallback listener;

    private Telescope(Context context) {
        this.context = context;
    }

    public static void stop() {
        if (instance == null) {
            return;
        }

        // Does nothing if initialize was never called or its load failed, since instance is then
        // null.
        PreferenceStore.getInstance(instance.context).putBoolean("TRACKING", false);
        LocationPushManager.getInstance(instance.context).stop();
    }

    /**
     * Initialization method
     * @param context Context of Android (*Required)
     * @param apiKey of your Telescope account (*Required)
     */
    public static void initialize(final Context context, String apiKey) {
        // Reads the config URL from the telescope.configUrl system property, falling back to a
        // built-in default.
        initialize(context, apiKey, System.getProperty("telescope.configUrl", "https://sdk.example/2.0/config"));
    }

    /**
     * Initialization method
     * @param context Context of Android (*Required)
     * @param apiKey of your Telescope account (*Required)
     * @param urlParameter is your configuration URL for Telescope SDK. (*Required)
     */
    public static void initialize(final Context context, String apiKey, String urlParameter) {
        if (context == null) {
            Log.e(TAG, "Initialized failed, context is null");
            return;
        }
        if (urlParameter == null || urlParameter.isEmpty()) {
            Log.e(TAG, "Initialized failed, urlParameter is null");
            return;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            Log.e(TAG, "Initialized failed, apiKey is null");
            return;
        }
        // A non-null instance means a load is pending or finished; onFailure resets it to null so
        // a failed attempt can be retried.
        if (instance != null) {
            if (!instance.initialized) {
                Log.e(TAG, "Initialized failed, initialize is already in progress");
            } else {
                Log.e(TAG, "Initialized failed, initialize is already done");
            }
            return;
        }

        // Created before the load starts, so a second call made while the task runs hits the check
        // above.
        instance = new Telescope(context.getApplicationContext());

        PreferenceStore prefs = PreferenceStore.getInstance(context.getApplicationContext());
        String apiKeyStored = prefs.getString("apiKey", "");
        if (!apiKeyStored.isEmpty()) {
            String urlStored = prefs.getString("remoteConfigUrl", "");
            String remoteConfig = prefs.getString("remoteConfigContent", "");
            long remoteConfigLastLoadTime = prefs.getLong("remoteConfigLastLoad", 0);
            String userAgent = prefs.getString("userAgent", "");
            String advertisingId = prefs.getString("advertisingId", "");
            // ConfigLoadTask stores a load time of zero when the fetch did not succeed, so such a
            // cache forces a reload, as does a changed URL or key.
            if (remoteConfigLastLoadTime != 0
                    && urlStored.equals(urlParameter)
                    && apiKeyStored.equals(apiKey)
                    && !userAgent.isEmpty()
                    && !advertisingId.isEmpty()
                    && RemoteConfig.isValid(remoteConfig)) {
                instance.initialized = true;
                if (instance.listener != null) {
                    instance.listener.onReady();
                }
                return;
            }
        }
        ConfigLoadTask task = new ConfigLoadTask(instance.context, urlParameter, apiKey, new InitCallback() {
            @Override
            public void onSuccess() {
                instance.initialized = true;
                if (instance.listener != null) {
                    instance.listener.onReady();
                }
            }

            @Override
            public void onFailure() {
                // Dropping the instance also discards any listener set by startTracking, so
                // tracking will not start from this attempt.
                instance = null;
            }
        });
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public static void startTracking(final Context context) {
        if (context == null) {
            Log.e(TAG, "startTracking failed, context is null");
            return;
        }
        if (instance == null) {
            Log.e(TAG, "startTracking failed, Telescope is not initialized");
            return;
        }

        // The screen size is reset and the TRACKING flag set even while initialization is still
        // pending.
        PreferenceStore.getInstance(context.getApplicationContext()).putInt("screen_width", 0);
        PreferenceStore.getInstance(context.getApplicationContext()).putInt("screen_height", 0);
        PreferenceStore.getInstance(context.getApplicationContext()).putBoolean("TRACKING", true);
        if (!instance.initialized) {
            // Only one listener is kept, so a later call replaces the earlier one.
            instance.listener = new ReadyCallback() {
                @Override
                public void onReady() {
                    LocationPushManager.getInstance(context.getApplicationContext()).start();
                }
            };
        } else {
            LocationPushManager.getInstance(context.getApplicationContext()).start();
        }
    }
}
