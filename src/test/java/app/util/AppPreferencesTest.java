package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import aplicaciones.paleta.legionanime.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stored settings the requests and screens rest on: which base a request goes to, and the
 * slips mended in the colour, filter and host-counter keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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

    @Test
    public void themeColorIsReadAsColourIndexThenSection() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.key_background_color_autocompletes), 0xFF112233).commit();
        // (ctx, 1, 10) is the autocomplete background, as every search box asks for it
        assertEquals(0xFF112233, prefs.getThemeColorPref(context, 1, 10));
        assertEquals(-999999, prefs.getThemeColorPref(context, 2, 10));
        assertEquals(-1, prefs.getThemeColorPref(context, 3, 10));
    }

    @Test
    public void savedFiltersKeepLetterAndStudioApart() {
        prefs.saveFilters(context, 1, "1", "", "", "", "", "", "", 0, 0, 3, 7, "");
        ArrayList<String> filters = prefs.getPrevFilters(context);
        assertEquals("3", filters.get(9));
        assertEquals("7", filters.get(12));
        prefs.clearFilters(context);
        assertEquals("0", prefs.getPrevFilters(context).get(12));
    }

    @Test
    public void eachHostKeepsSeparateSuccessAndFailureCounters() {
        for (int host = 0; host < 3; host++) {
            prefs.incrementCounter(context, host, true, 0, 4);
            assertEquals(5, prefs.getCounterValue(context, host, true, 0));
            assertEquals(0, prefs.getCounterValue(context, host, false, 0));
        }
    }
}
