/*
 * Converts between Date, Calendar and day numbers (local days since 1970), formats dates, and
 * finds the boundaries of period months and fiscal years from PrefStore settings. Period lookups
 * go through createPeriodStart for the cutoff day and then adjustForHoliday, which uses the
 * holidays set filled by loadHolidays, so loadHolidays must run before shifted results take
 * national holidays into account. periodYearAndMonth locates a date between shifted starts, while
 * periodForOffset, periodEnd and the fiscal-year methods build unshifted starts from its result.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 日付と集計期間の計算。
 * A period "month" (year, month) starts on day PrefStore.cutoffDay + 1 of that calendar month (-1 = its
 * last day; a day past the month's end is its last day). With PrefStore.shiftCutoffV2 1 (2) a start
 * on a holiday or weekend moves to the working day before (after). The fiscal year starts with
 * the period month PrefStore.startMonth (1 = January). Months are zero based as in Calendar.
 */
public class CalendarUtils {

    /** Day numbers (see calendarToDayNumber) of the holidays read by loadHolidays. */
    public static final Set<Long> holidays = new HashSet<>();

    /** Reads assets/holidays.csv: one "yyyy-MM-dd,name" line per national holiday. */
    public static void loadHolidays(Context context) {
        // Cleared first so a second load replaces the set rather than adding to it.
        holidays.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("holidays.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first 10 characters are parsed and shorter lines are skipped; a date
                // that fails to parse ends the read, keeping the holidays before it.
                if (line.length() >= 10) holidays.add(dateToDayNumber(format.parse(line.substring(0, 10))));
            }
        } catch (IOException | java.text.ParseException e) {
            AppUtil.reportException(e);
        }
    }

    public static boolean isHolidayOrWeekend(Calendar cal) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Holidays are matched by local day number, so the time of day in cal does not matter.
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY || holidays.contains(calendarToDayNumber(cal));
    }

    // ---- day numbers (days since 1970-01-01 in local time) ----

    public static long calendarToDayNumber(Calendar cal) {
        // Adding the zone and DST offsets makes local midnight a whole day: 2024-01-01 00:00 in
        // UTC+9 is 2023-12-31 15:00 UTC, and the +9 hours bring it back to the day of 2024-01-01.
        return TimeUnit.MILLISECONDS.toDays(cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
    }

    public static long dateToDayNumber(Date date) {
        return calendarToDayNumber(toCalendar(date));
    }

    public static Calendar dayNumberToCalendar(long day) {
        Calendar cal = Calendar.getInstance();
        // clear drops the time and other fields, so the result is local midnight of that day.
        cal.clear();
        cal.set(1970, Calendar.JANUARY, 1);
        cal.add(Calendar.DATE, (int) day);
        return cal;
    }

    public static int daysBetween(Calendar start, Calendar end) {
        return (int) (calendarToDayNumber(end) - calendarToDayNumber(start));
    }

    public static Long daysBetweenDates(Date start, Date end) {
        return dateToDayNumber(end) - dateToDayNumber(start);
    }

    // ---- plain dates ----

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Calendar createDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return cal;
    }

    /** Sets the time to 0:00:00.000; changes and returns cal. */
    public static Calendar clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** Sets the time to 23:59:59.999; changes and returns cal. */
    public static Calendar endOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal;
    }

    public static Calendar toStartOfDay(Date date) {
        return clearTime(toCalendar(date));
    }

    public static Calendar toDateEnd(Date date) {
        return endOfDay(toCalendar(date));
    }

    public static Calendar daysFromToday(int days) {
        // Today at midnight plus days; negative days go back, which daysAgo uses.
        Calendar cal = clearTime(Calendar.getInstance());
        cal.add(Calendar.DATE, days);
        return cal;
    }

    public static Calendar daysAgo(int days) {
        return daysFromToday(-days);
    }

    /** Sunday of cal's week. */
    public static Calendar weekStart(Calendar cal) {
        Calendar start = clearTime((Calendar) cal.clone());
        // SUNDAY is 1, so a Wednesday (4) moves back 3 days and a Sunday stays put.
        start.add(Calendar.DATE, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
        return start;
    }

    /** Saturday of cal's week, at the end of the day. */
    public static Calendar weekEnd(Calendar cal) {
        Calendar end = weekStart(cal);
        end.add(Calendar.DATE, 6);
        return endOfDay(end);
    }

    public static Calendar thisWeekEnd() {
        return weekEnd(Calendar.getInstance());
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && calendarToDayNumber(a) == calendarToDayNumber(b);
    }

    public static boolean isSameDate(Date a, Date b) {
        return a != null && b != null && dateToDayNumber(a) == dateToDayNumber(b);
    }

    /** True when a and b agree in every field from YEAR down to field (MONTH, DATE, ...). */
    public static boolean isSameUpTo(Calendar a, Calendar b, int field) {
        if (a == null || b == null) return false;
        // Fields are compared from coarse to fine; a field not in this list, such as SECOND,
        // compares all five and gives true.
        for (int f : new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE}) {
            if (a.get(f) != b.get(f)) return false;
            if (f == field) return true;
        }
        return true;
    }

    public static boolean isSameUpToDate(Date a, Date b, int field) {
        return a != null && b != null && isSameUpTo(toCalendar(a), toCalendar(b), field);
    }

    /** Calendar months counted from year 0 (year * 12 + month). */
    public static int monthIndexOfCalendar(Calendar cal) {
        // March 2024 (month 2) is 2024 * 12 + 2 = 24290, so consecutive months differ by 1 across
        // year ends.
        return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
    }

    public static int monthIndex(Calendar cal) {
        return monthIndexOfCalendar(cal);
    }

    public static String formatDate(Calendar cal, int format) {
        return cal == null ? "" : formatDateValue(cal.getTime(), format);
    }

    /** Formats: 0 yyyy/MM/dd, 1 MM/dd(E), 3 yyyy/MM/dd HH:mm, 4 yyyy/MM/dd (the search query's range), 13 M/d(E). */
    public static String formatDateValue(Date date, int format) {
        if (date == null) return "";
        String pattern;
        switch (format) {
            case 0: pattern = "yyyy/MM/dd"; break;
            case 1: pattern = "MM/dd(E)"; break;
            case 3: pattern = "yyyy/MM/dd HH:mm"; break;
            case 4: pattern = "yyyy/MM/dd"; break;
            case 13: pattern = "M/d(E)"; break;
            // Any other code, including 2, throws.
            default: throw new IllegalArgumentException("format = " + format);
        }
        // Locale.JAPAN gives Japanese weekday names for (E).
        return new SimpleDateFormat(pattern, Locale.JAPAN).format(date);
    }

    // ---- periods ----

    /** Start of period month (year, month) before the holiday shift. */
    public static Calendar createPeriodStart(int year, int month) {
        Calendar start = createDate(year, month, 1);
        int cutoffDay = PrefStore.cutoffDay.get();
        int last = start.getActualMaximum(Calendar.DAY_OF_MONTH);
        // With cutoffDay 24 the start is the 25th; with cutoffDay 30 in February 2023 it is
        // min(31, 28), the 28th; -1 picks the last day.
        start.set(Calendar.DAY_OF_MONTH, cutoffDay < 0 ? last : Math.min(cutoffDay + 1, last));
        return start;
    }

    /** Moves a period start that falls on a holiday or weekend as PrefStore.shiftCutoffV2 says; returns a copy. */
    public static Calendar adjustForHoliday(Calendar start) {
        Calendar cal = (Calendar) start.clone();
        int shift = PrefStore.shiftCutoffV2.get();
        // 0 means no shift; 1 steps back a day at a time and any other value steps forward, until
        // a day that is neither weekend nor holiday.
        if (shift == 0) return cal;
        while (isHolidayOrWeekend(cal)) {
            cal.add(Calendar.DATE, shift == 1 ? -1 : 1);
        }
        return cal;
    }

    /** The day before the shifted start of the period that follows end, at the end of the day. */
    public static Calendar adjustEndForHoliday(Calendar end) {
        Calendar next = (Calendar) end.clone();
        // With the 25th a Saturday and shift 1, next becomes Friday the 24th, so the end is the
        // 23rd; with shift 2, next is Monday the 27th and the end the 26th.
        next.add(Calendar.DATE, 1);
        next = adjustForHoliday(next);
        next.add(Calendar.DATE, -1);
        return endOfDay(next);
    }

    /** Shifted start of period month (year, month); month may run past 0..11. */
    public static Calendar periodStart(int year, int month) {
        // floorDiv and floorMod carry overflow into the year: month 13 of 2023 is February 2024,
        // and month -1 of 2024 is December 2023.
        return adjustForHoliday(createPeriodStart(year + Math.floorDiv(month, 12), Math.floorMod(month, 12)));
    }

    /** {year, month} of the period month holding cal. */
    public static int[] periodYearAndMonth(Calendar cal) {
        // Starts at the calendar month and steps back while cal is before that period's shifted
        // start, then forward while it is on or after the next one. With cutoffDay 24 and no
        // shift, 2024-03-10 is before March's start (the 25th), so index drops to February, whose
        // start is before the 10th and whose successor starts after it, giving {2024, 1}.
        int index = monthIndexOfCalendar(cal);
        long day = calendarToDayNumber(cal);
        while (day < calendarToDayNumber(periodStart(0, index))) index--;
        while (day >= calendarToDayNumber(periodStart(0, index + 1))) index++;
        return new int[]{index / 12, index % 12};
    }

    public static int periodYear(Calendar cal) {
        return periodYearAndMonth(cal)[0];
    }

    public static int periodYearOf(Calendar cal) {
        return periodYear(cal);
    }

    public static int periodMonth(Calendar cal) {
        return periodYearAndMonth(cal)[1];
    }

    /** Unshifted start of the period month offset months before the current one. */
    public static Calendar periodForOffset(int offset) {
        int[] current = periodYearAndMonth(Calendar.getInstance());
        // Subtracting from the combined index crosses year ends: offset 2 from {2024, 0} is index
        // 24286, which is {2023, 10}.
        int index = current[0] * 12 + current[1] - offset;
        return createPeriodStart(index / 12, index % 12);
    }

    public static Calendar currentPeriodStart() {
        return periodForOffset(0);
    }

    /** End of the period month whose unshifted start is start. */
    public static Calendar periodEnd(Calendar start) {
        // Next month's unshifted start, rolling December into January of the next year, minus one
        // day, then moved as the next period's shifted start requires.
        Calendar end = createPeriodStart(start.get(Calendar.YEAR) + (start.get(Calendar.MONTH) + 1) / 12, (start.get(Calendar.MONTH) + 1) % 12);
        end.add(Calendar.DATE, -1);
        return adjustEndForHoliday(end);
    }

    /** Unshifted start of the current fiscal year. */
    public static Calendar currentFiscalYearStart() {
        int[] current = periodYearAndMonth(Calendar.getInstance());
        int startMonth = PrefStore.startMonth.get() - 1;
        // startMonth 4 becomes 3 (April); in period {2024, 1} the month is before April, so the
        // fiscal year began in April 2023.
        return createPeriodStart(current[1] >= startMonth ? current[0] : current[0] - 1, startMonth);
    }

    /** Unshifted last day of the current fiscal year, at the end of the day. */
    public static Calendar currentYearEnd() {
        Calendar start = currentFiscalYearStart();
        // One year after the start, minus a day, without the holiday shift.
        Calendar end = createPeriodStart(start.get(Calendar.YEAR) + 1, start.get(Calendar.MONTH));
        end.add(Calendar.DATE, -1);
        return endOfDay(end);
    }

    /** The period month (year, month) as a MONTHLY range. */
    public static DateRange createRange(int year, int month) {
        int[] current = periodYearAndMonth(Calendar.getInstance());
        // The current period month maps to TOP_MONTHLY_INDEX and each month before it to one less,
        // e.g. two months back is TOP_MONTHLY_INDEX - 2.
        return DateRange.monthByIndex(DateRange.TOP_MONTHLY_INDEX - (current[0] * 12 + current[1]) + year * 12 + month);
    }

    /** The current period month. */
    public static DateRange createDefaultRange() {
        return DateRange.ofType(DateRange.TOP_MONTHLY_INDEX, DateRange.MONTHLY);
    }

    /** Label of range as a range of the given type (DateRange.DAILY ...). */
    public static String formatRange(DateRange range, int type) {
        // Only the type changes; start, end and index are copied into the new range.
        DateRange typed = new DateRange(range.start, range.end, type, range.index);
        return typed.toLabel();
    }
}
