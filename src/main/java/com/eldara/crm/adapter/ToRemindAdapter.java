/*
 * Shows reminder maps in item_to_remind rows, reading the keys remindText, createUserName,
 * createDate and ifRead. refresh swaps in a new list and calls notifyDataSetChanged so the rows
 * redraw from it. getItem returns the whole map and ids are positions.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Rows of ToRemindActivity: the reminder text, who raised it and when, and an unread mark while
 * ifRead is not 1.
 */
public class ToRemindAdapter extends BaseAdapter {

	private List<Map<String, Object>> listInfos;
	private LayoutInflater inflater;

	public ToRemindAdapter(Context context, List<Map<String, Object>> listInfos) {
		this.listInfos = listInfos;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is taken as is, not copied, so later changes the caller makes to it also reach the
	 * rows.
	 */
	public void refresh(List<Map<String, Object>> listInfos) {
		this.listInfos = listInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_to_remind, parent, false);
		}
		Map<String, Object> map = listInfos.get(position);
		TextView remindText = ViewHolder.get(convertView, R.id.remind_text_tv);
		TextView remindFrom = ViewHolder.get(convertView, R.id.remind_from_tv);
		TextView unread = ViewHolder.get(convertView, R.id.remind_unread_tv);
		// Adding to "" turns a missing remindText into the text "null" instead of failing.
		remindText.setText("" + map.get("remindText"));
		// createDate must read as epoch milliseconds in digits, e.g. a Long or "1500000000000". A
		// missing key reads as "null" and makes Long.parseLong throw NumberFormatException.
		remindFrom.setText(map.get("createUserName") + "  "
				+ DateUtils.getTimestampString(new Date(Long.parseLong("" + map.get("createDate")))));
		// The mark is hidden only when ifRead reads as "1", e.g. Integer 1 or String "1". A 0,
		// null or missing value keeps it visible.
		unread.setVisibility("1".equals("" + map.get("ifRead")) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
