// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): a
// request to pay the order the app's server prepared (its prepay id).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String prepayId;
}
