/*
 * Passes the activity's shareLink, orderName and orderRemark to the ShareUtils singleton. These
 * fields are read at tap time, so they must be filled before the button is used.
 */
package com.eldara.crm.activity;

import android.view.View;

import com.eldara.crm.utils.ShareUtils;

/** ShareFlowRedActivity's share button: the paid red packet's link. */
class ShareClickListener implements View.OnClickListener {
	private final ShareFlowRedActivity activity;

	ShareClickListener(ShareFlowRedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShareUtils.getInstance().share(activity, activity.shareLink, activity.orderName, activity.orderRemark);
	}
}
