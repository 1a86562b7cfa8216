/*
 * Fills FlowRedPayActivity's carrier lists from the products the server returns, closing the
 * progress dialog on every outcome. Each product becomes a map. ispType 1 goes to ydFlowList, 2
 * goes to ltFlowList, and any other value, including a missing one read as 0, goes to dxFlowList.
 * The lists are appended to, not cleared, so they hold their earlier items plus these. When rs is
 * not 1, the server's message is shown and nothing is added; failures only close the dialog.
 */
package com.eldara.crm.activity;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sorts the packages on sale into FlowRedPayActivity's three carrier lists, as the maps
 * FlowRedPackageActivity reads: productId and flowSize as text, flowPrice as an Integer.
 */
class PayProductCallback extends JsonHttpResponseHandler {
	private final FlowRedPayActivity activity;

	PayProductCallback(FlowRedPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		activity.dismissProgressDialog();
		if (response.optInt("rs") != 1) {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray products = response.optJSONArray("data");
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("productId", product.optString("productId"));
			item.put("flowSize", product.optString("flowSize"));
			// A missing price becomes 0.
			item.put("flowPrice", product.optInt("flowPrice"));
			int ispType = product.optInt("ispType");
			ArrayList list = ispType == 1 ? activity.ydFlowList : ispType == 2 ? activity.ltFlowList : activity.dxFlowList;
			list.add(item);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		activity.dismissProgressDialog();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		activity.dismissProgressDialog();
	}
}
