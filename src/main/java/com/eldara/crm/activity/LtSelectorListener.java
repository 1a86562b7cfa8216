package com.eldara.crm.activity;

/** China Unicom's packages (see YdSelectorListener). */
class LtSelectorListener extends YdSelectorListener {

	LtSelectorListener(FlowRedPayActivity activity) {
		super(activity, 2);
	}
}
