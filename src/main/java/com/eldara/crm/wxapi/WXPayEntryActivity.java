/*
 * Receives WeChat payment results. The intent from creation, or one delivered later through
 * onNewIntent, goes to the application's WeChat API handler, which calls back onResp. For a pay
 * response, the app-wide payOrigin picks the screen to open, and the error code plus a status text
 * are passed to it before this activity closes.
 */
package com.eldara.crm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldara.crm.AppPaths;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.activity.FlowOrderActivity;
import com.eldara.crm.activity.FlowPaymentActivity;
import com.eldara.crm.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    Intent resultIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);
        CrmApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery.
        setIntent(intent);
        CrmApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        LogUtils.log("wxpay", "onPayFinish, errCode = " + resp.errCode);

        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            // A payOrigin of 1 opens FlowPaymentActivity and 2 opens FlowOrderActivity. Any other
            // value closes without opening a screen.
            switch (AppPaths.payOrigin) {
                case 1:
                    resultIntent = new Intent(this, FlowPaymentActivity.class);
                    break;
                case 2:
                    resultIntent = new Intent(this, FlowOrderActivity.class);
                    break;
                default:
                    finish();
                    return;
            }
            resultIntent.putExtra("code", resp.errCode);
            // Only codes 0, -1 and -2 add a status text. Other codes send just the numeric code.
            switch (resp.errCode) {
                case 0:
                    resultIntent.putExtra("paymentResult", "支付成功");
                    break;
                case -1:
                    resultIntent.putExtra("paymentResult", "支付失败");
                    break;
                case -2:
                    resultIntent.putExtra("paymentResult", "取消支付");
                    break;
                default:
                    break;
            }
            startActivity(resultIntent);
            finish();
        }
    }

}
