package stubserver;

import android.content.Context;
import android.preference.PreferenceManager;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Points the app at a running StubServer through the settings its code reads; used by the tests
 * and the start command. The hidden bases stay as they are; as request types 21 and 25 always go to
 * one of them, with no setting to point them here, every request to a host other than this machine
 * is sent to a closed local port and fails there.
 */
public final class ServerSetup {
    /** The language code stored alongside player option 16; any code the app doesn't treat as a feature code. */
    private static final String CODE = "stub";

    private ServerSetup() {
    }

    public static void seed(Context context, StubServer server) {
        AppPreferences prefs = new AppPreferences();
        // The app's server: player option 15 is the base when option 16 equals the language code.
        prefs.setPlayerOption(context, server.base(), 15);
        prefs.setPlayerOption(context, CODE, 16);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_la_code), CODE).apply();
        // Images: with field "f" at "1", their base is player option 4.
        prefs.setFieldF(context, "1");
        prefs.setPlayerOption(context, server.base(), 4);
        ProxySelector.setDefault(LOOPBACK_ONLY);
    }

    private static final ProxySelector LOOPBACK_ONLY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String host = String.valueOf(uri.getHost());
            boolean local = host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]");
            return Collections.singletonList(local ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };
}
