/*
 * Handles the server's answer to a check code entered on the join-company screen. The progress
 * dialog is dismissed on every outcome. An rs of 1 opens JoinCompanySubmitApplicationActivity with
 * the login name given to the constructor and the screen's companyCode. Any other rs shows msg,
 * and either failure shows the network error text.
 */
package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.R;
import com.eldara.crm.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply of ApiClient.verifyCheckCode: a right code opens the application form for the account
 * and company; a refusal shows the server's message.
 */
class CheckCodeVerifyCallback extends JsonHttpResponseHandler {

	private final JoinCompanyOfCheckCodeActivity activity;
	private final String loginName;

	CheckCodeVerifyCallback(JoinCompanyOfCheckCodeActivity activity, String loginName) {
		this.activity = activity;
		this.loginName = loginName;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		activity.dismissDialog();
		if (response.optInt("rs") != 1) {
			ToastUtils.show(activity, response.optString("msg"));
			return;
		}
		Intent intent = new Intent(activity, JoinCompanySubmitApplicationActivity.class);
		intent.putExtra("loginName", loginName);
		intent.putExtra("companyCode", activity.companyCode);
		// The form is started for a result with request code 0, so its answer comes back to the
		// check-code screen.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		activity.dismissDialog();
		ToastUtils.show(activity, activity.getString(R.string.network_anomalies));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		activity.dismissDialog();
		ToastUtils.show(activity, activity.getString(R.string.network_anomalies));
	}
}
