package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes of the server stand-in for the servers of com.raltatia.datacollection and com.elnonix.android
 * (neither can be had here). What the servers receive is kept in {@link #received}, newest last.
 * <ul>
 * <li>GET /2.0/config: Telescope's remote config for a known Api-key, from the stored values below;
 * its retrieve url points back at this server. An unknown key gets 401 and "status": false.</li>
 * <li>POST /2.0/locations: Telescope's location pushes, from a known Api-key.</li>
 * <li>POST /android/v3/{test}: data-collection uploads (JSON, gzipped when so declared), from a known client whose X-hmac
 * signs the JSON with its secret; answered with the count of rows.</li>
 * <li>POST /forget-me: data-collection forget-me requests, from a known client id and secret.</li>
 * </ul>
 */
public final class LibraryRoutes {
    /** Telescope's known Api-key. */
    public static final String API_KEY = "telescope-demo-key";
    /** The data-collection client and its secret. */
    public static final String CLIENT_ID = "demo-client";
    public static final String CLIENT_SECRET = "demo-secret";

    /** One request the servers accepted: its path, its client (Api-key or X-CLIENT-ID) and its JSON. */
    public static final class Received {
        public final String path;
        public final String client;
        public final String json;

        Received(String path, String client, String json) {
            this.path = path;
            this.client = client;
            this.json = json;
        }
    }

    public static final List<Received> received = new ArrayList<>();

    private LibraryRoutes() {
    }

    static void register(StubServer server) {
        synchronized (received) {
            received.clear();
        }
        server.route("/2.0/config", json(exchange -> {
            if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("Api-key"))) {
                StubServer.send(exchange, 401, "application/json", "{\"status\":false}");
                return;
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            StubServer.send(exchange, 200, "application/json", remoteConfig(host).toString());
        }));
        server.route("/2.0/locations", json(exchange -> {
            String key = exchange.getRequestHeaders().getFirst("Api-key");
            if (!API_KEY.equals(key)) {
                StubServer.send(exchange, 401, "application/json", "{\"status\":false}");
                return;
            }
            keep(exchange, key, new JSONObject(StubServer.body(exchange)).toString());
            StubServer.send(exchange, 200, "application/json", "{\"status\":true}");
        }));
        server.route("/android/v3/", json(exchange -> {
            byte[] json = unzip(exchange);
            String client = exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
            String hmac = exchange.getRequestHeaders().getFirst("X-hmac");
            if (!CLIENT_ID.equals(client) || !hmac(json).equals(hmac)) {
                StubServer.send(exchange, 401, "application/json", "{\"status\":\"unauthorized\"}");
                return;
            }
            String text = new String(json, StandardCharsets.UTF_8);
            int rows = text.trim().startsWith("[") ? new JSONArray(text).length()
                    : new JSONObject(text).optJSONArray("sendings").length();
            keep(exchange, client, text);
            StubServer.send(exchange, 200, "application/json", "{\"status\":\"ok\",\"rows\":" + rows + "}");
        }));
        server.route("/forget-me", json(exchange -> {
            String client = exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
            JSONObject json = new JSONObject(new String(unzip(exchange), StandardCharsets.UTF_8));
            if (!CLIENT_ID.equals(client) || !CLIENT_SECRET.equals(exchange.getRequestHeaders().getFirst("X-CLIENT-SECRET"))
                    || !json.has("device_id_time")) {
                StubServer.send(exchange, 401, "application/json", "{\"status\":\"unauthorized\"}");
                return;
            }
            keep(exchange, client, json.toString());
            StubServer.send(exchange, 200, "application/json", "{\"forgotten\":" + JSONObject.quote(json.getString("device_id_time")) + "}");
        }));
    }

    private interface JsonRoute {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    /** A body that isn't the JSON expected gets 400. */
    private static HttpHandler json(JsonRoute route) {
        return exchange -> {
            try {
                route.handle(exchange);
            } catch (JSONException e) {
                StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
            }
        };
    }

    /** The stored config values; the retrieve url is this server's location route. */
    private static JSONObject remoteConfig(String host) throws JSONException {
        JSONObject location = new JSONObject();
        location.put("onMovement", locationConfig(60000, 30000, 120000, "HIGH", 10));
        location.put("onStop", locationConfig(300000, 120000, 600000, "MEDIUM", 50));
        location.put("onDoze", locationConfig(900000, 600000, 1800000, "LOW", 100));
        return new JSONObject()
                .put("status", true)
                .put("permissions", new JSONObject().put("locations", true).put("identities", true).put("phoneState", false))
                .put("retrieve", new JSONObject().put("url", host + "2.0/locations").put("delay", 900).put("flexDelay", 300))
                .put("location", location);
    }

    private static JSONObject locationConfig(int interval, int fastest, int maxWait, String accuracy, int displacement)
            throws JSONException {
        return new JSONObject().put("interval", interval).put("fastestInterval", fastest).put("maxWaitTime", maxWait)
                .put("accuracyMode", accuracy).put("smallestDisplacement", displacement);
    }

    private static void keep(HttpExchange exchange, String client, String json) {
        synchronized (received) {
            received.add(new Received(exchange.getRequestURI().getPath(), client, json));
        }
    }

    /** The body, gunzipped when its Content-Encoding says gzip. */
    private static byte[] unzip(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!"gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            return body;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** HMAC-SHA256 of the JSON under the client's secret, as lower-case hex. */
    private static String hmac(byte[] json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CLIENT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(json)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
