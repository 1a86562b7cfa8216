/*
 * Shows the office home page inside its host activity as a set of entry rows (contacts, work
 * report, schedule, tasks, feed, resource center), each shown or hidden by a boolean flag in the
 * app's private shared preferences. The layout is inflated in onCreateView, and views are looked
 * up and click handlers attached in onActivityCreated. Every onResume re-reads the six flags, so
 * changes saved by OfficSettingActivity to the same file and keys appear when the user comes back.
 * Tapping an entry starts its activity, and the title bar's fourth slot opens the settings screen.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class OfficPageFragment extends Fragment implements OnClickListener{

    private TitleView          titleView;
    /**
     * Rows whose visibility follows the preference flags; colleague_ll and rescenter_ll are shown
     * or hidden, while clicks are taken on colleagueLayout and rescenterLayout.
     */
    private LinearLayout       colleague_ll ,workreport_ll ,feed_ll ,rescenter_ll;
    private RelativeLayout     colleagueLayout,schedule_rl ,task_rl,rescenterLayout;
    private Intent             mIntent ;
    private Activity           mActivity ;
    private String             crmId ;
    private int                crmModular ;
    private int                moduleFromId ;
    /**
     * Extra views in the schedule and task area whose visibility depends on which of those two
     * rows are enabled, as worked out at the end of initValues.
     */
    private TextView   		   item_more_task_line1, item_more_task_line2, item_more_task_line4 ;
    /**
     * Opened on each resume from the file named after the package, the same file
     * OfficSettingActivity writes.
     */
    private SharedPreferences  mPreferences ;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager adds the view itself; getView() returns
        // this view from here on, which initViews relies on.
        View mView =  inflater.inflate(R.layout.crm_office_page, container, false);
        return mView ;
        
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached because initValues and onClick build intents from it; onActivityCreated runs
        // before onResume, so it is set by the time initValues first reads it.
        mActivity=getActivity() ;
        // Read from the host's launch intent: a missing crmId gives null, and a missing
        // "data_list_page" or "moduleFromId" extra gives 0.
        crmId = mActivity.getIntent().getStringExtra("crmId");
        crmModular = mActivity.getIntent().getIntExtra("data_list_page", 0);
        moduleFromId=mActivity.getIntent().getIntExtra("moduleFromId", 0) ;
        // 初始化View 对象
        initViews();
    }

    /**
     * Must run after onCreateView, since each lookup goes through getView(). The listeners go on
     * colleagueLayout and rescenterLayout, so those ids, not colleague_ll or rescenter_ll, are the
     * ones onClick receives.
     */
    private void initViews() {
        titleView = (TitleView) getView().findViewById(R.id.id_crm_titleView);
        item_more_task_line1 = (TextView)  getView().findViewById(R.id.item_more_task_line1);
    	item_more_task_line2 = (TextView)  getView().findViewById(R.id.item_more_task_line2);
    	item_more_task_line4 = (TextView)  getView().findViewById(R.id.item_more_task_line4);

        colleague_ll = (LinearLayout) getView().findViewById(R.id.colleague_ll);
        workreport_ll = (LinearLayout) getView().findViewById(R.id.workreport_ll);
        schedule_rl = (RelativeLayout) getView().findViewById(R.id.schedule_rl);
        task_rl = (RelativeLayout) getView().findViewById(R.id.task_rl);
        feed_ll = (LinearLayout) getView().findViewById(R.id.feed_ll);
        rescenter_ll = (LinearLayout) getView().findViewById(R.id.rescenter_ll);

        colleagueLayout = (RelativeLayout) getView().findViewById(R.id.id_colleague_layout);
        rescenterLayout = (RelativeLayout) getView().findViewById(R.id.id_rescenter_layout);
        colleagueLayout.setOnClickListener(this);
        workreport_ll.setOnClickListener(this);
        schedule_rl.setOnClickListener(this);
        task_rl.setOnClickListener(this);
        feed_ll.setOnClickListener(this);
        rescenterLayout.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        initValues();
    }
    
    private void initValues() {
        // A key that was never saved reads as true, so on a fresh install every row is shown until
        // the settings screen stores a false.
        mPreferences=mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE) ;
        if(!mPreferences.getBoolean("colleague", true)){
            colleague_ll.setVisibility(View.GONE);
        }else {
            colleague_ll.setVisibility(View.VISIBLE);
        }
        
        if(!mPreferences.getBoolean("workreport", true)){
            workreport_ll.setVisibility(View.GONE);
        }else {
            workreport_ll.setVisibility(View.VISIBLE);
        }
        if(!mPreferences.getBoolean("schedule", true)){
            schedule_rl.setVisibility(View.GONE);
        }else {
            schedule_rl.setVisibility(View.VISIBLE);
        }
        if(!mPreferences.getBoolean("task", true)){
            task_rl.setVisibility(View.GONE);
        }else {
            task_rl.setVisibility(View.VISIBLE);
        }
        if(!mPreferences.getBoolean("feed", true)){
            feed_ll.setVisibility(View.GONE);
        }else {
            feed_ll.setVisibility(View.VISIBLE);
        }
        if(!mPreferences.getBoolean("rescenter", true)){
            rescenter_ll.setVisibility(View.GONE);
        }else {
            rescenter_ll.setVisibility(View.VISIBLE);
        }
        // All three are reset to visible first, because an earlier resume may have hidden them.
        // Example: schedule off and task on hides only line2; both off hides all three; both on
        // leaves all three visible.
        item_more_task_line1.setVisibility(View.VISIBLE);
        item_more_task_line2.setVisibility(View.VISIBLE);
        item_more_task_line4.setVisibility(View.VISIBLE);
        if(!mPreferences.getBoolean("schedule", true) || !mPreferences.getBoolean("task", true) ){
        	item_more_task_line2.setVisibility(View.GONE);
        }
        if(!mPreferences.getBoolean("schedule", true) && !mPreferences.getBoolean("task", true)){
        	item_more_task_line1.setVisibility(View.GONE);
        	item_more_task_line2.setVisibility(View.GONE);
        	item_more_task_line4.setVisibility(View.GONE);
        }
        
        // The title bar is set up again on every resume; only the fourth listener slot is filled,
        // and its click opens OfficSettingActivity.
        titleView.setTitle(0, R.string.address_book, 0, 0);
        titleView.setIsShow(View.GONE, 0, View.GONE, 0);
        titleView.setTextColor(0,getResources().getColor(R.color.white),0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setBackground(0, 0,0,R.drawable.menu_setting);
        titleView.setListeners(null, null, null, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(mActivity, OfficSettingActivity.class);
				startActivity(intent);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Five ids are handled; any other id, feed_ll's included, reaches default and does
        // nothing.
        switch (v.getId()) {
        case R.id.id_colleague_layout:// 通讯录
            mIntent= new Intent(mActivity, ContactlistActivity.class) ;
            mActivity.startActivity(mIntent);
            break;
        case R.id.schedule_rl:// 我的日程
            mIntent= new Intent(mActivity, MyScheduleActivity.class) ;
            mActivity.startActivity(mIntent);
            break;
        case R.id.task_rl:// 工作事项                          
            mIntent= new Intent(mActivity, CrmTaskActivity.class) ;
            mActivity.startActivity(mIntent);
            break;
		case R.id.id_rescenter_layout:// 企业资源
			mIntent = new Intent(mActivity, RepositoryActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.workreport_ll:// 工作报告
			 // Opens the data list with page number 7, passed in the same "data_list_page" extra
			 // this fragment reads from its own host's intent.
			 Intent workIntent = new Intent(mActivity, DataListActivity.class);
			 workIntent.putExtra("data_list_page", 7);
			 startActivity(workIntent);
			break;
        default:
            break;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The host must be MainActivity, or the cast throws ClassCastException. isConflict is
        // checked first, so at most one of the two flags is written.
        if (((MainActivity)getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity)getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }
}
