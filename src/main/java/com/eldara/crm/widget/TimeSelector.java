package com.eldara.crm.widget;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

/**
 * The other version's name for DateTimePickDialogUtil's date-then-time picker: writes the choice
 * into a text view as "yyyy-MM-dd HH:mm".
 */
public class TimeSelector extends DateTimePickDialogUtil {

	public TimeSelector(Context context, Date start) {
		super(context, start);
	}

	public void show(TextView target) {
		dateTimePicKDialog(target);
	}
}
