/*
 * Shows one picture per attachment map in a grid, loaded by the Universal Image Loader singleton.
 * setGridImageInfoList refills the adapter's own list and redraws, so later changes to the
 * caller's list stay hidden until it is called again. The same placeholder drawable stands in
 * while loading, for an empty URI and on failure.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The photo grid of a follow-up (CardInfoItemAdapter rows, CrmFollowDetailActivity): one cell per
 * picture attachment, loaded from Constant.imageUrl + its "attachmentPath".
 */
public class CardIInfoGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * This list is final and owned here; only its contents change, so getCount always reads the
	 * latest refill.
	 */
	private final List<Map<String, Object>> imageInfoList = new ArrayList<Map<String, Object>>();
	private final DisplayImageOptions options;

	public CardIInfoGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_no_img_data)
				.showImageForEmptyUri(R.drawable.icon_no_img_data).showImageOnFail(R.drawable.icon_no_img_data)
				.cacheInMemory().cacheOnDisc().build();
	}

	/** Replaces the attachments shown (a copy of the list is kept). */
	public void setGridImageInfoList(List<Map<String, Object>> list) {
		imageInfoList.clear();
		// addAll copies references, so the maps themselves are shared with the caller, and editing
		// one changes what the next bind shows.
		imageInfoList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card_i_info_grid_adapter, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.card_info_grid_image);
		// The path is appended to Constant.imageUrl as it is, with no separator added. Through the
		// memory and disc caches, a recycled cell gets its picture again on rebind without another
		// download.
		ImageLoader.getInstance().displayImage(
				Constant.imageUrl + (String) imageInfoList.get(position).get("attachmentPath"), image, options);
		return convertView;
	}
}
