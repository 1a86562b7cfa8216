package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CustomerListAdapter;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({ "unused", "rawtypes" })
public class SalesAssistantMoreListActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	ListView listView;
	
	// Read with getStringExtra, so an int extra under planTypeId comes back as null here.
	String planTypeId;
	String planTypeName;
	
	private String planId;
	private int groupPosition;
	
	CustomerListAdapter adapter;
	
	List dataList = new ArrayList();
	
	int pageNumber = 1;
	
	SalesAssistantMoreListActivity moreListActivity;
	
	// true adds the 群发 action with its listener; false leaves the right slot blank and
	// unclickable. Only false is passed in this class.
	private void configureTitleBar(boolean showGroup) {
		if(showGroup){
			titleView.setTexts(0, "计划", 0, "群发");
			titleView.setOnClickListeners(new MoreListLeftClickListener(this), null, null, new MoreListRightClickListener(this));
		}else{
			titleView.setTexts(0, "计划", 0, "");
			titleView.setOnClickListeners(new MoreListTitleClickListener(this), null, null, null);
		}
	}

    private void initTitleBar() {

        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setImageResources(R.drawable.crm_back_btn, 0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));

        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        configureTitleBar(false);
    }

	private void bindViews() {
		listView = (ListView) findViewById(R.id.sales_assistant_more_list_elv);
	}

    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        // Defaults to -1 and is copied into every parsed item as groupPosition.
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        planTypeId = getIntent().getStringExtra("planTypeId");

        // Needs listView from bindViews and moreListActivity from onCreate, so the call order in
        // onCreate must hold.
        adapter = new CustomerListAdapter(moreListActivity,dataList);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new MoreListItemClickListener(this));
    }
	
	final void loadCustomers(){
        ApiClient.getPlanCustomers(planId, new CustomerListCallback(this));
    }

    // Same request as loadCustomers plus planTypeId; onResume uses only loadCustomers.
    final void loadCustomersOfType(){
        ApiClient.getPlanCustomersOfType(planId, planTypeId, new CustomerTypeCallback(this));
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	// Missing numbers become -1 and missing strings become empty. contactId and execState stay
	// strings, while planId is an int.
	private Map parseCustomerItem(JSONObject jsonObject) {
		Map planMap = new HashMap();
		planMap.put("planRCustomerId", jsonObject.optInt("planRCustomerId", -1));
		planMap.put("planId", jsonObject.optInt("planId", -1));
		planMap.put("customerName", jsonObject.optString("customerName", ""));
		planMap.put("contactId", jsonObject.optString("contactId", ""));
		planMap.put("contactName", jsonObject.optString("contactName", ""));
		planMap.put("tel", jsonObject.optString("tel", ""));
		planMap.put("qq", jsonObject.optString("qq", ""));
		planMap.put("mobilePhone", jsonObject.optString("mobilePhone", ""));
		planMap.put("email", jsonObject.optString("email", ""));
		planMap.put("executionTime", jsonObject.optString("executionTime", ""));
		planMap.put("createTime", jsonObject.optString("createTime", ""));
		planMap.put("enterpriseId", jsonObject.optInt("enterpriseId", -1));
		planMap.put("taskState", jsonObject.optInt("taskState", -1));
		planMap.put("execState", jsonObject.optString("execState", ""));
		planMap.put("title", jsonObject.optString("title", ""));
		planMap.put("content", jsonObject.optString("content", ""));
		planMap.put("planTypeId", jsonObject.optInt("planTypeId", -1));
		planMap.put("groupPosition", groupPosition);
		return planMap;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_more_list);
		
		moreListActivity = this;
		
		initTitleBar();
        bindViews();
        readIntentExtras();
        bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter shares dataList, so it is emptied in place before every reload to avoid
		// duplicate rows.
		dataList.clear();

        showLoadingDialog(moreListActivity, "加载中...");
        loadCustomers();
	}
}
