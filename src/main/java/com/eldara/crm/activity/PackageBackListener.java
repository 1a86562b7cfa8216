package com.eldara.crm.activity;

import android.view.View;

/** Back of FlowRedPackageActivity's title: the pick is dropped. */
class PackageBackListener implements View.OnClickListener {
	private final FlowRedPackageActivity activity;

	PackageBackListener(FlowRedPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
