package com.eldara.crm.activity;

import android.view.View;

/** Back (cancel) of CrmLocationListActivity's title: leaves without a place. */
class LocationBackClickListener implements View.OnClickListener {
	private final CrmLocationListActivity activity;

	LocationBackClickListener(CrmLocationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
