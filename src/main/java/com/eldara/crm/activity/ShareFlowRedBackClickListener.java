package com.eldara.crm.activity;

import android.view.View;

/** Back of ShareFlowRedActivity's title: as the back key, it closes the red packet screens too. */
class ShareFlowRedBackClickListener implements View.OnClickListener {
	private final ShareFlowRedActivity activity;

	ShareFlowRedBackClickListener(ShareFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
