/*
 * Opens DataListActivity for one of the pool customer's count blocks, passing the customer's id as
 * text, its name and module 2 as the source.
 */
package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.widget.ClassifyCallback;

/** The pool customer's count blocks: 1000 its opportunities, 1001 its contacts (DataListActivity). */
class ClientClassifyCallback implements ClassifyCallback {
	private final ClientPoolDetailActivity activity;

	ClientClassifyCallback(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void callbackClick(int id) {
		Intent intent = new Intent(activity, DataListActivity.class);
		// Block 1000 maps to list page 5, and every other id maps to page 4.
		intent.putExtra("data_list_page", id == 1000 ? 5 : 4);
		intent.putExtra("crmId", String.valueOf(activity.customerId));
		intent.putExtra("crmName", activity.customerName);
		intent.putExtra("moduleFromId", 2);
		activity.startActivity(intent);
	}
}
