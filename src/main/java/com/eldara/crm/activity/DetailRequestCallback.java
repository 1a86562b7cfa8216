/*
 * Fills FlowRedDetailActivity's fields from an order detail reply, builds its display lines, then
 * posts message 1 to the activity's handler. The progress dialog is dismissed in onFinish whether
 * the request succeeded or failed.
 */
package com.eldara.crm.activity;

import android.widget.Toast;

import com.eldara.crm.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** Reads a flow red packet order into FlowRedDetailActivity: its lines and what sharing needs. */
class DetailRequestCallback extends JsonHttpResponseHandler {
	private final FlowRedDetailActivity activity;

	DetailRequestCallback(FlowRedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		activity.detailJson = response.optJSONObject("data");
		activity.shareUrl = activity.detailJson.optString("shareUrl");
		activity.saleName = activity.detailJson.optString("salePhone");
		activity.ownerName = activity.detailJson.optString("userName");
		activity.orderCode = activity.detailJson.optString("orderCode");
		activity.shareDesc = activity.detailJson.optString("orderRemark");
		activity.redPackets = activity.detailJson.optJSONArray("items");
		String[] carriers = activity.getResources().getStringArray(R.array.flow_carriers);
		// The lines are rebuilt from scratch on each reply: the order name, then one summary line,
		// then one line per red packet item.
		activity.items.clear();
		activity.items.add(activity.detailJson.optString("orderName"));
		activity.items.add(activity.getString(R.string.flow_detail_order, activity.orderCode,
				activity.detailJson.optString("totalAmount"), activity.getString(
						activity.detailJson.optInt("status") == 1 ? R.string.flow_paid : R.string.flow_unpaid)));
		for (int i = 0; i < activity.redPackets.length(); i++) {
			activity.productJson = activity.redPackets.optJSONObject(i);
			// ispType is 1-based against flow_carriers, so ispType 1 selects the first carrier
			// name. A line then reads like "<carrier> 100M x2", built from flowSize and count.
			activity.items.add(carriers[activity.productJson.optInt("ispType") - 1] + " "
					+ activity.productJson.optString("flowSize") + " x" + activity.productJson.optInt("count"));
		}
		activity.hasData = true;
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public void onFinish() {
		activity.dismissProgressDialog();
	}
}
