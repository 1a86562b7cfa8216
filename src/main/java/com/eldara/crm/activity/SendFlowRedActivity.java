/*
 * Shows the flow red packet sending screen: a red-themed title bar with a back icon on the left
 * and a right-hand record text, plus a send text view, each given a click listener built with this
 * activity.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class SendFlowRedActivity extends BaseActivity {
    private TitleView titleView;
    private TextView sendFlowRedText;
    Context context;
    Intent intent;

    private void initViews(){
        titleView=(TitleView)this.findViewById(R.id.id_crm_titleView);
        sendFlowRedText=(TextView)findViewById(R.id.txtSendFlowRed);
    }

    private void initData(){
        titleView.setTextColors(0,getResources().getColor(R.color.flow_red),0,getResources().getColor(R.color.flow_red));
        titleView.setIcons(R.drawable.flow_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleRedBackground));
        titleView.setTexts(0,"流量红包",0,"红包记录");
    }

    private void initListeners(){
        titleView.setOnClickListeners(new SendFlowRedBackClickListener(this),null,null,new RightClickListener(this));
        sendFlowRedText.setOnClickListener(new SendClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_red);
        context=this;
        // Registers with the application singleton; ShareFlowRedActivity later calls
        // finishActivities on that same singleton when back is pressed.
        CrmApplication.getInstance().addActivity(this);
        initViews();
        initData();
        initListeners();

    }
}
