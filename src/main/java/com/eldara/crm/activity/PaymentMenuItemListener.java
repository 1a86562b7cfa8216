package com.eldara.crm.activity;

import com.eldara.crm.widget.ItemSelectListener;

/** The stage page's add menu (payment_menu): a new plan, payment or invoice entry, pages 2 to 4. */
class PaymentMenuItemListener implements ItemSelectListener {
	private final PaymentActivity activity;

	PaymentMenuItemListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void itemClick(int actionId, String actionName) {
		activity.mode = 0;
		activity.stageFragment.pageListener.onPageChange(actionId + 2);
	}
}
