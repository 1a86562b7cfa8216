package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView around one content view (setView) with pull-to-refresh and load-more: a release
 * after pulling down at the top calls onRefresh, one after pushing up at the bottom calls
 * onLoadMore. Neither is asked again until the caller ends it with stopRefresh / stopLoadMore.
 */
public class XScrollView extends ScrollView {

	private static final int PULL_DP = 60;

	private PullRefreshListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(View content) {
		removeAllViews();
		addView(content);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setIXScrollViewListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
			float pull = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
			boolean atBottom = getChildCount() == 0 || getScrollY() + getHeight() >= getChildAt(0).getHeight();
			if (pullRefreshEnable && !refreshing && getScrollY() == 0 && pull > PULL_DP) {
				refreshing = true;
				listener.onRefresh();
			} else if (pullLoadEnable && !loading && atBottom && pull < -PULL_DP) {
				loading = true;
				listener.onLoadMore();
			}
		}
		return super.onTouchEvent(ev);
	}
}
