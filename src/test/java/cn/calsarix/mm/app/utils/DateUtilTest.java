/*
 * Tests the date formatting helpers against the device clock, with days built relative to now so
 * the tests hold on any date. Today shows as a clock time, yesterday with a day word and a time,
 * an older day of this year as month-day, and an earlier year as a full date. Millisecond
 * durations become minutes and seconds, with hours added only from one hour up. The week test
 * covers days within six days of today on either side, unparseable text, day extraction and
 * today's zero-padded day.
 */
package cn.calsarix.mm.app.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    /**
     * The days are added before the time is set, so the result keeps the local calendar day and
     * only the clock moves; seconds and milliseconds stay at their current values.
     */
    private static Calendar daysFromNow(int days, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    /**
     * Locale.US keeps the digits ASCII, so the text matches the "yyyy-MM-dd" pattern that the
     * helpers parse.
     */
    private static String day(Calendar time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time.getTime());
    }

    @Test
    public void timeShowGoesFromClockToDateWithAge() {
        assertEquals("08:05", DateUtil.getTimeShow(daysFromNow(0, 8, 5).getTimeInMillis()));
        assertEquals("昨天 23:59", DateUtil.getTimeShow(daysFromNow(-1, 23, 59).getTimeInMillis()));
        Calendar sameYear = Calendar.getInstance();
        // On day 1 or 2 of the year, January 1st would be today or yesterday, so December 31st of
        // the same year is used instead; either way the day is in this year but is neither today
        // nor yesterday.
        boolean early = sameYear.get(Calendar.DAY_OF_YEAR) <= 2;
        sameYear.set(Calendar.MONTH, early ? Calendar.DECEMBER : Calendar.JANUARY);
        sameYear.set(Calendar.DAY_OF_MONTH, early ? 31 : 1);
        assertEquals(early ? "12-31" : "01-01", DateUtil.getTimeShow(sameYear.getTimeInMillis()));
        Calendar past = Calendar.getInstance();
        past.set(2015, Calendar.JUNE, 7, 12, 0);
        assertEquals("2015-06-07", DateUtil.getTimeShow(past.getTimeInMillis()));
    }

    @Test
    public void hoursTimeShowAddsHoursFromOneHour() {
        // 999 ms is under one second, so it shows as 00:00.
        assertEquals("00:00", DateUtil.getHoursTimeShow(999));
        // 185400 ms is 185 s, which is 3 min 5 s, so it shows as 03:05.
        assertEquals("03:05", DateUtil.getHoursTimeShow(185400));
        // 3602000 ms is 3602 s, which is 1 h 0 min 2 s; from one hour up the hours come first and
        // are not zero-padded.
        assertEquals("1:00:02", DateUtil.getHoursTimeShow(3602000));
    }

    @Test
    public void daysOfTheWeekAroundToday() {
        assertTrue(DateUtil.inOneWeek(day(daysFromNow(0, 12, 0))));
        assertTrue(DateUtil.inOneWeek(day(daysFromNow(6, 12, 0))));
        assertTrue(DateUtil.inOneWeek(day(daysFromNow(-6, 12, 0))));
        // Six days on either side of today count as within the week, seven days ahead does not,
        // and text that cannot be parsed gives false instead of an exception.
        assertFalse(DateUtil.inOneWeek(day(daysFromNow(7, 12, 0))));
        assertFalse(DateUtil.inOneWeek("明天"));
        assertEquals("05", DateUtil.getDay("2019-03-05", "yyyy-MM-dd"));
        // getDay returns the day of the month as two digits, and null when the text does not match
        // the pattern.
        assertNull(DateUtil.getDay("明天", "yyyy-MM-dd"));
        assertEquals(String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), DateUtil.getTody());
    }
}
