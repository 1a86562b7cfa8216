package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the work page. CrmWorkFragment only declares a field of this type; the page's
 * pull-to-refresh is done by its SwipeRefreshLayout.
 */
public class RefreshScrollView extends ScrollView {

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
