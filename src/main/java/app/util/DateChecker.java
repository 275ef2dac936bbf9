package app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time checks against the times the app stores (AppPreferences.getUpdateTime slots, episode and
 * licence dates), and the device's lighter mode. Dates travel as "yyyy-MM-dd"; episode dates of
 * the server in seconds.
 */
public class DateChecker {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final Locale SPANISH = new Locale("es");

    private Context context;

    public DateChecker(Context context) {
        this.context = context;
    }

    /**
     * True while less than amount units have passed since time (milliseconds). unit is "mins",
     * "hrs" or days ("dias", also written "días").
     */
    public boolean isWithinPeriod(long time, int amount, String unit) {
        long period = unit.equals("mins") ? MINUTE : unit.equals("hrs") ? HOUR : DAY;
        return System.currentTimeMillis() - time < amount * period;
    }

    public long parseDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
    }

    /**
     * 0 when the date cannot be read.
     */
    public long toMillis(String date) {
        try {
            return parseDate(date);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Today in the form of the stored dates, so that a range stays valid through its last day.
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * "Hoy", "Mañana", "En 3 días" or "Hace 2 días" for a date given in seconds.
     */
    public String getRelativeDate(long seconds) {
        long days = Math.round((startOfDay(seconds * 1000L) - startOfDay(System.currentTimeMillis())) / (double) DAY);
        if (days == 0) {
            return "Hoy";
        } else if (days == 1) {
            return "Mañana";
        }
        return days > 1 ? "En " + days + " días" : "Hace " + (-days) + " días";
    }

    /**
     * A date in seconds written out, as "viernes 5 de abril".
     */
    public String getNaturalDate(Long seconds) {
        return new SimpleDateFormat("EEEE d 'de' MMMM", SPANISH).format(new Date(seconds * 1000L));
    }

    /**
     * The lighter mode of low-end devices: the image-loading setting above 0, which
     * StorageInfo.checkStorage sets where memory or space is short. Stored lists and responses are
     * then reused rather than downloaded again, background refreshes at start wait, and slow
     * requests get more time.
     */
    public boolean isUpToDate() {
        return new AppPreferences().getOptimizationShow(context) > 0;
    }

    public boolean isStale() {
        return isUpToDate();
    }

    public boolean isCacheEnabled() {
        return isUpToDate();
    }

    public boolean isLocked() {
        return isUpToDate();
    }

    public boolean isAlternateMode() {
        return isUpToDate();
    }

    /**
     * From 19:00 to 6:59.
     */
    public boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 19 || hour < 7;
    }

    private long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
