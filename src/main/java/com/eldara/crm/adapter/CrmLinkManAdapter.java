/*
 * Backs a list of contacts, where each row is a map read by key and shown in the shared
 * crm_base_item layout with its middle section hidden. Callers replace the whole list through
 * setDataSetChanged, which copies the entries into the adapter's own list and redraws.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//联系人列表适配器
public class CrmLinkManAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Rows are keyed by "contact_name", "customer_name" and "job", and the list is created empty
	 * in the constructor, so the count starts at zero.
	 */
	List<Map<String, Object>> mDatas;

	public CrmLinkManAdapter(Context context) {
		mContext = context;
		mDatas = new ArrayList<Map<String, Object>>();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas!=null? mDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas!=null?mDatas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated without a parent only when the list has none to recycle, and the
			// child lookups below run on whichever view is bound.
			convertView  = mInflater.inflate(R.layout.crm_base_item, null);
		} 
		
		TextView linkManName = ViewHolder.get(convertView, R.id.id_crm_name);
		TextView customerName = ViewHolder.get(convertView, R.id.id_crm_bottom_text);
		LinearLayout middle_layout = ViewHolder.get(convertView, R.id.id_middle_layout);
		// Contact rows never use the middle section of the shared layout.
		middle_layout.setVisibility(View.GONE);
		
		if(getItem(position) != null){
			String clientNameStr = (String) (((Map) getItem(position)).get("customer_name"));
			String jobStr = (String) ((Map) getItem(position)).get("job");
			String linkManNameStr = (String) (((Map) getItem(position))
					.get("contact_name"));
			
			if(linkManNameStr != null && !linkManNameStr.equals("")){
				linkManName.setText(linkManNameStr);
			} else {
				linkManName.setText("");
			}
			if(clientNameStr != null && !clientNameStr.equals("")){
				// Example: customer "North" with job "Manager" shows "North  Manager" with two
				// spaces between them, and a null job shows "North" followed by the two spaces.
				customerName.setText(clientNameStr+"  "+(jobStr != null ? jobStr : ""));
			}
		}
		return convertView;
	}
	
	/**
	 * Entries are copied into the existing list, so later changes to the caller's list do not
	 * reach the adapter until this is called again.
	 */
	public void setDataSetChanged(List<Map<String, Object>> datas){
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
}
