/*
 * Startup builds a Realm configuration for legion.realm with 6L and AnimeRealmMigration, opens it
 * once, and compacts the file. It then passes a NotificationHandler to the OneSignal builder and
 * initializes a separate SDK. When a push is opened, the handler copies the title, the message and
 * the optional kind and id fields into an intent and starts NotificationReceivedActivity.
 */
package aplicaciones.paleta.legionanime.controllers;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import aplicaciones.paleta.legionanime.activities.ui.NotificationReceivedActivity;

import app.util.AppPreferences;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import io.bravovia.Bravovia;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.Random;

/**
 * Application entry point: sets up the local Realm database, push notification handling and the
 * Bravovia SDK once per process.
 */
public class AppController extends MultiDexApplication {
    // Compacts the given Realm file by copying it to a temporary file and back.
    public void compactRealm(String realmName) {
        try {
            Realm realm;
            RealmConfiguration config = buildRealmConfig(realmName);
            realm = Realm.getInstance(config);
            // The temporary file sits beside the store, in the directory taken from realm.r().h().
            // Any copy left by an earlier run is deleted before reuse.
            File localTempFile = new File(realm.r().h(), "default-compacted.realm");
            localTempFile.delete();
            realm.a(localTempFile);
            // The source instance is closed before the second half deletes and replaces its file.
            realm.close();

            // The temporary file is opened through the same builder settings, so it also carries
            // 6L and the migration.
            realm = Realm.getInstance(buildRealmConfig("default-compacted.realm"));
            File destRealmFile = new File(realm.r().h(), realmName);
            destRealmFile.delete();
            realm.a(destRealmFile);
            realm.close();
            localTempFile.delete();
        } catch (Exception ex) {
            // Any failure stops the remaining steps and is only printed, and startup goes on.
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.b(this);
        RealmConfiguration.Builder realmBuilder = new RealmConfiguration.Builder();
        // These builder calls match buildRealmConfig. The name here must equal the one passed to
        // compactRealm below.
        realmBuilder.a("legion.realm");
        realmBuilder.a(6L);
        realmBuilder.a(new AnimeRealmMigration());
        RealmConfiguration config = realmBuilder.a();
        Realm.b(config);
        // Opening and closing an instance once lets Realm apply AnimeRealmMigration to the stored
        // file before compactRealm copies it.
        Realm.getInstance(config).close();
        compactRealm("legion.realm");

        try {
            OneSignal.Builder notificationOpenedHandler = OneSignal.n(this);
            notificationOpenedHandler.a(new NotificationHandler());
            notificationOpenedHandler.a(OneSignal.OSInFocusDisplayOption.Notification);
            notificationOpenedHandler.b(true);
            notificationOpenedHandler.a(false);
            notificationOpenedHandler.a();

            // Stores the userId given to this callback as the player id in preferences.
            // registrationId is not used.
            OneSignal.a((userId, registrationId) -> new AppPreferences().setPlayerId(getApplicationContext(), userId));
        } catch (Exception ex) { }
        // Bravovia is set up separately so its failure cannot undo the push setup above.
        try {
            Bravovia.initialize(this, "YOUR_BRAVOVIA_ASSET_KEY", true);
        } catch (Exception ex) { }
    }

    @Override
    public void onTerminate() {
        Realm realm = Realm.w();
        realm.close();
        super.onTerminate();
    }

    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // The title and message travel on as the push_title and push_message extras.
            OSNotificationPayload notification = result.a.b;
            String title = notification.d;
            String message = notification.e;
            Intent intent = new Intent(getApplicationContext(), NotificationReceivedActivity.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("push_title", title);
            intent.putExtra("push_message", message);

            int idEp = 0;
            try {
                // Each of kind, id_ep and id_anime is copied as a string extra only when the key
                // exists and its value is non-empty. A JSON error skips the remaining keys.
                if (result.a.b.f.has("kind") && !TextUtils.isEmpty(result.a.b.f.getString("kind"))) {
                    intent.putExtra("push_kind", result.a.b.f.getString("kind"));
                }
                if (result.a.b.f.has("id_ep") && !TextUtils.isEmpty(result.a.b.f.getString("id_ep"))) {
                    try {
                        // idEp stays 0 when id_ep is not a number, but the raw string is still
                        // passed on as push_idEp.
                        idEp = Integer.parseInt(result.a.b.f.getString("id_ep"));
                    } catch (Exception ignored) { }
                    intent.putExtra("push_idEp", result.a.b.f.getString("id_ep"));
                }
                if (result.a.b.f.has("id_anime") && !TextUtils.isEmpty(result.a.b.f.getString("id_anime"))) {
                    intent.putExtra("push_idAnime", result.a.b.f.getString("id_anime"));
                }
            } catch (Exception ignored) { }

            if (idEp == 0) {
                new Random().nextInt(1000);
            }

            PendingIntent.getActivity(getApplicationContext(), result.a.a, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            startActivity(intent);
        }
    }

    /**
     * Builds a Realm configuration for the given file name at schema version 6, with
     * AnimeRealmMigration attached.
     */
    private RealmConfiguration buildRealmConfig(String name) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.a(name);
        builder.a(6L);
        builder.a(new AnimeRealmMigration());
        return builder.a();
    }
}
