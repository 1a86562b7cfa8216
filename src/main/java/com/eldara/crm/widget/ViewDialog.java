/*
 * Single-column picker that inflates a list layout into itself and binds a TextAdapter to the
 * supplied ClassifyBean list, with the first row preselected. On a row click it stores that row's
 * name and passes it to the registered OnSelectListener. Each constructor stores the list before
 * calling init, which builds the adapter from it.
 */
package com.eldara.crm.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.TextAdapter;
import com.eldara.crm.domain.ClassifyBean;

import java.util.List;

/**
 * 单列选择弹出框自定义控件
 */
@SuppressLint("NewApi")
public class ViewDialog extends LinearLayout implements ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private ListView mListView;
	
	private TextAdapter adapter;
	private Activity mContext;
	/**
	 * getShowText returns this value; it changes only when a row click reaches a registered
	 * listener, so it keeps this initial value until then.
	 */
	private String showText="item1";
	private String mDistance;
	private List<ClassifyBean> classifyList;
	public String getShowText(){
		return showText;
	};
	public ViewDialog(Activity context, AttributeSet attrs, int defStyleAttr,List<ClassifyBean> classifyList) {
		super(context, attrs, defStyleAttr);
		this.classifyList = classifyList;
		init(context);
	}

	public ViewDialog(Activity context, AttributeSet attrs,List<ClassifyBean> classifyList) {
		super(context, attrs);
		this.classifyList = classifyList;
		init(context);
	}

	public ViewDialog(Activity context,List<ClassifyBean> classifyList) {
		super(context);
		this.classifyList = classifyList;
		init(context);
	}
	/**
	 * 初始化控件
	 * **/ 
	private void init(Activity context) {
		mContext = context;
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		mListView = (ListView)findViewById(R.id.listView);
		adapter = new TextAdapter(context,classifyList,R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14);
		adapter.setIsCancle(true);
		if(mDistance!=null){
			for(int i=0;i<classifyList.size();i++){
				if(classifyList.get(i).getId().equals(mDistance)){
					showText = classifyList.get(i).getName();
					break;
				}
			}
			
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// With no listener the click is dropped, and showText is not updated either.
				if(mOnSelectListener!=null){
					showText = classifyList.get(position).getName();
					mOnSelectListener.getValue(showText);
				}
			}
		});
		adapter.setIsCancle(false);
		// Runs after the click handler is attached, so the panel opens with row 0 selected.
		adapter.setSelectedPosition(0,false);
	}
	

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String distance);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

}
