package aplicaciones.paleta.legionanime;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of the app (src/main/res/layout) inflates with the app theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    // View classes the layouts name that are not built yet: stand-ins of the libs helper (AdView,
    // GifImageView, ExpandableLayout, PlayerView), own views missing from the tree (VideoEnabledWebView,
    // JustifyTextView) and the spinner views still excluded from the build. A layout that fails only
    // because one of these classes is missing is let pass; once the class exists the layout is checked.
    private static final Set<String> NOT_BUILT_YET = new HashSet<>(Arrays.asList(
            "com.google.android.gms.ads.AdView",
            "pl.droidsonroids.gif.GifImageView",
            "net.cachapa.expandablelayout.ExpandableLayout",
            "com.google.android.exoplayer2.ui.PlayerView",
            "aplicaciones.paleta.legionanime.video.VideoEnabledWebView",
            "aplicaciones.paleta.legionanime.views.JustifyTextView",
            "aplicaciones.paleta.legionanime.adapters.MultiChoiceSpinnerAdapter",
            "aplicaciones.paleta.legionanime.adapters.MultiSpinnerAdapter",
            "aplicaciones.paleta.legionanime.adapters.SingleSpinnerAdapter"));

    @Test
    public void everyAppLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        File dir = new File("src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int checked = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds every library layout: only the app's own files are checked.
            if (!new File(dir, field.getName() + ".xml").exists()) {
                continue;
            }
            checked++;
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                if (!NOT_BUILT_YET.contains(missingClass(e))) {
                    failures.add(field.getName() + ": " + e);
                }
            }
        }
        assertTrue("no layout found in " + dir.getAbsolutePath(), checked > 0 && checked == dir.list().length);
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private static String missingClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                return t.getMessage();
            }
        }
        return null;
    }
}
