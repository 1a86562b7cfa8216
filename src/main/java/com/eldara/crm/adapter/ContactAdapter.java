/*
 * Shows raw maps as multiple-choice rows, each text being linkManName and customerName joined by
 * two spaces. The tick state lives in each map's "checked" entry, so it survives row recycling and
 * can be read back from the list passed to setData. A tap writes the new state into the map and
 * onto the row.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contacts to tick (maps with linkManId, linkManName, customerName and checked); a tap on a row
 * toggles its "checked".
 */
public class ContactAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list starts empty, so getCount is 0 before setData. setData keeps the caller's list
	 * itself, not a copy.
	 */
	private List mItems = new ArrayList();

	public ContactAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List items) {
		this.mItems = items;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		final Map contact = (Map) mItems.get(position);
		final CheckedTextView row = (CheckedTextView) convertView;
		row.setText(contact.get("linkManName") + "  " + contact.get("customerName"));
		// Only Boolean.TRUE ticks the row; a missing or null "checked" shows it unticked.
		row.setChecked(Boolean.TRUE.equals(contact.get("checked")));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lines read isChecked before it changes, so the map and the row get the same
				// flipped value. For example, an unticked row stores true and becomes ticked.
				contact.put("checked", !row.isChecked());
				row.setChecked(!row.isChecked());
			}
		});
		return convertView;
	}
}
