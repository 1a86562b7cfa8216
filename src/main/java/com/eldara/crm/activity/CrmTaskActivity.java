/*
 * Shows the user's tasks in an expandable list that switches, through a drop-down menu on the
 * title, between two modes held in remind_page: the user's own tasks grouped as overdue, finished
 * and unfinished, or assigned tasks grouped by leader. Each load (on resume, on swipe-to-refresh
 * or on a mode change) clears that mode's lists and calls one of three request methods; when the
 * intent carries a crmId, own tasks come from the record-scoped request instead of the global one.
 * Each success callback first drops the response if the mode has changed since, then turns every
 * JSON task into a map with the same sixteen keys, appends it to the shared lists, and either
 * creates the single TaskAdapter or refreshes it. A child click maps group and child positions
 * back into those lists to open the task's detail screen, and the search box filters through the
 * adapter.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.TaskAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.PopMenu;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the refresh and click listener interfaces itself, so the swipe layout and the
 * back, title and add views all call back into this one object rather than into separate
 * listeners.
 */
public class CrmTaskActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{

	private final static String TAG = "CrmTaskActivity";
	private ExpandableListView taskListView;
	private SwipeRefreshLayout taskSwipRefresh;
	
	private ImageView back_iv, title_lead_iv;// 返回
	private LinearLayout title_ll;// 标题
	private ImageView add_iv;
	private TextView title_name_tv;
	private RelativeLayout title_rl;
	/**
	 *提醒页面变量 当前是我的提醒还是我分配的提醒 0代表我的提醒、1代表我分配的提醒
	 */
	private int remind_page = MY_TASK;
	
	/**
	 * Task maps for the assigned mode: every leader's tasks in one flat list in server order. The
	 * group a task belongs to is found again from its leaderUserId key when a child is clicked.
	 */
	private List<Map<String, Object>> leaderInfos = new ArrayList<Map<String,Object>>();
	/**
	 * Overdue tasks, read at group position 0 in the own-tasks mode. Every loader appends to these
	 * lists, so each load path clears them before it sends a request.
	 */
	private List<Map<String, Object>> pastInfos = new ArrayList<Map<String,Object>>();
	/**
	 * Unfinished tasks, read at group position 2 in the own-tasks mode.
	 */
	private List<Map<String, Object>> unfinishInfos = new ArrayList<Map<String,Object>>();
	/**
	 * Finished tasks, read at group position 1 in the own-tasks mode.
	 */
	private List<Map<String, Object>> finishInfos = new ArrayList<Map<String,Object>>();
	/**
	 * Drop-down built from the task_array entries and opened from the title. Item position 0
	 * selects MY_TASK and any other position selects OTHER_TASK.
	 */
	private PopMenu popMenu;
	/**
	 * Measured height of the title bar, kept to place the drop-down menu below it.
	 */
	private int viewHeight1;
	/**
	 * Record id from the launching intent. When it is non-null, own tasks are loaded for that
	 * record alone and the id is forwarded to the new-task screen.
	 */
	private String crmId;
	/**
	 * Leader ids indexed by group position in the assigned mode. They are rebuilt together with
	 * groupNames on each successful leader load, so both arrays have one entry per group.
	 */
	private int[]leaderUserIds;
	private String[]groupNames;
	/**
	 * Single adapter shared by both modes. It is created on the first successful load with
	 * whichever mode's data arrived, and after that it is updated through the matching refresh
	 * overload.
	 */
	private TaskAdapter taskAdapter;
	private  EditText query;  
    /**
     * Clear button beside the search box, visible only while the box holds text.
     */
    private  ImageButton clearSearch;
    /**
     * Module id from the intent, default 0. It is sent with crmId to the record-scoped request and
     * to the new-task screen.
     */
    private int moduleFromId;
    private int roleType;
    /**
     * Values of remind_page. The detail screen receives remind_page + 1, which is 1 for own tasks
     * and 2 for assigned ones.
     */
    private static final int MY_TASK = 0;
    private static final int OTHER_TASK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_task_page);
		// Views are looked up and wired before the intent extras are read. Nothing loads here,
		// because onResume, which follows onCreate, starts the first request.
		findViews();
		setValues();
		setListeners();
		crmId = getIntent().getStringExtra("crmId");
		moduleFromId = getIntent().getIntExtra("moduleFromId", 0);
		roleType = getIntent().getIntExtra("roleType", 1);
		// Role 5 hides the add button. INVISIBLE rather than GONE keeps its space in the title
		// layout.
		if(roleType == 5){
			add_iv.setVisibility(View.INVISIBLE);
		}

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Shows the loading dialog. Whichever callback of the current mode's request runs
		// dismisses it. A response dropped by the mode check returns before dismissing, which
		// leaves that to the current mode's own request.
		showDialog_y(CrmTaskActivity.this, "加载中...");
		if (remind_page == MY_TASK)
		{
			// The loaders append rather than replace, so clearing here keeps a return to this
			// screen from listing each task twice.
			pastInfos.clear();
			finishInfos.clear();
			unfinishInfos.clear();
			// A crmId from the intent narrows own tasks to that record; without it, all of the
			// user's tasks are requested.
			if (crmId != null) {
				getModBusinessTasks();
			}else {
				getAllTasksMap();
			}
			
		} else
		{
			// Only the flat task list needs clearing here; the group id and name arrays are
			// replaced wholesale when the response arrives.
			leaderInfos.clear();
			getLeaderTasks();
		}
	}
	private void setListeners()
	{
		taskSwipRefresh.setOnRefreshListener(this);
		back_iv.setOnClickListener(this);
		title_ll.setOnClickListener(this);
		add_iv.setOnClickListener(this);
		// Maps a clicked child back to its task map and opens TaskDetailsActivity with the task id
		// and the current mode.
		taskListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				Map<String, Object> map = null;
				// Assigned mode: the group's tasks are rebuilt by filtering the flat leaderInfos
				// on the group's leader id, keeping server order, and childPosition then indexes
				// that filtered list. Example: with leaderUserIds [7, 9] and leaderInfos [a(7),
				// b(7), c(9)], group 1 child 0 yields c.
				if (remind_page != MY_TASK) //我分配的
				{
					List<Map<String, Object>> infos = new ArrayList<Map<String,Object>>();
					for (Map<String, Object> leaderMap : leaderInfos) {
						// The stored value is an Integer from optInt. Concatenating it with "" and
						// parsing it back gives the int to compare, so a task whose own
						// leaderUserId differs from its group's id is never matched.
						if (Integer.parseInt(leaderMap.get("leaderUserId")+"") == leaderUserIds[groupPosition]) {
							infos.add(leaderMap);
						}
					}
					map = infos.get(childPosition);
				}
				else
				{
					// Group order in this mode is overdue, finished, unfinished, matching the
					// order in which the lists are passed to TaskAdapter.
					if (groupPosition == 0) { //已逾期
						map = pastInfos.get(childPosition);
					}else if (groupPosition == 1) { //已完成
						map = finishInfos.get(childPosition);
					}else if (groupPosition == 2) { //未完成
						map = unfinishInfos.get(childPosition);
					}
				}
				
				// In the own-tasks mode, map stays null for a group position above 2; a toast
				// naming the group and child indexes is shown in place of opening a screen.
				if (map != null)
				{
					// taskId was stored as an Integer that defaults to -1 when the server omitted
					// it. taskType tells the detail screen which mode the task came from, 1 or 2.
					startActivity(new Intent(CrmTaskActivity.this,
							TaskDetailsActivity.class).putExtra("taskId", Integer.parseInt(map.get("taskId")+""))
							.putExtra("taskType", remind_page + 1)
							);
				}else {
					Toast.makeText(getApplicationContext(), "第"+groupPosition+"大类，第"+childPosition+"小类--------任务id为空", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		
	}

	private void findViews()
	{
		taskListView = (ExpandableListView) findViewById(R.id.id_task_list_view);
		// Removes the default expand indicator from the group rows.
		taskListView.setGroupIndicator(null);
		taskSwipRefresh = (SwipeRefreshLayout) findViewById(R.id.id_task_swip);
		// The refresh spinner cycles through these four platform colours.
		taskSwipRefresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		back_iv = (ImageView) findViewById(R.id.data_list_back_iv);
		add_iv = (ImageView) findViewById(R.id.data_list_add_iv);
		title_ll = (LinearLayout) findViewById(R.id.data_list_title_name_ll);
		title_lead_iv = (ImageView) findViewById(R.id.data_list_lead_iv);
		title_name_tv = (TextView) findViewById(R.id.data_list_title_name_tv);
		title_rl = (RelativeLayout) findViewById(R.id.data_list_title_rl);
		// The clear button is looked up later, in setValues, where its listener is attached.
		query = (EditText) findViewById(R.id.query);
	}

	private void setValues()
	{
		//获取title高度
		viewHeight1 = getViewHeight(title_rl);
		//获取多少个模块
		String[] task_array = getResources().getStringArray(R.array.task_array);
		// The title starts on the first menu entry, which matches remind_page's initial MY_TASK.
		// Later mode switches set the title from fixed strings rather than from this array.
		title_name_tv.setText(task_array[0]);	//设置默认模块显示（我的任务）
		//创建窗口,参数：模块名文本 ，当前activity的上下文，以及title的高度
		popMenu = new PopMenu(this, task_array,viewHeight1 + getStatusHeight(CrmTaskActivity.this));
		// 设置选项监听器
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		// 设置窗口关闭监听器
		popMenu.setOnDismissListener(onDismissListener);
		
		String strSearch = getResources().getString(R.string.search);  
        query.setHint(strSearch);  
        clearSearch = (ImageButton) findViewById(R.id.search_clear);  
        // Every edit re-filters the adapter and toggles the clear button. Clearing the text fires
        // this again with an empty sequence, which resets the filter and hides the button.
        query.addTextChangedListener(new TextWatcher()  
        {  
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                // 数据加载前适配器尚未创建
                if (taskAdapter != null) {
                    taskAdapter.getFilter().filter(s);  
                }
                if (s.length() > 0) {  
                    clearSearch.setVisibility(View.VISIBLE);  
                } else {  
                    clearSearch.setVisibility(View.INVISIBLE);  
                }  
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
  
            }  
        });  
        // Clearing goes through the Editable, so the watcher above resets the filter and hides
        // this button before the keyboard is closed.
        clearSearch.setOnClickListener(new View.OnClickListener()  
        {  
              
            @Override  
            public void onClick(View v) {  
            	query.getText().clear();  
                hideSoftKeyboard();  
            }  
        });  
	}
	
	/**
	 * Hides the keyboard from the focused view's window unless the window's soft input mode is
	 * already the hidden state; with no focused view it does nothing. HIDE_NOT_ALWAYS leaves open
	 * a keyboard that the user forced open.
	 */
	private void hideSoftKeyboard() {  
	    if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
	        if(getCurrentFocus() != null)  
	            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
	    }  
	}  
	
	/**
	 * Same reload as onResume, but without the loading dialog, because the swipe spinner already
	 * shows progress. The callbacks of the current mode's request turn the spinner off.
	 */
	@Override
	public void onRefresh()
	{
		if (remind_page == MY_TASK)
		{
			pastInfos.clear();
			finishInfos.clear();
			unfinishInfos.clear();
			if (crmId != null) {
				getModBusinessTasks();
			}else {
				getAllTasksMap();
			}
		} else
		{
			leaderInfos.clear();
			getLeaderTasks();
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				taskSwipRefresh.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};

	// popmenu单个item监听器
		AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The menu is closed first. Choosing the mode that is already shown does nothing,
				// so it sends no request.
				popMenu.dismissPopupWindow();
				
				if (remind_page != position)
				{
					// All four lists are cleared in both branches, so no data from either mode
					// survives into the next refresh of the shared adapter.
					if (position == MY_TASK)
					{
						// remind_page changes before the request is sent, so a late response from
						// the previous mode sees the new value and is discarded.
						remind_page = MY_TASK;
						title_name_tv.setText("我的任务");
						pastInfos.clear();
						finishInfos.clear();
						unfinishInfos.clear();
						leaderInfos.clear();
						showDialog_y(CrmTaskActivity.this, "加载中...");
						if (crmId != null) {
							getModBusinessTasks();
						}else {
							getAllTasksMap();
						}
					} else
					{
						remind_page = OTHER_TASK;
						title_name_tv.setText("我分配的任务");
						pastInfos.clear();
						finishInfos.clear();
						unfinishInfos.clear();
						leaderInfos.clear();
						showDialog_y(CrmTaskActivity.this, "加载中...");
						getLeaderTasks();
					}
				}
			}
		};
		// 窗口消失监听器
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{

			}
		};

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.data_list_back_iv:
				finish();

				break;
			// A new task is tied to the record only when this screen was opened for one. The list
			// picks up the new task because onResume reloads when the user returns.
			case R.id.data_list_add_iv:
				Intent mIntent = new Intent(CrmTaskActivity.this, NewTaskActivity.class);
				if (crmId != null) {
					mIntent.putExtra("crmId", crmId);
					mIntent.putExtra("moduleFromId", moduleFromId);
				}
				startActivity(mIntent);
				break;
			case R.id.data_list_title_name_ll:
				// The title toggles the menu; PopMenu's popupWindow field is read directly to tell
				// whether the menu is open.
				if (popMenu.popupWindow.isShowing()) {
					popMenu.dismissPopupWindow();
				}else {
					popMenu.showAsDropDown(title_ll);
				}

				
				break;

			default:
				break;
			}
			
		}
		

		/**
		 * 获取已逾期、已完成和未完成任务
		 */
		private void getAllTasksMap() {
			Log.i(TAG, "getAllTasksMap()---->");
			
			try {
				// Expects {rs, msg, tasks: {past, finish, unfinish}}. Each array is parsed into
				// maps and appended to the matching list.
				ApiMethod.getAllTasksMap(new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response---->"+ response.toString());
						// Drops the response if the user switched to the assigned mode while it
						// was in flight, so own tasks never reach the adapter in the leader view.
						if (remind_page != MY_TASK) {
							return;
						}
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						try {
							// rs is read as any JSON type and parsed from its string form, so 1
							// and "1" both count as success. A value that is not an integer throws
							// NumberFormatException, which is caught below.
							int rs = Integer.parseInt(response.get("rs") + "");
							if (rs == 1) {
								JSONObject taskJson = response.getJSONObject("tasks");
								Log.i(TAG, "tasks----->"+ taskJson.toString());
								// A missing tasks key or array key throws JSONException from the
								// get calls. The exception is only printed, and the adapter is
								// neither created nor refreshed for this load.
								JSONArray pastArray = taskJson.getJSONArray("past");
								for (int i = 0; i < pastArray.length(); i++) {
									JSONObject data = pastArray.optJSONObject(i);
									Log.i(TAG, "pastdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									// A field the server omits falls back to -1 for ints, 0 for
									// timestamps, "" for text and false for passed, so every map
									// carries all sixteen keys.
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));

									pastInfos.add(map);
								}
								
								JSONArray finishArray = taskJson.getJSONArray("finish");
								for (int i = 0; i < finishArray.length(); i++) {
									JSONObject data = finishArray.optJSONObject(i);
									Log.i(TAG, "finishdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));

									finishInfos.add(map);
								}
								
								JSONArray unfinishArray = taskJson.getJSONArray("unfinish");
								for (int i = 0; i < unfinishArray.length(); i++) {
									JSONObject data = unfinishArray.optJSONObject(i);
									Log.i(TAG, "unfinishdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));
									
									unfinishInfos.add(map);
								}
								
								
								// The first load creates the adapter with the lists in the order
								// overdue, finished, unfinished, which the child-click handler
								// relies on. Later loads in either mode reuse it through refresh.
								if (taskAdapter == null) {
									taskAdapter = new TaskAdapter(CrmTaskActivity.this,pastInfos,finishInfos,unfinishInfos);
									taskListView.setAdapter(taskAdapter);
								}else {
									taskAdapter.refresh(pastInfos, finishInfos, unfinishInfos);
								}
								
							} else {
								// For any rs other than 1, the server's msg is shown. A missing
								// msg throws, and the throw is caught as a JSONException.
								Toast.makeText(CrmTaskActivity.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						// Only status 0 gets the connectivity message; any other status in this
						// JSON-body variant only logs and closes the dialog and the spinner.
						if (statusCode == 0) {
							Toast.makeText(CrmTaskActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						// Only 404 is reported to the user here; every other status just logs and
						// closes the dialog and the refresh spinner.
						if (statusCode == 404) {
							Toast.makeText(CrmTaskActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
						}
					}
					
				});
			} catch (JSONException e) {
				// A JSONException raised by the ApiMethod call itself is only printed.
				e.printStackTrace();
			}
			
			
		}
		
		/**
		 * 获取按负责人分组的任务
		 */
		private void getLeaderTasks() {
			Log.i(TAG, "getLeaderTasks()---->");
			
			try {
				// Expects {rs, msg, tasks: [{leaderUserName, leaderUserId, tasks: [...]}]}, with
				// one outer entry per leader group, each holding that leader's tasks.
				ApiMethod.getLeaderTasks(new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response---->"+ response.toString());
						// Mirror of the own-tasks guard: only the assigned mode may consume this
						// response.
						if (remind_page != OTHER_TASK) {
							return;
						}
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						try {
							int rs = Integer.parseInt(response.get("rs") + "");
							if (rs == 1) {
								JSONArray leaderTasks = response.getJSONArray("tasks");
								// Both arrays are reallocated to the group count, so index i is
								// group i in the names, the ids and the adapter's group positions.
								groupNames = new String[leaderTasks.length()];
								leaderUserIds = new int[leaderTasks.length()];
								for (int i = 0; i < leaderTasks.length(); i++) {
									JSONObject data = leaderTasks.optJSONObject(i);
									Log.i(TAG, "data----->"+ data.toString());
									groupNames[i] = data.optString("leaderUserName", "");
									leaderUserIds[i] = data.optInt("leaderUserId", -1);
									
									// Every leader's tasks go into the single flat leaderInfos
									// list in server order. Example: groups 7 with [a, b] and 9
									// with [c] give leaderUserIds [7, 9] and leaderInfos [a, b,
									// c]; the split by group is recovered later by leaderUserId.
									JSONArray datas = data.getJSONArray("tasks");
									for (int j = 0; j < datas.length(); j++) {
										JSONObject _data = datas.optJSONObject(j);
										Log.i(TAG, "_data----->"+ _data.toString());
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("taskId", _data.optInt("taskId", -1));
										map.put("departName", _data.optString("departName", ""));
										map.put("moduleId", _data.optInt("moduleId", -1));
										map.put("passed", _data.optBoolean("passed", false));
										map.put("taskType", _data.optInt("taskType", -1));
										map.put("state", _data.optInt("state", -1));
										map.put("enterpriseId", _data.optInt("enterpriseId", -1));
										map.put("leaderUserId", _data.optInt("leaderUserId", -1));
										map.put("timerRemind", _data.optInt("timerRemind", -1));
										map.put("endDate", _data.optLong("endDate", 0));
										map.put("leaderUserName", _data.optString("leaderUserName", ""));
										map.put("taskName", _data.optString("taskName", ""));
										map.put("createUserName", _data.optString("createUserName", ""));
										map.put("lastModifyDate", _data.optLong("lastModifyDate", 0));
										map.put("createDate", _data.optLong("createDate", 0));
										map.put("createUserId", _data.optInt("createUserId", -1));
										
										leaderInfos.add(map);
										Log.i(TAG, "taskName------------->>>>>"+_data.optString("taskName", ""));
									}
								}
								// Creates or refreshes the shared adapter with the parallel id and
								// name arrays plus the flat list.
								if (taskAdapter == null) {
									taskAdapter = new TaskAdapter(CrmTaskActivity.this, leaderUserIds, groupNames, leaderInfos);
									taskListView.setAdapter(taskAdapter);
								}else {
									taskAdapter.refresh(leaderUserIds, groupNames, leaderInfos);
								}
								
							} else {
								Toast.makeText(CrmTaskActivity.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						if (statusCode == 0) {
							Toast.makeText(CrmTaskActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
						} 
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						// In this raw-string failure variant, 404 is the only status that gets a
						// toast; the dialog and spinner are closed for every status.
						if (statusCode == 404) {
							Toast.makeText(CrmTaskActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
						} 
					}
					
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
		/**
		 * 获取模块业务数据下的相关任务
		 */
		private void getModBusinessTasks() {
			Log.i(TAG, "getModBusinessTasks()---->");
			
			try {
				// Same parsing as getAllTasksMap, but the request carries crmId and moduleFromId,
				// so it is scoped to one record. The response shape, the default values and the
				// list order are identical.
				ApiMethod.getModBusinessTasks(crmId,moduleFromId, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response---->"+ response.toString());
						// Shares the own-tasks mode with getAllTasksMap, so the same guard
						// applies.
						if (remind_page != MY_TASK) {
							return;
						}
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						try {
							int rs = Integer.parseInt(response.get("rs") + "");
							if (rs == 1) {
								JSONObject taskJson = response.getJSONObject("tasks");
								Log.i(TAG, "tasks----->"+ taskJson.toString());
								JSONArray pastArray = taskJson.getJSONArray("past");
								for (int i = 0; i < pastArray.length(); i++) {
									JSONObject data = pastArray.optJSONObject(i);
									Log.i(TAG, "pastdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));

									pastInfos.add(map);
								}
								
								JSONArray finishArray = taskJson.getJSONArray("finish");
								for (int i = 0; i < finishArray.length(); i++) {
									JSONObject data = finishArray.optJSONObject(i);
									Log.i(TAG, "finishdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));

									finishInfos.add(map);
								}
								
								JSONArray unfinishArray = taskJson.getJSONArray("unfinish");
								for (int i = 0; i < unfinishArray.length(); i++) {
									JSONObject data = unfinishArray.optJSONObject(i);
									Log.i(TAG, "unfinishdata----->"+ data.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", data.optInt("taskId", -1));
									map.put("departName", data.optString("departName", ""));
									map.put("moduleId", data.optInt("moduleId", -1));
									map.put("passed", data.optBoolean("passed", false));
									map.put("taskType", data.optInt("taskType", -1));
									map.put("state", data.optInt("state", -1));
									map.put("enterpriseId", data.optInt("enterpriseId", -1));
									map.put("leaderUserId", data.optInt("leaderUserId", -1));
									map.put("timerRemind", data.optInt("timerRemind", -1));
									map.put("endDate", data.optLong("endDate", 0));
									map.put("leaderUserName", data.optString("leaderUserName", ""));
									map.put("taskName", data.optString("taskName", ""));
									map.put("createUserName", data.optString("createUserName", ""));
									map.put("lastModifyDate", data.optLong("lastModifyDate", 0));
									map.put("createDate", data.optLong("createDate", 0));
									map.put("createUserId", data.optInt("createUserId", -1));
									
									unfinishInfos.add(map);
								}
								
								
								// crmId is assigned in onCreate alone, so within one screen the
								// own-tasks lists are filled either by this loader or by
								// getAllTasksMap, never by both.
								if (taskAdapter == null) {
									taskAdapter = new TaskAdapter(CrmTaskActivity.this,pastInfos,finishInfos,unfinishInfos);
									taskListView.setAdapter(taskAdapter);
								}else {
									taskAdapter.refresh(pastInfos, finishInfos, unfinishInfos);
								}
								
							} else {
								Toast.makeText(CrmTaskActivity.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						if (statusCode == 0) {
							Toast.makeText(CrmTaskActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						taskSwipRefresh.setRefreshing(false);
						// As in the other loaders, 404 gets the server toast and every other
						// status only logs.
						if (statusCode == 404) {
							Toast.makeText(CrmTaskActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
						}
					}
					
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

	
}
