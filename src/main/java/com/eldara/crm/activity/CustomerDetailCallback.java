/*
 * Parses a pool customer's detail reply into shared fields of ClientPoolDetailActivity, then
 * signals the activity's handler. A failed reply goes to the handler as message 0 carrying the
 * server's msg. A successful one is sent as message 1 only after every field is filled, so the
 * handler reads complete data.
 */
package com.eldara.crm.activity;

import com.eldara.crm.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads a pool customer's detail into ClientPoolDetailActivity (name, phone, address, the count
 * blocks, the form columns and the record's JSON), then has its handler show it.
 */
class CustomerDetailCallback extends JsonHttpResponseHandler {
	private final ClientPoolDetailActivity activity;

	CustomerDetailCallback(ClientPoolDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			activity.handler.obtainMessage(0, response.optString("msg")).sendToTarget();
			return;
		}
		activity.dataObject = response.optJSONObject("data");
		activity.customerInfo.put("customer_name", activity.dataObject.optString("customer_name"));
		activity.customerInfo.put("mobile_phone", activity.dataObject.optString("mobile_phone"));
		activity.customerInfo.put("address", activity.dataObject.optString("address"));
		// The buffer is reset before appending, so it holds only the latest data object's JSON
		// text.
		activity.textBuffer.setLength(0);
		activity.textBuffer.append(activity.dataObject.toString());

		// Blocks 1000 and 1001 (ClientClassifyCallback): the customer's opportunities and contacts.
		activity.classifyData.clear();
		// Added in this order, so the opportunities block comes first and the contacts block
		// second.
		addBlock(response.optInt("opporNum"), R.string.SalesOpportunities);
		addBlock(response.optInt("contactNum"), R.string.clientContacts);

		// Cleared before refilling, as with the classify blocks, so a second load does not double
		// the columns.
		activity.recordList.clear();
		ContractRecordsResponseHandler.addColumns(response.optJSONArray("columns"), activity.recordList);
		activity.handler.sendEmptyMessage(1);
	}

	private void addBlock(int count, int describe) {
		Map<String, Object> block = new HashMap<String, Object>();
		block.put("count", count);
		block.put("describe", activity.getString(describe));
		activity.classifyData.add(block);
	}
}
