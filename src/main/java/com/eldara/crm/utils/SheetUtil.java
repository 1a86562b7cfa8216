/*
 * A LinearLayout subclass with no behavior of its own; all three constructors pass straight to
 * LinearLayout, and the style constructor is marked for Honeycomb.
 */
package com.eldara.crm.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SheetUtil extends LinearLayout {

	public SheetUtil(Context context) {
		super(context);
	}

	public SheetUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SheetUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
