/*
 * Lists contact records as rows showing an activity-type icon, a date, and a line built from the
 * module and source names. Each row is a map. setDataSetChanged copies rows in and refreshes, and
 * getView reads activity_type, create_date, sourceName and module_name from each map.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrmContactRecordAdapter extends BaseAdapter {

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
	public CrmContactRecordAdapter(Context context) {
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
			CommonUtils.LOGV("samton", "fffffffffffffff");
			convertView = mInflater.inflate(R.layout.crm_contact_record_item, null);
		}
		
		ImageView imgActivityType=ViewHolder.get(convertView, R.id.imgActivityType);
		TextView txtContactRecord=ViewHolder.get(convertView, R.id.txtActivityFrom);
		TextView txtRecordDate=ViewHolder.get(convertView, R.id.txtRecordDate);
		
		if(getItem(position)!=null){
			// activity_type must be an Integer and create_date a non-null String; otherwise the
			// cast, the unboxing or the split fails.
			int activity_type=(Integer) mDatas.get(position).get("activity_type");
			String create_date=(String) mDatas.get(position).get("create_date");
			// Keeps only the text before the first space: for "x y" the row shows "x", and a value
			// with no space is kept whole.
			create_date=create_date.split(" ")[0];
			String sourceName=(String) mDatas.get(position).get("sourceName");
			String moduleName=(String) mDatas.get(position).get("module_name");
			
			
			// Only types 1 to 4 set an icon. -1 and any other value leave the background as it
			// was, which on a recycled view is the previous row's icon.
			if(activity_type!=-1){
				switch (activity_type) {
					case 1:
						//拜访
						imgActivityType.setBackgroundResource(R.drawable.icon_activitytype_visit);
						break;
					case 2:
						//电话
						imgActivityType.setBackgroundResource(R.drawable.icon_activitytype_phone);
						break;
					case 3:
						//邮件
						imgActivityType.setBackgroundResource(R.drawable.icon_activitytype_mail);
						break;
					case 4:
						//录音
						imgActivityType.setBackgroundResource(R.drawable.icon_activitytype_record);
						break;
				}
			}
			
			txtRecordDate.setText(create_date);
			// The contactContent string gets the module name as its first format argument and the
			// source name as its second.
			txtContactRecord.setText(String.format(mContext.getResources().getString(R.string.contactContent),moduleName,sourceName));
			
		}
		
		return convertView;
	}

	public void setDataSetChanged(List<Map<String, Object>> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

}
