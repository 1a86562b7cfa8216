// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): the
// app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/** Reads what WeChat sent in the intent and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
