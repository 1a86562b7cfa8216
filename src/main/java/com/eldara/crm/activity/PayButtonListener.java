/*
 * Submits the order only when the three carriers' counts add up to more than 0. For example, 0 + 2
 * + 0 submits, while 0 + 0 + 0 shows a toast and stays.
 */
package com.eldara.crm.activity;

import android.view.View;
import android.widget.Toast;

import com.eldara.crm.R;

/** FlowRedPayActivity's buy button: an order needs at least one package. */
class PayButtonListener implements View.OnClickListener {
	private final FlowRedPayActivity activity;

	PayButtonListener(FlowRedPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.ydCount + activity.ltCount + activity.dxCount == 0) {
			Toast.makeText(activity, R.string.flow_none_chosen, Toast.LENGTH_SHORT).show();
		} else {
			activity.submitOrder();
		}
	}
}
