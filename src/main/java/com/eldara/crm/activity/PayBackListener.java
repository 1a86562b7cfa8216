/*
 * Closes FlowRedPayActivity without setting any result for its caller.
 */
package com.eldara.crm.activity;

import android.view.View;

/** Back of FlowRedPayActivity's title. */
class PayBackListener implements View.OnClickListener {
	private final FlowRedPayActivity activity;

	PayBackListener(FlowRedPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
