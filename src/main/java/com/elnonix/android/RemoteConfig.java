/*
 * Parses and validates the remote configuration JSON and fetches it over HTTP. The constructor
 * accepts only a document whose status is true and which contains the retrieve, permissions and
 * location sections; any missing key or wrong type throws. isValid turns that constructor into a
 * yes or no check, which fetch uses to decide whether a response body reaches the success or the
 * failure callback. Parsed location settings are stored in a fixed order so getLocation can index
 * them.
 */
package com.elnonix.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.location.LocationRequest;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteConfig {

    /**
     * One location request profile; priority holds a LocationRequest priority constant mapped from
     * the JSON accuracyMode.
     */
    class LocationConfig {
        private Integer priority;
        private Integer interval;
        private Integer fastestInterval;
        private Integer maxWaitTime;
        private Integer smallestDisplacement;

        LocationConfig(Integer interval, Integer fastestInterval, Integer maxWaitTime, Integer smallestDisplacement, Integer priority) {
            this.interval = interval;
            this.fastestInterval = fastestInterval;
            this.maxWaitTime = maxWaitTime;
            this.priority = priority;
            this.smallestDisplacement = smallestDisplacement;
        }

        Integer getPriority() {
            return priority;
        }

        Integer getFastestInterval() {
            return fastestInterval;
        }

        Integer getInterval() {
            return interval;
        }

        Integer getMaxWaitTime() {
            return maxWaitTime;
        }

        Integer getSmallestDisplacement() {
            return smallestDisplacement;
        }
    }

    private String url;
    private Long flexDelay;
    private Long delay;
    /**
     * Index 0 is onMovement, 1 is onStop and 2 is onDoze, matching the order in which the
     * constructor adds them.
     */
    private List<LocationConfig> locations = new ArrayList<>();

    RemoteConfig(String s) throws Exception  {
        JSONObject obj = new JSONObject(s);

        // optBoolean gives false when status is missing, false or not readable as a boolean, which
        // leads to the exception below.
        if (obj.optBoolean("status")) {
            JSONObject permissions = obj.getJSONObject("permissions");
            JSONObject retrieve = obj.getJSONObject("retrieve");
            JSONObject location = obj.getJSONObject("location");

            this.url = retrieve.getString("url");
            this.delay = retrieve.getLong("delay");
            this.flexDelay = retrieve.getLong("flexDelay");

            // Permission flags must be present; their values are not used
            permissions.getBoolean("locations");
            permissions.getBoolean("identities");
            permissions.getBoolean("phoneState");

            this.locations.add(parseLocation(location.getJSONObject("onMovement")));
            this.locations.add(parseLocation(location.getJSONObject("onStop")));
            this.locations.add(parseLocation(location.getJSONObject("onDoze")));
        } else {
            throw new Exception("Reading Fail");
        }
    }

    private LocationConfig parseLocation(JSONObject obj) throws JSONException {
        // getInt throws JSONException if a key is missing or not numeric, which makes the whole
        // config invalid.
        Integer interval = obj.getInt("interval");
        Integer fastestInterval = obj.getInt("fastestInterval");
        Integer maxWaitTime = obj.getInt("maxWaitTime");
        String accuracyMode = obj.getString("accuracyMode");
        Integer smallestDisplacement = obj.getInt("smallestDisplacement");
        // Any mode other than the four recognised strings keeps high accuracy; the comparison is
        // case-sensitive, so "medium" also ends up as PRIORITY_HIGH_ACCURACY.
        int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        if (accuracyMode.equals("HIGH")) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else if (accuracyMode.equals("MEDIUM")) {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        } else if (accuracyMode.equals("LOW")) {
            priority = LocationRequest.PRIORITY_LOW_POWER;
        } else if (accuracyMode.equals("NO_POWER")) {
            priority = LocationRequest.PRIORITY_NO_POWER;
        }
        return new LocationConfig(interval, fastestInterval, maxWaitTime, smallestDisplacement, priority);
    }

    static void fetch(String remoteConfigUrl, String apiKey, String userAgent, String advertisingId, final StringCallback success, final StringCallback failure) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        headers.put("Api-key", apiKey);
        headers.put("Advertising-Id", advertisingId);
        // A response given to the first callback is forwarded only when its body parses as a valid
        // config; the second callback reports just the URL, without any response detail.
        new HttpClient().send(remoteConfigUrl, headers, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                if (RemoteConfig.isValid(response.getBody())) {
                    success.onResult(response.getBody());
                } else {
                    failure.onResult("Fail to parse the remote config");
                }
            }
        }, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                failure.onResult("Fail to get remote config on " + remoteConfigUrl);
            }
        });
    }

    Long getFlexDelay() {
        return flexDelay;
    }

    String getUrl() {
        return url;
    }

    /**
     * Builds and discards a full RemoteConfig, so any parse error, missing key or false status
     * yields false; callers must parse again to use the values.
     */
    static boolean isValid(String s) {
        try {
            new RemoteConfig(s);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    Long getDelay() {
        return delay;
    }

    /**
     * ArrayList.get throws for any type outside 0 to 2.
     */
    LocationConfig getLocation(Integer type) {
        return locations.get(type);
    }
}
