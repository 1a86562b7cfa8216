package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.widget.ItemSelectListener;

/**
 * The contract's "more" menu. Transfer opens the people picker; its answer comes back to
 * onActivityResult under a request code it reads as the new owner's pick.
 */
class ContractMoreMenuListener implements ItemSelectListener {
	private final SalesContractDetailActivity activity;

	ContractMoreMenuListener(SalesContractDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void itemClick(int actionId, String actionName) {
		if (actionName.equals("TRANSFER_OTHER")) {
			Intent intent = new Intent(activity, ContactlistActivity.class);
			intent.putExtra("openWay", 4);
			intent.putExtra("selectMode", 1);
			intent.putExtra("userInfoIds", activity.contractId + ",");
			intent.putExtra("fromWay", true);
			activity.startActivityForResult(intent, 200);
		}
	}
}
