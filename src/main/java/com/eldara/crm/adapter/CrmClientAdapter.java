/*
 * Lists customers, each row a map with a name under customer_name and a Long timestamp under
 * createDate. It reuses the crm_base_item layout with its middle block hidden. setDataSetChanged
 * copies rows into the adapter's own list and refreshes it.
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
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrmClientAdapter extends BaseAdapter {

	/*
	 * 数据源，直接初始化以防止异常
	 */
	List<Map<String,Object>> mDatas;
	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * 
	 * @param context 上下文
	 */
	public CrmClientAdapter(Context context) {
		this.mContext = context;
		this.mDatas = new ArrayList<Map<String,Object>>();
		this.mInflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return (mDatas!=null)?mDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (mDatas!=null)?mDatas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.crm_base_item, null);
		}
		
		TextView clientName=ViewHolder.get(convertView, R.id.id_crm_name);
		TextView createClientTime=ViewHolder.get(convertView, R.id.id_crm_bottom_text);
		
		LinearLayout middleLayout=ViewHolder.get(convertView, R.id.id_middle_layout);
		// Hidden on every bind, because this row only uses the name and date lines of the shared
		// layout.
		middleLayout.setVisibility(View.GONE);
		
		if(getItem(position)!=null){
			String clientNameStr=(String) mDatas.get(position).get("customer_name");
			// createDate must be a Long; the cast fails on any other type.
			String createDate=DateUtils.getTimeFormatSp(mContext, (Long)mDatas.get(position).get("createDate"), 0);
			
			// Null or empty values write an empty string, so a recycled row drops the previous
			// customer's text.
			if(clientNameStr!=null&&!clientNameStr.equals("")){
				clientName.setText(clientNameStr);
			}else{
				clientName.setText("");
			}
			if(createDate!=null&&!createDate.equals("")){
				createClientTime.setText(createDate);
			}else{
				createClientTime.setText("");
			}
			
		}
		
		return convertView;
	}

	public void setDataSetChanged(List<Map<String, Object>> datas) {
		// Clears and then copies, so the caller's list stays separate; a null argument makes
		// addAll throw.
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

}
