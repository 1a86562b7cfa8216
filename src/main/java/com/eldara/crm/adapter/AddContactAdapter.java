/*
 * Adapts a SparseArray of selected contacts, keyed by an int id, to a strip of head-and-name
 * cells. Positions index the array in key order, and getItemId returns that key. The Observable
 * carries the shared selection: update swaps in the array it delivers and redraws. A tap removes
 * the tapped entry and sends the shrunk array through nodifyObservers.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.utils.Observable;
import com.eldara.crm.utils.Observer;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The strip of chosen contacts above the contact list: head and name of each selected contact.
 * It follows the shared selection through the Observable, and tapping a contact takes it out of
 * the selection and tells the other observers.
 */
public class AddContactAdapter extends BaseAdapter implements Observer {

	private final LayoutInflater inflater;
	private final Observable observable;
	/**
	 * This is not final because update replaces it with the array each notification carries, which
	 * may be the same object.
	 */
	private SparseArray<ContactBean> selected;
	private final DisplayImageOptions options;

	public AddContactAdapter(Context context, SparseArray<ContactBean> selected, Observable observable) {
		this.inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.observable = observable;
		// The default avatar covers loading, an empty URL and a failed load. Images are cached
		// both in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public void update(SparseArray<ContactBean> data) {
		selected = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return selected.size();
	}

	@Override
	public Object getItem(int position) {
		return selected.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// SparseArray keeps its keys sorted, so position 0 holds the smallest key. If contacts sit
		// under keys 7 and 42, position 1 gives id 42.
		return selected.keyAt(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_add_contact_adapter, parent, false);
		}
		ImageView head = ViewHolder.get(convertView, R.id.id_add_contact_head);
		TextView name = ViewHolder.get(convertView, R.id.id_add_contact_name);
		ContactBean contact = selected.valueAt(position);
		name.setText(contact.getUserName());
		ImageLoader.getInstance().displayImage(contact.getPersonImage(), head, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is removed by index, not key, using the position this row was bound
				// with. The notification that follows lets observers redraw from the smaller
				// array.
				selected.removeAt(position);
				observable.nodifyObservers(selected);
			}
		});
		return convertView;
	}
}
