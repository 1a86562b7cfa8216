package com.eldara.crm.activity;

import com.eldara.crm.R;

/** Answer to assigning a pool customer to someone (see CustomerClaimCallback). */
class CustomerDistributeCallback extends CustomerClaimCallback {

	CustomerDistributeCallback(ClientPoolDetailActivity activity) {
		super(activity, R.string.pool_distributed);
	}
}
