/*
 * Shows sales opportunities as three-line rows: the activity name, a Chinese stage label derived
 * from the CRM state, and the CRM name. The adapter holds its own copy of the beans; setChangeData
 * swaps that copy out and triggers a redraw. getView reuses recycled rows and maps the state
 * number through setStatue.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SalesOpportAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private CrmBean crmBean;
	
	private List<CrmBean> crmBeans;
	
	private LayoutInflater mInflater;
	
	/**
	 * The last stage label produced by setStatue; as a field, it keeps its value between calls.
	 */
	String statueStr;
	
	public SalesOpportAdapter(Context context,List<CrmBean> crmBeans){
		
		this.mContext=context;
		this.crmBeans=new ArrayList<CrmBean>();
		this.crmBeans.addAll(crmBeans);
		mInflater=LayoutInflater.from(mContext);
		
	}
	/**
	 * Replaces the data rather than appending to it, then redraws. The caller's list is copied, so
	 * later changes to it are not seen.
	 */
	public void setChangeData(List<CrmBean> crmBeans){
		this.crmBeans.clear();
		this.crmBeans.addAll(crmBeans);
		SalesOpportAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return crmBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return crmBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView==null){
		 convertView=mInflater.inflate(R.layout.sale_oppor_item, null);
		}
		TextView salesOpporName=ViewHolder.get(convertView, R.id.id_task_name);
		TextView coustomName=ViewHolder.get(convertView, R.id.id_task_describe);
		TextView salesMoney=ViewHolder.get(convertView, R.id.id_task_date);
		crmBean=(CrmBean) getItem(position);
		salesOpporName.setText(crmBean.getActivityName());
		// Only positive states get a label. Zero or a negative state clears the text, so a
		// recycled row does not show the previous item's stage.
		if(crmBean.getCrmState()>0){
		coustomName.setText(setStatue(crmBean.getCrmState()));
		}else{
			coustomName.setText("");
		}
		System.out.println("=========="+crmBean.getSalesMoney());
		// The view under id_task_date shows the CRM name, not the sales money printed on the line
		// above.
		salesMoney.setText(crmBean.getCrmName());
		
		return convertView;
	}
	
	/**
	 * Maps states 1 to 6 to stage labels; for example, 3 gives "方案/报价", 5 gives the won label and
	 * 6 the lost label.
	 */
	private  String setStatue(int statue) {
		
		switch (statue) {
		case 1:
			statueStr = "初步接洽";
			break;
		case 2:
			statueStr = "需求确定";
			break;
		case 3:
			statueStr = "方案/报价";
			break;
		case 4:
			statueStr = "谈判审核";
			break;
		case 5:
			statueStr = "赢单";
			break;
		case 6:
			statueStr = "输单";
			break;

		default:
			break;
		}
		return statueStr;
	}
	

}
