/*
 * Binds a list of category maps to built-in single-line rows, reusing a row when one is offered.
 * The list is held by reference, and refresh only swaps it, so it must not be null.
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
 * Product categories, one row per map showing its "name".
 */
public class ProductCalssityAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Map<String, Object>> categories;

	public ProductCalssityAdapter(Context context, List<Map<String, Object>> categories) {
		this.inflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	/** Shows another list of categories. */
	public void refresh(List<Map<String, Object>> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each name value must be a String, or the cast throws. A missing name gives setText null,
		// which leaves the row empty.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) categories.get(position).get("name"));
		return convertView;
	}
}
