/*
 * Lists the values of a SparseArray as checkable rows and records the choice in clickMap, keyed by
 * the SparseArray keys with the labels as values. A row tap either replaces the choice (single
 * mode) or toggles that key (multi mode), then redraws, and callers read the result through
 * getClickMap. setClickMap must run before the list draws, because getView reads clickMap and the
 * constructor never sets it.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.ViewHolder;

import java.util.Map;

/**
 *  底部弹出
 * 
 *
 */
public class SheetSelectAdapter extends BaseAdapter {
	private SparseArray<String> datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private Map<String, String> map;
	/**
	 * A key being present means its row is checked.
	 */
	private Map<Integer, String> clickMap;
	public Map<Integer, String> getClickMap() {
		return clickMap;
	}
	
	/**
	 * Only 1 gives single choice, and any other value behaves as multi-select.
	 */
	private int isSingleCheck ;//0是多选，1是单选
	public void setClickMap(Map<Integer, String> clickMap) {
		this.clickMap = clickMap;
	}

	public SheetSelectAdapter(Context pContext, SparseArray<String> pDatas,int isSingleCheck) {
		this.mContext = pContext;
		this.datas = pDatas;
		this.isSingleCheck  = isSingleCheck;
		mInflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sheet_select_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.id_state_name);
		CheckBox checkBox = ViewHolder.get(convertView, R.id.state_check);
		// The box ignores taps, so the row listener handles every click and the box only mirrors
		// clickMap.
		checkBox.setClickable(false);
		if (clickMap.get(datas.keyAt(position)) != null) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		name.setText(datas.valueAt(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSingleCheck==1) {
					// Clearing before the put keeps at most one entry, so tapping the checked row
					// again leaves it selected.
					clickMap.clear();
					clickMap.put(datas.keyAt(position), datas.valueAt(position));
				}else {
					if (clickMap.get(datas.keyAt(position)) != null) {
						clickMap.remove(datas.keyAt(position));
					} else {
						clickMap.put(datas.keyAt(position), datas.valueAt(position));
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
