package i.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import i.a.f.g_2;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkingTest {
    private final Object[] reply = new Object[2];

    private final g_2 listener = new g_2() {
        @Override
        public void a(JSONObject response) {
            reply[0] = response;
            reply[1] = Thread.currentThread();
        }

        @Override
        public void a(i.a.d.a error) {
            reply[0] = error;
            reply[1] = Thread.currentThread();
        }
    };

    private void awaitReply() throws InterruptedException {
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getReachesServerAndAnswersOnMainThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            String body = "{\"query\":\"" + exchange.getRequestURI().getQuery() + "\",\"json\":\""
                    + exchange.getRequestHeaders().getFirst("json") + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
            new a.j_2<>(url).a("agent").a("json", "x").b("page", "2").a((Object) "tag").a(e_2.HIGH).a().a(listener);
            awaitReply();
            JSONObject json = (JSONObject) reply[0];
            assertEquals("page=2", json.getString("query"));
            assertEquals("x", json.getString("json"));
            assertEquals(Looper.getMainLooper().getThread(), reply[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionGivesCodeZeroWithCause() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        new a.j_2<>("http://127.0.0.1:" + port + "/list").a().a(listener);
        awaitReply();
        i.a.d.a error = (i.a.d.a) reply[0];
        assertEquals(0, error.a());
        assertNotNull(error.b());
        assertTrue(error.getCause() instanceof java.io.IOException);
    }
}
