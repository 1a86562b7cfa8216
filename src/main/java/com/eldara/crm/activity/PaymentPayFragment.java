package com.eldara.crm.activity;

import com.eldara.crm.R;

/** A payment received in the stage, shown with the contract's total and the stage's plan. */
public class PaymentPayFragment extends PaymentFormFragment {
	private String totalMoney;
	private double amount;

	public PaymentPayFragment(int contractId) {
		super(contractId, 2);
	}

	public void setStage(int stageId, int mode, String totalMoney, double amount) {
		setStage(stageId, mode);
		this.totalMoney = totalMoney;
		this.amount = amount;
	}

	@Override
	public void onResume() {
		super.onResume();
		headerView.setText(getString(R.string.payment_pay_header, totalMoney, String.valueOf(amount)));
	}
}
