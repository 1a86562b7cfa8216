package com.eldara.crm.activity;

import com.eldara.crm.utils.ActionCallback;

/** ClientPoolDetailActivity's ActionCallback for its contact list (the code calls no member). */
class ClientActionCallback implements ActionCallback {

	ClientActionCallback(ClientPoolDetailActivity activity) {
	}
}
