// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry):
// makes the WeChat handle. There is no WeChat app here, so no payment can be made: every intent
// handled is answered as a payment response with errCode -1 (failed, unpaid). The only way to get
// another answer is setPayResultForTest, a plain static setter meant for tests. A request sent is
// answered at once, as WeChat answers the app: by opening the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static int payResult = -1;

	/** Sets the errCode of later payment responses (0 paid, -1 failed, -2 cancelled). Tests only. */
	public static void setPayResultForTest(int errCode) {
		payResult = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				PayResp resp = new PayResp();
				resp.errCode = payResult;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
