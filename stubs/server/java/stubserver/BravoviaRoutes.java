package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes of the server stand-in for the io.bravovia SDK's config and consent server. It keeps each
 * device's answer per app key in memory: the config echoes the key asked and the answer stored, and
 * the consent route stores the answer it is sent and echoes it. Every key requires consent.
 */
final class BravoviaRoutes {
    private static final JsonAdapter<Map<String, Object>> JSON = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));

    private BravoviaRoutes() {
    }

    static void register(StubServer server) {
        Map<String, Map<String, Object>> answers = new ConcurrentHashMap<>();
        server.route("/config", exchange -> {
            Map<String, Object> request = JSON.fromJson(StubServer.body(exchange));
            String key = text(request, "key");
            String uid = text(request, "uid");
            if (key.isEmpty() || uid.isEmpty()) {
                reply(exchange, null, "key and uid are required");
                return;
            }
            Map<String, Object> consent = new LinkedHashMap<>();
            Map<String, Object> answer = answers.get(key + "/" + uid);
            if (answer != null) {
                consent.put("granted", answer.get("granted"));
                consent.put("lastChange", answer.get("date"));
            }
            consent.put("required", true);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("key", key);
            config.put("consent", consent);
            config.put("networks", Collections.emptyList());
            reply(exchange, config, null);
        });
        server.route("/consent/settings", exchange -> {
            String key = StubServer.params(exchange, null).getOrDefault("key", "");
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("required", true);
            reply(exchange, key.isEmpty() ? null : settings, "key is required");
        });
        server.route("/consent", exchange -> {
            Map<String, Object> request = JSON.fromJson(StubServer.body(exchange));
            String key = text(request, "assetKey");
            String uid = text(request, "uid");
            if (key.isEmpty() || uid.isEmpty() || !(request.get("granted") instanceof Boolean) || text(request, "date").isEmpty()) {
                reply(exchange, null, "assetKey, uid, granted and date are required");
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("granted", request.get("granted"));
            answer.put("date", request.get("date"));
            answers.put(key + "/" + uid, answer);
            reply(exchange, answer, null);
        });
    }

    private static String text(Map<String, Object> map, String name) {
        Object value = map == null ? null : map.get(name);
        return value instanceof String ? (String) value : "";
    }

    /** The SDK's envelope: success with the result, or the error. */
    private static void reply(HttpExchange exchange, Object result, String error) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", result != null);
        envelope.put(result != null ? "result" : "error", result != null ? result : error);
        StubServer.send(exchange, 200, "application/json", JSON.toJson(envelope));
    }
}
