package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import aplicaciones.paleta.legionanime.R;
import app.fragments.FaqFragment;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The drawer header's settings, theme and help icons: choices read back where the app reads them. */
@RunWith(PhoneHost.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MainActivity with a tap on one of the drawer header's icons. */
    private MainActivity tapHeader(int icon) {
        new AppPreferences().clearPage(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.navigationView.getHeaderView(0).findViewById(icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PreferenceFragment openSettings() {
        SettingsActivity activity = open(shadowOf(tapHeader(R.id.iv_settings)).getNextStartedActivity());
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /** What a list preference does with the entry the user picks. */
    private static void choose(PreferenceFragment fragment, int key, String value) {
        ListPreference preference = (ListPreference) fragment.findPreference(fragment.getString(key));
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the row of that preference. */
    private static void tap(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()))) return true;
        }
        return false;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void answerPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coloursAndScreenChoicesAreStoredAsTheAppReadsThem() {
        PreferenceFragment fragment = openSettings();
        choose(fragment, R.string.pref_key_theme, "-14774017");
        choose(fragment, R.string.key_background_color_recents, "-16777216");
        choose(fragment, R.string.key_orientation_screen, "1");
        choose(fragment, R.string.key_recents_format, "2");

        assertEquals(-14774017, new AppPreferences(context).getThemeColor(0));
        assertEquals(-16777216, new AppPreferences().getThemeColorPref(context, 1, 1));
        assertEquals(1, new AppPreferences().getOrientationScreen(context));
        assertEquals(2, new AppPreferences().getFormatType(context, 1));
    }

    @Test
    public void notificationsOfEveryNewAnimeAreAskedOfTheServer() throws Exception {
        PreferenceFragment fragment = openSettings();
        // What a tap on the checkbox does: it is checked, then the app is told.
        CheckBoxPreference allNew = (CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.key_enable_notif_all_new));
        allNew.setChecked(true);
        allNew.getOnPreferenceClickListener().onPreferenceClick(allNew);
        for (int i = 0; i < 500 && !shown("Recibirás notificaciones de nuevos animes."); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shown("Recibirás notificaciones de nuevos animes."));
    }

    @Test
    public void theFamilyFilterIsOnlyTurnedOffWithItsPassword() {
        PreferenceFragment fragment = openSettings();
        Preference family = fragment.findPreference(fragment.getString(R.string.key_family_friendly));
        AppPreferences prefs = new AppPreferences();

        tap(fragment, family);
        answerPassword("gato");
        assertTrue(prefs.isFamilyFriendly(context));
        assertTrue(((CheckBoxPreference) family).isChecked());

        tap(fragment, family);
        assertEquals("Para desactivar escriba la contraseña", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answerPassword("perro");
        assertTrue(prefs.isFamilyFriendly(context));

        tap(fragment, family);
        answerPassword("gato");
        assertFalse(prefs.isFamilyFriendly(context));
        assertFalse(((CheckBoxPreference) family).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws
    public void aPictureFromStorageBecomesTheBackground() throws Exception {
        PreferenceFragment fragment = openSettings();
        Activity activity = fragment.getActivity();

        // Without the storage permission it is asked for, and no picture is picked.
        choose(fragment, R.string.key_general_img, "1");
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(0, new AppPreferences().getGeneralImg(context));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(fragment, R.string.key_general_img, "1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;

        File picture = new File(context.getCacheDir(), "fondo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(1, new AppPreferences().getGeneralImg(context));
        // The recents of the next start show it behind their list.
        new AppPreferences().clearPage(context);
        MainActivity recents = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((BitmapDrawable) recents.findViewById(R.id.general_bg).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void theThemeIconSwitchesBetweenTheDarkAndTheLightColours() {
        // The first time it warns that custom colours are lost.
        tapHeader(R.id.iv_change_theme);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new AppPreferences().isThemeDark(context));
        assertEquals(context.getColor(R.color.colorBlack), new AppPreferences().getThemeColorPref(context, 1, 1));
        SettingsActivity settings = open(new Intent(context, SettingsActivity.class).putExtra("section", 1));
        TypedValue background = new TypedValue();
        settings.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(context.getColor(R.color.colorMineShaft), background.data);

        // Then it switches at once.
        tapHeader(R.id.iv_change_theme);
        assertFalse(new AppPreferences().isThemeDark(context));
        assertEquals(-999999, new AppPreferences().getThemeColorPref(context, 1, 1));
    }

    @Test
    public void helpLeadsToTheFrequentQuestions() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(context, HelpActivity.class).putExtra("outer", 1)).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.tl_help_outer).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.tl_help_inner).getVisibility());

        help.findViewById(R.id.iv_more_questions).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(10, faq.getIntExtra("section", 0));
        // The drawer header's help icon leads to the same page.
        assertEquals(10, shadowOf(tapHeader(R.id.iv_help)).getNextStartedActivity().getIntExtra("section", 0));
        SettingsActivity settings = open(faq);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FaqFragment);
    }
}
