package com.eldara.crm.activity;

/** An invoice issued in the stage. */
public class PaymentReceiptFragment extends PaymentFormFragment {

	public PaymentReceiptFragment(int contractId) {
		super(contractId, 3);
	}
}
