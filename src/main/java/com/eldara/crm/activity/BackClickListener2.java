package com.eldara.crm.activity;

import android.view.View;

/** Back of SendFlowRedActivity's title. */
class BackClickListener2 implements View.OnClickListener {
	private final SendFlowRedActivity activity;

	BackClickListener2(SendFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
