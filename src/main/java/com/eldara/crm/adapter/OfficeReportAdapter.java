/*
 * Renders report rows from maps kept in an internal list, which setDataSetChanged replaces
 * wholesale. For each row, getView reads the creation time, report type, start and end dates and
 * two state flags from fixed map keys. It builds a title from the report-type name array plus a
 * bracketed date span, and it toggles the draft and unread badges from the states. The casts need
 * Long values for the dates and Integer values for the type and states; a missing key or other
 * type throws during the bind.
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
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfficeReportAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Created empty in the constructor and afterwards only refilled in place, so it is never null.
	 */
	List<Map<String,Object>> mDatas;
	
	public OfficeReportAdapter(Context context){
		mContext = context;
		mDatas = new ArrayList<Map<String,Object>>();
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.office_report_item, null);
		}
		TextView reportName = ViewHolder.get(convertView, R.id.txtReportName);
		TextView reportTime = ViewHolder.get(convertView, R.id.txtReportTime);
		ImageView imgDraft = ViewHolder.get(convertView, R.id.imgDraft);
		ImageView imgUnRead = ViewHolder.get(convertView, R.id.img_unread);


		if(getItem(position) != null) {
			String createDate = DateUtils.getTimeFormat(mContext, (Long)(((Map<String, Object>)getItem(position)).get("createDate")));
			int reportType = (int) ((Map<String, Object>)getItem(position)).get("reportType");
			StringBuilder reportDate = new StringBuilder();
			String reportStartDate = DateUtils.getStrTime_ymd((long) (((Map<String, Object>) getItem(position)).get("reportStartDate")));
			String reportEndDate = DateUtils.getStrTime_ymd(((Long) ((Map<String, Object>)getItem(position)).get("reportEndDate")).longValue());
			int submitState = (int) ((Map<String, Object>)getItem(position)).get("submitState");
            int approveState = (int) ((Map<String, Object>)getItem(position)).get("approveState");

			// Type 1 shows only the start date, and type 2 shows start~end. Type 3 keeps the start
			// text up to its last hyphen, so "a-b-c" becomes "a-b". Any other type leaves the date
			// part empty.
			if(reportType == 1) {
				reportDate.append(reportStartDate);
			}else if(reportType == 2) {
				reportDate.append(reportStartDate).append("~").append(reportEndDate);
			}else if(reportType == 3){
				reportDate.append(reportStartDate.substring(0, reportStartDate.lastIndexOf("-")));
			}
			
			String[] reportTypeListStr = mContext.getResources().getStringArray(
					R.array.reportTypeName);
			
			// reportType indexes the array from 1, so type 1 picks element 0. A type of 0, or one
			// above the array length, throws ArrayIndexOutOfBoundsException.
			String reportNameStr = new StringBuilder(reportTypeListStr[reportType - 1]).append("【")
					.append(reportDate.toString()).append("】").toString();

			if (reportNameStr != null && !reportNameStr.equals("")) {
				reportName.setText(reportNameStr);
			} else {
				reportName.setText("");
			}
			if (createDate != null && !createDate.equals("")) {
				reportTime.setText(createDate);
			} else {
				reportTime.setText("");
			}

			// A submitted report (submitState 1) hides the draft badge and shows unread unless
			// approveState is 1. Any other submitState shows draft and hides unread. Both badges
			// are always set, so a recycled row never keeps the previous row's badges.
			if(submitState==1) {
				//屏蔽草稿
				imgDraft.setVisibility(View.GONE);

				if(approveState==1) {
					//屏蔽未读
					imgUnRead.setVisibility(View.GONE);
				} else {
					//显示未读
					imgUnRead.setVisibility(View.VISIBLE);
				}
			} else {
				//显示草稿
				imgDraft.setVisibility(View.VISIBLE);
				//屏蔽未读
				imgUnRead.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}

	public void setDataSetChanged(List<Map<String, Object>> list) {
		// Copies the given rows into the adapter's own list. Later changes to the caller's list
		// are not seen until this is called again, and a null list throws at addAll.
		mDatas.clear();
		mDatas.addAll(list);
		notifyDataSetChanged();
	}

}
