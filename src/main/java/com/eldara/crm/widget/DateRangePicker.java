/*
 * show() lists the three range names. The chosen row's index is mapped by getStartDate and
 * getEndDate to DateUtils calls, and both dates are passed to the listener.
 */
package com.eldara.crm.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eldara.crm.utils.DateUtils;

import java.util.Date;

/**
 * Picks one of the ranges 0 today, 1 this week (Monday to Sunday) or 2 this month from a list
 * dialog and reports its first and last moment.
 */
public class DateRangePicker {

	private static final String[] NAMES = { "今天", "本周", "本月" };

	private Context context;
	private OnDateSelectedListener listener;

	public DateRangePicker(Context context) {
		this.context = context;
	}

	public static Date getStartDate(int type) {
		switch (type) {
		case 0:
			return DateUtils.getTimesmorning();
		case 1:
			return DateUtils.getTimesWeekmorning();
		// Any type other than 0 or 1 gives the current month, taken at call time from new Date().
		default:
			return DateUtils.getFirstDayOfMonth(new Date());
		}
	}

	public static Date getEndDate(int type) {
		switch (type) {
		case 0:
			return DateUtils.getTimesnight();
		case 1:
			return DateUtils.getTimesWeeknight();
		default:
			return DateUtils.getLastDayOfMonth(new Date());
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		new AlertDialog.Builder(context).setItems(NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener must be set before a row is chosen, because it is called without a
				// null check. Row index equals type, since NAMES is in the order 0, 1, 2.
				listener.onDateSelected(getStartDate(which), getEndDate(which));
			}
		}).show();
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date startDate, Date endDate);
	}
}
