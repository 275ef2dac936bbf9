/*
 * Decides, under a class-wide lock, whether the daily upload is due, caching the last daily
 * schedule and send times from the database in static fields. shouldSend waits at least an hour
 * after the last schedule. On first use it seeds the last send time two days before install. It
 * then takes the time to the next daily slot from nextSendTime plus a per-install random offset
 * and lets SendingConfig decide. On a yes, it records the send time and runs DailySendingConfig$1
 * on a Timer ten seconds later.
 */
package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

public class DailySendingConfig {
  private static final int MILLIS_IN_DAY = 60 * 60 * 24 * 1000;
  private static final int MILLIS_IN_HOUR = 60 * 60 * 1000;
  private static final int THIRTEEN_HOURS_IN_MILLIS = 13 * MILLIS_IN_HOUR;
  private static final int TWO_DAYS_IN_MILLIS = 2 * MILLIS_IN_DAY;

  /**
   * Starts at the value getRandomOffset treats as not yet generated.
   */
  public static Integer randomOffset = THIRTEEN_HOURS_IN_MILLIS;

  /**
   * Zero means not yet loaded, and the database is read only in that case.
   */
  public static long lastDailySendTime;
  public static long lastDailyScheduleTime;

  public static synchronized boolean shouldSend(Config config, SendingDatabase database) {
    if (Utils.isUploadDisabled()) {
      return false;
    }

    if (lastDailyScheduleTime == 0) {
      lastDailyScheduleTime = database.getLastScheduleTime(SendSingleDatabase.SendSchedule.DAILY);
    }

    long now = System.currentTimeMillis();
    long oneHour = 60 * 60 * 1000L;

    // Within an hour of the last daily schedule nothing is sent, whatever the send time.
    if ((now < lastDailyScheduleTime + oneHour)) {
      return false;
    }
    if (lastDailySendTime == 0) {
      lastDailySendTime = database.getLastSendTime(SendSingleDatabase.SendSchedule.DAILY);
    }
    //first time it runs
    if (lastDailySendTime == 0) {
      Context context = RaltaTiaNdcSdk.context;
      long firstInstallTime = 0;
      try {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        firstInstallTime = packageInfo.firstInstallTime;
      } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
        // fall back to an install time of 0
      }

      // The baseline becomes install time minus two days, or minus two days from 0 if the package
      // lookup failed.
      lastDailySendTime = firstInstallTime - TWO_DAYS_IN_MILLIS;
    } else if (lastDailySendTime > System.currentTimeMillis()) {
      // A send time in the future is reset in the database, while this call keeps using the cached
      // value.
      database.resetSendTime(SendSingleDatabase.SendSchedule.DAILY);
    }

    final int offset = (config.hasRandomOffset()) ? getRandomOffset() : 0;

    // The interval is measured from the last send, not from now: a last send 10 000 ms past a day
    // boundary with offset 0 gives MILLIS_IN_DAY - 10 000.
    long millisTillSend = nextSendTime(lastDailySendTime, offset) - lastDailySendTime;

    boolean shouldSend;
    // Mode 2 passes the same interval as both bounds; any other mode widens the second bound by
    // MILLIS_IN_DAY minus eight hours.
    if (config.getSendMode() == 2) {
      SendingConfig sendingConfig = SendingConfig.InstanceHolder.instance;
      sendingConfig.config = config;
      shouldSend = sendingConfig.shouldSend(
          lastDailySendTime,
          millisTillSend,
          millisTillSend
      );
    } else {
      SendingConfig sendingConfig = SendingConfig.InstanceHolder.instance;
      sendingConfig.config = config;
      shouldSend = sendingConfig.shouldSend(
          lastDailySendTime,
          millisTillSend,
          millisTillSend + MILLIS_IN_DAY - 8 * MILLIS_IN_HOUR
      );
    }

    if (shouldSend) {
      // Caching the send time now makes later calls in this process measure from this send.
      lastDailySendTime = System.currentTimeMillis();
      Timer timer = new Timer();
      long taskDelay = 1000L * 10L;
      // The task receives its own Timer and fires once after 10 000 ms.
      timer.schedule(new DailySendingConfig$1(timer), taskDelay);
    }
    String logMessage = "shouldSend() returned: " + shouldSend;
    return shouldSend;
  }

  /**
   * Rounds lastSendTime up to a whole number of days since the epoch, subtracts the offset, and
   * adds a day if the result falls before lastSendTime. For example, 1.5 days with a 2 h offset
   * gives ceil 2 days minus 2 h, which is kept because it is later. An exact day boundary is its
   * own ceiling, so offset 0 returns lastSendTime itself.
   */
  public static long nextSendTime(long lastSendTime, long offsetFromMidnight) {
    int millis_in_day = 60 * 60 * 24 * 1000;

    double millis_since_epoch = (double) lastSendTime;

    double days_since_epoch = millis_since_epoch / (double) millis_in_day;
    long days_since_epoch_rounded_up = (long) Math.ceil(days_since_epoch);
    long millis_next
        = ((millis_in_day) * days_since_epoch_rounded_up)
        - offsetFromMidnight;

    if (millis_next < lastSendTime) {
      millis_next += millis_in_day;
    }

    return millis_next;
  }

  /**
   * Uses the zone's current UTC offset as offsetFromMidnight, subtracts an hour, adds the random
   * offset, then moves the result by at most one day toward 0 to MILLIS_IN_DAY.
   */
  public static long timeUntilNextSend(long lastSendTime) {
    int millis_in_day = 60 * 60 * 24 * 1000;
    int hourInMillis = 60 * 60 * 1000;

    TimeZone tz = TimeZone.getDefault();
    long currentOffset = tz.getOffset(System.currentTimeMillis());
    long millis_next = nextSendTime(lastSendTime, currentOffset) - lastSendTime;
    millis_next -= hourInMillis;
    millis_next += getRandomOffset();

    if (millis_next < 0) {
      millis_next += millis_in_day;
    } else if (millis_next > millis_in_day) {
      millis_next -= millis_in_day;
    }

    return millis_next;
  }

  public static int getRandomOffset() {
    // one-off generation of the offset, kept in the preferences afterwards
    if (randomOffset == null || randomOffset == THIRTEEN_HOURS_IN_MILLIS) {
      PreferenceManager preferenceManager = PreferenceManager.InstanceHolder.instance;
      SharedPreferences preferences = preferenceManager.getPreferences();

      randomOffset = preferences.getInt("pref_random_12_hour_offset", THIRTEEN_HOURS_IN_MILLIS);

      if (randomOffset == THIRTEEN_HOURS_IN_MILLIS) {
        Random random = new Random();
        // The range is -43200000 up to but excluding MILLIS_IN_DAY - 43200000, all below the
        // thirteen-hour marker, so a generated value is never mistaken for unset.
        randomOffset = random.nextInt(MILLIS_IN_DAY) - 43200000;

        // apply writes in the background, while the static field already serves this process.
        preferenceManager.getPreferences().edit().putInt("pref_random_12_hour_offset",
            randomOffset).apply();
      }
    }

    return randomOffset;
  }
}
