/*
 * Renders a list of rows from either a ClassifyBean list or a string array, and tracks which rows
 * are marked in a position-to-Boolean map, in single- or multi-select mode. One click listener,
 * built in init, is shared by every row. It reads the row's position from the view tag, updates
 * the map, asks for a redraw and then calls the optional item listener. In person mode, row 0, or
 * a lone placeholder row when the list is empty, also shows a chooser that starts
 * ContactlistActivity for result with request code 600. The marker is either a right-hand check
 * drawable or a background swap, chosen by drawableRight.
 */
package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.domain.ClassifyBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextAdapter extends BaseAdapter {

	private Activity mContext;
	private List<ClassifyBean> mListData;
	private String[] mArrayData;
	/**
	 * Position of the last tapped row, -1 until the first tap; setSelectedPosition does not change
	 * it.
	 */
	private int selectedPos = -1;
	private String selectedText = "";
	private boolean isMultiSelect = false;
	/**
	 * When true, tapping a row that already has a map entry in single mode clears every mark, and
	 * setSelectedPosition returns without changing anything.
	 */
	private boolean isCancle = false;
	private float textSize;
	private Drawable selectedDrawble;
	private int normalDrawbleId;
	private CrmApplication crmApp;
	private boolean drawableRight=false;
	private boolean isPerson=false;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;
	private Drawable drawable;
	/**
	 * Keys are row positions; a missing key or false means unmarked, and after a single-mode tap
	 * the map holds at most one entry.
	 */
	private Map<Integer,Boolean> clickMap;
	private String userInfoIds = "";
	public TextAdapter(Activity context,
			List<ClassifyBean> listData, int sId, int nId) {
		mContext = context;
		mListData = listData;
		selectedDrawble = mContext.getResources().getDrawable(sId);
		normalDrawbleId = nId;
		clickMap=new HashMap<Integer, Boolean>();
		// crmApp is set only here; person mode uses it to turn a stored name into a contact name.
		crmApp=(CrmApplication)mContext.getApplication();
		init();
	}
	
	public TextAdapter(Activity context,
			String[] arrayData, int sId, int nId) {
		mContext = context;
		mArrayData = arrayData;
		selectedDrawble = mContext.getResources().getDrawable(sId);
		normalDrawbleId = nId;
		clickMap=new HashMap<Integer, Boolean>();
		init();
	}
	public void setIsPerson(boolean isPerson){
		this.isPerson=isPerson;
	}
	public void setDrawableRight(boolean drawableRight){
		this.drawableRight=drawableRight;
	}
	/**
	 * Replaces the map that clicks and getView use but does not call notifyDataSetChanged, so the
	 * caller must refresh the list.
	 */
	public void setClickMap(Map<Integer,Boolean> clickMap,boolean isMultiSelect){
		this.clickMap=clickMap;
		this.isMultiSelect=isMultiSelect;
	}
	public boolean getMultiSelect(){
		return isMultiSelect;
	}
	public Map<Integer,Boolean> getClickMap(){
		return clickMap;
	}
	private void init() {
		onClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag set in getView tells this shared listener which row was tapped.
				selectedPos=(Integer)v.getTag();
				if(isMultiSelect){
					// In multi mode a missing key becomes true, and an existing one flips; tapping
					// row 2 three times gives true, false, true.
					if(clickMap.get(selectedPos)==null){
						clickMap.put(selectedPos, true);
					}else{
					if(clickMap.get(selectedPos)){
						clickMap.put(selectedPos, false);
					}else{
						clickMap.put(selectedPos, true);
					}
					}
				}else{
					// Any existing entry counts here, true or false, so with isCancle a second tap
					// on the same row clears every mark; otherwise only this row stays marked.
					if(clickMap.get(selectedPos)!=null&&isCancle){
						clickMap.clear();
					}else{
						clickMap.clear();
						clickMap.put(selectedPos, true);
					}
				}
				// getView repaints each marker from the map, so the refresh must follow the map
				// change; the listener then gets the tapped view and its position.
				notifyDataSetChanged();
				if (mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(v,selectedPos);
				}
			}
		};
	}
	
	/**
	 * Updates the mode even when isCancle makes the rest a no-op, then toggles like a tap but
	 * leaves selectedPos unchanged and skips the item listener.
	 */
	public void setSelectedPosition(int pos,boolean isMultiSelect) {
		this.isMultiSelect=isMultiSelect;
		if(isCancle){
			return;
		}
		if(this.isMultiSelect){
			if(clickMap.get(pos)==null){
				clickMap.put(pos, true);
			}else{
			if(clickMap.get(pos)){
				clickMap.put(pos, false);
			}else{
				clickMap.put(pos, true);
			}
			}
		}else{
			clickMap.clear();
			clickMap.put(pos, true);
		}
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		// Returns selectedPos only while it is below the size of the data source, checking the
		// array first; with 5 items and selectedPos 7 it returns -1.
		if (mArrayData != null && (selectedPos < mArrayData.length))
			return selectedPos;
		else if (mListData != null && (selectedPos < mListData.size()))
			return selectedPos;
		else
			return -1;
	}

	public void setIsCancle(boolean isCancle) {
		this.isCancle = isCancle;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}
	public  View getView(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_item, null);
		}
		TextView view = ViewHolder.get(convertView, R.id.id_choose_text);
		LinearLayout personChooseLayout =ViewHolder.get(convertView, R.id.id_person_choose_layout);
		// Tagging the position is what lets the shared listener find the row.
		view.setTag(position);
		// Person mode with no names shows only the chooser, which opens the contact list with an
		// empty id string.
		if(isPerson&&mListData.size()==0){
			view.setVisibility(View.GONE);
			personChooseLayout.setVisibility(View.VISIBLE);
			   personChooseLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, ContactlistActivity.class);
					mIntent.putExtra("selectMode", 0);
					mIntent.putExtra("openWay", 4);
					mIntent.putExtra("userInfoIds", "");
					mContext.startActivityForResult(mIntent,600);
				}
			});
		}else{
			view.setVisibility(View.VISIBLE);
		// Only row 0 carries the chooser; other rows hide it, because a recycled view from row 0
		// would otherwise still show it.
		if(isPerson&&mListData.size()>0&&position==0){
			
			personChooseLayout.setVisibility(View.VISIBLE);
		
			   personChooseLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userInfoIds = "";
					// Builds a comma-terminated string, so the names a and b give "a,b,".
					for(int i=0;i<mListData.size();i++){
						userInfoIds+=mListData.get(i).getName()+",";
						System.out.println("****"+userInfoIds);
					}
					Intent mIntent = new Intent(mContext, ContactlistActivity.class);
					mIntent.putExtra("selectMode", 0);
					mIntent.putExtra("openWay", 4);
					mIntent.putExtra("userInfoIds", userInfoIds);
					mContext.startActivityForResult(mIntent,600);
				}
			});
		}else{
			personChooseLayout.setVisibility(View.GONE);
		}	
		
		// The list is read before the array; a position past the end leaves the text empty.
		String mString="";
				if (mListData != null){
					if (position < mListData.size()){
						if(isPerson){
							mString=crmApp.getContactName(mListData.get(position).getName());
						}else{
						mString = mListData.get(position).getName();
						}
				}
				}else if (mArrayData != null){
					if (position < mArrayData.length)
						mString = mArrayData[position];
				}
				// Any text containing this literal is shown as the literal alone.
				if(mString.contains("不限")){
					view.setText("不限");
				}else{
		view.setText(mString);
				}
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Either way, nothing is set when clickMap is null, so a recycled view keeps its earlier
		// look; with drawableRight the background stays normal and a complete or non-complete
		// icon, sized to its minimum, sits on the right.
		if (drawableRight) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
			if(clickMap!=null){
				if(clickMap.get(position)!=null&&clickMap.get(position)){
			drawable = mContext.getResources().getDrawable(R.drawable.taskstatus_complete);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    view.setCompoundDrawables(null,null,drawable,null); 
				}else{
					drawable = mContext.getResources().getDrawable(R.drawable.taskstatus_non_complete);
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				    view.setCompoundDrawables(null,null,drawable,null); 
				}
		}
		} else {
			if(clickMap!=null){
				if(clickMap.get(position)!=null&&clickMap.get(position)){
					view.setBackgroundDrawable(selectedDrawble);
				}else{
					view.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
				}
			}
			
		}
		// Padding values are raw pixels.
		view.setPadding(20, 0, 20, 0);
		view.setOnClickListener(onClickListener);
		}
		return convertView;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		mOnItemClickListener = l;
	}
	
	public interface OnItemClickListener{
		public abstract void onItemClick(View v, int position);
	}
	@Override
	public int getCount() {
		// in person mode an empty list still shows one row with the contact chooser
		if(isPerson){
			if(mListData.size()==0){
				return 1;
			}else{
				return mListData.size();
			}
			
		}else{
			// Same source order as getView: the list when present, else the array.
			return mListData != null ? mListData.size() : mArrayData.length;
		}
		
	}
	@Override
	public Object getItem(int position) {
		// Reads only the list, never the array.
		return mListData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
