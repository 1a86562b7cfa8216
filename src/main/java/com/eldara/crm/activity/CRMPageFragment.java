/*
 * Builds the CRM home screen of module entries and decides on every resume which ones to show.
 * Each entry is shown only when its menu authority value from AuthorManager is 1 and its switch in
 * the package-named SharedPreferences is not false. It then hides some of the separator lines
 * around the lead, account and contact rows, depending on which of those rows remain.
 * onActivityCreated must fill the view fields through initViews before onResume reads them in
 * initValues. Clicks on entries and on the settings view are dispatched by view id to the matching
 * activity, several through DataListActivity with a page number extra.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TitleView;

import java.util.Map;

/**
 * Implements the click listener itself so one onClick handles every entry and the title bar's
 * settings view.
 */
public class CRMPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated and used as the Context for preferences and intents, so nothing
     * here may run before that callback.
     */
    private Activity mActivity;
    private TitleView titleView;
    /**
     * Module entry containers, each switched between VISIBLE and GONE in initValues and given this
     * fragment as click listener.
     */
    private LinearLayout dashboard_ll, campaign_ll, opportunity_ll,
            activity_record_ll, product_ll, product_calssify_ll;
    private ImageView crm_setting_iv;
    /**
     * The lead, account and contact rows; their combined visibility also drives the four separator
     * lines.
     */
    private RelativeLayout ssxs_rl, kh_rl, lxr_rl;

    /**
     * Reopened on every resume; keys such as dashboard or lead default to true, so a module shows
     * until the settings screen stores false for it.
     */
    private SharedPreferences mPreferences;

    /**
     * Separator views around the lead/account/contact group, reset to visible before each
     * recalculation.
     */
    private TextView item_more_line1, item_more_line2, item_more_line3, item_more_line4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.aty_crm_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null by now since onCreateView has already returned the inflated
        // layout, so initViews can look up children here.
        mActivity = getActivity();
        initViews();
    }

    @Override
    public void onResume() {
        // Running on every resume, not once at creation, lets changes made in the settings screen
        // show as soon as the user returns.
        super.onResume();
        //各个模块的设置的显示与隐藏
        initValues();
    }

    private void initValues() {
        mPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        // Precondition: the map must hold Integer values for keys 0 to 8, because each get is
        // unboxed with an int cast and a missing key would throw NullPointerException. Keys used
        // below: 0 dashboard, 1 campaign, 2 lead, 3 account, 4 contact, 5 opportunity, 6 product
        // category, 7 product, 8 activity record.
        Map<Integer, Object> menuAuthor = (Map) AuthorManager.getInstance().getMenusAuthor();
        //权限值为1时按设置显示，为0时隐藏
        CommonUtils.LOGV("crmpage", "仪表盘权限 ====" + (int)menuAuthor.get(0));
        // Example: authority 1 with no stored dashboard key gives the default true, so VISIBLE;
        // authority 1 with stored false gives GONE; authority 0 gives GONE. Any other value
        // matches neither branch and leaves the view as it was.
        if((int)menuAuthor.get(0) == 1){
        	if(!mPreferences.getBoolean("dashboard", true)){
        		dashboard_ll.setVisibility(View.GONE);
        	}else{
        		dashboard_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(0) == 0){
        	dashboard_ll.setVisibility(View.GONE);
        }
        
        CommonUtils.LOGV("crmpage", "市场活动 ====" + (int)menuAuthor.get(1));
        if((int)menuAuthor.get(1) == 1){
        	if(!mPreferences.getBoolean("campaign", true)){
        		campaign_ll.setVisibility(View.GONE);
        	}else{
        		campaign_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(1) == 0){
        	campaign_ll.setVisibility(View.GONE);
        }
        
        
        CommonUtils.LOGV("crmpage", "销售机会 ====" + (int)menuAuthor.get(5));
        if((int)menuAuthor.get(5) == 1){
        	if(!mPreferences.getBoolean("opportunity", true)){
        		opportunity_ll.setVisibility(View.GONE);
        	}else{
        		opportunity_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(5) == 0){
        	opportunity_ll.setVisibility(View.GONE);
        }
        
        
        CommonUtils.LOGV("crmpage", "活动记录 ====" + (int)menuAuthor.get(8));
        if((int)menuAuthor.get(8) == 1){
        	if(!mPreferences.getBoolean("activity_record", true)){
        		activity_record_ll.setVisibility(View.GONE);
        	}else{
        		activity_record_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(8) == 0){
        	activity_record_ll.setVisibility(View.GONE);
        }
        
        
        
        CommonUtils.LOGV("crmpage", "产品 ====" + (int)menuAuthor.get(7));
        if((int)menuAuthor.get(7) == 1){
        	if(!mPreferences.getBoolean("product", true)){
        		product_ll.setVisibility(View.GONE);
        	}else{
        		product_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(7) == 0){
        	product_ll.setVisibility(View.GONE);
        }
        
        
        CommonUtils.LOGV("crmpage", "产品分类 ====" + (int)menuAuthor.get(6));
        if((int)menuAuthor.get(6) == 1){
        	// The category entry therefore has no preference key of its own: index 6 gates it by
        	// authority, but the switch read is product's.
        	if(!mPreferences.getBoolean("product", true)){//如果产品模块放开了，那么产品分类也要放开
        		product_calssify_ll.setVisibility(View.GONE);
        	}else{
        		product_calssify_ll.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(6) == 0){
        	product_calssify_ll.setVisibility(View.GONE);
        }
        
        CommonUtils.LOGV("crmpage", "销售线索 ====" + (int)menuAuthor.get(2));
        if((int)menuAuthor.get(2) == 1){
        	if(!mPreferences.getBoolean("lead", true)){
        		ssxs_rl.setVisibility(View.GONE);
        	}else{
        		ssxs_rl.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(2) == 0){
        	ssxs_rl.setVisibility(View.GONE);
        }
        
        CommonUtils.LOGV("crmpage", "客户 ====" + (int)menuAuthor.get(3));
        if((int)menuAuthor.get(3) == 1){
        	if(!mPreferences.getBoolean("account", true)){
        		kh_rl.setVisibility(View.GONE);
        	}else{
        		kh_rl.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(3) == 0){
        	kh_rl.setVisibility(View.GONE);
        }
        
        CommonUtils.LOGV("crmpage", "联系人 ====" + (int)menuAuthor.get(4));
        if((int)menuAuthor.get(4) == 1){
        	if(!mPreferences.getBoolean("contact", true)){
        		lxr_rl.setVisibility(View.GONE);
        	}else{
        		lxr_rl.setVisibility(View.VISIBLE);
        	}
        }else if((int)menuAuthor.get(4) == 0){
        	lxr_rl.setVisibility(View.GONE);
        }
        
        // Reset all four lines first so lines hidden on an earlier resume come back when rows
        // reappear; the chain below only ever hides lines.
        item_more_line1.setVisibility(View.VISIBLE);item_more_line2.setVisibility(View.VISIBLE);
        item_more_line3.setVisibility(View.VISIBLE);item_more_line4.setVisibility(View.VISIBLE);
        //业务基础信息的四处（销售线索、客户、联系人）（分隔线）
        if(((int)menuAuthor.get(2) == 0|| !mPreferences.getBoolean("lead", true)) 
        		&&((int)menuAuthor.get(3) == 0|| !mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 0|| !mPreferences.getBoolean("contact", true))){
        	 // Here "hidden" means authority 0 or preference false for that row, and "shown" means
        	 // authority 1 and preference true. With all three rows hidden, every separator goes.
        	 item_more_line1.setVisibility(View.GONE);item_more_line2.setVisibility(View.GONE);
             item_more_line3.setVisibility(View.GONE);item_more_line4.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 0|| !mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 1&& mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 1&& mPreferences.getBoolean("contact", true))){
        	// Lead hidden, account and contact shown.
        	item_more_line2.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 1&& mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 0|| !mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 1&& mPreferences.getBoolean("contact", true))){
        	item_more_line2.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 1&& mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 1&& mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 0|| !mPreferences.getBoolean("contact", true))){
        	item_more_line3.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 0|| !mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 0|| !mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 1&& mPreferences.getBoolean("contact", true))){
        	// Only contact remains, so both inner lines go.
        	item_more_line2.setVisibility(View.GONE);item_more_line3.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 0|| !mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 1&& mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 0|| !mPreferences.getBoolean("contact", true))){
        	// Only account remains.
        	item_more_line2.setVisibility(View.GONE);item_more_line3.setVisibility(View.GONE);
        }else if(((int)menuAuthor.get(2) == 1&& mPreferences.getBoolean("lead", true))
        		&&((int)menuAuthor.get(3) == 0|| !mPreferences.getBoolean("account", true))
        		&& ((int)menuAuthor.get(4) == 0|| !mPreferences.getBoolean("contact", true))){
        	// Only lead remains.
        	item_more_line2.setVisibility(View.GONE);item_more_line3.setVisibility(View.GONE);
        }else{
        	// All three shown, or an authority value other than 0 or 1 fits no branch above; every
        	// line stays visible.
        	item_more_line1.setVisibility(View.VISIBLE);item_more_line2.setVisibility(View.VISIBLE);
            item_more_line3.setVisibility(View.VISIBLE);item_more_line4.setVisibility(View.VISIBLE);
        }
        
        
        // Title bar settings are reapplied on each resume: text in the second slot, white text
        // colour, the title background colour and the setting drawable in the fourth slot.
        titleView.setTitle(0, R.string.crm, 0, 0);
        titleView.setIsShow(View.GONE, 0, View.GONE, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setBackground(0, 0, 0, R.drawable.menu_setting);
    }

    private void initViews() {
        // Every lookup depends on getView(), so initViews must only run after onCreateView has
        // produced the layout.
        titleView = (TitleView) getView().findViewById(R.id.id_crm_titleView);
        dashboard_ll = (LinearLayout) getView().findViewById(R.id.dashboard_ll);
        campaign_ll = (LinearLayout) getView().findViewById(R.id.campaign_ll);//市场活动
        ssxs_rl = (RelativeLayout) getView().findViewById(R.id.ssxs_rl);
        kh_rl = (RelativeLayout) getView().findViewById(R.id.kh_rl);
        lxr_rl = (RelativeLayout) getView().findViewById(R.id.lxr_rl);
        opportunity_ll = (LinearLayout) getView().findViewById(R.id.opportunity_ll);
        activity_record_ll = (LinearLayout) getView().findViewById(R.id.activity_record_ll);//活动记录
        product_ll = (LinearLayout) getView().findViewById(R.id.product_ll);
        product_calssify_ll = (LinearLayout) getView().findViewById(R.id.product_calssify_ll);

        item_more_line1 = (TextView) getView().findViewById(R.id.item_more_line1);
        item_more_line2 = (TextView) getView().findViewById(R.id.item_more_line2);
        item_more_line3 = (TextView) getView().findViewById(R.id.item_more_line3);
        item_more_line4 = (TextView) getView().findViewById(R.id.item_more_line4);
        
        dashboard_ll.setOnClickListener(this);
        campaign_ll.setOnClickListener(this);
        ssxs_rl.setOnClickListener(this);
        kh_rl.setOnClickListener(this);
        lxr_rl.setOnClickListener(this);
        opportunity_ll.setOnClickListener(this);
        activity_record_ll.setOnClickListener(this);
        product_ll.setOnClickListener(this);
        product_calssify_ll.setOnClickListener(this);

        // Only the fourth slot gets a listener; the other three are passed null.
        titleView.setListeners(null, null, null, this);
    }

    @Override
    public void onClick(View v) {
        // Views whose id matches no case do nothing. DataListActivity is reused for several lists
        // and told which one by the data_list_page extra.
        switch (v.getId()) {
        case R.id.id_right_text:
            //工作台的设置
            Intent intent = new Intent(mActivity, CRMSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.dashboard_ll://仪表盘
            startActivity(new Intent(mActivity, CrmDaugeActivity.class));
            break;
        case R.id.activity_record_ll://活动记录
            Intent recordIntent = new Intent(mActivity,ContactRecordActivity.class);
            startActivity(recordIntent);
            break;
        case R.id.campaign_ll://市场活动
            Intent camIntent = new Intent(mActivity,DataListActivity.class);
            // Page 1 is campaigns; leads, accounts, contacts and opportunities below use 2 to 5.
            camIntent.putExtra("data_list_page",1);
            startActivity(camIntent);
            break;
        case R.id.ssxs_rl://线索
            Intent leadIntent = new Intent(mActivity,DataListActivity.class);
            leadIntent.putExtra("data_list_page",2);
            startActivity(leadIntent);
            break;
        case R.id.kh_rl://客户
            Intent accountIntent = new Intent(mActivity,DataListActivity.class);
            accountIntent.putExtra("data_list_page",3);
            startActivity(accountIntent);
            break;
        case R.id.lxr_rl://联系人
            Intent contactIntent = new Intent(mActivity,DataListActivity.class);
            contactIntent.putExtra("data_list_page",4);
            startActivity(contactIntent);
            break;
        case R.id.opportunity_ll://销售机会
            Intent oppoIntent = new Intent(mActivity,DataListActivity.class);
            oppoIntent.putExtra("data_list_page",5);
            startActivity(oppoIntent);
            break;
        case R.id.product_ll://产品
            Intent scheIntent = new Intent(mActivity,ProductCatalogActivity.class);
            startActivity(scheIntent);
            break;
            
        case R.id.product_calssify_ll://产品分类
            // Started without extras, like the dashboard, record and product screens.
            startActivity(new Intent(mActivity, ProductCalssityActivity.class));
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Assumes the host activity is MainActivity; any other host would throw
        // ClassCastException. isConflict takes priority, so account_removed is written only when
        // no conflict is flagged.
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

}
