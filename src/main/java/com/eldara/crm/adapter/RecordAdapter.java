/*
 * Shows each record map in a built-in two-line row, with the title above the detail. A tap on a
 * row starts FlowRedDetailActivity with the record's orderId as an extra. setRecords swaps in the
 * caller's list by reference and redraws; until then the empty list shows no rows.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.activity.FlowRedDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Flow red packet orders (maps with orderId, title and detail); a row opens the order's detail.
 */
public class RecordAdapter extends BaseAdapter {
	private final Context context;
	private List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();

	public RecordAdapter(Context context) {
		this.context = context;
	}

	public void setRecords(List<Map<String, Object>> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		// Final so that the click listener captures this row's record. The listener is set again
		// on each bind, so a recycled row opens the record it now shows.
		final Map<String, Object> record = records.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText((String) record.get("title"));
		((TextView) view.findViewById(android.R.id.text2)).setText((String) record.get("detail"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderId is cast to String, so a numeric id in the map throws here instead of
				// starting the detail screen.
				context.startActivity(new Intent(context, FlowRedDetailActivity.class).putExtra("orderId",
						(String) record.get("orderId")));
			}
		});
		return view;
	}
}
