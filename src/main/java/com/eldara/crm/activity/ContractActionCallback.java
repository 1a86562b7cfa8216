package com.eldara.crm.activity;

import com.eldara.crm.utils.ActionCallback;

/** SalesContractDetailActivity's ActionCallback for its contact list (the code calls no member). */
class ContractActionCallback implements ActionCallback {

	ContractActionCallback(SalesContractDetailActivity activity) {
	}
}
