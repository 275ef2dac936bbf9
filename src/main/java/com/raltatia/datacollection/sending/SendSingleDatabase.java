/*
 * Uploads the rows of one measurement table to the backend in batches, deleting each batch once
 * the server accepts it. uploadTable holds a shared lock and repeats an attempt loop: it queries
 * the rows, optionally exports them, records their id and time bounds, then turns them into JSON.
 * It signs the JSON, posts it compressed, and stores one result record per attempt. buildRequest,
 * exportIfEnabled and recordRowBounds are the helper steps of each attempt. The shared instance
 * lives in SingletonHolder, and exceptions must be assigned before an upload.
 */
package com.raltatia.datacollection.sending;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.permissions.PermissionsManager;
import com.raltatia.datacollection.utils.DbExporter;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.TrafficStatTagger;
import com.raltatia.datacollection.utils.Utils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * This class handles the uploading of data to the backend.
 */
public class SendSingleDatabase {

    /**
     * The instance is created when the holder class is first loaded, and every caller shares it
     * together with its lock and failure counter.
     */
    public static class SingletonHolder {
        public static final SendSingleDatabase instance = new SendSingleDatabase();
    }

    /**
     * Every uploadTable call synchronizes on this one object, so uploads of different tables run
     * one at a time and failureCount only changes while the lock is held.
     */
    public final Object lock = new Object();
    /**
     * Counts consecutive failed attempts of the current upload; it is reset at the start of each
     * upload and after each accepted batch.
     */
    public int failureCount = 0;
    /**
     * Supplies the base URL, client id and client secret; if it is null, the attempt fails inside
     * the try block with a NullPointerException and counts as a failure.
     */
    public ExceptionsInterface exceptions;

    /**
     * Here the schedule is only copied into each attempt's result record.
     */
    public enum SendSchedule {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST
    }

    /*
     * This method uploads a single database table
     */
    public void uploadTable(@NonNull MeasurementManager.MeasurementClass measurementClass, @NonNull HasDbTable measurement, @Nullable MeasurementDb db, SendSchedule sendSchedule, Config config) {

        final String tableName = measurement.getTableName();

        // Returns before taking the lock, so a disabled upload never waits on another table's
        // upload.
        if (Utils.isUploadDisabled()) return;

        synchronized (lock) {
            // The table is trimmed once per call, under the lock, before any attempt reads it.
            DbUtils.trimTable(db, tableName, 50000L);

            failureCount = 0;

            // At most 10 attempts, stopping after two failures in a row; for example, fail,
            // success, fail, fail ends after the fourth attempt.
            for (int i = 0; i < 10 && failureCount < 2; i++) {

                // The first attempt uploads any number of rows
                int minimumNumberOfRows = 1;
                if (i > 0) {
                    // Further attempts only go on while a full batch is left
                    minimumNumberOfRows = 10;
                }

                // Each attempt gets its own record, which is saved in the finally block whatever
                // the outcome.
                SendingDatabase.RowInserter rowInserter =
                        new SendingDatabase.RowInserter();
                rowInserter.sendSchedule = sendSchedule;
                rowInserter.startTime = System.currentTimeMillis();
                rowInserter.tableName = tableName;

                // The rows are queried again on every attempt, so rows deleted after a success are
                // not sent twice, and after a failure the same rows come back.
                Cursor rows = measurement.getRows();
                rows.moveToFirst();
                int numberOfRows = rows.getCount();
                //No rows, exit.
                if (numberOfRows == 0) {
                    rows.close();
                    return;
                }

                // Less than 10 rows, let's leave
                if (numberOfRows < minimumNumberOfRows) {
                    final String string = "Rows already uploaded for this table. Only " + numberOfRows + " rows left";
                    rows.close();
                    return;
                }

                DatabaseJsonUtils databaseJsonUtils = new DatabaseJsonUtils();

                // Create a db export if it is enabled
                exportIfEnabled(measurementClass, rows, tableName);

                // Runs only after the empty check, because it reads the first and last row; it
                // leaves the cursor on the last row.
                recordRowBounds(rows, rowInserter);


                Response response = null;
                try {
                    // The check is inside the try block, so a missing tagger is caught below and
                    // counted as a failed attempt with code 0.
                    if (TrafficStatTagger.SingletonHolder.instance == null) {
                        throw new NullPointerException();
                    }

                    byte[] json = databaseJsonUtils.toJsonBytes(rows);

                    SendingConfig sendingConfig = SendingConfig.InstanceHolder.instance;
                    sendingConfig.config = config;
                    String url = sendingConfig.buildUrl(exceptions, measurementClass);

                    Request jsonRequest = buildRequest(url, json);

                    // The recorded size is the uncompressed JSON length, not the compressed body
                    // that is actually posted.
                    rowInserter.payloadSize = json.length;

                    long sendingStartTime = System.currentTimeMillis();

                    //Try the connection here
                    response = RaltaTiaNdcSdk.getHttpClient().newCall(jsonRequest).execute();

                    long sendingElapsedTime = System.currentTimeMillis() - sendingStartTime;

                    // The rows are counted as sent as soon as any response arrives, whatever its
                    // status code.
                    rowInserter.setRowsSent(numberOfRows);
                    rowInserter.addCode(response.code());

                    String string = "response.code(): " + response.code();
                    string = "sendingElapsedTime: " + sendingElapsedTime;

                    // When db is null, even a successful response goes to the failure branch, so
                    // two such responses end the loop.
                    if (response.isSuccessful() && db != null) {
                        //Let's try deleting the rows so we don' upload them again
                        measurement.deleteRows((int) rowInserter.lastId, (int) rowInserter.firstId);
                        failureCount = 0;
                    } else {
                        //The upload was not successful
                        failureCount++;
                    }
                    rowInserter.sendingElapsedTime = sendingElapsedTime;
                    rowInserter.numberOfRows = numberOfRows;

                } catch (IOException | NullPointerException | IllegalStateException
                        | IllegalArgumentException e) {

                    // Here we catch exceptions thrown during the sendings:
                    failureCount++;

                    // A code of 0 marks an attempt that got no HTTP status at all.
                    rowInserter.codes.add(0);

                } finally {
                    if (TrafficStatTagger.SingletonHolder.instance == null) {
                        throw new NullPointerException();
                    }

                    // We want to save the result of each sending
                    rowInserter.insert();

                    // Need to close the rows Cursor
                    if (!rows.isClosed())rows.close();

                    if (response!=null)response.close();
                }

            }
        }
    }

    /**
     * Posts the output of NetworkUtils.compress, while the HMAC is computed over the uncompressed
     * JSON with the client secret, so both sides sign the same raw bytes.
     */
    public final Request buildRequest(@NonNull String url, byte[] json) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        builder.header("Content-Encoding", "gzip");
        builder.header("Accept", "*/*");
        builder.addHeader("X-CLIENT-ID", exceptions.getClientId());
        builder.post(NetworkUtils.compress(json));
        builder.addHeader("X-hmac", NetworkUtils.computeHmac(json, exceptions.getClientSecret()));
        builder.addHeader("X-hmac-version", "2");

        return builder.build();
    }

    /**
     * Exports the cursor's rows to a file only for CORE or CORE_X_SPEED measurements, when storage
     * permission is held and auto-export is on.
     */
    public final void exportIfEnabled(@NonNull MeasurementManager.MeasurementClass measurementClass, @NonNull Cursor rows, String tableName) {
        // Only export CORE and CORE_X_SPEED measurements
        boolean isCoreMeasurement = measurementClass == MeasurementManager.MeasurementClass.CORE ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_SPEED;
        if (isCoreMeasurement && PermissionsManager.SingletonHolder.instance.hasStoragePermission()) {

            // The preference is read once and cached in a static field; once it is set, later
            // changes to the stored preference are not re-read here.
            if (RaltaTiaNdcSdk.autoExport == null) {
                RaltaTiaNdcSdk.autoExport = PreferenceManager.InstanceHolder.instance.getPreferences().getBoolean("autoExport", false);
            }
            boolean autoDbExportEnabled = RaltaTiaNdcSdk.autoExport;

            if (autoDbExportEnabled) {
                DbExporter dbExporter = new DbExporter(RaltaTiaNdcSdk.context, tableName);
                try {
                    // An IOException is swallowed, so a failed export never stops the upload that
                    // follows.
                    dbExporter.export(rows);

                } catch (IOException e) {
                    // If an exception is thrown just return
                    // no reason to do anything
                }
            }
        }
    }

    /**
     * Reads the _id and TIME columns of the first and last rows into the record, for example ids
     * 101 and 150; the cursor must hold at least one row.
     */
    public final void recordRowBounds(@NonNull Cursor rows, SendingDatabase.RowInserter rowInserter) {
        rows.moveToFirst();
        final String idLabel = "_id";
        final long firstId = rows.getLong(rows.getColumnIndex(idLabel));

        rows.moveToLast();
        final long lastId = rows.getLong(rows.getColumnIndex(idLabel));

        rowInserter.firstId = firstId;
        rowInserter.lastId = lastId;

        final String timeLabel = TimeMeasurementResult.SaveableField.TIME.name();
        rows.moveToFirst();
        final long firstTime = rows.getLong(rows.getColumnIndex(timeLabel));

        rows.moveToLast();
        final long lastTime = rows.getLong(rows.getColumnIndex(timeLabel));

        rowInserter.firstTime = firstTime;
        rowInserter.lastTime = lastTime;
    }
}
