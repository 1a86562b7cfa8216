/*
 * Runs once FlowRedDetailActivity's items are ready: it hands them to the adapter and ends the
 * list's refresh animation, whatever the message holds.
 */
package com.eldara.crm.activity;

import android.os.Handler;
import android.os.Message;

/** Shows FlowRedDetailActivity's lines. */
class FlowRedDetailHandler extends Handler {
	private final FlowRedDetailActivity activity;

	FlowRedDetailHandler(FlowRedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.adapter.setItems(activity.items);
		activity.listView.stopRefresh();
	}
}
