/*
 * Starts FlowRedPayActivity on top of SendFlowRedActivity. No extras are put on the intent, and
 * the send screen stays in the back stack.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.view.View;

/** SendFlowRedActivity's send button: builds an order. */
class SendClickListener implements View.OnClickListener {
	private final SendFlowRedActivity activity;

	SendClickListener(SendFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FlowRedPayActivity.class));
	}
}
