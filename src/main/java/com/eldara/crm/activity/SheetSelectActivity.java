/*
 * Picks values for form sheet items held in CrmApplication, in one of two modes chosen by
 * openStyle. In mode 2 it lists unused items whose title lacks "修改" for multi-select. Confirming
 * moves the chosen items into the user list and sorts it. In any other mode it shows the option
 * list of the user item at "position", with its current value preselected, for single select.
 * Confirming writes the chosen key back as that item's value. clickMap is shared with
 * SheetSelectAdapter, which records the checked keys in it.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.SheetSelectAdapter;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetSelectActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private ListView sheetSelectList;
	/**
	 * Maps an option key to its label. In mode 2 the keys are indices into unUserSheetBeans.
	 */
	private SparseArray<String> optInfo;
	private SheetSelectAdapter SSelAdapter;
	private int position,openStyle,key;
	private List<SheetBean> userSheetBeans,unUserSheetBeans;
	private CrmApplication crmApp;
	private Map<Integer,String> clickMap;
	private SheetBean sheetBean;
	private String activityTitle;
	/**
	 * Passed to the adapter to choose single select or multi-select.
	 */
	private int isSingleCheck=1;//1为单选，0为多选
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheet_select);
		activityTitle=getIntent().getStringExtra("activityTitle");
		position=getIntent().getIntExtra("position",-1);
		openStyle=getIntent().getIntExtra("openStyle", -1);
		clickMap=new HashMap<Integer, String>();
		findViews();
		setValues();
		setListeners();
	}
	
	private void findViews() {
		titleView=(TitleView)findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0,getResources().getColor(R.color.white),0,getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn,0,0,0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		sheetSelectList=(ListView)findViewById(R.id.id_sheet_select_list);
	}

	private void setValues() {
		crmApp=(CrmApplication)getApplication();
        if(openStyle==2){
			// A copy is taken because confirming removes items from the application's list.
			// Indices used as keys must keep pointing at the same items.
			unUserSheetBeans=new ArrayList<SheetBean>();
			unUserSheetBeans.addAll(crmApp.getUnUserSheetBeans());
			optInfo=new SparseArray<String>();
			for(int i=0;i<unUserSheetBeans.size();i++){
				// Skipped items leave gaps in the keys. For example, if item 1's title contains
				// "修改", the keys are 0, 2, 3….
				if(!unUserSheetBeans.get(i).getColumnNameTitle().contains("修改")){
					optInfo.append(i,unUserSheetBeans.get(i).getColumnNameTitle());
				}
			}
			isSingleCheck=0;
			titleView.setTitle(0,"新增条目",0,"确定");
		}else{
			// The extra defaults to -1, so without it sheetBean stays null and an empty list is
			// shown.
			if(position!=-1){
				userSheetBeans=crmApp.getUserSheetBeans();
				sheetBean=userSheetBeans.get(position);
			}
			if(sheetBean!=null){
				optInfo=sheetBean.getOptionInfo();
				if(sheetBean.getValue()!=null){
					// A value may be stored as a String or an Integer. "3" parses to key 3, and a
					// non-numeric string would throw NumberFormatException here.
					if(sheetBean.getValue() instanceof String){
						key=Integer.valueOf(sheetBean.getValue().toString());
					}else{
						key=(Integer)sheetBean.getValue();
					}
					// Putting the current key into clickMap is what marks it as checked in the
					// adapter.
					clickMap.put(key,"");
				}
			}
			if(sheetBean!=null&&sheetBean.getColumnNameTitle()!=null){
				titleView.setTitle(0,sheetBean.getColumnNameTitle(),0,"确定");
			}
		}
		// Falls back to an empty list so the adapter always gets a non-null array.
		if(optInfo==null){
			optInfo=new SparseArray<String>();
		}
		SSelAdapter=new SheetSelectAdapter(this,optInfo,isSingleCheck);
		SSelAdapter.setClickMap(clickMap);
		sheetSelectList.setAdapter(SSelAdapter);
	}
	
	private void setListeners() {
		titleView.setListeners(this, null, null, this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:
			if(openStyle==2){
				for(Map.Entry<Integer, String> entry:clickMap.entrySet()){
					if(entry.getKey()!=null){
						crmApp.getUserSheetBeans().add(unUserSheetBeans.get(entry.getKey()));
						crmApp.getUnUserSheetBeans().remove(unUserSheetBeans.get(entry.getKey()));
					}
				}
				// Sorting by SheetBean's own ordering puts newly added items in place rather than
				// at the end.
				Collections.sort(crmApp.getUserSheetBeans());
			}else{
				if(sheetBean!=null){
					// setValue runs once per key, so if several keys are present the last one the
					// HashMap iterates is kept.
					for(Map.Entry<Integer, String> entry:clickMap.entrySet()){
						if(entry.getKey()!=null){
							sheetBean.setValue(entry.getKey());
						}
					}
				}
			}
			// -1 is Activity.RESULT_OK, and it is returned even when nothing was selected.
			setResult(-1);
			finish();
			break;
		}
	}
}
