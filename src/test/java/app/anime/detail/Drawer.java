package app.anime.detail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;

import app.util.AppPreferences;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sections' tests start MainActivity and pick a drawer item, as the user does. */
final class Drawer {
    private Drawer() {
    }

    /** MainActivity with the section of that drawer item (nav_home is the one it starts with). */
    static MainActivity open(int navItem) {
        // A new start: SplashActivity clears the stored page before it hands on to MainActivity.
        new AppPreferences().clearPage(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (navItem != R.id.nav_home) {
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(navItem));
            idle();
        }
        return main;
    }

    /** Whether a text (a message, a snackbar) is on screen. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests, tasks and their callbacks land until done holds (at most ~15 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
