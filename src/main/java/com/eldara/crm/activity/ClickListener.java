/*
 * Dispatches clicks on the pool customer screen by view id; any id other than the three handled
 * here does nothing.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eldara.crm.R;

/** ClientPoolDetailActivity's clicks: back, the "more" menu and dialling the customer. */
class ClickListener implements View.OnClickListener {
	private final ClientPoolDetailActivity activity;

	ClickListener(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			activity.finish();
			break;
		case R.id.id_right_text:
			activity.operateMenu.show(activity.titleView.getRightView());
			break;
		case R.id.btn_clientTelephone:
			// Dials the first of the customer's numbers and also keeps it in activity.dialNumber;
			// ACTION_DIAL only opens the dialler with the number filled in.
			activity.dialNumber = (String) activity.phoneNumbers.get(0);
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.dialNumber)));
			break;
		}
	}
}
