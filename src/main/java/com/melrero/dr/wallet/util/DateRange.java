/*
 * Models a span of days as start and end Calendars, tagged with a period type code and an integer
 * index, and maps indexes to spans for daily, weekly, monthly, quarterly, half-yearly and yearly
 * periods. In ofType the period holding now sits at that type's TOP_* constant, while the
 * ofTypeForward variants take currentIndex(type) as the current period. Quarter and half-year
 * spans are built from MONTHLY spans through ofType. indexOf, with halfYearIndexOf and
 * quarterIndexOf, turns a Calendar back into an index. Everything is measured from now(), so the
 * same index names a different span as time passes.
 */
package com.melrero.dr.wallet.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * 開始日と終了日からなる期間。種類ごとのインデックスから期間を求める。
 */
public class DateRange implements Iterable<Calendar>, Serializable, Comparable<DateRange> {

	/**
	 * One of the type constants at the bottom. Only the four-argument constructor sets type and
	 * index, so other instances keep 0, which toLabel formats as DAILY.
	 */
	public int type;
	public int index;
	public Calendar start;
	public Calendar end;

	/**
	 * Leaves start and end null, so most methods need both set before use.
	 */
	public DateRange() {}

	public DateRange(Calendar start, Calendar end, int type, int index) {
		this(start, end);
		this.type = type;
		this.index = index;
	}

	public DateRange(Calendar start, Calendar end) {
		this.start = start;
		this.end = end;
		// day() passes one Calendar for both ends. The clone stops a later change to one end, such
		// as normalize, from reaching the other.
		if (start == end) {
			// In case start and end are the same object.
			this.end = (Calendar) start.clone();
		}
	}

	/**
	 * One-day span running from CalendarUtils.toStartOfDay to CalendarUtils.toDateEnd of the same
	 * Date.
	 */
	public DateRange(Date start) {
		this(CalendarUtils.toStartOfDay(start), CalendarUtils.toDateEnd(start));
	}

	/**
	 * A null argument leaves that end null, and type and index stay 0.
	 */
	public DateRange(Date start, Date end) {
		if (start != null) this.start = CalendarUtils.toCalendar(start);
		if (end != null) this.end = CalendarUtils.toCalendar(end);
	}

	public DateRange(Calendar start, int numDays) {
		// A negative count moves start back instead, so start stays first. For numDays -3, end
		// keeps the given day and start is three days earlier. The Calendar passed in becomes
		// start itself.
		Calendar end = (Calendar) start.clone();
		(numDays < 0 ? start : end).add(Calendar.DAY_OF_MONTH, numDays);
		this.start = start;
		this.end = end;
	}

	/**
	 * Handles only the five period types that have offset-based variants. Any other code, DAILY
	 * included, throws.
	 */
	public static DateRange ofTypeForward(int index, int type) {
		switch(type) {
		case DateRange.WEEKLY:
			return week(index);
		case DateRange.MONTHLY:
			return monthByOffset(index);
		case DateRange.QUARTERLY:
			return quarterOffset(index);
		case DateRange.YEARLY:
			return yearOffset(index);
		case DateRange.HALF_YEARLY:
			return halfYearOffset(index);
		default:
			throw new IllegalArgumentException("type = CalRange.WEEKLY ..");
		}
	}

	/**
	 * Dispatches each supported type to its TOP_*-based builder. MONTHLY_FROM_CURRENT is handled
	 * here but not in typeBound.
	 */
	public static DateRange ofType(int index, int type)
	{
		switch(type) {
		case DateRange.DAILY:
			return day(index);
		case DateRange.WEEKLY:
			return week(index);
		case DateRange.MONTHLY:
			return monthByIndex(index);
		case DateRange.QUARTERLY:
			return quarter(index);
		case DateRange.YEARLY:
			return year(index);
		case DateRange.HALF_YEARLY:
			return halfYear(index);
		case DateRange.MONTHLY_SINCE_PAYDAY:
			return monthRange(index);
		case DateRange.MONTHLY_FROM_CURRENT:
			return monthFromCurrent(index);
		default:
			throw new IllegalArgumentException("type = CalRange.WEEKLY ..");
		}
	}

	public static DateRange yearOffset(int index) {
		Calendar start = CalendarUtils.currentFiscalYearStart();
		Calendar end = CalendarUtils.currentYearEnd();
		int currentYear = currentYear();
		// index minus (currentYear() - 2013) equals index minus currentIndex(YEARLY). That index
		// leaves the current fiscal year unshifted, and one less moves both ends back a year.
		start.add(Calendar.YEAR, index - (currentYear - 2013));
		end.add(Calendar.YEAR, index - (currentYear - 2013));

		return new DateRange(CalendarUtils.adjustForHoliday(start), CalendarUtils.adjustEndForHoliday(end),
				DateRange.YEARLY, index);
	}


	public static DateRange year(int index) {
		Calendar start = CalendarUtils.currentFiscalYearStart();
		Calendar end = CalendarUtils.currentYearEnd();
		int yearBefore = -TOP_YEARLY_INDEX;

		// Shift is index minus TOP_YEARLY_INDEX: index 6 gives the current fiscal year and index 5
		// the year before.
		start.add(Calendar.YEAR, yearBefore + index);
		end.add(Calendar.YEAR, yearBefore + index);

		return new DateRange(CalendarUtils.adjustForHoliday(start), CalendarUtils.adjustEndForHoliday(end),
				DateRange.YEARLY, index);
	}

	public static DateRange monthByOffset(int index) {
		// The offset is currentIndex(MONTHLY) - index, so passing currentIndex(MONTHLY) gives
		// periodForOffset(0), the same period monthByIndex returns for TOP_MONTHLY_INDEX.
		Calendar start = CalendarUtils.periodForOffset((currentYear() - 2013) * 12 + (currentMonth()) - index);
		Calendar end = CalendarUtils.periodEnd(start);

		return new DateRange(CalendarUtils.adjustForHoliday(start) , end, DateRange.MONTHLY, index);
	}

	public static DateRange monthByIndex(int index) {
		// Index 51 gives periodForOffset(0), which indexOf(MONTHLY) also treats as index 51. Only
		// the start goes through adjustForHoliday; the end comes from periodEnd unadjusted.
		Calendar start = CalendarUtils.periodForOffset(TOP_MONTHLY_INDEX - index);
		Calendar end = CalendarUtils.periodEnd(start);

		return new DateRange(CalendarUtils.adjustForHoliday(start) , end, DateRange.MONTHLY, index);
	}

	public static DateRange monthFromCurrent(int index) {
		Calendar start = now();

		// Moving to day 1 before adding months means next month's 1st minus one day is always this
		// month's last day. Index 50 gives the previous month. The time of day is kept from now().
		start.set(Calendar.DAY_OF_MONTH, 1);

		start.add(Calendar.MONTH, index - TOP_MONTHLY_INDEX);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		end.add(Calendar.DATE, -1);
		return new DateRange(start, end, DateRange.MONTHLY_FROM_CURRENT, index);
	}

	public static DateRange quarterOffset(int index) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());
		// Finds the monthly index of the quarter holding now by rounding its distance from the
		// fiscal year start down to a multiple of 3. It then moves whole quarters by index minus
		// currentIndex(QUARTERLY).
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY)
				+ (indexOf(now(), DateRange.MONTHLY) - indexOf(fiscalYearStart, DateRange.MONTHLY))
				/ 3 * 3 + (index - ((currentYear() - 2013) * 4 + currentMonth() / 3)) * 3;
		int end = start + 2;
		return new DateRange(ofType(start, DateRange.MONTHLY).start,
				ofType(end, DateRange.MONTHLY).end ,
				DateRange.QUARTERLY , index);
	}

	public static DateRange quarter(int index) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());
		// Example: fiscal year start at monthly index 45 and now at 50 gives 45 + 5/3*3 = 48.
		// Index 24 then spans months 48 to 50, and index 23 spans months 45 to 47.
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY)
				+ (indexOf(now(), DateRange.MONTHLY) - indexOf(fiscalYearStart, DateRange.MONTHLY))
				/ 3 * 3 + (index - TOP_QUARTERLY_INDEX) * 3;
		int end = start + 2;
		return new DateRange(ofType(start, DateRange.MONTHLY).start,
				ofType(end, DateRange.MONTHLY).end ,
				DateRange.QUARTERLY , index);
	}

	public static DateRange halfYearOffset(int index) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());
		// Same as quarterOffset with six-month steps, counted against currentIndex(HALF_YEARLY).
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY)
				+ (indexOf(now(), DateRange.MONTHLY) - indexOf(fiscalYearStart, DateRange.MONTHLY))
				/ 6 * 6 + (index - ((currentYear() - 2013) * 2 + currentMonth() / 6)) * 6;

		int end = start + 5;
		return new DateRange(ofType(start, DateRange.MONTHLY).start,
				ofType(end, DateRange.MONTHLY).end ,
				DateRange.HALF_YEARLY, index);
	}

	public static DateRange halfYear(int index) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());
		// Same as quarter with steps of 6. With the fiscal year start at 45 and now at 50, index
		// 12 spans months 45 to 50.
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY)
				+ (indexOf(now(), DateRange.MONTHLY) - indexOf(fiscalYearStart, DateRange.MONTHLY))
				/ 6 * 6 + (index - TOP_HALF_YEARLY_INDEX) * 6;
		int end = start + 5;
		return new DateRange(ofType(start, DateRange.MONTHLY).start,
				ofType(end, DateRange.MONTHLY).end ,
				DateRange.HALF_YEARLY, index);
	}

	/**
	 * 第{index}週の期間を返す。
	 */
	public static DateRange week(int index)
	{
		Calendar end = CalendarUtils.thisWeekEnd();
		// Index 2020 ends at thisWeekEnd and each step down moves 7 days earlier. Start is 6 days
		// before end, giving seven days once normalized.
		end.add(Calendar.DATE, (TOP_WEEKLY_INDEX - index) * -7);
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.DATE, -6);
		return new DateRange(start, end, DateRange.WEEKLY, index).normalize();
	}

	public static DateRange monthRange(int index)
	{
		Calendar start = now();

		start.set(Calendar.DAY_OF_MONTH, 1);

		start.add(Calendar.MONTH, index - TOP_MONTHLY_INDEX);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		end.add(Calendar.DATE, -1);
		// Same calendar month as monthFromCurrent, but the ends are widened by
		// CalendarUtils.weekStart and weekEnd.
		return new DateRange(CalendarUtils.weekStart(start), CalendarUtils.weekEnd(end), DateRange.MONTHLY_SINCE_PAYDAY, index);
	}

	public static DateRange day(int index) {
		Calendar cal = now();
		// Index 4000 is today and 3999 yesterday. normalize then turns the single day into a
		// full-day span.
		cal.add(Calendar.DATE, index - TOP_DAILY_INDEX);
		return new DateRange(cal, cal, DateRange.DAILY, index).normalize();
	}

	public Calendar dayAt(int index)
	{
		// Works on a clone, so this span's start is untouched. Index 0 returns start's day.
		Calendar start = (Calendar) this.start.clone();
		start.add(Calendar.DAY_OF_MONTH, index);
		return start;
	}


	public boolean contains(Calendar candidate)
	{
		// Inclusive at both ends by calendar day: a candidate on start's or end's day matches even
		// if its time falls outside.
		return (start.before(candidate) && end.after(candidate)) || CalendarUtils.isSameDay(candidate, start) || CalendarUtils.isSameDay(candidate, end)  ;
	}


	public int getCount()
	{
		// Plus one counts both ends, so a single-day span gives 1.
		return CalendarUtils.daysBetween(start, end) + 1;
	}

	public DateRange normalize()
	{
		// Changes this instance and returns it, so builders can chain it after the constructor.
		if (this.start != null) this.start = CalendarUtils.clearTime(start);
		if (this.end != null) this.end = CalendarUtils.endOfDay(end);
		return this;
	}

	@Override
	public String toString()
	{
		return String.format("%s 〜 %s", CalendarUtils.formatDate(start, 1), CalendarUtils.formatDate(end, 1));
	}

	public String toIsoString()
	{
		return CalendarUtils.formatDate(start, 4) + "-" + CalendarUtils.formatDate(end, 4);
	}

	public String toLabel()
	{
		switch(this.type) {
			case DateRange.DAILY:
				return CalendarUtils.formatDate(start, 1);
			case DateRange.WEEKLY:
				return String.format("%02d/%02d〜%02d", start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
			case DateRange.MONTHLY:
				int start = CalendarUtils.periodMonth(this.start);
				if (start != 0) {
					return (start + 1) + "月";
				}
				int yearOfPeriod = CalendarUtils.periodYearOf(this.start);
				return "'" + (yearOfPeriod % 100) +  "年" + (start + 1) + "月";
			case DateRange.QUARTERLY:
			case DateRange.HALF_YEARLY:
				return (CalendarUtils.periodMonth(this.start) + 1) + "〜" + (CalendarUtils.periodMonth(this.end) + 1) + "月";
			case DateRange.YEARLY:
				return CalendarUtils.periodYear(this.start) + "年";
			default:
				return "errrrr";
		}
	}

	public String toLabel(int format)
	{
		return String.format("%s 〜 %s", CalendarUtils.formatDate(start, format), CalendarUtils.formatDate(end, format));
	}

	public DateRange copy()
	{
		// Cloning both ends lets the copy be changed without touching this span.
		return new DateRange((Calendar) start.clone(), (Calendar) end.clone(), type, index);
	}

	@Override
	public Iterator<Calendar> iterator()
	{
		return new Iterator<Calendar>() {
			// One Calendar is reused and changed on every step, so a caller keeping a returned day
			// must clone it.
			public Calendar current = (Calendar) start.clone();
			public boolean started = false;
			@Override
			public boolean hasNext()
			{
				// The first call always reports a day. After that, iteration ends once current
				// reaches end's day.
				return !started || !CalendarUtils.isSameDay(current, end) ;
			}
			@Override
			public void remove()
			{
				// do nothing
			}
			@Override
			public Calendar next()
			{
				// Stepping back one day before the common add makes the first next() return
				// start's own day.
				if (!started) {
					current.add(Calendar.DATE, -1);
					started = true;
				}
				current.add(Calendar.DATE, 1);
				return current;
			}
		};
	}

	@Override
	public int hashCode() {
		// Built from day numbers alone, so time of day, type and index do not affect it.
		return Arrays.hashCode(new long[] { CalendarUtils.calendarToDayNumber(this.start), CalendarUtils.calendarToDayNumber(end) });
	}

	@Override
	public int compareTo(DateRange that)
	{
		// Orders by start alone, so spans sharing a start compare as 0.
		return this.start.compareTo(that.start);
	}

	public static int currentIndex(int type) {
		switch (type) {
		case DateRange.YEARLY :
			// Counts periods since 2013, using the 0-based month: month 7 adds 7/3 = 2 quarters
			// and 7/6 = 1 half-year. WEEKLY and DAILY return their TOP constants, since those
			// schemes always put now at the top.
			return currentYear() - 2013;
		case DateRange.HALF_YEARLY :
			return (currentYear() - 2013) * 2 + currentMonth() / 6;
		case DateRange.QUARTERLY :
			return (currentYear() - 2013) * 4 + currentMonth() / 3;
		case DateRange.MONTHLY :
			return (currentYear() - 2013) * 12 + currentMonth();
		case DateRange.WEEKLY :
			return TOP_WEEKLY_INDEX;
		case DateRange.DAILY :
			return TOP_DAILY_INDEX;
		default :
			throw new IllegalArgumentException("type = CalUtil.WEEKLY ..");
		}
	}

	public static int typeBound(int type) {
		// Returns the index ofType treats as current. MONTHLY_FROM_CURRENT is not listed and
		// throws.
		switch(type) {
		case DateRange.YEARLY:
			return TOP_YEARLY_INDEX;
		case DateRange.HALF_YEARLY:
			return TOP_HALF_YEARLY_INDEX;
		case DateRange.QUARTERLY:
			return TOP_QUARTERLY_INDEX;
		case DateRange.MONTHLY:
		case DateRange.MONTHLY_SINCE_PAYDAY:
			return TOP_MONTHLY_INDEX;
		case DateRange.WEEKLY:
			return TOP_WEEKLY_INDEX;
		case DateRange.DAILY:
			return TOP_DAILY_INDEX;
		default:
			throw new IllegalArgumentException("type = CalUtil.WEEKLY ..");
		}
	}

	public static int indexOf(Calendar calendar, int type) {
		Calendar start, end;
		switch (type) {
		case DateRange.YEARLY :
			// A Calendar in the same period year as now gives 6, and each year back gives one
			// less.
			return TOP_YEARLY_INDEX - CalendarUtils.periodYear(now()) + CalendarUtils.periodYear(calendar);
		case DateRange.HALF_YEARLY :
			return halfYearIndexOf(calendar);
		case DateRange.QUARTERLY :
			return quarterIndexOf(calendar);
		case DateRange.MONTHLY_FROM_CURRENT :
			return TOP_MONTHLY_INDEX - CalendarUtils.monthIndexOfCalendar(now())
			+ CalendarUtils.monthIndexOfCalendar(calendar);
		case DateRange.MONTHLY :
			// The period start of the calendar's period and the current period start are both
			// moved back one day. Their MONTHLY_SINCE_PAYDAY indexes are then subtracted, so only
			// the month difference counts, added to 51.
			start = CalendarUtils.createPeriodStart(CalendarUtils.periodYear(calendar),
					CalendarUtils.periodMonth(calendar));
			end = CalendarUtils.periodForOffset(0);
			start.add(Calendar.DAY_OF_MONTH, -1);
			end.add(Calendar.DAY_OF_MONTH, -1);
			return TOP_MONTHLY_INDEX -  indexOf(end, DateRange.MONTHLY_SINCE_PAYDAY)
			+ indexOf(start, DateRange.MONTHLY_SINCE_PAYDAY);
		case DateRange.MONTHLY_SINCE_PAYDAY :
			// The month index is read 7 days past the start of the current monthRange span, then
			// compared with the calendar's month index.
			Calendar monthStart = ofType(TOP_MONTHLY_INDEX, DateRange.MONTHLY_SINCE_PAYDAY).start;
			monthStart.add(Calendar.DATE, 7);
			return TOP_MONTHLY_INDEX + CalendarUtils.monthIndexOfCalendar(calendar) - CalendarUtils.monthIndexOfCalendar(monthStart);
		case DateRange.WEEKLY :
			// Counts whole weeks between this week's end and the calendar's week end: a day last
			// week gives 7/7 = 1, so 2019.
			return TOP_WEEKLY_INDEX - (int)((CalendarUtils.calendarToDayNumber(CalendarUtils.thisWeekEnd()) - CalendarUtils.calendarToDayNumber(CalendarUtils.weekEnd(calendar))) / 7);
		case DateRange.DAILY :
			return (int)(TOP_DAILY_INDEX - CalendarUtils.calendarToDayNumber(now())
					+ CalendarUtils.calendarToDayNumber(calendar));
		default :
			throw new IllegalArgumentException("that range type is not currently supported");
		}
	}

	public static int halfYearIndexOf(Calendar calendar) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());

		// 12000 を足してから割ることで、差が負でも切り捨て方向がそろうようにする。
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY);
		int end = indexOf(calendar, DateRange.MONTHLY);
		// Example: a difference of -1 gives 11999/6 = 1999, minus 2000 is -1, one half-year
		// earlier, where -1/6 would give 0. This holds while the difference stays above -12000.
		return TOP_HALF_YEARLY_INDEX -  (indexOf(now(), DateRange.MONTHLY) - start)
				/ 6 + (end - start + 12000) / 6 - 2000;
	}

	public static int quarterIndexOf(Calendar calendar) {
		Calendar fiscalYearStart =  CalendarUtils.adjustForHoliday(CalendarUtils.currentFiscalYearStart());

		// 12000 を足してから割ることで、差が負でも切り捨て方向がそろうようにする。
		int start = indexOf(fiscalYearStart, DateRange.MONTHLY);
		int end = indexOf(calendar, DateRange.MONTHLY);
		// Example: a difference of -4 gives 11996/3 = 3998, minus 4000 is -2, while -4/3 would
		// give -1.
		return TOP_QUARTERLY_INDEX -  (indexOf(now(), DateRange.MONTHLY) - start)
				/ 3 + (end - start + 12000) / 3 - 4000;
	}

	// Returns current year.
	public static int currentYear() {
		return now().get(Calendar.YEAR);
	}

	// Returns current month, Jan 0 to December 11.
	public static int currentMonth() {
		return now().get(Calendar.MONTH);
	}

	// Returns current time.
	public static Calendar now() {
		// A new Calendar each call, so callers may change it freely.
		return Calendar.getInstance();
	}

	/**
	 * Type codes are not consecutive, so they cannot be used as array positions.
	 */
	public static final int DAILY = 0;
	public static final int WEEKLY = 1;

	public static final int MONTHLY_SINCE_PAYDAY = 11;
	public static final int MONTHLY = 2;
	public static final int MONTHLY_FROM_CURRENT = 10;

	public static final int QUARTERLY = 3;
	public static final int YEARLY = 4;
	public static final int HALF_YEARLY = 12;

	/**
	 * Index that each type's ofType scheme gives to the period holding now.
	 */
	public static final int TOP_DAILY_INDEX = 4000;
	public static final int TOP_WEEKLY_INDEX = 2020;
	public static final int TOP_MONTHLY_INDEX = 51;
	public static final int TOP_QUARTERLY_INDEX = 24;
	public static final int TOP_HALF_YEARLY_INDEX = 12;
	public static final int TOP_YEARLY_INDEX = 6;

}
