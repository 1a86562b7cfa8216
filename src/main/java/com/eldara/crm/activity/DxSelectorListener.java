package com.eldara.crm.activity;

/** China Telecom's packages (see YdSelectorListener). */
class DxSelectorListener extends YdSelectorListener {

	DxSelectorListener(FlowRedPayActivity activity) {
		super(activity, 3);
	}
}
