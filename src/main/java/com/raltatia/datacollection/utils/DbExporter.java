package com.raltatia.datacollection.utils;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends the rows of a measurement table to "<table>.csv" in the app's external files folder.
 */
public class DbExporter {

    private final Context context;
    private final String tableName;

    public DbExporter(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    /**
     * Writes a header line first when the file is new. Reads the cursor from its first row.
     */
    public void export(Cursor rows) throws IOException {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            throw new IOException("No external storage");
        }
        File file = new File(folder, tableName + ".csv");
        boolean isNew = !file.exists();
        try (Writer writer = new FileWriter(file, true)) {
            if (isNew) {
                writer.write(String.join(",", rows.getColumnNames()) + "\n");
            }
            rows.moveToPosition(-1);
            while (rows.moveToNext()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    line.append(i > 0 ? "," : "").append(rows.isNull(i) ? "" : rows.getString(i));
                }
                writer.write(line.append("\n").toString());
            }
        }
    }
}
