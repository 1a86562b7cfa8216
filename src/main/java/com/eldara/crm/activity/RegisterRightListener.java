package com.eldara.crm.activity;

import android.view.View;

/**
 * Right title text of InitThirdRegisterActivity: submits the form.
 */
class RegisterRightListener implements View.OnClickListener {

	private final InitThirdRegisterActivity activity;

	RegisterRightListener(InitThirdRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submit();
	}
}
