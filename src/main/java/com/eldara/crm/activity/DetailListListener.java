package com.eldara.crm.activity;

import com.eldara.crm.widget.XListView;

/** FlowRedDetailActivity's pull to refresh: the order again (load more is off). */
class DetailListListener implements XListView.IXListViewListener {
	private final FlowRedDetailActivity activity;

	DetailListListener(FlowRedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestDetail();
	}

	@Override
	public void onLoadMore() {
	}
}
