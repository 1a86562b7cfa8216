/*
 * Lists, for one plan, each contact it covers, using the planId, planTypeId and groupPosition
 * extras. Each onResume empties dataList, shows a loading dialog and requests the plan's
 * customers; CustomerListCallback appends one map per item to dataList, which the adapter shares.
 * CustomerTypeCallback reuses that callback but clears the list first, so the contacts of the
 * plan's type replace what is shown. Tapping a row opens the detail screen for that contact with
 * pageType 1.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CustomerListAdapter;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "rawtypes" })
public class SalesAssistantMoreListActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	ListView listView;
	
	String planTypeId;
	String planTypeName;
	
	private String planId;
	private int groupPosition;
	
	CustomerListAdapter adapter;
	
	// Shared by reference with the adapter; it is cleared and appended to in place.
	List dataList = new ArrayList();
	
	int pageNumber = 1;
	
	SalesAssistantMoreListActivity moreListActivity;
	
	// true wires the 群发 slot, which loads the contacts of the plan's type; initTitleBar passes
	// false, so only the back slot is active.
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
        // titleView is assigned just above; configureTitleBar needs it.
        configureTitleBar(false);
    }

	private void bindViews() {
		listView = (ListView) findViewById(R.id.sales_assistant_more_list_elv);
	}

    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        planTypeId = getIntent().getStringExtra("planTypeId");

        // The adapter needs listView from bindViews and moreListActivity from onCreate, so both
        // must run before this.
        adapter = new CustomerListAdapter(moreListActivity,dataList);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new MoreListItemClickListener(this));
    }
	
	final void loadCustomers(){
        ApiClient.getPlanCustomers(planId, new CustomerListCallback(this));
    }

    final void loadCustomersOfType(){
        // Sends both planId and planTypeId; the reply replaces the list through
        // CustomerTypeCallback.
        ApiClient.getPlanCustomersOfType(planId, planTypeId, new CustomerTypeCallback(this));
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	// Missing numbers become -1 and missing strings ""; every item also carries the groupPosition
	// extra, -1 when it was absent.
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
		// Cleared before the request because CustomerListCallback appends; without it each resume
		// would duplicate the rows.
		dataList.clear();
		adapter.notifyDataSetChanged();

        showLoadingDialog(moreListActivity, "加载中...");
        loadCustomers();
	}

	/** Adds the plan's contacts to the list. */
	static class CustomerListCallback extends JsonHttpResponseHandler {
		final SalesAssistantMoreListActivity activity;

		CustomerListCallback(SalesAssistantMoreListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.dismissDialog();
			// For a plain load the list stays empty here, as onResume cleared it.
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray data = response.optJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				activity.dataList.add(activity.parseCustomerItem(data.optJSONObject(i)));
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onRequestFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			onRequestFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onRequestFailed();
		}

		/**
		 * Any failed response closes the dialog and shows 加载失败.
		 */
		private void onRequestFailed() {
			activity.dismissDialog();
			Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** The plan's contacts of its type replace the list. */
	static class CustomerTypeCallback extends CustomerListCallback {
		CustomerTypeCallback(SalesAssistantMoreListActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Cleared before the parent appends, so the type's contacts replace the list; the list
			// is emptied even when rs is not 1.
			activity.dataList.clear();
			super.onSuccess(statusCode, headers, response);
		}
	}

	/** One contact's detail of the plan, without delete (pageType 1). */
	static class MoreListItemClickListener implements AdapterView.OnItemClickListener {
		private final SalesAssistantMoreListActivity activity;

		MoreListItemClickListener(SalesAssistantMoreListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes dataList directly, which matches the adapter's rows since they
			// share the list.
			Map customer = (Map) activity.dataList.get(position);
			Intent intent = new Intent(activity, SalesAssistantDetailsActivity.class);
			intent.putExtra("planId", String.valueOf(customer.get("planId")));
			// contactId goes as a String and planTypeId as an int, as the detail screen reads
			// them.
			intent.putExtra("contactId", (String) customer.get("contactId"));
			intent.putExtra("planTypeId", (Integer) customer.get("planTypeId"));
			// pageType 1 makes the detail hide its delete slot.
			intent.putExtra("pageType", 1);
			activity.startActivity(intent);
		}
	}

	static class MoreListLeftClickListener implements View.OnClickListener {
		private final SalesAssistantMoreListActivity activity;

		MoreListLeftClickListener(SalesAssistantMoreListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 群发: the contacts of the plan's type. */
	static class MoreListRightClickListener implements View.OnClickListener {
		private final SalesAssistantMoreListActivity activity;

		MoreListRightClickListener(SalesAssistantMoreListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// No loading dialog here; the callback's dismissDialog still runs.
			activity.loadCustomersOfType();
		}
	}

	// Same finish behaviour as the left listener, used for the back slot when 群发 is not shown.
	static class MoreListTitleClickListener extends MoreListLeftClickListener {
		MoreListTitleClickListener(SalesAssistantMoreListActivity activity) {
			super(activity);
		}
	}
}
