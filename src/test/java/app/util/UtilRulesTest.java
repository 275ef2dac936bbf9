package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

/**
 * How every screen reads a server reply, the periods of the stored times, and when stored lists
 * are reused.
 */
@RunWith(PhoneHost.class)
public class UtilRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppUtils utils = new AppUtils(context);

    @Test
    public void listRepliesGiveTheArrayOrTheMessageToShow() throws Exception {
        ArrayList<Object> list = utils.parseResponse("{\"success\":1,\"response\":[{\"id\":7}]}", 1, "Vacío");
        assertTrue((Boolean) list.get(0));
        assertEquals(7, ((JSONArray) list.get(1)).getJSONObject(0).optInt("id"));

        ArrayList<Object> empty = utils.parseResponse("{\"success\":1,\"response\":[]}", 1, "Ya no hay más directorios por cargar.");
        assertEquals(false, empty.get(0));
        assertEquals("Ya no hay más directorios por cargar.", empty.get(1));
    }

    @Test
    public void singleRepliesGiveThePayloadOrTheServersMessage() {
        ArrayList<Object> mode = utils.parseResponse("{\"success\":\"1\",\"response\":3}", 0, "");
        assertTrue((Boolean) mode.get(0));
        assertEquals(3, Integer.parseInt(mode.get(1).toString()));

        ArrayList<Object> refused = utils.parseResponse("{\"success\":0,\"response\":\"Correo no registrado\"}", 0, "Error");
        assertEquals(false, refused.get(0));
        assertEquals("Correo no registrado", refused.get(1));

        // a failed request hands the callback a null reply, which arrives as "null"
        ArrayList<Object> none = utils.parseResponse(String.valueOf((Object) null), 0, "Sin contenido");
        assertEquals(false, none.get(0));
        assertEquals("Sin contenido", none.get(1));
    }

    @Test
    public void periodsCountMinutesHoursAndDays() {
        DateChecker checker = new DateChecker(context);
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        assertTrue(checker.isWithinPeriod(now - 59 * minute, 1, "hrs"));
        assertFalse(checker.isWithinPeriod(now - 61 * minute, 1, "hrs"));
        assertFalse(checker.isWithinPeriod(now - 2 * minute, 1, "mins"));
        assertTrue(checker.isWithinPeriod(now - 23 * 60 * minute, 1, "dias"));
        assertFalse(checker.isWithinPeriod(now - 25 * 60 * minute, 1, "días"));
        assertTrue(checker.isWithinPeriod(now - 6 * 24 * 60 * minute + minute, 6, "dias"));
    }

    @Test
    public void storedListsAreReusedOnlyInTheLighterMode() {
        DateChecker checker = new DateChecker(context);
        assertFalse(checker.isUpToDate());
        new AppPreferences().setOptimizationShow(context, 1);
        assertTrue(checker.isUpToDate());
    }
}
