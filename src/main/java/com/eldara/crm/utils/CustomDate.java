package com.eldara.crm.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day as the calendar widget works with it: year, month (1-12), day and the column of
 * the week it sits in (0 Sunday .. 6 Saturday). A month of 0 or 13, as the widget makes for the
 * days of the neighbouring months, is moved into the previous or next year.
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;
	public int week;

	/** Today. */
	public CustomDate() {
		Calendar calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public CustomDate(int year, int month, int day) {
		if (month > 12) {
			month -= 12;
			year++;
		} else if (month < 1) {
			month += 12;
			year--;
		}
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** The same year and month with another day. */
	public static CustomDate modifiDayForObject(CustomDate date, int day) {
		return new CustomDate(date.year, date.month, day);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getWeek() {
		return week;
	}

	/** "yyyy-MM-dd", e.g. "2024-03-05". */
	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
