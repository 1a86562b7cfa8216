package com.eldara.crm.activity;

import android.support.v4.app.Fragment;

/** What the pages of PaymentActivity share: the contract and the way to the title and pages. */
abstract class PaymentPage extends Fragment {
	final int contractId;
	PaymentPageListener pageListener;

	PaymentPage(int contractId) {
		this.contractId = contractId;
	}

	public void setPageListener(PaymentPageListener pageListener) {
		this.pageListener = pageListener;
	}
}
