package com.raltatia.datacollection.sending;

import android.database.Cursor;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns stored rows into the JSON that is uploaded.
 */
public class DatabaseJsonUtils {

    /**
     * The daily report: the app's package and every sending attempt since the last daily report
     * that went through.
     */
    public JSONObject buildJson() {
        SendingDatabase database = SendingDatabase.getInstance();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("package_name", RaltaTiaNdcSdk.context.getPackageName());
        try (Cursor rows = database.getRowsSince(database.getLastSendTime(SendSingleDatabase.SendSchedule.DAILY))) {
            json.put("sendings", toJsonArray(rows));
        }
        return new JSONObject(json);
    }

    /**
     * All rows of the cursor, from its first, as a UTF-8 JSON array of column-to-value objects.
     */
    public byte[] toJsonBytes(Cursor rows) {
        return toJsonArray(rows).toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONArray toJsonArray(Cursor rows) {
        List<Object> list = new ArrayList<>();
        rows.moveToPosition(-1);
        while (rows.moveToNext()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < rows.getColumnCount(); i++) {
                switch (rows.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(rows.getColumnName(i), rows.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(rows.getColumnName(i), rows.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row.put(rows.getColumnName(i), rows.getString(i));
                        break;
                    default:
                        row.put(rows.getColumnName(i), JSONObject.NULL);
                        break;
                }
            }
            list.add(new JSONObject(row));
        }
        return new JSONArray(list);
    }
}
