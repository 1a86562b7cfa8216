// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): the
// response to a payment request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
