/*
 * Feeds a ListView from a raw list whose elements getView casts to SigningItem, and shows each on
 * the platform's two-line row. The list is held by reference, not copied, and row ids are simply
 * positions.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.domain.SigningItem;

import java.util.List;

/**
 * Today's signed contracts (SigningItem): the customer, and who signed it for how much.
 */
public class SigningAdapter extends BaseAdapter {

	private Context mContext;
	private List mItems;

	public SigningAdapter(Context context, List items) {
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
			// The layout is inflated only when no recycled row is offered, and it is not attached
			// (false) because the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// An element that is not a SigningItem throws ClassCastException here. The second line
		// joins signer and amount with two spaces, e.g. money 5000 gives "<name>  5000".
		SigningItem item = (SigningItem) mItems.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getCustomerName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getUserName() + "  " + item.getMoney());
		return convertView;
	}
}
