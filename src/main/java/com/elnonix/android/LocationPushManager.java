package com.elnonix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the device's location with the settings of the stored remote config and pushes each fix
 * to the config's retrieve url.
 */
class LocationPushManager implements LocationListener {
    private static LocationPushManager instance;
    private Context context;
    private LocationManager locationManager;
    private RemoteConfig config;

    private LocationPushManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized LocationPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPushManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does nothing unless TRACKING is set and a valid config is stored, or while already started.
     * Uses the onMovement settings.
     */
    @SuppressLint("MissingPermission")
    void start() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        if (config != null || !prefs.getBoolean("TRACKING", false)) {
            return;
        }
        RemoteConfig remoteConfig;
        try {
            remoteConfig = new RemoteConfig(prefs.getString("remoteConfigContent", null));
        } catch (Exception e) {
            Log.e(Telescope.TAG, "startTracking failed, no remote config");
            return;
        }
        RemoteConfig.LocationConfig location = remoteConfig.getLocation(0);
        try {
            locationManager.requestLocationUpdates(provider(location.getPriority()), location.getInterval(),
                    location.getSmallestDisplacement(), this, Looper.getMainLooper());
            config = remoteConfig;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(Telescope.TAG, "startTracking failed, location not available");
        }
    }

    void stop() {
        locationManager.removeUpdates(this);
        config = null;
    }

    private static String provider(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }

    /**
     * Posts the fix as JSON off the main thread, with the identity headers of the config load.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (config == null) {
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", prefs.getString("userAgent", ""));
        headers.put("Api-key", prefs.getString("apiKey", ""));
        headers.put("Advertising-Id", prefs.getString("advertisingId", ""));
        headers.put("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
        } catch (JSONException e) {
            return;
        }
        final HttpRequest request = new HttpRequest.Builder()
                .setUrl(config.getUrl())
                .setMethod("POST")
                .setHeaders(headers)
                .setBody(json.toString())
                .setFailureCallback(new HttpCallback() {
                    @Override
                    public void onResponse(HttpRequest request, HttpResponse response) {
                        Log.e(Telescope.TAG, "Fail to push the location");
                    }
                })
                .build();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new HttpClient().execute(request);
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
