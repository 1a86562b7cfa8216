/*
 * Lists maps in a ListView, showing each map's "name" in menu_filteritem's txt_menuitem. getItem
 * returns the whole map, so a click handler can read its other keys, and item ids are positions.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/** A column of the field statistics' person filter: departments or colleagues, each a map with its "name". */
public class StatisticsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;

	public StatisticsAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when none is recycled. A recycled row keeps its views and
			// only gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_filteritem, parent, false);
		}
		((TextView) ViewHolder.get(convertView, R.id.txt_menuitem)).setText((String) items.get(position).get("name"));
		// The text set above casts "name" to String, so a value of any other type throws
		// ClassCastException.
		return convertView;
	}
}
