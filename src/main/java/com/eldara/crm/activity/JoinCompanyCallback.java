/*
 * Handles the server's reply to a join-company application for
 * JoinCompanySubmitApplicationActivity, closing its progress dialog on every path. On rs 1 it
 * opens JoinCompanyGoneActivity with the returned state. Any other rs shows the server's message,
 * and both failure forms show the same network error.
 */
package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.R;
import com.eldara.crm.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply of ApiClient.joinCompany: opens the status page with the application's state (0 sent,
 * 1 already applied); a refusal shows the server's message.
 */
class JoinCompanyCallback extends JsonHttpResponseHandler {

	private final JoinCompanySubmitApplicationActivity activity;

	JoinCompanyCallback(JoinCompanySubmitApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		activity.dismissDialog();
		if (response.optInt("rs") != 1) {
			ToastUtils.show(activity, response.optString("msg"));
			return;
		}
		Intent intent = new Intent(activity, JoinCompanyGoneActivity.class);
		// A missing state reads as 0, the sent case.
		intent.putExtra("state", response.optInt("state"));
		// The status page's result comes back to the submitting activity under request code 0.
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
