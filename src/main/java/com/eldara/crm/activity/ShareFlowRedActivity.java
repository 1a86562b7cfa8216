/*
 * Shows the flow red packet sharing screen, reading the share link, order name and order remark
 * from the starting intent into fields kept alongside the share listener built with this activity.
 * Pressing back runs the normal back handling and then calls the application singleton's
 * finishActivities with 3.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class ShareFlowRedActivity extends BaseActivity {
    private TitleView titleView;
    private TextView shareFlowRedText;
    String shareLink;
    String orderName;
    String orderRemark;
    Context context;

    private void initViews(){
        titleView=(TitleView)this.findViewById(R.id.id_crm_titleView);
        shareFlowRedText=(TextView)findViewById(R.id.txtShareFlowRed);
    }

    private void initData(){
        // getStringExtra gives null for an absent extra, so any of these three fields can be null.
        shareLink=getIntent().getStringExtra("shareLink");
        orderName=getIntent().getStringExtra("orderName");
        orderRemark=getIntent().getStringExtra("orderRemark");
        titleView.setTextColors(0, getResources().getColor(R.color.flow_red), 0, 0);
        titleView.setIcons(R.drawable.flow_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleRedBackground));
        titleView.setTexts(0,"流量红包",0,0);
    }

    private void initListeners(){
        titleView.setOnClickListeners(new ShareFlowRedBackClickListener(this), null, null, null);
        shareFlowRedText.setOnClickListener(new ShareClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, so this screen is already finishing when the
        // application singleton's finishActivities is called with 3.
        super.onBackPressed();
        CrmApplication.getInstance().finishActivities(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_flowred);
        context=this;
        initViews();
        initData();
        initListeners();
    }
}
