/*
 * Opens FlowRedRecordActivity, the order records, on top of SendFlowRedActivity without finishing
 * it, so back returns to the send screen.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.view.View;

/** The records label of SendFlowRedActivity's title. */
class RightClickListener implements View.OnClickListener {
	private final SendFlowRedActivity activity;

	RightClickListener(SendFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FlowRedRecordActivity.class));
	}
}
