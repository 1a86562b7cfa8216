package com.eldara.crm.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pickers that write the chosen moment into a TextView, starting from the date given to the
 * constructor: datePickerDialog writes "yyyy-MM-dd", dateWeekPickerDialog "yyyy-MM-dd" plus a
 * space and the weekday, dateTimePicKDialog (a date, then a time) "yyyy-MM-dd HH:mm". The last two
 * also report the choice to the DateChangeListener, if one is set.
 */
public class DateTimePickDialogUtil {

	private Context mContext;
	private Calendar mCalendar = Calendar.getInstance();
	private DateChangeListener mDateChangeListener;

	public DateTimePickDialogUtil(Context context, Date initDate) {
		mContext = context;
		mCalendar.setTime(initDate);
	}

	public void setDateChangeListener(DateChangeListener listener) {
		mDateChangeListener = listener;
	}

	public void datePickerDialog(final TextView inputDate) {
		showDatePicker(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				mCalendar.set(year, month, dayOfMonth);
				inputDate.setText(format("yyyy-MM-dd"));
			}
		});
	}

	public void dateWeekPickerDialog(final TextView inputDate) {
		showDatePicker(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				mCalendar.set(year, month, dayOfMonth);
				String text = format("yyyy-MM-dd EEEE");
				inputDate.setText(text);
				if (mDateChangeListener != null) {
					mDateChangeListener.dateChangeAllDayCallback(text);
				}
			}
		});
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		showDatePicker(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				mCalendar.set(year, month, dayOfMonth);
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mCalendar.set(Calendar.MINUTE, minute);
						mCalendar.set(Calendar.SECOND, 0);
						mCalendar.set(Calendar.MILLISECOND, 0);
						inputDate.setText(format("yyyy-MM-dd HH:mm"));
						if (mDateChangeListener != null) {
							mDateChangeListener.dateChangeTimeCallback(mCalendar.getTime());
						}
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show();
			}
		});
	}

	private void showDatePicker(DatePickerDialog.OnDateSetListener listener) {
		new DatePickerDialog(mContext, listener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(mCalendar.getTime());
	}

	/**
	 * dateChangeTimeCallback gets the moment chosen in dateTimePicKDialog; dateChangeAllDayCallback
	 * the text written by dateWeekPickerDialog.
	 */
	public interface DateChangeListener {
		void dateChangeTimeCallback(Date date);

		void dateChangeAllDayCallback(String date);
	}
}
