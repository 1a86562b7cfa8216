/*
 * Handles the server's answer to a contract transfer that starts after the people picker returns.
 * A reply with rs 1 shows a confirmation and posts message 1 to the activity's handler; any other
 * rs shows the server's msg and leaves the screen as it is.
 */
package com.eldara.crm.activity;

import android.widget.Toast;

import com.eldara.crm.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** Answer to transferring the contract: on success the detail reloads (handler message 1). */
class ContractTransferResponseHandler extends JsonHttpResponseHandler {
	private final SalesContractDetailActivity activity;

	ContractTransferResponseHandler(SalesContractDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") == 1) {
			Toast.makeText(activity, R.string.contract_transferred, Toast.LENGTH_SHORT).show();
			activity.handler.sendEmptyMessage(1);
		} else {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
