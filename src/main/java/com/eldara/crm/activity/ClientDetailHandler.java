/*
 * Runs on the thread whose looper it was built on, and turns a background result into a screen
 * update.
 */
package com.eldara.crm.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** ClientPoolDetailActivity's handler: 1 shows the loaded detail, 0 the server's message. */
class ClientDetailHandler extends Handler {
	private final ClientPoolDetailActivity activity;

	ClientDetailHandler(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.refreshDetail();
		} else {
			// Any what other than 1 is treated as an error whose text is in obj.
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
