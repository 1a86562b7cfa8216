package com.eldara.crm.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and date ranges for the screens. Times are milliseconds since 1970 in the
 * device's time zone; weeks of the ranges start on Monday, while week columns of the calendar
 * (getWeekDayFromDate) count 0 for Sunday to 6 for Saturday.
 */
public class DateUtils {

	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** "yyyy-MM-dd" of a time. */
	public static String getStrTime_ymd(long time) {
		return format(new Date(time), "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd" of a time given as a text of milliseconds. */
	public static String getStrTime_ymd(String time) {
		return getStrTime_ymd(Long.parseLong(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time given as a text of milliseconds. */
	public static String getStrTime_ymd_hms(String time) {
		return format(new Date(Long.parseLong(time)), "yyyy-MM-dd HH:mm:ss");
	}

	/** "yyyyMMddHHmmss" of a time given as a text of milliseconds (used as a file name). */
	public static String getStrTime_ymdhms(String time) {
		return format(new Date(Long.parseLong(time)), "yyyyMMddHHmmss");
	}

	/** "HH:mm" of a time given as a text of milliseconds. */
	public static String getStrTime_hm(String time) {
		return format(new Date(Long.parseLong(time)), "HH:mm");
	}

	/** "yyyy-MM-dd HH:mm", the form the date-time pickers show. */
	public static String getStrDate(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String getStrDate(Date date, String pattern) {
		return format(date, pattern);
	}

	/** "yyyy-MM-dd". */
	public static String getStrDate2(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String getStrDateByss(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String convert2String(long time, String pattern) {
		return format(new Date(time), pattern);
	}

	/**
	 * Milliseconds, as text, of the start of a "yyyy-MM-dd" day; "0" when the text is not such a
	 * date.
	 */
	public static String getYmdTime(String date) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
		} catch (ParseException e) {
			return "0";
		}
	}

	/** The weekday name of a "yyyy-MM-dd" day, e.g. "星期一"; "" when the text is not such a date. */
	public static String getWeekNameFromDate(Context context, String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	/** A "yyyy-MM-dd" day as "MM月dd日 星期X", e.g. "03月05日 星期二"; the text itself if it is no such date. */
	public static String getCalendarWeekFromDate(Context context, String date) {
		try {
			Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			return format(day, "MM月dd日") + " " + getWeekNameFromDate(context, date);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Time of a comment or record for a list: "刚刚" under a minute, "n分钟前" under an hour,
	 * "n小时前" under a day, otherwise "yyyy-MM-dd HH:mm". The type 0 is the only one the lists
	 * use.
	 */
	public static String getTimeFormatSp(Context context, long time, int type) {
		long passed = System.currentTimeMillis() - time;
		if (passed >= 0 && passed < 60 * 1000L) {
			return "刚刚";
		} else if (passed >= 0 && passed < 60 * 60 * 1000L) {
			return passed / (60 * 1000L) + "分钟前";
		} else if (passed >= 0 && passed < 24 * 60 * 60 * 1000L) {
			return passed / (60 * 60 * 1000L) + "小时前";
		}
		return format(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/** "HH:mm" for today, "昨天 HH:mm" for yesterday, otherwise "yyyy-MM-dd HH:mm". */
	public static String getTimeFormat(Context context, long time) {
		long todayStart = getTimesmorning().getTime();
		if (time >= todayStart && time < todayStart + 24 * 60 * 60 * 1000L) {
			return format(new Date(time), "HH:mm");
		} else if (time >= todayStart - 24 * 60 * 60 * 1000L && time < todayStart) {
			return "昨天 " + format(new Date(time), "HH:mm");
		}
		return format(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/** "今天 HH:mm" for today, "MM-dd HH:mm" within this year, otherwise "yyyy-MM-dd HH:mm". */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return format(date, "yyyy-MM-dd HH:mm");
		} else if (calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return "今天 " + format(date, "HH:mm");
		}
		return format(date, "MM-dd HH:mm");
	}

	/** Days of a month (1-12); month 0 is December of the year before and 13 January of the next. */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Week column (0 Sunday .. 6 Saturday) of the first day of a month. */
	public static int getWeekDayFromDate(int year, int month) {
		return getWeekDayFromDate(year, month, 1);
	}

	/** Week column (0 Sunday .. 6 Saturday) of a day. */
	public static int getWeekDayFromDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Day of the month of today. */
	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Whether the date lies in the current month of the current year. */
	public static boolean isCurrentMonth(CustomDate date) {
		Calendar now = Calendar.getInstance();
		return date.year == now.get(Calendar.YEAR) && date.month == now.get(Calendar.MONTH) + 1;
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/** 23:59:59 of the day before the calendar's day. */
	private static Date endOfDayBefore(Calendar calendar) {
		return new Date(calendar.getTimeInMillis() - 1000);
	}

	/** 00:00:00 of the first day of the month that is monthOffset months away from the date's month. */
	private static Calendar monthStart(Date date, int monthOffset) {
		Calendar calendar = startOfDay(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, monthOffset);
		return calendar;
	}

	public static Date getFirstDayOfMonth(Date date) {
		return monthStart(date, 0).getTime();
	}

	/** 23:59:59 of the last day of the date's month. */
	public static Date getLastDayOfMonth(Date date) {
		return endOfDayBefore(monthStart(date, 1));
	}

	public static Date getFirstDayOfLastMonth(Date date) {
		return monthStart(date, -1).getTime();
	}

	public static Date getLastDayOfLastMonth(Date date) {
		return endOfDayBefore(monthStart(date, 0));
	}

	public static Date getFirstDayOfNextMonth(Date date) {
		return monthStart(date, 1).getTime();
	}

	public static Date getLastDayOfNextMonth(Date date) {
		return endOfDayBefore(monthStart(date, 2));
	}

	private static Calendar quarterStart(Date date) {
		Calendar calendar = monthStart(date, 0);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
		return calendar;
	}

	/** 00:00:00 of the first day of the date's quarter (January, April, July or October). */
	public static Date getFirstDayOfQuarter(Date date) {
		return quarterStart(date).getTime();
	}

	public static Date getLastDayOfQuarter(Date date) {
		Calendar calendar = quarterStart(date);
		calendar.add(Calendar.MONTH, 3);
		return endOfDayBefore(calendar);
	}

	/** 00:00:00 of 1 January of this year. */
	public static Date getCurrYearFirst() {
		Calendar calendar = monthStart(new Date(), 0);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		return calendar.getTime();
	}

	/** 23:59:59 of 31 December of this year. */
	public static Date getCurrYearLast() {
		Calendar calendar = monthStart(new Date(), 0);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.add(Calendar.YEAR, 1);
		return endOfDayBefore(calendar);
	}

	/** 00:00:00 today. */
	public static Date getTimesmorning() {
		return startOfDay(new Date()).getTime();
	}

	/** 23:59:59 today. */
	public static Date getTimesnight() {
		Calendar calendar = startOfDay(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return endOfDayBefore(calendar);
	}

	/** 00:00:00 of the Monday of the week weekOffset weeks away from this one. */
	private static Calendar weekStart(int weekOffset) {
		Calendar calendar = startOfDay(new Date());
		int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday + 7 * weekOffset);
		return calendar;
	}

	public static Date getTimesWeekmorning() {
		return weekStart(0).getTime();
	}

	/** 23:59:59 of this week's Sunday. */
	public static Date getTimesWeeknight() {
		return endOfDayBefore(weekStart(1));
	}

	public static Date getTimesLastWeekmorning() {
		return weekStart(-1).getTime();
	}

	public static Date getTimesLastWeeknight() {
		return endOfDayBefore(weekStart(0));
	}

	public static Date getTimesNextWeekmorning() {
		return weekStart(1).getTime();
	}

	public static Date getTimesNextWeeknight() {
		return endOfDayBefore(weekStart(2));
	}

	/** The dashboards' default range: this month. */
	public static Date getDefaultStartDate() {
		return getFirstDayOfMonth(new Date());
	}

	public static Date getDefaultEndDate() {
		return getLastDayOfMonth(new Date());
	}

	/** The sales plans' range around a date: from the first day of the month before to the last of the month after. */
	public static Date getRangeBegin(Date date) {
		return getFirstDayOfLastMonth(date);
	}

	public static Date getRangeEnd(Date date) {
		return getLastDayOfNextMonth(date);
	}

	/** The range around the date as "yyyy-MM-dd HH:mm:ss" texts: begin, end. */
	public static String[] getDateRange(Date date) {
		return new String[] { format(getRangeBegin(date), "yyyy-MM-dd HH:mm:ss"), format(getRangeEnd(date), "yyyy-MM-dd HH:mm:ss") };
	}

	public static String[] getDefaultDateRange() {
		return getDateRange(new Date());
	}
}
