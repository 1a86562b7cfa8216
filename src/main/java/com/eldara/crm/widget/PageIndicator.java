/*
 * Contract for an indicator bound to a ViewPager; it also receives the pager's page-change
 * callbacks because it extends that listener.
 */
package com.eldara.crm.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * 监听页面更新显示指示器.
	 */
	void notifyDataSetChanged();
}
