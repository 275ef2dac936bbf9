package x.a.a;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;

/**
 * Obfuscated name of nl.qbusict.cupboard.Cupboard: hands on to the shared real Cupboard.
 */
public final class d_2 {
    private final Cupboard cupboard;

    private d_2(Cupboard cupboard) {
        this.cupboard = cupboard;
    }

    /** CupboardFactory.cupboard() */
    public static d_2 a() {
        return new d_2(CupboardFactory.cupboard());
    }

    /** register(Class) */
    public <T> void d(Class<T> entity) {
        cupboard.register(entity);
    }

    /** withDatabase(SQLiteDatabase) */
    public e_2 a(SQLiteDatabase database) {
        return new e_2(cupboard.withDatabase(database));
    }
}
