/*
 * Finishes SendFlowRedActivity directly, so the screen closes without going through onBackPressed.
 */
package com.eldara.crm.activity;

import android.view.View;

/** Back of SendFlowRedActivity's title. */
class SendFlowRedBackClickListener implements View.OnClickListener {
	private final SendFlowRedActivity activity;

	SendFlowRedBackClickListener(SendFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
