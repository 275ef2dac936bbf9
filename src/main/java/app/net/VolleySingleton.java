package app.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import app.util.AppPreferences;

/**
 * Holds the app's Volley request queue. requestInfo asks the app's server where the device
 * connects from (ip, city, country, country code, time zone), on the same base as the app's other
 * requests.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private RequestQueue requestQueue;

    public interface InfoCallback {
        /** Exactly one of response and error is null. */
        void onInfo(DeviceLocation response, VolleyError error);
    }

    public static class DeviceLocation {
        public String ip;
        public String city;
        public String country;
        public String code;
        private String zone;

        public String getZone() {
            return zone;
        }
    }

    private VolleySingleton(Context context) {
        this.context = context;
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // The queue belongs to the application context it was made with.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built like Volley.newRequestQueue on API 9 and up, whose other branch needs the
            // Apache HTTP classes that newer Android versions no longer have.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /** The answer reaches the callback on the main thread. */
    public void requestInfo(final InfoCallback callback) {
        String url = new AppPreferences().resolveUrl(context, "v1/geo_ip", 0);
        getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            DeviceLocation location = new DeviceLocation();
            location.ip = response.optString("ip");
            location.city = response.optString("city");
            location.country = response.optString("country");
            location.code = response.optString("code");
            location.zone = response.optString("zone");
            callback.onInfo(location, null);
        }, error -> callback.onInfo(null, error)));
    }
}
