package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.R;
import com.eldara.crm.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply of ApiClient.registerThirdParty: once the account is registered or linked, the login
 * screen opens in place of this one; a refusal shows the server's message.
 */
class RegisterRequestCallback extends JsonHttpResponseHandler {

	private final InitThirdRegisterActivity activity;

	RegisterRequestCallback(InitThirdRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			ToastUtils.show(activity, response.optString("msg"));
			return;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		ToastUtils.show(activity, activity.getString(R.string.network_anomalies));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		ToastUtils.show(activity, activity.getString(R.string.network_anomalies));
	}
}
