package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.textfield.TextInputLayout;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import app.util.AppPreferences;
import io.realm.Realm;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The account (drawer nav_session): sign in, the library sent to the account, and a new password. */
@RunWith(PhoneHost.class)
public class LoginActivityTest {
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** MainActivity with the drawer's session item picked. */
    private MainActivity pickSession() {
        new AppPreferences().clearPage(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_session));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signingInKeepsTheSessionAndSendsTheLocalLibrary() throws Exception {
        // A favourite kept on the device before signing in.
        Realm.w().a(realm -> {
            AnimeEntry entry = realm.a(AnimeEntry.class);
            entry.setId(2);
            entry.setNameKey("Jardín de Papel");
        });
        new AnimeRepository(context).setFavorite(1, 2, true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(pickSession()).getNextStartedActivity()).setup().get();
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "demo12345");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitForToast("Correo o contraseña incorrectos.");
        assertEquals("0", new AppPreferences().getSessionInfo(context).get(0));

        type(login, R.id.password, "demo1234");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> "1".equals(new AppPreferences().getSessionInfo(context).get(0)));
        assertEquals("demo@example.com", new AppPreferences().getSessionInfo(context).get(2));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("1 elementos sincronizados.");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With a session the same item signs out, once confirmed.
        pickSession();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", new AppPreferences().getSessionInfo(context).get(0));
    }

    @Test
    public void signingUpAsksForTheNameFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)).setup().get();
        type(login, R.id.email, "nuevo@example.com");
        type(login, R.id.password, "clave12345");
        login.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_sign_up_fields).getVisibility());
        login.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(login.getString(R.string.error_field_required), ((TextInputLayout) login.findViewById(R.id.float_label_name)).getError());

        type(login, R.id.et_name, "nuevo");
        login.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> "nuevo@example.com".equals(new AppPreferences().getSessionInfo(context).get(2)));
    }

    @Test
    public void aForgottenPasswordIsChangedWithTheMailedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(pickSession()).getNextStartedActivity()).setup().get();
        type(login, R.id.email, "demo@example.com");
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            login.findViewById(R.id.tv_forgot_password).performClick();
            waitForToast("Te enviamos un código de recuperación a demo@example.com.");
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("recovery code for demo@example.com: (\\d+)").matcher(mail.toString());
        assertTrue(code.find());

        Intent next = shadowOf(login).getNextStartedActivity();
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class, next).setup().get();
        type(recover, R.id.email, "demo@example.com");
        type(recover, R.id.password, "nuevaclave");
        type(recover, R.id.password_repeat, "nuevaclave");
        type(recover, R.id.et_token, "1");
        recover.findViewById(R.id.email_sign_in_button).performClick();
        waitForToast("El código de recuperación no es válido.");
        assertNull(shadowOf(recover).getNextStartedActivity());

        type(recover, R.id.et_token, code.group(1));
        recover.findViewById(R.id.email_sign_in_button).performClick();
        waitForToast("Tu contraseña fue actualizada.");
        Intent back = shadowOf(recover).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "nuevaclave");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> "1".equals(new AppPreferences().getSessionInfo(context).get(0)));
    }
}
