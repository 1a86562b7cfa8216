/*
 * Shows each contact map of a sales plan in a built-in two-line row: the contact and customer
 * names joined by two spaces on top, and the execution state below. The caller's list is held by
 * reference, not copied, so changes to it show on the next redraw. A missing name shows as the
 * text "null" through string concatenation.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The contacts of a sales plan (maps with contactName, customerName, execState "1" once done).
 */
public class CustomerListAdapter extends BaseAdapter {

	private Context mContext;
	private List mItems;

	public CustomerListAdapter(Context context, List items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Any execState other than the string "1" shows the not-executed text, including a missing
		// key or the number 1.
		Map customer = (Map) mItems.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(customer.get("contactName") + "  " + customer.get("customerName"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText("1".equals(customer.get("execState")) ? "已执行" : "未执行");
		return convertView;
	}
}
