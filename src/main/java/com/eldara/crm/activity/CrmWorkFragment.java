/*
 * Drives a CRM work dashboard with four parts: a weather line, four statistics badges for the
 * chosen period, today's task list, and a create menu limited by the user's button permissions.
 * onActivityCreated builds everything in a fixed order, and each onResume or pull-to-refresh asks
 * the server for tasks and statistics. Network callbacks parse the JSON into fields or into
 * todayMissionList, then post a `what` code to mHandler, which updates the views. Row actions from
 * the adapter store controllerIndex first, and the handler reads it again when the server answers,
 * so the two share that position.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocalDayWeatherForecast;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.adapter.ExpandableListViewAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.RefreshScrollView;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.TaskControllerView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so the list adapter, which is handed this fragment twice in
 * setValues, can call back into deleteExpandableItem, completeMission, delayMission and
 * onGroupExpand.
 */
public class CrmWorkFragment extends Fragment implements TaskControllerView.ITaskControllerViewCallback, ExpandableListViewAdapter.IExpandableListView {
	/**
	 * Assigned in onActivityCreated. Every listener and handler below uses it, so none of them may
	 * run before then.
	 */
	private Activity mActivity;

	private PopDialog popDialog;
	/**
	 * Labels read from the crm_add_list array resource. Position i in this array picks the module
	 * in setValues: 0 market, 1 sales lead, 2 customer, 3 link man, 4 sales opportunity.
	 */
	private String[] addCrmMoreItem;
	/**
	 * Only the menu items the user may create. Each map holds actionId, actionName, itemName and
	 * resourseId for PopDialog.
	 */
	private List<Map<String, Object>> rlCrmAddMoreItem;
	private Intent mIntent;
	private Intent camIntent;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * These action names are stored as each menu item's "actionName", and
	 * onActionItemClickListener compares against them to decide which create screen to open.
	 */
	private final String INTENT_ACTION_CREATE_MARKET = "CREATE_MARKET";
	private final String INTENT_ACTION_CREATE_SALELEAD = "CREATE_SALELEAD";
	private final String INTENT_ACTION_CREATE_CUSTOMER = "CREATE_CUSTOMER";
	private final String INTENT_ACTION_CREATE_LINKMAN = "CREATE_LINKMAN";
	private final String INTENT_ACTION_CREATE_SALEOPPOR = "CREATE_SALEOPPOR";

	private FrameLayout fl_LeadsCount;
	private FrameLayout fl_ClientCount;
	private FrameLayout fl_LinkCount;
	private FrameLayout fl_SalesOpprCount;

	private TextView txtClientCount;
	private TextView txtLinkCount;
	private TextView txtLeadsCount;
	private TextView txtSalesOpporCount;
	private ImageView img_leads;
	private ImageView img_client;
	private ImageView img_contactRecord;
	private ImageView img_sale;

	private ExpandableListView missionListView;
	private ExpandableListViewAdapter mExpandableListViewAdapter;

	private SegmentedGroup segmentedGroup;
	private RadioButton radioButtonLeft;
	private RadioButton radioButtonCenter;
	private RadioButton radioButtonRight;
	private TextView new_creat_tv;
	private TextView txtWeather;
	private TextView txtCityName;
	private TextView txtDate;
	private TextView id_crm_statistics_title;
	private TextView id_crm_work_title;
	private TextView txtLeads;
	private TextView txtClient;
	private TextView txtRecord;
	private TextView txtSale;
	private RelativeLayout rl_no_date;
	private LinearLayout ly_mission_list;
	private LinearLayout ly_content;
	private LocationManagerProxy mLocationManagerProxy;

	private List<Map<String, Object>> todayMissionList;

	/**
	 * Delay choices in milliseconds, indexed by the action sheet button position: 3,600,000 (1 h),
	 * 10,800,000 (3 h), 86,400,000 (1 day), 172,800,000 (2 days) and 604,800,000 (7 days). The
	 * largest still fits in an int. The order must match the taskDelayTimeList array shown by
	 * delayMission.
	 */
	private int[] delayTimeValueList = { 1 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, 2 * 24 * 60 * 60 * 1000,
			7 * 24 * 60 * 60 * 1000 };
	/**
	 * Message `what` codes that mHandler handles. Server replies with rs 0 or -1 are posted with
	 * rs itself as `what` and the server's "msg" text in obj.
	 */
	private final int GET_MISSIONLIST_SUCCESS = 1;
	private final int DELETE_MISSION_SUCCESS = 2;
	private final int FINISH_MISSION_SUCCESS = 3;
	private final int DELAY_MISSION_SUCCESS = 4;
	private final int FINISH_MISSION_TIMEOUT = 5;
	private final int GET_WORK_STATISTICS_SUCCESS = 6;

	/**
	 * Position in todayMissionList of the row last acted on. It is set before each request and
	 * read again by mHandler and sheetListener when the answer comes back.
	 */
	private int controllerIndex;

	/**
	 * Sent as the period to the statistics request. The tab listener always sets it together with
	 * filterMode: left 1/4, middle 2/6, right 3/1. The defaults match the left tab.
	 */
	private int statisticsMode = 1;
	/**
	 * Passed as "dataType" when a badge opens DataListActivity, so the list shows the same period
	 * as the counts.
	 */
	private int filterMode = 4;

	/**
	 * Filled by httpWorkStatistics and drawn by updateWorkStatisticsUI. This one takes the
	 * server's salesContractCountSum value.
	 */
	private int salesLeadsCount = 0;
	private int inCreateClientCount = 0;
	private int linkRecordCount = 0;
	private int salesOpporCount = 0;

	/**
	 * Opens CrmSheetActivity in create mode (isEdit 3) with the module id that matches the chosen
	 * action. The request code equals the module id, and the result goes to the host activity, not
	 * this fragment, because startActivityForResult is called on mActivity. The customer and link
	 * man entries also pass mode 1, and the link man entry starts without waiting for a result.
	 */
	PopDialog.IOnActionItemClickListener onActionItemClickListener = new PopDialog.IOnActionItemClickListener() {
		public void itemClick(int actionId, String actionName) {
			if (actionName.equals(INTENT_ACTION_CREATE_MARKET)) {
				mIntent = new Intent(mActivity, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 3);
				mActivity.startActivityForResult(mIntent, 3);
			} else if (actionName.equals(INTENT_ACTION_CREATE_SALELEAD)) {
				mIntent = new Intent(mActivity, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 5);
				mActivity.startActivityForResult(mIntent, 5);
			} else if (actionName.equals(INTENT_ACTION_CREATE_CUSTOMER)) {
				mIntent = new Intent(mActivity, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 2);
				mIntent.putExtra("mode", 1);
				mActivity.startActivityForResult(mIntent, 2);
			} else if (actionName.equals(INTENT_ACTION_CREATE_LINKMAN)) {
				mIntent = new Intent(mActivity, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 1);
				mIntent.putExtra("mode", 1);
				mActivity.startActivity(mIntent);
			} else if (actionName.equals(INTENT_ACTION_CREATE_SALEOPPOR)) {
				mIntent = new Intent(mActivity, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 7);
				mActivity.startActivityForResult(mIntent, 7);
			}
		}
	};

	/**
	 * Switching tabs updates both period values before the new statistics request, so the request
	 * and any later badge click use the same period. The task list is not reloaded here.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.id_radio_button_left:
				statisticsMode = 1;
				filterMode = 4;
				break;
			case R.id.id_radio_button_right:
				statisticsMode = 3;
				filterMode = 1;
				break;
			case R.id.id_radio_button_middle:
				statisticsMode = 2;
				filterMode = 6;
				break;
			}
			httpWorkStatistics();
		}
	};

	/**
	 * Attached to both arrow rotations. It only logs.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			CommonUtils.LOGV("samton", "animation Start ******");
		}

		public void onAnimationRepeat(Animation animation) {
			CommonUtils.LOGV("samton", "animation Repeat ******");
		}

		public void onAnimationEnd(Animation animation) {
			CommonUtils.LOGV("samton", "animation End ******");
		}
	};

	/**
	 * Opens the detail screen for the tapped task's taskId. Returning true consumes the click, so
	 * the list does not expand the group by itself; expansion is driven through onGroupExpand.
	 */
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			CommonUtils.LOGV("samton", "Group Click ++++");
			int taskId = (Integer) todayMissionList.get(groupPosition).get("taskId");
			Intent mIntent = new Intent(mActivity, TaskDetailsActivity.class);
			mIntent.putExtra("taskId", taskId);
			mActivity.startActivity(mIntent);
			return true;
		}
	};

	/**
	 * Shared by the new-task text and the four badge images. The switch is on view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_creat_tv:
				Intent intent = new Intent(mActivity, NewTaskActivity.class);
				mActivity.startActivity(intent);
				break;
			// Each badge opens its module's list with the date range of the period tab (filterMode).
			case R.id.img_leads:
				mActivity.startActivity(new Intent(mActivity, DataListActivity.class).putExtra("data_list_page", 2).putExtra("dataType", filterMode));
				break;
			case R.id.img_client:
				mActivity.startActivity(new Intent(mActivity, DataListActivity.class).putExtra("data_list_page", 3).putExtra("dataType", filterMode));
				break;
			case R.id.img_contactRecord:
				mActivity.startActivity(new Intent(mActivity, DataListActivity.class).putExtra("data_list_page", 4).putExtra("dataType", filterMode));
				break;
			case R.id.img_sale:
				mActivity.startActivity(new Intent(mActivity, DataListActivity.class).putExtra("data_list_page", 5).putExtra("dataType", filterMode));
				break;
			}
		}
	};

	/**
	 * Reloads tasks and statistics. The spinner is stopped only by the task-list success or
	 * failure paths, not by the statistics request.
	 */
	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			HttpCrmWorkPageRequest();
		}
	};

	private TitleView titleView;
	private RefreshScrollView refreshScrollView;

	/**
	 * Only forecast results are handled; live weather results are ignored.
	 */
	AMapLocalWeatherListener weatherListener = new AMapLocalWeatherListener() {
		@Override
		public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
		}

		@Override
		public void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast) {
			CommonUtils.LOGV("samton", "onWeatherForecaseSearched ++++ ");
			// Success means a non-null result whose error code is 0. Only the first day in the
			// list is used: its date is also kept in Constant.networkDateStr, and with a day
			// temperature of 25 and a night temperature of 18 the weather line reads "<dayWeather>
			// 25~18°C".
			if (aMapLocalWeatherForecast != null && aMapLocalWeatherForecast.getAMapException().getErrorCode() == 0) {
				CommonUtils.LOGV("samton", "onWeatherForecaseSearched ++++ 1111111");
				List<AMapLocalDayWeatherForecast> forecasts = aMapLocalWeatherForecast.getWeatherForecast();
				AMapLocalDayWeatherForecast forecast = forecasts.get(0);
				CommonUtils.LOGV("samton", "Date == " + forecast.getDate());
				Constant.networkDateStr = forecast.getDate();
				txtDate.setText(DateUtils.getCalendarWeekFromDate(mActivity, forecast.getDate()));
				CommonUtils.LOGV("samton", "Day Temper = " + forecast.getDayTemp() + " Night Temper = " + forecast.getNightTemp());
				txtWeather.setText(forecast.getDayWeather() + " " + forecast.getDayTemp() + "~" + forecast.getNightTemp() + "\u00b0C");
				txtCityName.setText(forecast.getCity());
			} else {
				// A null result has no exception to read, so the toast then shows an empty
				// message.
				String errorMessage = aMapLocalWeatherForecast != null ? aMapLocalWeatherForecast.getAMapException().getErrorMessage() : "";
				Toast.makeText(mActivity, "获取天气预报失败:" + errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Created on the fragment's construction thread. It applies every network outcome to the views
	 * and to todayMissionList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_MISSIONLIST_SUCCESS:
				swipeLayout.setRefreshing(false);
				updateExpandListView();
				break;
			// Removes the row only after the server confirmed the delete that deleteExpandableItem
			// sent, so a failed delete leaves the list unchanged.
			case DELETE_MISSION_SUCCESS:
				todayMissionList.remove(controllerIndex);
				updateExpandListView();
				break;
			// Applies locally the same 1↔2 toggle that completeMission sent to the server, instead
			// of reloading the list. Any other state stays as it is.
			case FINISH_MISSION_SUCCESS:
				int state = (Integer) todayMissionList.get(controllerIndex).get("state");
				if (state == 1) {
					todayMissionList.get(controllerIndex).put("state", 2);
				} else if (state == 2) {
					todayMissionList.get(controllerIndex).put("state", 1);
				}
				updateExpandListView();
				break;
			// A delay changes end dates on the server, so the whole list is fetched again rather
			// than patched.
			case DELAY_MISSION_SUCCESS:
				httpGetMissionList();
				break;
			case FINISH_MISSION_TIMEOUT:
				operateFinishMissionDialog();
				break;
			case GET_WORK_STATISTICS_SUCCESS:
				updateWorkStatisticsUI();
				break;
			case 0:
				String errorMsg = (String) msg.obj;
				Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				String except = (String) msg.obj;
				Toast.makeText(mActivity, except, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.crm_work_page, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = this.getActivity();
		initData();
		findViews();
		setValues();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		HttpCrmWorkPageRequest();
	}

	/**
	 * Starts two independent requests. Their replies may arrive in either order.
	 */
	private void HttpCrmWorkPageRequest() {
		httpGetMissionList();
		httpWorkStatistics();
	}

	/**
	 * Registers weatherListener for a forecast. Its results later fill txtWeather, txtCityName and
	 * txtDate.
	 */
	private void initData() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(mActivity);
		mLocationManagerProxy.requestWeatherUpdates(LocationManagerProxy.WEATHER_TYPE_FORECAST, weatherListener);
	}

	private void findViews() {
		swipeLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swipe);
		fl_LeadsCount = (FrameLayout) this.getView().findViewById(R.id.fl_LeadsCount);
		fl_ClientCount = (FrameLayout) this.getView().findViewById(R.id.fl_ClientCount);
		fl_LinkCount = (FrameLayout) this.getView().findViewById(R.id.fl_LinkCount);
		fl_SalesOpprCount = (FrameLayout) this.getView().findViewById(R.id.fl_SalesOpprCount);
		txtSalesOpporCount = (TextView) this.getView().findViewById(R.id.txtSalesOpporCount);
		txtLinkCount = (TextView) this.getView().findViewById(R.id.txtLinkCount);
		txtClientCount = (TextView) this.getView().findViewById(R.id.txtClientCount);
		txtLeadsCount = (TextView) this.getView().findViewById(R.id.txtLeadsCount);
		img_leads = (ImageView) this.getView().findViewById(R.id.img_leads);
		img_client = (ImageView) this.getView().findViewById(R.id.img_client);
		img_contactRecord = (ImageView) this.getView().findViewById(R.id.img_contactRecord);
		img_sale = (ImageView) this.getView().findViewById(R.id.img_sale);
		missionListView = (ExpandableListView) this.getView().findViewById(R.id.missionListView);
		titleView = (TitleView) this.getView().findViewById(R.id.id_crm_titleView);
		titleView.setBackColor(this.getResources().getColor(R.color.titleBackground));
		segmentedGroup = (SegmentedGroup) this.getView().findViewById(R.id.segmented);
		segmentedGroup.setTintColor(this.getResources().getColor(R.color.workbtn));
		radioButtonLeft = (RadioButton) this.getView().findViewById(R.id.id_radio_button_left);
		radioButtonCenter = (RadioButton) this.getView().findViewById(R.id.id_radio_button_middle);
		radioButtonRight = (RadioButton) this.getView().findViewById(R.id.id_radio_button_right);
		// Checks the default tab before setListener attaches onCheckedChangeListener, so this
		// click fires no statistics request. onResume sends the first one.
		radioButtonLeft.performClick();
		new_creat_tv = (TextView) this.getView().findViewById(R.id.new_creat_tv);
		txtWeather = (TextView) this.getView().findViewById(R.id.txtWeather);
		txtCityName = (TextView) this.getView().findViewById(R.id.txtCityName);
		txtDate = (TextView) this.getView().findViewById(R.id.txtDate);
		id_crm_statistics_title = (TextView) this.getView().findViewById(R.id.id_crm_statistics_title);
		id_crm_work_title = (TextView) this.getView().findViewById(R.id.id_crm_work_title);
		txtLeads = (TextView) this.getView().findViewById(R.id.txtLeads);
		txtClient = (TextView) this.getView().findViewById(R.id.txtClient);
		txtRecord = (TextView) this.getView().findViewById(R.id.txtRecord);
		txtSale = (TextView) this.getView().findViewById(R.id.txtSale);
		rl_no_date = (RelativeLayout) this.getView().findViewById(R.id.rl_no_date);
		ly_mission_list = (LinearLayout) this.getView().findViewById(R.id.ly_mission_list);
		ly_content = (LinearLayout) this.getView().findViewById(R.id.ly_content);
		// The arrow turns 0→90° to open and 90→0° to close, about its centre, over 200 ms.
		// fillAfter keeps the final angle after the animation ends.
		animationArrowAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationArrowAnimation.setDuration(200);
		animationArrowAnimation.setFillAfter(true);
		animationArrowAnimation.setAnimationListener(animListener);
		animationArrowClose = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationArrowClose.setDuration(200);
		animationArrowClose.setFillAfter(true);
		animationArrowClose.setAnimationListener(animListener);
	}

	private void setValues() {
		titleView.setTitle(0, R.string.work, 0, 0);
		titleView.setTextColor(0, this.getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.search_online, 0, 0, R.drawable.crm_add_btn);
		// The left title button opens search with page 6. The right one shows the create menu
		// anchored under it. popDialog is only read at click time, so it is fine that it is
		// created a few lines later.
		titleView.setListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CrmSearchActivity.class).putExtra("data_list_page", 6).putExtra("crmSelectMode", 0));
			}
		}, null, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popDialog.showPopDialog(titleView.getRightView());
			}
		});
		popDialog = new PopDialog(mActivity, false);
		addCrmMoreItem = this.getResources().getStringArray(R.array.crm_add_list);
		rlCrmAddMoreItem = new ArrayList<Map<String, Object>>();
		// Permission maps for the five create actions are looked up under keys 1 to 5. A map's
		// "Add" value of 1 allows that action.
		Map<String, Object> buttonAuthorByMarket = AuthorManager.getInstance().getButtonsAuthor()
				.get(1);
		Map<String, Object> buttonAuthorBySaleLead = AuthorManager.getInstance().getButtonsAuthor()
				.get(2);
		Map<String, Object> buttonAuthorByCustomer = AuthorManager.getInstance().getButtonsAuthor()
				.get(3);
		Map<String, Object> buttonAuthorByLinkMan = AuthorManager.getInstance().getButtonsAuthor()
				.get(4);
		Map<String, Object> buttonAuthorBySaleOppor = AuthorManager.getInstance().getButtonsAuthor()
				.get(5);
		// actionId counts only the permitted items, so ids stay contiguous from 0. Example: if
		// only customer and link man are allowed, they get actionIds 0 and 1. Array entries past
		// position 4 are skipped.
		int index = 0;
		for (int i = 0; i < addCrmMoreItem.length; i++) {
			if (i == 0) {
				CommonUtils.LOGV("samton", "首页可以创建市场活动吗++++ " + (Integer) buttonAuthorByMarket.get("Add"));
				if ((Integer) buttonAuthorByMarket.get("Add") == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_MARKET);
					item.put("itemName", addCrmMoreItem[i]);
					item.put("resourseId", R.drawable.icon_crm_add);
					rlCrmAddMoreItem.add(item);
					index += 1;
				}
			} else if (i == 1) {
				if ((Integer) buttonAuthorBySaleLead.get("Add") == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_SALELEAD);
					item.put("itemName", addCrmMoreItem[i]);
					item.put("resourseId", R.drawable.icon_crm_add);
					rlCrmAddMoreItem.add(item);
					index += 1;
				}
			} else if (i == 2) {
				if ((Integer) buttonAuthorByCustomer.get("Add") == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_CUSTOMER);
					item.put("itemName", addCrmMoreItem[i]);
					item.put("resourseId", R.drawable.icon_crm_add);
					rlCrmAddMoreItem.add(item);
					index += 1;
				}
			} else if (i == 3) {
				if ((Integer) buttonAuthorByLinkMan.get("Add") == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_LINKMAN);
					item.put("itemName", addCrmMoreItem[i]);
					item.put("resourseId", R.drawable.icon_crm_add);
					rlCrmAddMoreItem.add(item);
					index += 1;
				}
			} else if (i == 4) {
				if ((Integer) buttonAuthorBySaleOppor.get("Add") == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_SALEOPPOR);
					item.put("itemName", addCrmMoreItem[i]);
					item.put("resourseId", R.drawable.icon_crm_add);
					rlCrmAddMoreItem.add(item);
					index += 1;
				}
			}
		}
		// With no permitted items the menu is never filled, and the right title button is hidden
		// so it cannot be opened.
		if (rlCrmAddMoreItem.size() > 0) {
			popDialog.initData(rlCrmAddMoreItem, rlCrmAddMoreItem.size());
		} else {
			titleView.getRightView().setVisibility(View.INVISIBLE);
		}
		mExpandableListViewAdapter = new ExpandableListViewAdapter(mActivity, this, this);
		missionListView.setAdapter(mExpandableListViewAdapter);
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(onRefreshListener);
		new_creat_tv.setOnClickListener(onClickListener);
		missionListView.setOnGroupClickListener(onGroupClickListener);
		segmentedGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		img_leads.setOnClickListener(onClickListener);
		img_client.setOnClickListener(onClickListener);
		img_contactRecord.setOnClickListener(onClickListener);
		img_sale.setOnClickListener(onClickListener);
		popDialog.setActionItemClickListener(onActionItemClickListener);
	}

	/**
	 * Sets an explicit height for the list: the sum of every group header's measured height, plus
	 * a divider between each pair of groups, plus one child row when a group is open. Example: 3
	 * headers of 120 px and 2 px dividers give 360 + 2·2 = 364, and an open child of 200 px makes
	 * it 564. measure(0,0) measures with UNSPECIFIED specs. Child 0 is built for every group, so
	 * each group is expected to have one, and the last group's child height is the one used.
	 * Callers only run this when groups exist.
	 */
	public void setListViewHeightBasedOnChildren(boolean isOpen) {
		int totalHeight = 0;
		int childHeight = 0;
		CommonUtils.LOGV("samton", "groupCount == " + mExpandableListViewAdapter.getGroupCount());
		for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
			// 获取listview的每一个item
			View listItem = mExpandableListViewAdapter.getGroupView(i, false, null, missionListView);
			View childItem = mExpandableListViewAdapter.getChildView(i, 0, true, null, missionListView);
			listItem.measure(0, 0);
			childItem.measure(0, 0);
			childHeight = childItem.getMeasuredHeight();
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = missionListView.getLayoutParams();
		params.height = totalHeight + (missionListView.getDividerHeight() * (mExpandableListViewAdapter.getGroupCount() - 1));
		if (isOpen) {
			CommonUtils.LOGV("samton", "childHeight === " + childHeight);
			params.height += childHeight;
		}
		missionListView.setLayoutParams(params);
	}

	/**
	 * Replaces todayMissionList with the server's "todayTask" array when rs is 1, then posts
	 * GET_MISSIONLIST_SUCCESS. If the array is empty, the list is emptied and the "no data" view
	 * is shown.
	 */
	private void httpGetMissionList() {
		try {
			ApiMethod.getTodayMissionList(ApiMethod.ACTION_GETTODAY_MISSIONLIST, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					swipeLayout.setRefreshing(false);
					Toast.makeText(mActivity, "获取任务列表失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					swipeLayout.setRefreshing(false);
					Toast.makeText(mActivity, "获取任务列表失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "today Json = " + response.toString());
							// A missing or non-numeric "rs" makes parseInt throw. The catch below
							// swallows it, so nothing is posted for that reply.
							int rs = Integer.parseInt(response.optString("rs"));
							if (rs == 1) { // 请求成功
								JSONArray missionJsonArray = response.getJSONArray("todayTask");
								if (missionJsonArray != null) {
									if (missionJsonArray.length() > 0) {
										// A non-empty list is cleared and reused. A null or empty
										// one is replaced by a new list.
										if (todayMissionList != null && todayMissionList.size() > 0) {
											todayMissionList.clear();
										} else {
											todayMissionList = new ArrayList<Map<String, Object>>();
										}
										for (int i = 0; i < missionJsonArray.length(); i++) {
											JSONObject missionObj = missionJsonArray.optJSONObject(i);
											Map<String, Object> missionMap = new HashMap<String, Object>();
											// Each field gets a default when it is absent. A
											// missing state becomes -1, which the 1↔2 toggles
											// leave unchanged. Ids and dates are stored as Long,
											// and the other counters as Integer, which matters to
											// the casts elsewhere.
											missionMap.put("taskId", missionObj.optInt("taskId", 0));
											missionMap.put("taskName", missionObj.optString("taskName", ""));
											missionMap.put("endDate", missionObj.optLong("endDate", 0l));
											missionMap.put("timerRemind", missionObj.optInt("timerRemind", 0));
											missionMap.put("moduleId", missionObj.optLong("moduleId", 0l));
											missionMap.put("businessId", missionObj.optLong("businessId", 0l));
											missionMap.put("taskType", missionObj.optInt("taskType", 0));
											missionMap.put("leaderUserId", missionObj.optLong("leaderUserId", 0l));
											missionMap.put("persionalUserId", missionObj.optLong("persionalUserId", 0l));
											missionMap.put("description", missionObj.optString("description", ""));
											missionMap.put("attachment", missionObj.optString("attachment", ""));
											missionMap.put("state", missionObj.optInt("state", -1));
											missionMap.put("passed", missionObj.optBoolean("passed", false));
											todayMissionList.add(missionMap);
										}
									} else {
										if (todayMissionList != null && todayMissionList.size() > 0) {
											todayMissionList.clear();
										} else {
											todayMissionList = new ArrayList<Map<String, Object>>();
										}
									}
									Message msg = new Message();
									msg.what = GET_MISSIONLIST_SUCCESS;
									mHandler.sendMessage(msg);
								}
							} else if (rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a task's new status. State 0 means delete, and 1 or 2 is the toggled completion state
	 * from completeMission. Only the success case depends on which state was sent.
	 */
	private void httpOperationMission(int taskId, int state) {
		try {
			ApiMethod.OperationMissionStatus(ApiMethod.ACTION_OPERATE_MISSIONSTATUS, taskId, state, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "operate mission = " + response.toString());
							int rs = Integer.parseInt(response.optString("rs"));
							if (rs == 1) { // 请求成功
								Message msg = new Message();
								switch (state) {
								case 0:
									msg.what = DELETE_MISSION_SUCCESS;
									break;
								case 1:
								case 2:
									msg.what = FINISH_MISSION_SUCCESS;
									break;
								}
								mHandler.sendMessage(msg);
							} else if (rs == 2) {
								Message msg = new Message();
								msg.what = FINISH_MISSION_TIMEOUT;
								mHandler.sendMessage(msg);
							} else if (rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the new end date string with the task's current state. On rs 1 the handler reloads the
	 * whole list.
	 */
	private void httpDelayMission(int taskId, String endDate, int state) {
		try {
			ApiMethod.DelayMissionStatus(ApiMethod.ACTION_OPERATE_MISSIONSTATUS, taskId, endDate, state, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "delayList Json = " + response.toString());
							int rs = Integer.parseInt(response.optString("rs"));
							if (rs == 1) { // 请求成功
								Message msg = new Message();
								msg.what = DELAY_MISSION_SUCCESS;
								mHandler.sendMessage(msg);
							} else if (rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the four counts for statisticsMode, using the user and enterprise ids stored in
	 * preferences. Failures are only logged.
	 */
	private void httpWorkStatistics() {
		try {
			int userId = HXPreferenceUtils.getInstance().getUserInfo().getUserId();
			int enterpriseId = HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId();
			CommonUtils.LOGV("samton", "enterpriseId = " + enterpriseId);
			ApiMethod.getWorkStatistics(ApiMethod.ACTION_HOMEPAGE_STATISTICS, statisticsMode, userId, enterpriseId, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("samton", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "work statistics = " + response.toString());

							// optInt with default -2 means a missing "rs" matches no branch, and
							// nothing is posted.
							int rs = response.optInt("rs", -2);
							if (rs == 1) { // 请求成功
								JSONObject resultObj = response.optJSONObject("result");
								if (resultObj != null) {
									salesLeadsCount = resultObj.optInt("salesContractCountSum", 0);
									inCreateClientCount = resultObj.optInt("customerCountSum", 0);
									linkRecordCount = resultObj.optInt("contactCountSum", 0);
									salesOpporCount = resultObj.optInt("salesOpportunityCountSum", 0);
								} else {
									salesLeadsCount = 0;
									inCreateClientCount = 0;
									linkRecordCount = 0;
									salesOpporCount = 0;
								}
								Message msg = new Message();
								msg.what = GET_WORK_STATISTICS_SUCCESS;
								mHandler.sendMessage(msg);
							} else if (rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows each badge only when its count is non-zero, so a count of 0 hides the whole frame
	 * rather than showing "0".
	 */
	private void updateWorkStatisticsUI() {
		if (salesLeadsCount != 0) {
			fl_LeadsCount.setVisibility(View.VISIBLE);
			txtLeadsCount.setText(String.valueOf(salesLeadsCount));
		} else {
			fl_LeadsCount.setVisibility(View.GONE);
		}
		if (inCreateClientCount != 0) {
			fl_ClientCount.setVisibility(View.VISIBLE);
			txtClientCount.setText(String.valueOf(inCreateClientCount));
		} else {
			fl_ClientCount.setVisibility(View.GONE);
		}
		if (linkRecordCount != 0) {
			fl_LinkCount.setVisibility(View.VISIBLE);
			txtLinkCount.setText(String.valueOf(linkRecordCount));
		} else {
			fl_LinkCount.setVisibility(View.GONE);
		}
		if (salesOpporCount != 0) {
			fl_SalesOpprCount.setVisibility(View.VISIBLE);
			txtSalesOpporCount.setText(String.valueOf(salesOpporCount));
		} else {
			fl_SalesOpprCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Hands the current list to the adapter. When the list has tasks, every open group is
	 * collapsed first, so the height computed right after, with no child row, is correct.
	 */
	private void updateExpandListView() {
		mExpandableListViewAdapter.setMissionList(todayMissionList);
		if (todayMissionList.size() > 0) {
			rl_no_date.setVisibility(View.GONE);
			for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
				if (missionListView.isGroupExpanded(i)) {
					missionListView.collapseGroup(i); // 收缩已展开的group
				}
			}
			setListViewHeightBasedOnChildren(false);
		} else {
			// With no tasks, the placeholder fills the space left below the title, content block,
			// status bar and bottom bar. Example: 1920 − 60 − 150 − 600 − 140 = 970 px. This cast
			// requires the host to be a BaseActivity.
			rl_no_date.setVisibility(View.VISIBLE);
			BaseActivity mActivity = (BaseActivity) this.mActivity;
			int statusHeight = BaseActivity.getStatusHeight(this.mActivity);
			int contentHeight = ((BaseActivity) this.mActivity).getViewHeight(ly_content);
			int titleHeight = ((BaseActivity) this.mActivity).getViewHeight(titleView);
			int aaaa = Constant.screenHeight - statusHeight - titleHeight - contentHeight - Constant.bottomHeight;
			CommonUtils.LOGV("samton", "screenHeight height = " + Constant.screenHeight + " statusHeight = " + statusHeight + " ly_content = " + contentHeight
					+ " titleHeight = " + titleHeight + " bottomHeight = " + Constant.bottomHeight + " aaaa = " + aaaa);
			ly_mission_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, aaaa));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

	@Override
	public void deleteExpandableItem(int index) {
		controllerIndex = index;
		CommonUtils.LOGV("samton", "delete controllerIndex = " + controllerIndex);
		int taskId = (Integer) todayMissionList.get(controllerIndex).get("taskId");
		int state = 0;
		httpOperationMission(taskId, state);
	}

	@Override
	public void completeMission(int index) {
		controllerIndex = index;
		CommonUtils.LOGV("samton", "complete controllerIndex = " + controllerIndex);
		int taskId = (Integer) todayMissionList.get(controllerIndex).get("taskId");
		int state = (Integer) todayMissionList.get(controllerIndex).get("state");
		boolean passed = (Boolean) todayMissionList.get(controllerIndex).get("passed");
		if (passed) {
			operateFinishMissionDialog();
		} else {
			if (state == 1) {
				state = 2;
			} else if (state == 2) {
				state = 1;
			}
			httpOperationMission(taskId, state);
		}
	}

	@Override
	public void delayMission(int index) {
		controllerIndex = index;
		CommonUtils.LOGV("samton", "delay controllerIndex = " + controllerIndex);
		mActivity.setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet.createBuilder(mActivity, getFragmentManager()).setCancelButtonTitle(getResources().getString(R.string.menu_cancel))
				.setOtherButtonTitles(getResources().getStringArray(R.array.taskDelayTimeList)).setCancelableOnTouchOutside(true).setListener(sheetListener).show();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
			if (i != groupPosition) { // 如果不是当前点击的Group，都执行收缩操作
				if (missionListView.isGroupExpanded(i)) {
					View itemView = mExpandableListViewAdapter.getGroupView(i, false, null, missionListView);
					ExpandableListViewAdapter.ViewChild viewChild = (ExpandableListViewAdapter.ViewChild) itemView.getTag();
					viewChild.btn_taskController.clearAnimation();
					viewChild.btn_taskController.startAnimation(animationArrowClose);
					missionListView.collapseGroup(i); // 收缩其他group
				}
			} else {
				if (missionListView.isGroupExpanded(groupPosition)) {
					CommonUtils.LOGV("samton", "---- 计算Child Height");
					View itemView = mExpandableListViewAdapter.getGroupView(i, false, null, missionListView);
					ExpandableListViewAdapter.ViewChild viewChild = (ExpandableListViewAdapter.ViewChild) itemView.getTag();
					viewChild.btn_taskController.clearAnimation();
					viewChild.btn_taskController.startAnimation(animationArrowClose);
					missionListView.collapseGroup(i); // 收缩当前group
					setListViewHeightBasedOnChildren(false);
				} else {
					CommonUtils.LOGV("samton", "++++ 计算Child Height position =" + groupPosition);
					View itemView = mExpandableListViewAdapter.getGroupView(i, false, null, missionListView);
					ExpandableListViewAdapter.ViewChild viewChild = (ExpandableListViewAdapter.ViewChild) itemView.getTag();
					viewChild.btn_taskController.clearAnimation();
					viewChild.btn_taskController.startAnimation(animationArrowAnimation);
					missionListView.expandGroup(groupPosition); // 展开当前group
					setListViewHeightBasedOnChildren(true);
				}
			}
		}
	}

	/**
	 * Built in findViews and shared by every row's arrow, so all rows use the same two animation
	 * instances.
	 */
	public Animation animationArrowAnimation;
	public Animation animationArrowClose;

	ActionSheet.ActionSheetListener sheetListener = new ActionSheet.ActionSheetListener() {
		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			int taskId = (Integer) todayMissionList.get(controllerIndex).get("taskId");
			int state = (Integer) todayMissionList.get(controllerIndex).get("state");
			long endDate = (Long) todayMissionList.get(controllerIndex).get("endDate");
			boolean passed = (Boolean) todayMissionList.get(controllerIndex).get("passed");
			if (passed) {
				operateFinishMissionDialog();
			} else {
				int timer_remind = delayTimeValueList[index];
				endDate += timer_remind;
				String endDateStr = DateUtils.getStrDateByss(new Date(endDate));
				CommonUtils.LOGV("samton", "delay endDate =" + endDateStr);
				httpDelayMission(taskId, endDateStr, state);
			}
		}

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		}
	};

	/**
	 * Shows the task-timeout title and message. Its OK handler adds no action of its own.
	 */
	private void operateFinishMissionDialog() {
		CommonUtils.LOGV("samton", "工作任务超时提醒");
		new AlertSheetDialog(mActivity).builder().setTitle(getResources().getString(R.string.mission_title))
				.setMsg(getResources().getString(R.string.mission_timeout)).setNegativeButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}
