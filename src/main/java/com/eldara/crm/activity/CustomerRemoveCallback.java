package com.eldara.crm.activity;

import com.eldara.crm.R;

/** Answer to deleting a pool customer (see CustomerClaimCallback). */
class CustomerRemoveCallback extends CustomerClaimCallback {

	CustomerRemoveCallback(ClientPoolDetailActivity activity) {
		super(activity, R.string.pool_removed);
	}
}
