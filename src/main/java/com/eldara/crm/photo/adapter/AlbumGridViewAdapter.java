/*
 * getView binds each recycled cell to the image at its position and sets the toggle and tick from
 * whether the selection list holds that image. The adapter never changes either list, which are
 * the caller's own objects, so the listener's changes to the selection show on the next redraw;
 * the listener is also handed the cell's views so it can update the tapped cell at once.
 */
package com.eldara.crm.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.eldara.crm.R;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;

/**
 * The photo picker grid (AlbumActivity, ShowAllPhoto): one cell per image, a tick on the ones in
 * the selection. A tap toggles the cell and is handed to the screen's OnItemClickListener, which
 * changes the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	/** Told of every tap on a cell, after its toggle has flipped. */
	public interface OnItemClickListener {
		/**
		 * isChecked is read from the toggle, so it is the state after the flip; a listener that
		 * refuses a tap must set the toggle back itself.
		 */
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, ImageView chooseBt);
	}

	private final LayoutInflater inflater;
	private final ArrayList<ImageItem> dataList;
	private final ArrayList<ImageItem> selectedList;
	private OnItemClickListener onItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedList) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectedList = selectedList;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album_grid_view_adapter, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.album_grid_image);
		final ToggleButton toggle = ViewHolder.get(convertView, R.id.album_grid_toggle);
		final ImageView chooseBt = ViewHolder.get(convertView, R.id.album_grid_choose);
		ImageItem item = dataList.get(position);
		image.setImageBitmap(item.getBitmap());
		// contains compares with equals, so a selected image counts only if it equals the item
		// taken from dataList.
		boolean selected = selectedList.contains(item);
		toggle.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A fresh listener per bind captures this call's position, so a cell reused for image 12
		// after showing image 0 reports 12.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(toggle, position, toggle.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}
}
