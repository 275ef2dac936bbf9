package com.raltatia.datacollection.sending;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Log of every sending attempt, one row each. The last attempt of a schedule is its schedule time;
 * the last attempt that got a 2xx answer is its send time.
 */
public class SendingDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "sending";
    private static SendingDatabase instance;

    private final Context context;

    private SendingDatabase(Context context) {
        super(context, "raltatia_sending.db", null, 1);
        this.context = context;
    }

    /**
     * One database for the SDK's context; a new context opens a new one.
     */
    public static synchronized SendingDatabase getInstance() {
        if (instance == null || instance.context != RaltaTiaNdcSdk.context) {
            if (instance != null) {
                instance.close();
            }
            instance = new SendingDatabase(RaltaTiaNdcSdk.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, schedule TEXT, tag TEXT,"
                + " tableName TEXT, startTime INTEGER, durationMs INTEGER, sendingElapsedTime INTEGER,"
                + " count INTEGER, numberOfRows INTEGER, payloadSize INTEGER, bytes INTEGER, firstId INTEGER,"
                + " lastId INTEGER, firstTime INTEGER, lastTime INTEGER, codes TEXT, success INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getLastScheduleTime(SendSingleDatabase.SendSchedule schedule) {
        return maxStartTime("schedule = ?", schedule);
    }

    public long getLastSendTime(SendSingleDatabase.SendSchedule schedule) {
        return maxStartTime("schedule = ? AND success = 1", schedule);
    }

    /**
     * Sets the times of the schedule that lie in the future back to 0.
     */
    public void resetSendTime(SendSingleDatabase.SendSchedule schedule) {
        ContentValues values = new ContentValues();
        values.put("startTime", 0L);
        getWritableDatabase().update(TABLE, values, "schedule = ? AND startTime > ?",
                new String[]{schedule.name(), String.valueOf(System.currentTimeMillis())});
    }

    /**
     * The attempts that started after the given time, oldest first.
     */
    public Cursor getRowsSince(long time) {
        return getReadableDatabase().query(TABLE, null, "startTime > ?", new String[]{String.valueOf(time)},
                null, null, "_id");
    }

    private long maxStartTime(String selection, SendSingleDatabase.SendSchedule schedule) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"MAX(startTime)"}, selection,
                new String[]{schedule.name()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * One attempt: the callers fill the fields, then insert() stores the row.
     */
    public static class RowInserter {
        public SendSingleDatabase.SendSchedule sendSchedule;
        public String tag;
        public String tableName;
        public long startTime;
        public long durationMs;
        public long sendingElapsedTime;
        public long count;
        public int numberOfRows;
        public int payloadSize;
        public int bytes;
        public long firstId;
        public long lastId;
        public long firstTime;
        public long lastTime;
        /**
         * The answer's code of each call; 0 for a call that got no answer.
         */
        public final List<Integer> codes = new ArrayList<>();

        public void setRowsSent(int rows) {
            numberOfRows = rows;
        }

        public void addCode(int code) {
            codes.add(code);
        }

        public void insert() {
            boolean success = false;
            for (int code : codes) {
                success |= code >= 200 && code < 300;
            }
            ContentValues values = new ContentValues();
            values.put("schedule", sendSchedule == null ? null : sendSchedule.name());
            values.put("tag", tag);
            values.put("tableName", tableName);
            values.put("startTime", startTime);
            values.put("durationMs", durationMs);
            values.put("sendingElapsedTime", sendingElapsedTime);
            values.put("count", count);
            values.put("numberOfRows", numberOfRows);
            values.put("payloadSize", payloadSize);
            values.put("bytes", bytes);
            values.put("firstId", firstId);
            values.put("lastId", lastId);
            values.put("firstTime", firstTime);
            values.put("lastTime", lastTime);
            values.put("codes", TextUtils.join(",", codes));
            values.put("success", success ? 1 : 0);
            getInstance().getWritableDatabase().insert(TABLE, null, values);
        }
    }
}
