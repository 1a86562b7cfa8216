/*
 * Pushes FlowRedRecordActivity's current recordList into its adapter and ends both the refresh and
 * the load-more indicators, since either may have started the request; arg1 alone decides whether
 * load more stays available.
 */
package com.eldara.crm.activity;

import android.os.Handler;
import android.os.Message;

/** Shows FlowRedRecordActivity's orders; arg1 is 1 while more pages follow. */
class FlowRedRecordHandler extends Handler {
	private final FlowRedRecordActivity activity;

	FlowRedRecordHandler(FlowRedRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.recordAdapter.setRecords(activity.recordList);
		activity.listView.stopRefresh();
		activity.listView.stopLoadMore();
		activity.listView.setIsHasMore(msg.arg1 == 1);
	}
}
