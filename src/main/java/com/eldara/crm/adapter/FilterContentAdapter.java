/*
 * Binds a list of FilterContentBean rows to two-column list items and reports taps by row index
 * through an optional ClickListener. getView inflates a row only when it is given no recycled
 * view. It then fills the left and right texts from the bean at that position and installs a new
 * click handler that carries that position.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.FilterContentBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

public class FilterContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FilterContentBean> filterContentBeans;
	/**
	 * Holds the bean most recently bound in getView. Every call overwrites it, so it does not mark
	 * a selected row.
	 */
	private FilterContentBean filterContentBean;
	private ClickListener clickListener;
	
	public FilterContentAdapter(Context mContext,List<FilterContentBean> filterContentBeans) {
		mInflater = LayoutInflater.from(mContext);
		this.filterContentBeans = filterContentBeans;
	}

	@Override
	public int getCount() {
		return filterContentBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return filterContentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.filter_content_item, null);
		}
		
		filterContentBean = filterContentBeans.get(position);
		TextView leftText = ViewHolder.get(convertView, R.id.id_left_text);
		TextView rightText = ViewHolder.get(convertView, R.id.id_right_text);
		leftText.setText(filterContentBean.getLeftString());
		rightText.setText(filterContentBean.getRightString());
		
		// A new listener is set on every bind because it captures the position. Keeping the old
		// one would make a recycled view report the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that happen before setClickListener is called are dropped.
				if(clickListener != null) {
					clickListener.click(position);
				}
			}
		});
		
		return convertView;
	}
	
	public interface ClickListener{
		public void click(int position);
	}
	
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
