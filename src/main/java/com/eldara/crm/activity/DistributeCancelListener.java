package com.eldara.crm.activity;

import android.view.View;

/** Cancel of a pool prompt: the dialog closes and nothing is sent. */
class DistributeCancelListener implements View.OnClickListener {

	DistributeCancelListener(ClientPoolDetailActivity activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
