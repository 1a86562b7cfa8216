package com.eldara.crm.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Small text badge (a count) shown over a menu row; PopMenu's row holder keeps a slot for one.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}
}
