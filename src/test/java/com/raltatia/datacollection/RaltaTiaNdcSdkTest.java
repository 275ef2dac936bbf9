package com.raltatia.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.rtbf.APIRequest;
import com.raltatia.datacollection.rtbf.RTBFListener;
import com.raltatia.datacollection.schedules.timebased.ScreenOnListener;
import com.raltatia.datacollection.schedules.timebased.ScreenOnProvider;
import com.raltatia.datacollection.sending.DailyDataSender;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingConfig;
import com.raltatia.datacollection.sending.SendingDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LibraryRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RaltaTiaNdcSdkTest {
    private static final String KEY = LibraryRoutes.CLIENT_ID + ":" + LibraryRoutes.CLIENT_SECRET;

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("raltatia.baseUrl", server.base());
        app = RuntimeEnvironment.getApplication();
        RaltaTiaNdcSdk.init(app, KEY);
    }

    @After
    public void tearDown() {
        System.clearProperty("raltatia.baseUrl");
        server.stop();
    }

    /** A refused upload keeps the rows and counts as an attempt only; an accepted one sends and deletes them. */
    @Test
    public void uploadTableSendsStoredRowsAndDeletesThemOnSuccess() throws Exception {
        final MeasurementDb db = new MeasurementDb(app, "measurements.db");
        db.getWritableDatabase().execSQL("CREATE TABLE core (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIME INTEGER, value REAL)");
        for (int i = 1; i <= 3; i++) {
            ContentValues row = new ContentValues();
            row.put("TIME", 1000L * i);
            row.put("value", 0.5 * i);
            db.getWritableDatabase().insert("core", null, row);
        }
        HasDbTable table = new HasDbTable() {
            public String getTableName() {
                return "core";
            }

            public Cursor getRows() {
                return db.getReadableDatabase().query("core", null, null, null, null, null, "_id");
            }

            public void deleteRows(int lastId, int firstId) {
                db.getWritableDatabase().delete("core", "_id BETWEEN ? AND ?", new String[]{"" + firstId, "" + lastId});
            }
        };
        Config config = new Config(0, 1000, 2, false);
        SendSingleDatabase sender = SendSingleDatabase.SingletonHolder.instance;

        RaltaTiaNdcSdk.init(app, LibraryRoutes.CLIENT_ID + ":wrong");
        sender.uploadTable(MeasurementManager.MeasurementClass.CORE, table, db, SendSingleDatabase.SendSchedule.STANDARD, config);
        assertEquals(3, table.getRows().getCount());
        assertEquals(0, SendingDatabase.getInstance().getLastSendTime(SendSingleDatabase.SendSchedule.STANDARD));
        assertTrue(SendingDatabase.getInstance().getLastScheduleTime(SendSingleDatabase.SendSchedule.STANDARD) > 0);

        RaltaTiaNdcSdk.init(app, KEY);
        sender.uploadTable(MeasurementManager.MeasurementClass.CORE, table, db, SendSingleDatabase.SendSchedule.STANDARD, config);
        assertEquals(0, table.getRows().getCount());
        LibraryRoutes.Received upload = LibraryRoutes.received.get(0);
        assertEquals("/android/v3/core", upload.path);
        JSONArray rows = new JSONArray(upload.json);
        assertEquals(3, rows.length());
        assertEquals(3000L, rows.getJSONObject(2).getLong("TIME"));
        assertTrue(SendingDatabase.getInstance().getLastSendTime(SendSingleDatabase.SendSchedule.STANDARD) > 0);
        // no standard sending within an hour of the last attempt
        SendingConfig.InstanceHolder.instance.config = config;
        assertFalse(SendingConfig.InstanceHolder.instance.trySend());
    }

    /** The daily report goes out once, then not again the same day. */
    @Test
    public void dailyDataSenderSendsTheReportOnceADay() throws Exception {
        DailyDataSender daily = new DailyDataSender(new Config(0, 1000, 2, false), Exceptions.InstanceHolder.instance);
        assertTrue(daily.send());
        waitFor(() -> SendingDatabase.getInstance().getLastSendTime(SendSingleDatabase.SendSchedule.DAILY) > 0);
        LibraryRoutes.Received report = LibraryRoutes.received.get(0);
        assertEquals("/android/v3/daily", report.path);
        assertEquals(app.getPackageName(), new JSONObject(report.json).getString("package_name"));
        assertFalse(daily.send());
    }

    // held here: the task keeps its listener only weakly
    private final List<Boolean> results = new ArrayList<>();
    private final RTBFListener listener = results::add;

    @Test
    public void forgetMeReportsTheServersAnswer() throws Exception {
        new APIRequest.ForgetMeTask("device-1", app.getPackageName(), 1, "1.0", listener, LibraryRoutes.CLIENT_ID + ":wrong")
                .execute(app);
        waitFor(() -> results.size() == 1);
        new APIRequest.ForgetMeTask("device-1", app.getPackageName(), 1, "1.0", listener, KEY).execute(app);
        waitFor(() -> results.size() == 2);
        assertEquals(Boolean.FALSE, results.get(0));
        assertEquals(Boolean.TRUE, results.get(1));
        assertEquals("device-1", new JSONObject(LibraryRoutes.received.get(0).json).getString("device_id_time"));
    }

    @Test
    public void screenOnReachesEveryListenerUntilRemoved() {
        final List<String> told = new ArrayList<>();
        ScreenOnListener first = on -> told.add("first " + on);
        ScreenOnListener second = on -> told.add("second " + on);
        ScreenOnProvider provider = new ScreenOnProvider(app);
        provider.addListener(first);
        provider.addListener(second);
        provider.addListener(first);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        provider.removeListener(first);
        provider.removeListener(second);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first true, second true]", told.toString());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
