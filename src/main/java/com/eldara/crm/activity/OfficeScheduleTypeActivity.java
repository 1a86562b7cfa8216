/*
 * Lets the user choose schedule types and returns the choice to the calling activity. In mode 1,
 * the default when the intent has no "mode" extra, it works as a single choice and returns an int.
 * In mode 2 it works as a multi-select and returns a comma-joined string such as "1,3". The
 * visibility of each row's checkmark ImageView is the only record of the selection, and confirm
 * reads it back. One listener handles the three rows and the title bar's cancel and confirm texts,
 * telling them apart by view id.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

/**
 * 办公日程表 日程类型选择
 *
 */
public class OfficeScheduleTypeActivity extends BaseActivity{
	private TitleView titleView;
	private RelativeLayout rl_checkMeet,rl_checkVisit,rl_checkOther;
	private ImageView imgCheckMeeting,imgCheckVisit,imgCheckOther;
	private String titleName;
	/**
	 * Read from the "mode" extra with a default of 1; any value other than 1 or 2 makes the row
	 * taps and the confirm button do nothing.
	 */
	private int  mode; 
	/**
	 * Single-choice result; it stays 3 if the user confirms in mode 1 without tapping any row.
	 */
	private int resultValue=3;
	/**
	 * Rebuilt from the visible checkmarks on every mode-2 confirm.
	 */
	private String resultFilterValues="1,2,3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_type);
		
		initViews();
		initValues();
		setListener();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		
		rl_checkMeet=(RelativeLayout)findViewById(R.id.rl_checkMeet);
		rl_checkVisit=(RelativeLayout)findViewById(R.id.rl_checkVisit);
		rl_checkOther=(RelativeLayout)findViewById(R.id.rl_checkOther);

		imgCheckMeeting=(ImageView)findViewById(R.id.imgCheckMeeting);
		imgCheckVisit=(ImageView)findViewById(R.id.imgCheckVisit);
		imgCheckOther=(ImageView)findViewById(R.id.imgCheckOther);
	}

	private void initValues() {
		mode=getIntent().getIntExtra("mode", 1);
		titleName=getIntent().getStringExtra("titleName");

		// Multi-select opens with meeting and visit already checked; the other row's checkmark
		// keeps whatever visibility the layout gives it.
		if (mode==2) {
			imgCheckMeeting.setVisibility(View.VISIBLE);
			imgCheckVisit.setVisibility(View.VISIBLE);
		}
		
		titleView.setTitle(R.string.str_cancel, titleName, 0, R.string.btnMakeSure);
		titleView.setTextColor(getResources().getColor(R.color.white),getResources().getColor(R.color.white),0,getResources().getColor(R.color.white));
		titleView.setBackground(0, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_checkMeet:
				// Mode 1 acts like radio buttons: the tapped row's check shows, the other two
				// hide, and resultValue records 1, 2 or 3.
				if (mode==1) {
					imgCheckMeeting.setVisibility(View.VISIBLE);
					imgCheckVisit.setVisibility(View.GONE);
					imgCheckOther.setVisibility(View.GONE);
					resultValue=1;
				}else if (mode==2) {
					// Mode 2 only toggles this row's own checkmark.
					if (imgCheckMeeting.getVisibility()==View.VISIBLE) {
						imgCheckMeeting.setVisibility(View.GONE);
					}else {
						imgCheckMeeting.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.rl_checkVisit:
				if (mode==1) {
					imgCheckMeeting.setVisibility(View.GONE);
					imgCheckVisit.setVisibility(View.VISIBLE);
					imgCheckOther.setVisibility(View.GONE);
					resultValue=2;
				}else if (mode==2) {
					if (imgCheckVisit.getVisibility()==View.VISIBLE) {
						imgCheckVisit.setVisibility(View.GONE);
					}else {
						imgCheckVisit.setVisibility(View.VISIBLE);
					}
				}				
				break;
				
			case R.id.rl_checkOther:
				if (mode==1) {
					imgCheckMeeting.setVisibility(View.GONE);
					imgCheckVisit.setVisibility(View.GONE);
					imgCheckOther.setVisibility(View.VISIBLE);
					resultValue=3;
				}else if (mode==2) {
					if (imgCheckOther.getVisibility()==View.VISIBLE) {
						imgCheckOther.setVisibility(View.GONE);
					}else {
						imgCheckOther.setVisibility(View.VISIBLE);
					}
				}				
				break;
				
			case R.id.id_left_text:
				finish();
				break;
				
			case R.id.id_right_text:
				// Both modes use the key scheduleType, but mode 1 stores an int and mode 2 a
				// String, so the caller must read it according to the mode it passed.
				if (mode==1) {
					Intent data=new Intent();
					data.putExtra("scheduleType", resultValue);
					setResult(RESULT_OK, data);
					finish();
				}else if (mode==2) {
					Intent data=new Intent();
					// Each checked code is appended with a trailing comma; for example, meeting
					// and other checked gives "1,3,", which is trimmed to "1,3" below.
					StringBuilder scheduleStr=new StringBuilder();
					if (imgCheckMeeting.getVisibility()==View.VISIBLE) {
						scheduleStr.append("1").append(",");						
					}
					if (imgCheckVisit.getVisibility()==View.VISIBLE) {
						scheduleStr.append("2").append(",");						
					}
					if (imgCheckOther.getVisibility()==View.VISIBLE) {
						scheduleStr.append("3").append(",");						
					}
					
					resultFilterValues=scheduleStr.toString();
					
					// If nothing is checked the builder stays empty, so the activity shows a toast
					// and stays open rather than returning an empty filter.
					if (!resultFilterValues.equals("")) {
						resultFilterValues=resultFilterValues.substring(0, resultFilterValues.length()-1);
						data.putExtra("scheduleType", resultFilterValues);
						setResult(RESULT_OK, data);
						finish();
					}else {
						Toast.makeText(OfficeScheduleTypeActivity.this, getResources().getString(R.string.schedule_filter_notempay),Toast.LENGTH_SHORT).show();
					}
					
				}
				break;

			default:
				break;
			}
		}
	};

	private void setListener() {
		// Both title-bar slots go to the shared listener, whose switch separates them by
		// id_left_text and id_right_text.
		titleView.setListeners(onClickListener, null, null,onClickListener);

		rl_checkMeet.setOnClickListener(onClickListener);
		rl_checkVisit.setOnClickListener(onClickListener);
		rl_checkOther.setOnClickListener(onClickListener);
	}


}
