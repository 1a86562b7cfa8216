/*
 * Handles one page of a FlowRedRecordActivity order request, writing into the activity's
 * detailJson, recordArray and recordList and then posting message 1 to its handler. The message's
 * arg1 is 1 when another page may be loaded and 0 on the last page. onFinish, which the HTTP
 * library calls after either outcome, hides the progress dialog and clears isRefreshing.
 */
package com.eldara.crm.activity;

import android.widget.Toast;

import com.eldara.crm.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One page of FlowRedRecordActivity's orders: page 1 replaces the list, later pages add to it. Its
 * handler then shows them.
 */
class RecordRequestCallback extends JsonHttpResponseHandler {
	private final FlowRedRecordActivity activity;

	RecordRequestCallback(FlowRedRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			// pageNo is stepped back so the next load asks for the failed page again; page 1 is
			// never lowered. arg1 stays 1, so loading more remains possible.
			if (activity.pageNo > 1) {
				activity.pageNo--;
			}
			activity.handler.obtainMessage(1, 1, 0).sendToTarget();
			return;
		}
		activity.detailJson = response.optJSONObject("data");
		activity.recordArray = activity.detailJson.optJSONArray("list");
		// Only page 1 clears the list; later pages append below the rows already shown.
		if (activity.pageNo == 1) {
			activity.recordList.clear();
		}
		for (int i = 0; i < activity.recordArray.length(); i++) {
			JSONObject order = activity.recordArray.optJSONObject(i);
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("orderId", order.optString("orderId"));
			record.put("title", order.optString("orderName"));
			record.put("detail", activity.getString(R.string.flow_record_detail,
					activity.priceFormat.format(order.optDouble("totalAmount")), order.optInt("orderCount"),
					order.optString("createDate"),
					activity.getString(order.optInt("status") == 1 ? R.string.flow_paid : R.string.flow_unpaid)));
			activity.recordList.add(record);
		}
		// For example, pageNo 2 of totalPage 3 sends arg1 1, and pageNo 3 sends 0. A missing
		// totalPage reads as 0, so arg1 is 0.
		activity.handler.obtainMessage(1, activity.pageNo < activity.detailJson.optInt("totalPage") ? 1 : 0, 0)
				.sendToTarget();
	}

	@Override
	public void onFinish() {
		activity.dismissProgressDialog();
		activity.isRefreshing = false;
	}
}
