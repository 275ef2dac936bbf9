package com.raltatia.datacollection.measurements.templates;

import android.database.Cursor;

/**
 * A measurement stored in a table whose rows have an "_id" and a TIME column; handed to
 * SendSingleDatabase.uploadTable for sending.
 */
public interface HasDbTable {
    String getTableName();

    /**
     * The rows not sent yet, oldest first.
     */
    Cursor getRows();

    /**
     * Deletes the rows with ids from firstId to lastId, both included.
     */
    void deleteRows(int lastId, int firstId);
}
