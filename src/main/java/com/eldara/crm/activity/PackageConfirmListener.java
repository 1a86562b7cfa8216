/*
 * Rebuilds selectedList from selectedMap's values, returns it as payFlowRedList with RESULT_OK and
 * closes; clearing first keeps an earlier confirm's items from appearing twice.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.view.View;

/** Returns the picked packages to FlowRedPayActivity as payFlowRedList. */
class PackageConfirmListener implements View.OnClickListener {
	private final FlowRedPackageActivity activity;

	PackageConfirmListener(FlowRedPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectedList.clear();
		for (int i = 0; i < activity.selectedMap.size(); i++) {
			activity.selectedList.add(activity.selectedMap.valueAt(i));
		}
		activity.setResult(FlowRedPackageActivity.RESULT_OK, new Intent().putExtra("payFlowRedList", activity.selectedList));
		activity.finish();
	}
}
