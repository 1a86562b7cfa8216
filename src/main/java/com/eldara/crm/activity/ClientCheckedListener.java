package com.eldara.crm.activity;

import android.widget.RadioGroup;

import com.eldara.crm.R;

/** The pool customer's two tabs: contacts (left) and the record form (right). */
class ClientCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final ClientPoolDetailActivity activity;

	ClientCheckedListener(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.switchTab(checkedId == R.id.id_radio_button_left ? 1 : 2);
		activity.transaction.commitAllowingStateLoss();
	}
}
