package com.eldara.crm.activity;

import android.widget.Toast;

import com.eldara.crm.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Answer to claiming a pool customer. The customer leaves the pool, so on success the screen
 * closes; otherwise the server's message shows. The distribute and remove answers differ only in
 * their text.
 */
class CustomerClaimCallback extends JsonHttpResponseHandler {
	private final ClientPoolDetailActivity activity;
	private final int doneText;

	CustomerClaimCallback(ClientPoolDetailActivity activity) {
		this(activity, R.string.pool_claimed);
	}

	CustomerClaimCallback(ClientPoolDetailActivity activity, int doneText) {
		this.activity = activity;
		this.doneText = doneText;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") == 1) {
			Toast.makeText(activity, doneText, Toast.LENGTH_SHORT).show();
			activity.setResult(ClientPoolDetailActivity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinish() {
		activity.dismissProgressDialog();
	}
}
