package com.eldara.crm.activity;

import android.view.View;

import java.util.List;
import java.util.Map;

/** OK of the assign prompt: assigns the pool customer to the first person picked. */
class DistributeConfirmListener implements View.OnClickListener {
	private final ClientPoolDetailActivity activity;
	private final List userList;

	DistributeConfirmListener(ClientPoolDetailActivity activity, List userList) {
		this.activity = activity;
		this.userList = userList;
	}

	@Override
	public void onClick(View v) {
		activity.targetUserId = Integer.parseInt((String) ((Map) userList.get(0)).get("userId"));
		activity.distributeCustomer();
	}
}
