package com.eldara.crm.widget;

/** What an XScrollView's pulls ask for. */
public interface PullRefreshListener {
	public void onRefresh();

	public void onLoadMore();
}
