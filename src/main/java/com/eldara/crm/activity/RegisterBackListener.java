package com.eldara.crm.activity;

import android.view.View;

/**
 * Left title text of InitThirdRegisterActivity: closes the screen.
 */
class RegisterBackListener implements View.OnClickListener {

	private final InitThirdRegisterActivity activity;

	RegisterBackListener(InitThirdRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
