package com.eldara.crm.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * An endless calendar pager built from a few reused views: page n shows view n % views.length,
 * and the host refills that view with the month or week it moved to.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private final V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// The view may still sit on the page it showed before.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Kept: instantiateItem moves the reused view to its new page.
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public V[] getAllItems() {
		return views;
	}
}
