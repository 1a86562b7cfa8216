/*
 * Lists CrmBean items in the shared crm_base_item row, with the flag given at construction
 * choosing which bean fields fill it. Flag 1 shows the activity name and a status label and hides
 * the middle block. Flag 2 shows the CRM name, the creation date, and a middle block with the
 * activity name and department. setDataSetChanged copies new items in and refreshes the list.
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
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CrmBaseAdapter extends BaseAdapter {

	/*
	 * 数据源，直接初始化以防止异常
	 */
	private List<Object> datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private int flag;

	/**
	 * 
	 * @param context 上下文
	 */
	public CrmBaseAdapter(Context context,int flag) {
		this.mContext = context;
		// Fixed for the adapter's life; values other than 1 and 2 leave every row's views as
		// inflated or recycled.
		this.flag = flag;
		this.datas = new ArrayList<Object>();
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 供外界使用
	 * @param datas
	 */
	public void setDataSetChanged(List<Object> datas) {
		// Copies items into the adapter's own list. Every item must be a CrmBean, because getView
		// casts each one.
		this.datas.clear();
		this.datas.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
		
		TextView crmNameText=(TextView) ViewHolder.get(convertView, R.id.id_crm_name);
		TextView crmBottomText=ViewHolder.get(convertView, R.id.id_crm_bottom_text);
		TextView companyName=ViewHolder.get(convertView, R.id.id_company_name);
		TextView departName=ViewHolder.get(convertView, R.id.id_depart_name);
		LinearLayout middleLayout=ViewHolder.get(convertView, R.id.id_middle_layout);
		
		CrmBean crmBean=(CrmBean)getItem(position);
		
		switch (flag) {
		case 1:
			crmNameText.setText(crmBean.getActivityName());
			crmBottomText.setText(setStatue(crmBean.getCrmState()));
			middleLayout.setVisibility(View.GONE);
			break;
		case 2:
			middleLayout.setVisibility(View.VISIBLE);
			crmNameText.setText(crmBean.getCrmName());
			crmBottomText.setText(crmBean.getCreateDate());
			companyName.setText(crmBean.getActivityName());
			departName.setText(crmBean.getDepartName());
			break;
		default:
			break;
		}
		
		return convertView;
	}

	String statueStr;
	/**
	 * Maps status codes 0 to 4 to fixed labels. The result is kept in a field, so an unknown code
	 * returns the label of the last known code mapped, or null if none has been mapped yet.
	 */
	private String setStatue(int statue) {
		switch (statue) {
		case 0:
			statueStr="已删除";
			break;
		case 1:
			statueStr="已计划";
			break;
		case 2:
			statueStr="计划中";
			break;
		case 3:
			statueStr="已结束";
			break;
		case 4:
			statueStr="中止";
			break;
		default:
			break;
		}
		return statueStr;
	}

}
