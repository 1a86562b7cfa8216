/*
 * Shows a work brief with two tabs, all and glory, sharing one content area, and a date range in
 * the title. onCreate must compute the dates before selecting the first tab, because each fragment
 * is built with the current range. Each tab's fragment is created once and reused on later
 * switches. Picking a new range in the lazily built picker updates the title text and pushes the
 * range to whichever fragments exist.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.DateRangePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**工作简报
 * */
public class WorkBriefActivity extends BaseActivity implements View.OnClickListener{
	
	private View titleLeft,titleRight;
	TextView centerTime;
	/**全部、荣誉两个切换按钮*/
	private TextView allButton,gloryButton;
	private AllBriefFragment allFragment;
	private GloryBriefFragment gloryFragment;
	
	
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	Date startDate,endDate;
	private DateRangePicker datePicker;
	/**当前选中的tab*/
	private int tabIndex;
	
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_brief);
		fragmentManager=getSupportFragmentManager();
		initViews();
		initDates();
		// Going through the click handler applies the selected styling as well as switching to tab
		// 0, so the screen starts as a tap on the all tab would leave it.
		allButton.performClick();
	}

	private void initViews(){
		titleLeft=findViewById(R.id.title_left_text);
		titleRight = findViewById(R.id.title_right_text);
		centerTime=(TextView) findViewById(R.id.title_center_time);
		allButton=(TextView) findViewById(R.id.work_brief_all);
		gloryButton=(TextView) findViewById(R.id.work_brief_glory);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		allButton.setOnClickListener(this);
		gloryButton.setOnClickListener(this);
	}
	
	private void initDates(){
		startDate=DateRangePicker.getStartDate(1);
		endDate=DateRangePicker.getEndDate(1);
		centerTime.setText(formatDate(startDate)+"-"+formatDate(endDate));
	}
	private String formatDate(Date d){
		// "MM月dd日" gives the month and the day as two digits with leading zeros, each followed by
		// its Chinese unit character.
		return new SimpleDateFormat("MM月dd日").format(d);
	}
	
	private void showDatePicker(){
		// The picker and its listener are set up only once; later taps reuse the same picker.
		if(datePicker==null){
			datePicker=new DateRangePicker(this);
			datePicker.setOnDateSelectedListener(new DateSelectListener(this));
		}
		datePicker.show();
	}
	
	final void refreshFragments(){
		if(allFragment!=null){
			// The flag passed to updateDates is true only for the fragment of the selected tab; a
			// fragment never opened yet is null and skipped.
			if(tabIndex==0)
				allFragment.updateDates(startDate, endDate,true);
			else
				allFragment.updateDates(startDate, endDate,false);
		}
		if(gloryFragment!=null){
			if(tabIndex==1)
				gloryFragment.updateDates(startDate, endDate,true);
			else
				gloryFragment.updateDates(startDate, endDate,false);
		}
	}
	
	
	public Date getMonthEnd(int month){
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before the month so the current day cannot roll over: on the 31st, setting
        // a 30-day month would otherwise land in the following month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // month uses Calendar's zero-based numbering in the current year; for 1 in a non-leap year
        // the last day is the 28th.
        cal.set(Calendar.MONTH,month);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND,59);
        // Milliseconds are not reset, so they keep the value from the current time.
        return cal.getTime();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			showDatePicker();
			break;
		case R.id.work_brief_all:
			allButton.setTextColor(getResources().getColor(R.color.taskcontroller_font));
			allButton.setBackgroundResource(R.drawable.background_work_brief);
			gloryButton.setTextColor(getResources().getColor(R.color.black));
			gloryButton.setBackgroundDrawable(null);
			switchTab(0);
			break;
		case R.id.work_brief_glory:
			allButton.setTextColor(getResources().getColor(R.color.black));
			allButton.setBackgroundDrawable(null);
			gloryButton.setTextColor(getResources().getColor(R.color.taskcontroller_font));
			gloryButton.setBackgroundResource(R.drawable.background_work_brief);
			switchTab(1);
			break;
			
		}
	}
	
	private void switchTab(int index){
		// A committed transaction cannot be reused, so each switch begins a new one.
		transaction=fragmentManager.beginTransaction();
		switch(index){
		case 0:
			tabIndex=0;
			if(allFragment==null){
				// Built with the range current when the tab is first opened; later ranges reach it
				// through refreshFragments.
				allFragment=new AllBriefFragment(startDate,endDate);
			}
			transaction.replace(R.id.work_brief_content, allFragment);
			break;
		case 1:
			tabIndex=1;
			if(gloryFragment==null){
				gloryFragment=new GloryBriefFragment(startDate,endDate,this,handler);
			}
			transaction.replace(R.id.work_brief_content,gloryFragment);
			break;
		}
		transaction.commit();
	}
	

	/** A new range: shown in the title, handed to the fragments. */
	static class DateSelectListener implements DateRangePicker.OnDateSelectedListener {
		private final WorkBriefActivity activity;

		DateSelectListener(WorkBriefActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSelected(Date startDate, Date endDate) {
			activity.startDate = startDate;
			activity.endDate = endDate;
			activity.centerTime.setText(activity.formatDate(startDate) + "-" + activity.formatDate(endDate));
			activity.refreshFragments();
		}
	}
}
