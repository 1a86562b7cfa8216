/*
 * Shows a row of category tiles, each a coloured number over a description, built from a list of
 * maps and reporting taps through a callback. setValue replaces the data, records the item count
 * and rebuilds all child views by calling dynamicUI. dynamicUI inflates a container layout and
 * fills it either with a horizontally scrolling strip of fixed-width tiles or with an equal-width
 * row. Each tile gets the view id 1000 plus its position and shares one click listener, which
 * forwards that id to the registered CallBackOnClick if one is set.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassifyInfoView extends LinearLayout {
	Context mContext;
	CallBackOnClick mListener;
	
	// 超过该数量时改为水平滚动显示
	int  MaxClassifyNum = 4; // 限制项目名称数量 
	/**
	 * Number of entries in classifyDatas; set by setValue and read by dynamicUI as the loop bound.
	 */
	int  Count = 0; 		 // 增加项目名称总数
	/**
	 * Holds only the id most recently assigned by dynamicUI.
	 */
	int  controllerId;
	/**
	 * Base added to a tile's position to form its view id, so a callback id of 1003 means the
	 * fourth entry.
	 */
	int   basicId = 1000;
	
	/**
	 * Colours are picked by item position and repeat from the start once the items outnumber
	 * them.
	 */
	String[] classifyColorList = {"#FDA015" , "#279DFF" , "#00CC47" , 
							"#FE6601" , "#000000"};  
	
	// 数据集合
	List<Map<String , Object>> classifyDatas;
	
	public ClassifyInfoView(Context context
			 ) {
		super(context);
		mContext = context;
		classifyDatas = new ArrayList<Map<String,Object>>();
		
	}
	
	public ClassifyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		classifyDatas = new ArrayList<Map<String,Object>>();
	}

	/**
	 * Expects setValue to have set Count and filled classifyDatas first. Every entry must hold an
	 * Integer under "count" and a non-null value under "describe", or the casts and toString calls
	 * throw.
	 */
	public void dynamicUI(){

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		int  Width =  wm.getDefaultDisplay().getWidth();
		
		// Example: a 1080-pixel-wide display gives 1080 / 4 - 30 = 240 pixels per scrolling tile.
		int  singleWidth = Width / MaxClassifyNum - 30;

		// Inflating with this as root attaches the layout to the view itself, so a second call
		// without removeAllViews would stack another copy.
		View  view = LayoutInflater.from(mContext).inflate(R.layout.hor_layout, this);
		LinearLayout horLayout = (LinearLayout)view.findViewById(R.id.horLayout);
		
		// With five or more items the tiles go into a scroll view at a fixed width; with four or
		// fewer they fill the row by weight.
		if(Count > MaxClassifyNum) {
			
			//水平滚动条
			HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
			scrollView.setHorizontalScrollBarEnabled(false);
			
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			horLayout.addView(scrollView,scrollParams);
			
			// 水平数据集合
			LinearLayout   horLinearLayout = new LinearLayout(mContext);
			horLinearLayout.setOrientation(HORIZONTAL);
			
			LinearLayout.LayoutParams horParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Wrap-content width lets the inner row grow past the screen, so the scroll view has
			// something to scroll.
			scrollView.addView(horLinearLayout,horParams);
			
			//初始化
			for(int i = 0 ; i < Count ; i ++ ) {
				
				// 每组的布局
				LinearLayout  tmpblock = new LinearLayout(mContext);
				// Ids run 1000, 1001, ... in data order and are the values callbackClick receives.
				controllerId = basicId + i;
		        tmpblock.setId(controllerId);
		        tmpblock.setOnClickListener(onClickListener);
		        tmpblock.setBackgroundColor(Color.WHITE);
				tmpblock.setOrientation(VERTICAL);
				
				LinearLayout.LayoutParams blockParams = new 
						LinearLayout.LayoutParams(singleWidth,LayoutParams.WRAP_CONTENT);
				blockParams.gravity= Gravity.CENTER_HORIZONTAL;
				horLinearLayout.addView(tmpblock,blockParams);
				
				 
				// 每组唯一的分类数量
				TextView  txtNum = new TextView(mContext);
				txtNum.setText(((Integer) classifyDatas.get(i).get("count")).intValue()+"");
				txtNum.setPadding(0, 20, 0, 10);
				txtNum.setGravity(Gravity.CENTER_HORIZONTAL);
				// Colours cycle by position: the seventh tile (i = 6) uses index 6 % 5 = 1.
				txtNum.setTextColor(Color.parseColor(classifyColorList[i % classifyColorList.length]));
				LinearLayout.LayoutParams txtParamsNum = new LinearLayout.LayoutParams(
			    		LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				
				
				// 每组唯一的分类说明
				TextView  txtClassifyInfo = new TextView(mContext);
				txtClassifyInfo.setText(classifyDatas.get(i).get("describe").toString() + "");
				txtClassifyInfo.setPadding(0, 10, 0, 20);
				txtClassifyInfo.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams txtParamsInfo = new LinearLayout.LayoutParams(
			    		LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

				tmpblock.addView(txtNum, txtParamsNum);
				tmpblock.addView(txtClassifyInfo, txtParamsInfo);
				
			}
		} else {

			LinearLayout   horLinearLayout = new LinearLayout(mContext);
			horLinearLayout.setOrientation(HORIZONTAL);

			LinearLayout.LayoutParams horParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			horLayout.addView(horLinearLayout,horParams);

				for(int i = 0 ; i < Count ; i ++){
					
					// 每组的布局
					LinearLayout  tmpblock = new LinearLayout(mContext);
					controllerId = basicId + i;
			        tmpblock.setId(controllerId);
			        tmpblock.setOnClickListener(onClickListener);
			        tmpblock.setBackgroundColor(Color.WHITE);
					tmpblock.setOrientation(VERTICAL);
					
					LinearLayout.LayoutParams blockParams = new 
							LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					blockParams.gravity= Gravity.CENTER_HORIZONTAL;
					blockParams.weight= 1.0f ;
					horLinearLayout.addView(tmpblock,blockParams);
					
					
					CommonUtils.LOGV("samton", "count = "+ ((Integer)(classifyDatas.get(i).get("count"))).intValue() 
							+ " describe = " + classifyDatas.get(i).get("describe").toString());
					
					// 每组唯一的分类数量
					TextView  txtNum = new TextView(mContext);
					txtNum.setText(((Integer) classifyDatas.get(i).get("count")).intValue()+"");
					txtNum.setPadding(0, 20, 0, 10);
					txtNum.setGravity(Gravity.CENTER_HORIZONTAL);
					// No wrap-around is needed here because this branch runs only for Count of 4
					// or less, which stays below the five colours.
					txtNum.setTextColor(Color.parseColor(classifyColorList[i]));
					LinearLayout.LayoutParams txtParamsNum = new LinearLayout.LayoutParams(
				    		LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					
					
					// 每组唯一的分类说明
					TextView  txtClassifyInfo = new TextView(mContext);
					txtClassifyInfo.setText(classifyDatas.get(i).get("describe").toString() + "");
					txtClassifyInfo.setPadding(0, 10, 0, 20);
					txtClassifyInfo.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams txtParamsInfo = new LinearLayout.LayoutParams(
				    		LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

						tmpblock.addView(txtNum, txtParamsNum);
						tmpblock.addView(txtClassifyInfo, txtParamsInfo);
				}
			}
		}

	public  void setValue(List<Map<String , Object>>  datas){
		
		// Entries are copied into the view's own list, so later changes to the caller's list do
		// not reach it.
		classifyDatas.clear();
		classifyDatas.addAll(datas);
		Count = classifyDatas.size();
		// Clears the previous tiles and the inflated layout before rebuilding.
		this.removeAllViews(); 
		dynamicUI();
		
	}

	public void setCallBackListener(CallBackOnClick  listener){
		mListener = listener;
	}
	
	public interface  CallBackOnClick {
		void  callbackClick(int id);
	}
	  
	   public OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered, taps are ignored.
				if(mListener!=null){
					mListener.callbackClick(v.getId());
				}

			}
	   };

}
