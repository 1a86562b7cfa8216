// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): the
// app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Sends a request to WeChat (here: a payment). */
	boolean sendReq(BaseReq req);

	/** Reads what WeChat sent in the intent and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
