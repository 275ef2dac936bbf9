package stubserver;

import android.content.Context;
import android.preference.PreferenceManager;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

/**
 * Points the app at a running StubServer through the settings its code reads; used by the tests
 * and the start command. The hidden bases stay as they are.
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
    }
}
