// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): a
// response WeChat sends back to the app. errCode 0 is success, -1 failure, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	/** The kind of request answered; 5 is a payment. */
	public abstract int getType();
}
