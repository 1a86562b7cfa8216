/*
 * Shows each FlowItem with its size text, its price and its count. A tap on minus or plus changes
 * the count on the item itself, tells the listener with the row position, and redraws the list.
 * The list passed to setItems is held by reference, so the caller sees the changed counts in its
 * own items.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.FlowItem;

import java.util.ArrayList;
import java.util.List;

/** The packages of one carrier, each with its price and a count changed by - and +. */
public class PackageAdapter extends BaseAdapter {
	private final Context context;
	private final PackageItemListener listener;
	private List<FlowItem> items = new ArrayList<FlowItem>();

	public PackageAdapter(Context context, PackageItemListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setItems(List<FlowItem> items) {
		this.items = items;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_flow_package, parent, false);
		// The click listeners capture this item and position. They are set again on every bind, so
		// a recycled row never acts on the item it showed before.
		final FlowItem item = items.get(position);
		((TextView) view.findViewById(R.id.package_name)).setText(item.getFlowSizeText() + "  ￥" + item.getPrice());
		((TextView) view.findViewById(R.id.package_count)).setText(String.valueOf(item.getCount()));
		view.findViewById(R.id.package_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never goes below zero: at zero the tap does nothing and the listener
				// is not called.
				if (item.getCount() > 0) {
					item.setCount(item.getCount() - 1);
					listener.onCountChanged(position, item);
					notifyDataSetChanged();
				}
			}
		});
		view.findViewById(R.id.package_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setCount(item.getCount() + 1);
				listener.onCountChanged(position, item);
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
