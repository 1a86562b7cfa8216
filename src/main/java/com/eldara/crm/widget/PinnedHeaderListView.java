package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The field statistics' table: a list whose adapter gives the column titles as its first row. */
public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
