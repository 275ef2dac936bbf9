/*
 * Decides when a scheduled upload may run, and builds the upload URL for a measurement class.
 * trySend keeps static in-memory copies of the last schedule and send times, loaded from
 * SendingDatabase or from the app's install time. It refuses within an hour of the last schedule
 * time and otherwise defers to shouldSend. shouldSend allows a send between a minimum and a
 * maximum delay only while the required device events hold, and fewer events are required as time
 * passes. config has to be set before trySend; uploadTable sets it on the shared instance.
 */
package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

/**
 * Module to check, under some conditions, if we can send the data
 */
public class SendingConfig {
    /**
     * Both times are static and shared by every instance; 0 means not yet loaded from the
     * database.
     */
    public static long lastScheduleTime = 0;
    public static long lastSendTime = 0;

    /**
     * The order matters: shouldSend drops events from the end, so POWER_CONNECTED stops being
     * required before WIFI_CONNECTED.
     */
    public final List<ScheduleManager.Event> events = new ArrayList<>();

    @VisibleForTesting
    public Config config;

    public SendingConfig() {
        events.add(ScheduleManager.Event.WIFI_CONNECTED);
        events.add(ScheduleManager.Event.POWER_CONNECTED);
    }

    public static final class InstanceHolder {
        public static final SendingConfig instance = new SendingConfig();
    }

    /**
     * True for seven CORE_X classes only; CORE itself is not listed.
     */
    public boolean isSendableClass(MeasurementManager.MeasurementClass measurementClass) {
        return measurementClass == MeasurementManager.MeasurementClass.CORE_X_SPEED ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_REPORT ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_UDP ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST ||
                measurementClass == MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    /**
     * Synchronized, so the cached times are checked and updated by one caller at a time.
     */
    public synchronized boolean trySend() {

        if (Utils.isUploadDisabled()) return false;
        if (lastScheduleTime == 0) {
            lastScheduleTime = SendingDatabase.getInstance().getLastScheduleTime(SendSingleDatabase.SendSchedule.STANDARD);
        }
        // A schedule time in the future means the clock moved back, so the stored time is reset
        // and then reloaded.
        if (lastScheduleTime > System.currentTimeMillis()) {
            SendingDatabase.getInstance().resetSendTime(SendSingleDatabase.SendSchedule.STANDARD);
            lastScheduleTime = SendingDatabase.getInstance().getLastScheduleTime(SendSingleDatabase.SendSchedule.STANDARD);
        }
        // Blocks any send within one hour of the last schedule time; the cached send time is
        // loaded only once this passes.
        if (System.currentTimeMillis() < lastScheduleTime + Utils.oneHourInMilliseconds) {
            return false;
        } else if (lastSendTime == 0) {
            lastSendTime = SendingDatabase.getInstance().getLastSendTime(SendSingleDatabase.SendSchedule.STANDARD);
        }
        // With no send on record, the install time becomes the reference, or 0 if the package
        // lookup fails.
        if (lastSendTime == 0) {
            // Fall back to the app's first install time
            long firstInstallTime = 0L;
            Context context = RaltaTiaNdcSdk.context;
            try {
                String packageName = context.getPackageName();
                firstInstallTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) { }
            lastSendTime = firstInstallTime;
            final String string = "reset lastSendTime to " + lastSendTime;

        } else if (lastSendTime > System.currentTimeMillis()) {
            // Time travel? Celebrate
            SendingDatabase.getInstance().resetSendTime(SendSingleDatabase.SendSchedule.STANDARD);
            // Same clock-moved-back handling as for the schedule time.
            lastSendTime = SendingDatabase.getInstance().getLastSendTime(SendSingleDatabase.SendSchedule.STANDARD);
        }

        boolean result = shouldSend(lastSendTime, config.getMinSendDelay(), config.getMaxSendDelay());
        if (result) {
            // Only the in-memory copy is updated here.
            lastSendTime = System.currentTimeMillis();

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                }
            }, 10 * 1000);
        }
        return result;
    }

    /**
     * Example with minDelay 1h, maxDelay 5h and two events: before 1h it returns false, after 5h
     * it returns true, and in between events are checked.
     */
    public boolean shouldSend(long lastSendTime, long minDelay, long maxDelay) {

        long timeNow = System.currentTimeMillis();

        // Configuration test
        if (minDelay >= maxDelay) {
            final String string = "minDelay: " + minDelay +
                    " >= maxDelay :" + maxDelay + ". Setting both to " + maxDelay;
            // The window then collapses to a single instant, and the time slice becomes 0.
            minDelay = maxDelay;
        }

        if (lastSendTime + minDelay > timeNow) {
            final String string = " lastSendTime: " + lastSendTime +
                    " + minDelay: " + minDelay + " > timeNow: " + timeNow +
                    " . Insufficient  time passed";
            return false;
        }

        if (lastSendTime + maxDelay < timeNow) {
            final String string = " lastSendTime: " + lastSendTime +
                    " + maxDelay: " + maxDelay + " < timeNow: " + timeNow +
                    " . Exceeded max time";
            return true;
        }

        // Removes from the list of events fireable those to which time is gone up too much.
        int numberOfPossibleEvents = events.size();
        long diffMinMax = maxDelay - minDelay;
        long timeSlice;
        if (numberOfPossibleEvents > 0) {
            // In the example the slice is (5h - 1h) / 2 = 2h.
            timeSlice = diffMinMax / numberOfPossibleEvents;
        } else {
            timeSlice = 0;
        }
        // Removal works on a copy, so the shared list keeps all events for later calls.
        List<ScheduleManager.Event> activeEvents = new ArrayList<>(events);
        // At 3.5h since the last send, i=1 gives 3.5h > 1h + 2h, so the last event is dropped; i=2
        // needs more than 5h, so WIFI_CONNECTED is still required.
        for (int i = 1; i <= numberOfPossibleEvents; ++i) {
            if (timeNow > lastSendTime + minDelay + i*timeSlice) {
                activeEvents.remove(activeEvents.size()-1);
            }
        }

        // Every remaining event must hold; the first one that fails blocks the send.
        for (ScheduleManager.Event event : activeEvents) {
            if (!checkEvent(event)) {
                return false;
            }
        }
        return true;
    }

    /**
     * EMPTY always fails; any other event runs its measurement with a shared empty instruction and
     * passes only if the result reports that same event.
     */
    @VisibleForTesting
    public boolean checkEvent(@NonNull ScheduleManager.Event event) {
        ScheduleManager.Event eff = ScheduleManager.Event.valueOf(event.name());
        if (eff == null) {
            return true;
        }

        if (eff == ScheduleManager.Event.EMPTY) {
            return false;
        }
        SingleMeasurement measurement = eff.measurement;
        if (MeasurementInstruction.emptyInstruction == null) {
            // Created lazily once and then reused by every later check.
            MeasurementInstruction.emptyInstruction = new MeasurementInstruction("empty",
                    MeasurementManager.MeasurementClass.EMPTY, false);
        }
        measurement.perform(MeasurementInstruction.emptyInstruction);
        return measurement.retrieveResult().getEvent() == eff;
    }

    /**
     * Appends android/v3 and a segment chosen by the enum's ordinal to the base URL; for example,
     * ordinal 3 gives base/android/v3/speed.
     */
    @NonNull
    public String buildUrl(@NonNull ExceptionsInterface exceptions, @NonNull MeasurementManager.MeasurementClass measurementClass) {
        HttpUrl.Builder builder = HttpUrl.parse(exceptions.getBaseUrl()).newBuilder();
        String testName;
        // Path segment chosen by the measurement class's position in its enum
        switch (measurementClass.ordinal()) {
            case 1:
                testName = "core";
                break;
            case 2:
                testName = "report";
                break;
            case 3:
                testName = "speed";
                break;
            // Ordinals 4 to 7 all map to the same video segment.
            case 4: // fall through
            case 5: // fall through
            case 6: // fall through
            case 7:
                testName = "video";
                break;
            case 8:
                testName = "udp";
                break;
            case 11:
                testName = "daily";
                break;
            default:
                testName = "";
                break;
        }
        // Reordering MeasurementClass constants changes which segment each class is sent to,
        // because the choice depends on position, not on name.
        builder.addPathSegments("android/v3");
        builder.addPathSegments(testName);
        return builder.toString();
    }

}
