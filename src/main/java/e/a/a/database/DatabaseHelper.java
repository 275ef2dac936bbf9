/*
 * Opens the SQLite file "cupboardTest.db" at schema version 1 and lets Cupboard create or upgrade
 * the tables of its registered entities.
 */
package e.a.a.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import aplicaciones.paleta.legionanime.models.Episode2;

import nl.qbusict.cupboard.CupboardFactory;

public class DatabaseHelper extends SQLiteOpenHelper {
    static {
        // Registration runs once at class load, before onCreate or onUpgrade can run, so the
        // Episode2 table is included in both.
        CupboardFactory.cupboard().register(Episode2.class);
    }

    public DatabaseHelper(Context context) {
        super(context, "cupboardTest.db", (SQLiteDatabase.CursorFactory) null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        CupboardFactory.cupboard().withDatabase(sQLiteDatabase).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        CupboardFactory.cupboard().withDatabase(sQLiteDatabase).upgradeTables();
    }
}
