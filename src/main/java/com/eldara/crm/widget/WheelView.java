package com.eldara.crm.widget;

import android.content.Context;
import android.view.View;

/**
 * The wheel picker that OnWheelChangedListener, OnWheelClickedListener and OnWheelScrollListener
 * report on. The first commit holds no wheel widget and nothing in it uses those listeners, so
 * this is only the type they take.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
