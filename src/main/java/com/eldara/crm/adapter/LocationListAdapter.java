/*
 * Keeps its own copy of the places, so setData copies the entries out of the caller's list, and
 * later changes to that list do not show until setData is called again. Each row is the
 * item_location_list layout, recycled when one is offered, with only the address text set.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The places of CrmLocationListActivity ("locationDatas"): maps holding Address, Latitude and
 * Longitude, as CrmLocationActivity returns a place. Each row shows the address.
 */
public class LocationListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

	public LocationListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** Replaces the places; null shows none. */
	public void setData(List<Map<String, Object>> datas) {
		// Clearing first means each call replaces the places rather than appending to them.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_location_list, parent, false);
		}
		TextView address = ViewHolder.get(convertView, R.id.txtLocationItemAddr);
		// Address must be a String, or the cast throws ClassCastException.
		address.setText((String) mDatas.get(position).get("Address"));
		return convertView;
	}
}
