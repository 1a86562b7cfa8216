package com.eldara.crm.activity;

/** Takes the stage picked on the menu page into PaymentActivity. */
class PaymentMenuCallback {
	private final PaymentActivity activity;

	PaymentMenuCallback(PaymentActivity activity) {
		this.activity = activity;
	}

	void onStageSelected(int stageId, int period, double amount) {
		activity.stageIndex = stageId;
		activity.period = period;
		activity.amount = amount;
	}
}
