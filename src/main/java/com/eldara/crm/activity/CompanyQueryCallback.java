/*
 * Handles the server's answer to a company lookup by code from JoinExistingCompanyActivity. Every
 * outcome dismisses the progress dialog first. An rs of 1 passes the looked-up code, the company's
 * name and its administrator's name to JoinCompanyOfCheckCodeActivity. Any other rs shows msg, and
 * either failure shows the network error text.
 */
package com.eldara.crm.activity;

import android.content.Intent;

import com.eldara.crm.R;
import com.eldara.crm.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply of ApiClient.queryCompany: the company found (data: companyName, adminName) opens the
 * check-code step; a refusal shows the server's message.
 */
class CompanyQueryCallback extends JsonHttpResponseHandler {

	private final JoinExistingCompanyActivity activity;
	private final String companyCode;

	/**
	 * companyCode is the code the user searched for, and it is passed on as given rather than read
	 * from the reply.
	 */
	CompanyQueryCallback(JoinExistingCompanyActivity activity, String companyCode) {
		this.activity = activity;
		this.companyCode = companyCode;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		activity.dismissDialog();
		if (response.optInt("rs") != 1) {
			ToastUtils.show(activity, response.optString("msg"));
			return;
		}
		JSONObject company = response.optJSONObject("data");
		Intent intent = new Intent(activity, JoinCompanyOfCheckCodeActivity.class);
		intent.putExtra("companyCode", companyCode);
		intent.putExtra("adminName", company.optString("adminName"));
		intent.putExtra("companyName", company.optString("companyName"));
		// Request code 0 sends the check-code screen's result back to JoinExistingCompanyActivity.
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
