/*
 * Handles the server's answer to a request for a check code on the join-company screen. Every
 * outcome first dismisses the screen's progress dialog. An rs of 1 starts a 60-second countdown on
 * the check-code button, any other rs shows the server's msg, and both kinds of failure show the
 * network error text.
 */
package com.eldara.crm.activity;

import com.eldara.crm.R;
import com.eldara.crm.utils.ToastUtils;
import com.eldara.crm.widget.TimeCountUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply of ApiClient.sendCheckCode: once the code is sent, the button counts down 60 seconds
 * before it can send again; a refusal shows the server's message.
 */
class CheckCodeSendCallback extends JsonHttpResponseHandler {

	private final JoinCompanyOfCheckCodeActivity activity;

	CheckCodeSendCallback(JoinCompanyOfCheckCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		activity.dismissDialog();
		if (response.optInt("rs") != 1) {
			ToastUtils.show(activity, response.optString("msg"));
			return;
		}
		// Runs 60000 ms in 1000 ms steps, which gives 60 ticks on activity.checkCodeButton.
		new TimeCountUtil(activity, 60000, 1000, activity.checkCodeButton).start();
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
