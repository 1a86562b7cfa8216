package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class SalesAssistantSelectTypeActivity extends BaseActivity {
    SalesAssistantSelectTypeActivity activity;
    private ListView listView;

    private String title;

    private SalesAssistantTypeAdapter adapter;

    private TitleView titleView;
    /**
     * The three arrays are parallel: index i of typeIcons, typeNames and typeDescriptions
     * describes the same plan type, so keep them the same length and order.
     */
    public static final int[] typeIcons = {R.drawable.icon_sales_assistant_type_qq, R.drawable.icon_sales_assistant_type_emil, R.drawable.icon_sales_assistant_type_phone, R.drawable.icon_sales_assistant_type_message};
    public static final String[] typeNames = {"QQ", "邮件", "电话", "短信"};
    public static final String[] typeDescriptions = {"定时提醒我发QQ消息给客户", "定时发送邮件给客户", "定时提醒我打电话给客户", "定时提醒我发短信给客户"};

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white),
                0, 0);
        titleView.setDrawables(R.drawable.crm_back_btn,
                0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTexts(0, title,
                0, 0);
        titleView.setOnClickListeners(new TitleBackClickListener(this)
                , null, null, null);
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.sales_assistant_select_type_lv);
    }

    private void initData(){
        title = "选择计划类型";
        // Receives the activity field, which onCreate sets before initData runs; if that order
        // changes, the adapter gets null.
        adapter = new SalesAssistantTypeAdapter(this, activity);
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK closes this screen with RESULT_OK and an empty intent,
        // whatever the request code.
        if(resultCode == RESULT_OK){
            System.out.println("-----------------------------SalesAssistantSelectTypeActivity----------------------------");
            Intent resultIntent = new Intent();
            activity.setResult(RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assistant_select_type);
        activity = this;

        initViews();
        initData();
        // Runs after initData because the title text is set there.
        initTitle();
        initListeners();
    }
}
