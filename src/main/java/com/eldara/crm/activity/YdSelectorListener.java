package com.eldara.crm.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Opens the package list of one carrier (1 China Mobile here; LtSelectorListener 2, DxSelectorListener
 * 3) with what was already picked; the pick comes back under request code 9089 + carrier.
 */
class YdSelectorListener implements View.OnClickListener {
	private final FlowRedPayActivity activity;
	private final int ispType;

	YdSelectorListener(FlowRedPayActivity activity) {
		this(activity, 1);
	}

	YdSelectorListener(FlowRedPayActivity activity, int ispType) {
		this.activity = activity;
		this.ispType = ispType;
	}

	@Override
	public void onClick(View v) {
		ArrayList selected = ispType == 1 ? activity.ydSelected : ispType == 2 ? activity.ltSelected : activity.dxSelected;
		ArrayList products = ispType == 1 ? activity.ydFlowList : ispType == 2 ? activity.ltFlowList : activity.dxFlowList;
		Intent intent = new Intent(activity, FlowRedPackageActivity.class);
		intent.putExtra("ISPType", ispType);
		intent.putExtra("havePaymentFlowList", selected);
		intent.putExtra("FlowRedProductList", products);
		activity.startActivityForResult(intent, 9089 + ispType);
	}
}
