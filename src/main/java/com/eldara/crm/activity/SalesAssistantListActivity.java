/*
 * Lists the user's sales-assistant plans in an expandable list with four groups: today, tomorrow,
 * after and before. onCreate builds the adapter on four lists owned here and filled in place, then
 * loads the default date range; PlanLoadCallback parses the reply into those lists, notifies the
 * adapter and expands every group. Pull-to-refresh, a successful delete and the static
 * isRefreshNeeded flag, set by the add button and by the detail screen, each clear the lists and
 * load again. Tapping a plan opens its detail or, for several contacts, the per-contact list; a
 * long press offers deletion.
 */
package com.eldara.crm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.PlanListAdapter;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes"})
public class SalesAssistantListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	private static final String LOG_TAG = null;
	private TitleView titleView;
	ExpandableListView listView;
	SwipeRefreshLayout refreshLayout;
	// Set from DateUtils at init and on each reload; the requests themselves use the strings from
	// getDefaultDateRange, not these fields.
	public  Date beginDate;
	public  Date endDate;
	Map permissionMap;
	
	// The adapter holds these same list objects, so they are cleared and refilled in place;
	// assigning new lists would leave the adapter showing the old ones.
	List todayList = new ArrayList();
	List tomorrowList = new ArrayList();
	List afterList = new ArrayList();
	List beforeList = new ArrayList();
	
	PlanListAdapter planListAdapter;
	
	SalesAssistantListActivity listActivity;

	private void initTitleBar() {

        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setImageResources(R.drawable.crm_back_btn, 0, 0, R.drawable.crm_add_btn);


        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTexts(0, "销售助手", 0, 0);

        titleView.setOnClickListeners(new PlanListLeftClickListener(this), null, null, new PlanListRightClickListener(this));
        // permissionMap must hold an Integer under "Add", so initData has to run before this; a
        // value of 0 hides the add button.
        if(((Integer)permissionMap.get("Add"))==0){
        	titleView.getRightView().setVisibility(View.GONE);
        }
    }
	 
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	// Sends a delete request for the id it is given; the long press passes a planId, and
	// PlanDeleteCallback refreshes on success.
	private void loadPlansByType(String planTypeId) {
        ApiClient.deletePlan(planTypeId, new PlanDeleteCallback(this));
    }
	
	private void loadPlans(String startTime, String endTime) {
        ApiClient.getPlanList(startTime, endTime, new PlanLoadCallback(this));
	}

	// getJSONObject and getJSONArray throw JSONException when a group or its data array is absent;
	// groups already filled keep their items. Example: with "after" missing, today and tomorrow
	// are filled while after and before stay as they were.
	private void parsePlanList(JSONObject jsonObject) throws JSONException {
		JSONObject todayObject = jsonObject.getJSONObject("today");
		JSONObject tomorrowObject = jsonObject.getJSONObject("tomorrow");
		JSONObject afterObject = jsonObject.getJSONObject("after");
		JSONObject beforeObject = jsonObject.getJSONObject("before");
		
		Map planMap = null;
		
		JSONArray todayArray = todayObject.getJSONArray("data");
		// Appends without clearing; onRefresh and onResume clear first, and on the first load the
		// lists start empty.
		for (int i=0;i<todayArray.length();i++) {
			
			JSONObject planItem = todayArray.optJSONObject(i);
			Log.i(LOG_TAG, "todayMap----->"+planItem.toString());
			planMap = parsePlan(planItem);
			todayList.add(planMap);
		}
		
		JSONArray tomorrowArray = tomorrowObject.getJSONArray("data");
		for (int i=0;i<tomorrowArray.length();i++) {
			JSONObject planItem = tomorrowArray.optJSONObject(i);
			Log.i(LOG_TAG, "tomorrowMap----->"+planItem.toString());
			planMap = parsePlan(planItem);
			tomorrowList.add(planMap);
		}
		
		// Each after item is inserted at this same index, so they end up in reverse reply order.
		// Example: afterList empty and data [A,B,C] gives [C,B,A].
		int afterSize = afterList.size();
		
		JSONArray afterArray = afterObject.getJSONArray("data");
		for (int i=0;i<afterArray.length();i++) {
			JSONObject afterItem = afterArray.optJSONObject(i);
			Log.i(LOG_TAG, "afterMap----->"+afterItem.toString());
			planMap = parsePlan(afterItem);
			afterList.add(afterSize, planMap);
		}
		
		JSONArray beforeArray = beforeObject.getJSONArray("data");
		for (int i=0;i<beforeArray.length();i++) {
			JSONObject beforeItem = beforeArray.optJSONObject(i);
			Log.i(LOG_TAG, "beforeMap----->"+beforeItem.toString());
			planMap = parsePlan(beforeItem);
			beforeList.add(planMap);
		}
	}
	
	// Missing numbers become -1 and missing strings "", so later reads such as contactIds.contains
	// in the child click get a value rather than null.
	private Map parsePlan(JSONObject jsonObject) {

        Map planMap = new HashMap();
        planMap.put("planId", jsonObject.optInt("planId", -1));
        planMap.put("planTypeId", jsonObject.optInt("planTypeId", -1));
        planMap.put("title", jsonObject.optString("title", ""));
        planMap.put("planDesc", jsonObject.optString("planDesc", ""));
        planMap.put("executionTime", jsonObject.optString("executionTime", ""));
        planMap.put("content", jsonObject.optString("content", ""));
        planMap.put("state", jsonObject.optInt("state", -1));
        planMap.put("enterpriseId", jsonObject.optInt("enterpriseId", -1));
        planMap.put("typeName", jsonObject.optString("typeName", ""));
        planMap.put("createDate", jsonObject.optString("createDate", ""));
        planMap.put("createUserName", jsonObject.optString("createUserName", ""));
        planMap.put("taskState", jsonObject.optInt("taskState", -1));
        planMap.put("contactNames", jsonObject.optString("contactNames", ""));
        // Comma-separated ids; the child click uses the presence of a comma to choose which screen
        // to open.
        planMap.put("contactIds", jsonObject.optString("contactIds", ""));
        planMap.put("customerNames", jsonObject.optString("customerNames", ""));
        planMap.put("execStates", jsonObject.optString("execStates", ""));

        return planMap;
	}

    private void bindViews() {
        listView = (ExpandableListView) findViewById(R.id.sales_assistant_list_elv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sales_assistant_list_swip);
    }

    private void initData() {
        permissionMap = (Map) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(8);
        listView.setGroupIndicator(null);    // 设置分组图片为空

        // listActivity is set in onCreate before initData, so the adapter receives the activity.
        planListAdapter = new PlanListAdapter(listActivity, todayList, tomorrowList, afterList, beforeList);
        listView.setAdapter(planListAdapter);

        refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        endDate = DateUtils.getRangeEnd(new Date(System.currentTimeMillis()));
        beginDate = DateUtils.getRangeBegin(new Date(System.currentTimeMillis()));
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnChildClickListener(new PlanListChildClickListener(this));
        listView.setOnItemLongClickListener(new PlanListItemLongClickListener(this));
    }

    // Loads the range DateUtils gives for the date passed in; it does not clear the groups, so the
    // results are appended to what is shown.
    public void loadPlansOfDate(Date date) {
        String[] dateArr = DateUtils.getDateRange(date);
        String beginDate = dateArr[0];
        String endDate = dateArr[1];

        loadPlans(beginDate, endDate);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			System.out.println("-----------------------------SalesAssistantListActivity----------------------------");
		}
	}

	// Static, so other screens can set it; onCreate resets it and onResume consumes it.
	public static boolean isRefreshNeeded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_list);        
        listActivity = this;
        
        // Cleared because the first load starts right here, so the onResume that follows does not
        // load again.
        isRefreshNeeded = false;
        
        bindViews();
        initData();
        initTitleBar();
        bindListeners();

        // PlanLoadCallback dismisses this on success and on every failure overload.
        showLoadingDialog(listActivity, "加载中...");
        String[] dateArr = DateUtils.getDefaultDateRange();
        String beginDate = dateArr[0];
        String endDate = dateArr[1];
        loadPlans(beginDate, endDate);
	}

	// Also reached from PlanDeleteCallback; no dialog here because the swipe indicator shows
	// progress, and PlanLoadCallback turns it off.
	@Override
	public void onRefresh() {
        todayList.clear();
        tomorrowList.clear();
        afterList.clear();
        beforeList.clear();

        endDate = DateUtils.getRangeEnd(new Date(System.currentTimeMillis()));
        beginDate = DateUtils.getRangeBegin(new Date(System.currentTimeMillis()));

        String[] dateArr = DateUtils.getDefaultDateRange();
        String beginDate = dateArr[0];
        String endDate = dateArr[1];
        loadPlans(beginDate, endDate);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before loading so one return from another screen causes one reload.
		if(isRefreshNeeded){
			isRefreshNeeded = false;
            todayList.clear();
            tomorrowList.clear();
            afterList.clear();
            beforeList.clear();

            endDate = DateUtils.getRangeEnd(new Date(System.currentTimeMillis()));
            beginDate = DateUtils.getRangeBegin(new Date(System.currentTimeMillis()));

            showLoadingDialog(listActivity, "加载中...");
            String[] dateArr = DateUtils.getDefaultDateRange();
            String beginDate = dateArr[0];
            String endDate = dateArr[1];
            loadPlans(beginDate, endDate);
		}
	}

	static class PlanListLeftClickListener implements View.OnClickListener {
		private final SalesAssistantListActivity activity;

		PlanListLeftClickListener(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Adds a plan: picks its type first; the list reloads when the user comes back. */
	static class PlanListRightClickListener implements View.OnClickListener {
		private final SalesAssistantListActivity activity;

		PlanListRightClickListener(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Set before starting the picker, so coming back reloads whether or not a plan was
			// added; onActivityResult only logs.
			isRefreshNeeded = true;
			activity.startActivityForResult(new Intent(activity, SalesAssistantSelectTypeActivity.class), 1);
		}
	}

	static class PlanLoadCallback extends JsonHttpResponseHandler {
		private final SalesAssistantListActivity activity;

		PlanLoadCallback(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.dismissDialog();
			// Stops the swipe indicator for every reply, including one whose rs is not 1.
			activity.refreshLayout.setRefreshing(false);
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// On a JSONException the adapter is still notified, so whatever groups were parsed are
			// shown.
			try {
				activity.parsePlanList(response.getJSONObject("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.planListAdapter.notifyDataSetChanged();
			// Every group is expanded after each load.
			for (int i = 0; i < activity.planListAdapter.getGroupCount(); i++) {
				activity.listView.expandGroup(i);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			endLoading();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			endLoading();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			endLoading();
		}

		private void endLoading() {
			activity.dismissDialog();
			activity.refreshLayout.setRefreshing(false);
		}
	}

	/** A deleted plan leaves the list, which is loaded again. */
	static class PlanDeleteCallback extends JsonHttpResponseHandler {
		private final SalesAssistantListActivity activity;

		PlanDeleteCallback(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Reuses onRefresh to clear the four lists and load again, without a dialog.
			activity.onRefresh();
		}
	}

	/** A plan with one contact opens its detail; one with several opens the list of them. */
	static class PlanListChildClickListener implements ExpandableListView.OnChildClickListener {
		private final SalesAssistantListActivity activity;

		PlanListChildClickListener(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Map plan = (Map) activity.planListAdapter.getChild(groupPosition, childPosition);
			String contactIds = (String) plan.get("contactIds");
			Intent intent;
			// Example: contactIds "5" opens the detail for contact "5"; "5,9" opens the
			// per-contact list.
			if (contactIds.contains(",")) {
				intent = new Intent(activity, SalesAssistantMoreListActivity.class);
				// Sent as a String here because the per-contact list reads it with getStringExtra,
				// while the detail reads an int below.
				intent.putExtra("planTypeId", String.valueOf(plan.get("planTypeId")));
				intent.putExtra("groupPosition", groupPosition);
			} else {
				intent = new Intent(activity, SalesAssistantDetailsActivity.class);
				intent.putExtra("contactId", contactIds);
				intent.putExtra("planTypeId", (Integer) plan.get("planTypeId"));
				// pageType 0 lets the detail show 删除 when the Delete permission allows it.
				intent.putExtra("pageType", 0);
			}
			intent.putExtra("planId", String.valueOf(plan.get("planId")));
			activity.startActivity(intent);
			return true;
		}
	}

	/** A long press on a plan offers to delete it. */
	static class PlanListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final SalesAssistantListActivity activity;

		PlanListItemLongClickListener(SalesAssistantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// position is a flat list position; it is turned into a packed group and child
			// position.
			long packed = activity.listView.getExpandableListPosition(position);
			// Group headers return false, so a long press on them is not consumed.
			if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				return false;
			}
			final Map plan = (Map) activity.planListAdapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
					ExpandableListView.getPackedPositionChild(packed));
			new AlertDialog.Builder(activity).setMessage("删除计划“" + plan.get("title") + "”？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the plan's planId to the delete request.
							activity.loadPlansByType(String.valueOf(plan.get("planId")));
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
	}
}
