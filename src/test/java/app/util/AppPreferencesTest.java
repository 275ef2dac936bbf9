package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import aplicaciones.paleta.legionanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

/** The stored settings the requests rest on: which base a request goes to. */
@RunWith(PhoneHost.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences();

    private void setLanguageCode(String code) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.key_la_code), code).commit();
    }

    @Test
    public void resolveUrlTakesThePlainBaseOnlyWhenOption16MatchesTheLanguageCode() {
        String base = "http://127.0.0.1:8080/";
        prefs.setPlayerOption(context, base, 15);
        prefs.setPlayerOption(context, "es", 16);
        setLanguageCode("es");
        assertEquals(base + "v1/recents", prefs.resolveUrl(context, "v1/recents", 0));

        prefs.setPlayerOption(context, "pt", 16);
        assertFalse(prefs.resolveUrl(context, "v1/recents", 0).startsWith(base));
        setLanguageCode("");
        prefs.setPlayerOption(context, "es", 16);
        assertFalse(prefs.resolveUrl(context, "v1/recents", 0).startsWith(base));
    }
}
