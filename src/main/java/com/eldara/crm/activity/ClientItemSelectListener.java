/*
 * Acts on the menu item by its action name only; actionId is unused, and an unknown name does
 * nothing.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.view.View;

import com.eldara.crm.R;
import com.eldara.crm.widget.ItemSelectListener;
import com.eldara.crm.widget.PromptDialog;

/**
 * The pool customer's "more" menu: claim at once, assign through the people picker (its answer
 * comes back to onActivityResult), delete after a confirmation.
 */
class ClientItemSelectListener implements ItemSelectListener {
	private final ClientPoolDetailActivity activity;

	ClientItemSelectListener(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void itemClick(int actionId, String actionName) {
		if (actionName.equals("CLAIM_CLIENT")) {
			activity.claimCustomer();
		} else if (actionName.equals("DISTRIBUTE_CLIENT")) {
			Intent intent = new Intent(activity, ContactlistActivity.class);
			// The picker is started with openWay 4 and selectMode 1, and its result comes back
			// under activity.requestCode.
			intent.putExtra("openWay", 4);
			intent.putExtra("selectMode", 1);
			activity.startActivityForResult(intent, activity.requestCode);
		} else if (actionName.equals("DELETE_CLIENT")) {
			// Nothing is removed until the positive button is pressed; the prompt names the
			// customer through the pool_remove_prompt format string.
			new PromptDialog(activity).builder()
					.setTitle(activity.getString(R.string.dialog_prompt_title))
					.setMsg(activity.getString(R.string.pool_remove_prompt, activity.customerName))
					.setPositiveButton(activity.getString(R.string.dialog_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.removeCustomer();
						}
					})
					.setNegativeButton(activity.getString(R.string.dialog_cancel), new DistributeCancelListener(activity))
					.show();
		}
	}
}
