package com.raltatia.datacollection.utils;

import com.raltatia.datacollection.measurements.templates.MeasurementDb;

/**
 * Upkeep of the measurement tables.
 */
public class DbUtils {

    /**
     * Deletes the oldest rows so that at most maxRows stay; does nothing without a database.
     */
    public static void trimTable(MeasurementDb db, String tableName, long maxRows) {
        if (db == null) {
            return;
        }
        db.getWritableDatabase().execSQL("DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT _id FROM "
                + tableName + " ORDER BY _id DESC LIMIT ?)", new Object[]{maxRows});
    }
}
