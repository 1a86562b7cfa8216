package com.eldara.crm.activity;

import com.eldara.crm.widget.XListView;

/** FlowRedRecordActivity's pull to refresh (page 1 again) and load more (the next page). */
class FlowRedRecordListListener implements XListView.IXListViewListener {
	private final FlowRedRecordActivity activity;

	FlowRedRecordListListener(FlowRedRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageNo = 1;
		activity.isRefreshing = true;
		activity.requestRecords();
	}

	@Override
	public void onLoadMore() {
		activity.pageNo++;
		activity.requestRecords();
	}
}
