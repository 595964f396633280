package cn.calsarix.mm.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them, in the phone's time zone.
 */
public class DateUtil {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd" earlier this year, else "yyyy-MM-dd".
     */
    public static String getTimeShow(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        long days = daysFromToday(millis);
        String pattern;
        if (days == 0) {
            pattern = "HH:mm";
        } else if (days == -1) {
            pattern = "昨天 HH:mm";
        } else if (time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return format(pattern, new Date(millis));
    }

    /**
     * A play time or length: "mm:ss", with the hours in front ("H:mm:ss") from one hour on.
     */
    public static String getHoursTimeShow(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * @param date a day as "yyyy-MM-dd"
     * @return whether it is less than a week before or after today; false if it is no such date
     */
    public static boolean inOneWeek(String date) {
        try {
            return Math.abs(daysFromToday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime())) < 7;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @return the day of the month of the date written in the pattern, two digits ("05"); null if it does not parse
     */
    public static String getDay(String date, String pattern) {
        try {
            return format("dd", new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return today's day of the month, two digits ("05")
     */
    public static String getTody() {
        return format("dd", new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * @return the calendar days from today to the day of the time, negative for past days
     */
    private static long daysFromToday(long millis) {
        return Math.round((startOfDay(millis) - startOfDay(System.currentTimeMillis())) / (double) DAY_MILLIS);
    }

    private static long startOfDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
