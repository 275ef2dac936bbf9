/*
 * Handles a received push result by recording it as an Episode2 row and returning a boolean to the
 * v_2 base class. The title and description come from data.d and data.e, and kind, id_ep and
 * id_anime are read from data.f when present. The kind then selects a preference check: if that
 * kind is enabled, one Episode2 row is inserted unless an identical row already exists, and the
 * method returns false. If the kind is disabled, nothing is saved and it returns true.
 */
package aplicaciones.paleta.legionanime.services;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.onesignal.i0_2;
import com.onesignal.j0_2;
import com.onesignal.v_2;

import app.util.AppPreferences;

import aplicaciones.paleta.legionanime.models.Episode2;

import e.a.a.database.DatabaseHelper;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class NotificationExtenderBareBonesExample extends v_2 {
    /**
     * Static, so every instance shares the last opened handle. Each call reassigns it, and
     * db.close() at the end closes it through the helper.
     */
    static SQLiteDatabase database;
    @Override
    protected boolean a(j0_2 receivedResult) {
        AppPreferences appPrefs = new AppPreferences();
        DatabaseHelper db = new DatabaseHelper(this);
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        database = db.getWritableDatabase();
        i0_2 data = receivedResult.a;

        // Any key that is missing or empty keeps its default of 0. A non-numeric kind aborts the
        // rest of the parsing and leaves both ids at 0. id_ep has its own catch, so a bad id_ep
        // does not stop id_anime from being read.
        int kind = 0;
        int id = 0;
        int id_anime = 0;

        String mTitle = data.d;
        String mDescription = data.e;

        if(data != null) {
            try {
                if (data.f != null) {
                    if(receivedResult.a.f.has("kind") && !TextUtils.isEmpty(receivedResult.a.f.getString("kind"))) {
                        kind = Integer.parseInt(receivedResult.a.f.getString("kind"));
                    }
                    if(receivedResult.a.f.has("id_ep") && !TextUtils.isEmpty(receivedResult.a.f.getString("id_ep"))) {
                        try {
                            id = Integer.parseInt(receivedResult.a.f.getString("id_ep"));
                        } catch (Exception ex) { }
                    }
                    if(receivedResult.a.f.has("id_anime") && !TextUtils.isEmpty(receivedResult.a.f.getString("id_anime"))) {
                        id_anime = Integer.parseInt(receivedResult.a.f.getString("id_anime"));
                    }
                }

            } catch (Exception ex) { }
        }

        // The kind read above, or 0 when it was absent, decides which preference is checked.
        if(appPrefs.isNotificationKindEnabled(getApplicationContext(), kind)) {
            DatabaseCompartment.QueryBuilder<Episode2> query = CupboardFactory.cupboard().withDatabase(database).query(Episode2.class);
            // A row counts as a duplicate only when all five values match. The numbers are bound
            // as decimal text, so kind 3 is passed as "3".
            query.withSelection("title = ? and description = ? and id_ep = ? and kind = ? and id_anime = ? ", mTitle, mDescription, String.valueOf(id), String.valueOf(kind), String.valueOf(id_anime));
            Episode2 savedEp = query.get();
            if(savedEp == null){
                Episode2 newEp = new Episode2(id, mTitle, mDescription, kind, id_anime);
                CupboardFactory.cupboard().withDatabase(database).put(newEp);
            }
            db.close();
            return false;
        }else {
            db.close();
            return true;
        }
    }
}
