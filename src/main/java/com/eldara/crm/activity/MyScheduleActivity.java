/*
 * Shows a swipeable calendar above a paged schedule list for one user: the logged-in user when no
 * "personalUserId" extra is given, otherwise the user named by the intent extras. Picking a date,
 * tapping Today or returning to the screen clears the list and requests page 1. Scrolling the main
 * scroll view to its bottom requests the next page. Network callbacks parse JSON into maps kept in
 * shared fields and post messages to mHandler, which applies them on the main thread. A request
 * counter makes results from superseded list requests be dropped. Calendar swipes and mode changes
 * fetch a flag string for the visible date range, and that string is pushed to every CalendarCard.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.CalendarViewAdapter;
import com.eldara.crm.adapter.ScheduleAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.CustomDate;
import com.eldara.crm.widget.CalendarCard;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyScheduleActivity extends BaseActivity implements CalendarCard.OnCellClickListener, CalendarCard.OnFingerListener{
	
	private int[] moreItemImage = new int[] {R.drawable.menu_ok, R.drawable.menu_ok};
	/**
	 * Menu positions compared against the position passed to onActionItemClickListener.
	 */
	private final int INTENT_ACTION_CREATE_MISSION = 0;
	private final int INTENT_ACTION_CREATE_SCHEDULE = 1;

	private final int flagMoreItem = 2;
	
	private ViewPager mViewPager;
	
	private int CalendarShowMode;
	
	private int viewPageWidth;
	
	private int viewPageHeight;
	
	private CalendarViewAdapter<CalendarCard> Calendaradapter;
	
	/**
	 * Direction of the last pager move; measureDirection sets it and updateCalendarView reads it,
	 * then resets it to NO_SILDE.
	 */
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE
	};

	private SildeDirection mDirection = SildeDirection.NO_SILDE; //设置默认type

	// 当前日历的位置
	private int mCurrentIndex = 498;
	/**
	 * Cache of the adapter's cards, refetched from Calendaradapter before each use.
	 */
	private CalendarCard[] mShowViews;
	// 当前页数
	private int currentPageNo = 1;
	// 总页数
	private int totalPages = 0;
	// 每页显示日程列表的数量
	private final int rows = 5;
	// 是否允许滚动分页
	private boolean enableLoadMore = true;
	// 最近一次日程列表请求的序号，旧请求的结果将被忽略
	private int scheduleListRequestId = 0;
	/**
	 * Shared between the list callback, which clears and fills it with keys "scheduleDatas",
	 * "page" and "totalpage", and mHandler, which reads them.
	 */
	private Map<String, Object> scheduleInfoMap;
	private List<Map<String, Object>> oneOfPageScheduleData;
	/**
	 * Rows shown so far across all loaded pages; every page-1 request is preceded by clear() so
	 * pages are not mixed between dates or users.
	 */
	private List<Map<String, Object>> scheduleDatas;
	// 查询类型
	private String scheduleType = "1,2,3";
	/**
	 * Date sent with every list request and handed to the adapter; starts as
	 * Constant.networkDateStr and changes on date taps and Today.
	 */
	private String scheduleTime;
	private String personalUserName = "";
	private int personalUserId;
	/**
	 * Makes initScheduleFlag fetch flags only on its first call after initValues resets it.
	 */
	private boolean FirstInitCard = false;
	
	/**
	 * Request code for the filter screen; its result is read in onActivityResult.
	 */
	private final int SCHEDULE_FILTER_REQUEST_CODE = 126;
	
	//弹出列表框 新建任务  新建日程 按钮
	List<Map<String, Object>> moreItemInfo;
	private PopDialog popDialog;
	private TitleView titleView;
	private Intent mIntent;
	private Context mContext;
	private ListView scheduleListView;
	private ScheduleAdapter scheduleAdapter;
	private ScrollView contentScrollView;//主ScrollView
	private TextView btnToday;
	private TextView btnOtherSchedule;
	private TextView txtDateTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initValues, which configures titleView and the buttons it
		// looks up, and initValues must run before onResume, which clears scheduleDatas.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myschedule);
		
		mContext = this;
		
		initViews();
		initValues();
		setListener();
	}
	
	@Override
	protected void onResume() {
		// Also runs right after onCreate, so this is where the first list load happens.
		super.onResume();
		//获取日程列表
		scheduleDatas.clear();
		httpGetScheduleList(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCHEDULE_FILTER_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// The returned type string replaces the default "1,2,3"; Android calls
				// onActivityResult before onResume, so the reload in onResume already uses it.
				scheduleType = data.getStringExtra("scheduleType");
			}
            break;
		}
	}
	
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		txtDateTextView = (TextView) findViewById(R.id.txt_date);
		btnToday = (TextView) findViewById(R.id.btnToday);
		btnOtherSchedule = (TextView) findViewById(R.id.btnOtherSchedule);
		scheduleListView = (ListView) findViewById(R.id.list_schedule);
		contentScrollView = (ScrollView) findViewById(R.id.schedule_scroll);
	}
	
	private void initValues() {
		scheduleTime = Constant.networkDateStr;
		// -1 marks "no other user given": that branch shows the filter and add buttons and uses
		// the logged-in user's id, the other branch titles the screen with the passed name and
		// hides the controls.
		personalUserId = getIntent().getIntExtra("personalUserId", -1);
		
		personalUserName = getIntent().getStringExtra("personalUserName");
		
		if(personalUserId == -1){
			titleView.setBackground(R.drawable.crm_back_btn, 0, R.drawable.crm_filter_btn, R.drawable.crm_add_btn);
			titleView.setTitle(0, getResources().getString(R.string.myschedule), 0, 0);
			personalUserId = HXPreferenceUtils.getInstance().getUserInfo().getUserId();
		}else{
			titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
			titleView.setTitle(0, personalUserName + getResources().getString(R.string.schedule_title), 0, 0);
			titleView.setIsShow(0, 0, View.GONE, View.GONE);
			btnToday.setVisibility(View.GONE);
			btnOtherSchedule.setVisibility(View.GONE);
		}
		
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		
		// Three cards are reused by the pager; positions are mapped onto them with position % 3 in
		// updateCalendarView. Each card receives the activity for all three constructor arguments,
		// as it implements both CalendarCard listener interfaces.
		CalendarCard[] viewsM = new CalendarCard[3];
        
        for (int i = 0; i < 3; i++) {
            viewsM[i] = new CalendarCard(this, this, this);
        }

        FirstInitCard = false;
        // 当前月份的界面
        viewPageWidth = Constant.screenWidth;
        if(viewsM[0] != null) {
        	// Integer division happens before the float cast: with screenWidth 1080, 7 columns and
        	// 6 rows, 1080/7 = 154, 154*6*0.65 = 600.6, cast to 600, plus 10 gives 610.
        	viewPageHeight = (int) (((float) (Constant.screenWidth / viewsM[0].getColumns())) * viewsM[0].getRows() * 0.65) + 10;
        }
        
        Calendaradapter = new CalendarViewAdapter<CalendarCard>(viewsM);
        
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(viewPageWidth , viewPageHeight));
        mViewPager.setAdapter(Calendaradapter);
        // Matches the starting mCurrentIndex, so the first page change is compared against the
        // same index and the pager can be swiped both ways.
        mViewPager.setCurrentItem(498);
        
        // Asks the pager's parent not to intercept touches, so horizontal swipes reach the pager.
        mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
        
        //设置日程列表
        scheduleAdapter = new ScheduleAdapter(mContext);
        scheduleAdapter.setDate(scheduleTime);
        scheduleListView.setAdapter(scheduleAdapter);
        
        scheduleInfoMap = new HashMap<String, Object>();
    	oneOfPageScheduleData = new ArrayList<Map<String, Object>>();
    	scheduleDatas = new ArrayList<Map<String, Object>>();
	}
	
	private void setListener() {
		btnToday.setOnClickListener(onClickListener);
		btnOtherSchedule.setOnClickListener(onClickListener);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		titleView.setListeners(onClickListener, null, onClickListener, onClickListener);
		scheduleListView.setOnItemClickListener(onItemClickListener);
		
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(onScrollCallback);
		contentScrollView.setOnTouchListener(scrollListener);
	}
	
	//设置日程列表item点击事件
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> scheduleMap = (Map<String, Object>) scheduleListView.getItemAtPosition(position);
				// The parser stores "scheduleId" with optInt, so the value is an Integer (0 when
				// missing) and the unboxing cast holds.
				int scheduleId = (Integer) scheduleMap.get("scheduleId");
				Intent intent = new Intent(MyScheduleActivity.this, OfficeScheduleDetailActivity.class);
				intent.putExtra("scheduleId", scheduleId);
				startActivity(intent);
			}
		};
		
	//滑动事件监听
	ScrollViewTouchListener.OnScrollCallback onScrollCallback = new ScrollViewTouchListener.OnScrollCallback() {
		
		@Override
		public void OnScrollBottom() {
			// enableLoadMore blocks a second request while one page is pending. It is set back to
			// true when a list page reaches the handler or the latest list request fails.
			if(currentPageNo < totalPages && enableLoadMore){
				enableLoadMore = false;
				httpGetScheduleList(currentPageNo + 1);
			}
		}
	};
	
	// 弹出对话框事件
	PopDialog.IOnActionItemClickListener onActionItemClickListener = new PopDialog.IOnActionItemClickListener() {
		@Override
		public void itemClick(int position, String menuName) {
			switch (position) {
			case INTENT_ACTION_CREATE_MISSION:
				mIntent = new Intent(MyScheduleActivity.this, NewTaskActivity.class);
				startActivity(mIntent);
				break;
			case INTENT_ACTION_CREATE_SCHEDULE:
				mIntent =new Intent(MyScheduleActivity.this, NewScheduleActivity.class);
				startActivity(mIntent);
				break;
			}
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnToday:		//切换到今天
				CommonUtils.LOGV("samton", "今天 Click");
				// Resets the cards to the 7x6 month view on today before the list is reloaded for
				// Constant.networkDateStr.
				resumeCurrentDay();
				
				scheduleTime = Constant.networkDateStr;
				//获取日程列表
				scheduleDatas.clear();
				httpGetScheduleList(1);
				
				break;
				
			case R.id.btnOtherSchedule:		//查看他人日程
				mIntent = new Intent(MyScheduleActivity.this, ContactlistActivity.class);
				mIntent.putExtra("openWay", 5);
				mIntent.putExtra("selectMode", 1);
				startActivity(mIntent);
				break;
				
			case R.id.id_left_text:
				finish();
				break;
			case R.id.id_right_left_text:
				mIntent = new Intent(MyScheduleActivity.this, OfficeScheduleTypeActivity.class);
				mIntent.putExtra("mode", 2);
				mIntent.putExtra("titleName", getResources().getString(R.string.advancedSearch));
				// The chosen type comes back through onActivityResult under
				// SCHEDULE_FILTER_REQUEST_CODE.
				startActivityForResult(mIntent, SCHEDULE_FILTER_REQUEST_CODE);
				break;
			case R.id.id_right_text:
				mIntent =new Intent(MyScheduleActivity.this, NewScheduleActivity.class);
				startActivity(mIntent);
				break;
			
			}
		}
	};
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Must run before updateCalendarView, which decides between the left and right slide
			// calls by mDirection.
			measureDirection(position);
            updateCalendarView(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override 
	public void changeCalendarMode(int Mode, int columns, int rows, int rowCellHeight) {
		mShowViews = Calendaradapter.getAllItems();
		CalendarShowMode = Mode;
		
		viewPageHeight = (rowCellHeight) * rows + 10;
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(viewPageWidth , viewPageHeight));
		
		if(Mode == 1) {
			//单一显示
			for(CalendarCard cCard : mShowViews) {
				cCard.setColumns(columns);
				cCard.setRows(rows);
				cCard.setCalendarShowMode(Mode);
				cCard.singleFillDate();
			}
			
			//计算日程标志
			getStatictisSchedule(mShowViews[0].singleFillDate());
		} else if(Mode == 0) {
			//默认显示
			for(CalendarCard cCard : mShowViews) {
				cCard.setColumns(columns);
				cCard.setRows(rows);
				cCard.setCalendarShowMode(Mode);
				cCard.fillDate();
			}
			
			//计算日程标志
			getStatictisSchedule(mShowViews[0].fillDate());
		}
	}
	
	@Override
	public void clickDate(final CustomDate date) {
		Log.v("samton", "year = " + date.getYear() + " month = " + date.getMonth() + " day = " + date.getDay() + " week = " + date.getWeek());
		
		// CustomDate's string form becomes the date sent with the list request.
		scheduleTime = date.toString();
		
		//获取日程列表
		scheduleDatas.clear();
		httpGetScheduleList(1);
	}
	
	@Override
	public void changeDate(CustomDate date) {
		int year = date.getYear();
		int month = date.getMonth();
		
		// Pads single-digit months: month 3 shows as "03", month 10 as "10".
		txtDateTextView.setText(year + "年" + (month > 9 ? month : ("0" + month)) + "月");
	}
	
	@Override
	public void initScheduleFlag(String date) {
		if(!FirstInitCard){
			FirstInitCard = true;
			CommonUtils.LOGV("samton", "call back date === " + date);
			// Expects the range as two dates separated by a space, start first.
			String[] dateTimes = date.split(" ");
			String startTime = dateTimes[0];
			String endTime = dateTimes[1];
			httpGetScheduleFlags(startTime, endTime);
		}
	}
	
	private void getStatictisSchedule(String area_time) {
		// Requires a space in area_time; without one dateTimes[1] throws
		// ArrayIndexOutOfBoundsException, which nothing here catches.
		String[] dateTimes = area_time.split(" ");
		String startTime = dateTimes[0];
		String endTime = dateTimes[1];
		
		httpGetScheduleFlags(startTime, endTime);
	}
	
	private void measureDirection(int index) {
        
        // An equal index leaves mDirection unchanged, which after updateCalendarView is NO_SILDE.
        if (index > mCurrentIndex) {
        	
            mDirection = SildeDirection.RIGHT;
            
        } else if (index < mCurrentIndex) {
        	
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = index;
    }
	
	private void updateCalendarView(int position) {
        String area_time = "";
        
        mShowViews = Calendaradapter.getAllItems();
        if(CalendarShowMode == 0) {
        	if (mDirection == SildeDirection.RIGHT) {
        		// Maps the pager position to one of the three cards: 498 % 3 = 0, so the start
        		// page uses card 0 and position 499 uses card 1.
        		area_time = mShowViews[position % mShowViews.length].rightSlide();
                
            }else if (mDirection == SildeDirection.LEFT) {
            	area_time = mShowViews[position % mShowViews.length].leftSlide();
            }
        	getStatictisSchedule(area_time);
            // Reset so the next selection derives its direction afresh from measureDirection.
            mDirection = SildeDirection.NO_SILDE;	
        } else if(CalendarShowMode == 1) {
        	if (mDirection == SildeDirection.RIGHT) {
        		area_time = mShowViews[position % mShowViews.length].singlerightSlide();
                
            }else if (mDirection == SildeDirection.LEFT) {
            	area_time = mShowViews[position % mShowViews.length].singleleftSlide();
            }
        	getStatictisSchedule(area_time);
            mDirection = SildeDirection.NO_SILDE;	
        }
    }
	
	private void updateCalendarUI() {
		// Gives each card the latest scheduleFlags and redraws it with the call that matches
		// CalendarShowMode.
		mShowViews = Calendaradapter.getAllItems();
		if(CalendarShowMode == 0) {
			for(CalendarCard cCard : mShowViews) {
				cCard.setScheduleFlags(scheduleFlags, CalendarShowMode);
				cCard.update();
			}
		} else if(CalendarShowMode == 1) {
			for(CalendarCard cCard : mShowViews) {
				cCard.setScheduleFlags(scheduleFlags, CalendarShowMode);
				cCard.singleUpdate();
			}
		}
	}
	
	private void resumeCurrentDay() {
		int columns = 7;
		int rows = 6;
		
		CalendarShowMode = 0;
		mShowViews = Calendaradapter.getAllItems();
		// Same height formula as in initValues with a fixed 7x6 grid.
		viewPageHeight = (int) (((float) (Constant.screenWidth / columns)) * rows  * 0.65) + 10;
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(viewPageWidth , viewPageHeight));
		for(CalendarCard cCard : mShowViews) {
			cCard.setColumns(columns);
			cCard.setRows(rows);
			cCard.setCalendarShowMode(CalendarShowMode);
			cCard.retSetCurrentDay();
		}
	}
	
	/**
	 * Message codes for mHandler; -1 and 0 reuse the server's rs values for the error toasts.
	 */
	private final int GET_SCHEDULE_LIST_SUCCESS = 1;
	private final int GET_SCHEDULE_FLAGS_SUCCESS = 2;
	private String scheduleFlags = "";
	/**
	 * Created during activity construction on the main thread, so results posted from the HTTP
	 * callbacks are applied there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SCHEDULE_LIST_SUCCESS:
				// arg1 carries the id of the request that produced the page; a page from any older
				// request is dropped.
				if (msg.arg1 != scheduleListRequestId) {
					break;
				}
				// These page numbers drive OnScrollBottom's test currentPageNo < totalPages.
				currentPageNo = (Integer) scheduleInfoMap.get("page");
    			totalPages = (Integer) scheduleInfoMap.get("totalpage");
    			// The list cleared here is the previous page, whose rows were already copied into
    			// scheduleDatas, so clearing does not affect them.
    			oneOfPageScheduleData.clear();
    			oneOfPageScheduleData = (List<Map<String, Object>>) scheduleInfoMap.get("scheduleDatas");
    			// Appends at the end, so after a page-1 reset the list holds pages 1..n in load
    			// order.
    			scheduleDatas.addAll(scheduleDatas.size(), oneOfPageScheduleData);
    			scheduleAdapter.setDate(scheduleTime);
    			scheduleAdapter.setScheduleDatas(scheduleDatas);
    			setListViewHeight(scheduleListView);
    			enableLoadMore = true;
    			
				break;
			case GET_SCHEDULE_FLAGS_SUCCESS:
				//显示在日历控件上
				updateCalendarUI();
				break;

			case -1:
				String error_tip = (String) msg.obj;
				Toast.makeText(MyScheduleActivity.this, error_tip, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				String error_msg = (String) msg.obj;
				Toast.makeText(MyScheduleActivity.this, error_msg, Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};
	
	/**
	 * On rs 1 stores the flag string and posts GET_SCHEDULE_FLAGS_SUCCESS; on rs -1 or 0 posts the
	 * server message as a toast. Other rs values, non-200 statuses and failures are only logged or
	 * ignored, so the last flags stay on screen.
	 */
	private void httpGetScheduleFlags(String startDate, String endDate) {
		try {
			ApiMethod.getScheduleFlags(personalUserId, startDate, endDate, new JsonHttpResponseHandler() {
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
							CommonUtils.LOGV("samton", "get scheduleFlags = " + response.toString());
							// -2 is the value used when "rs" is missing and matches no branch.
							int rs = response.optInt("rs", -2);
							if (rs == 1) {
								scheduleFlags = response.optString("flag", "");
								android.os.Message msg = new android.os.Message();
								msg.what = GET_SCHEDULE_FLAGS_SUCCESS;
								mHandler.sendMessage(msg);
							} else if (rs == -1) {
								android.os.Message msg = new android.os.Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								android.os.Message msg = new android.os.Message();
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
	 * 获取日程列表
	 *@param page   页码
	 *
	 * */
	private void httpGetScheduleList(int page) {
		// Incremented before sending, so every newer request supersedes the earlier ones; their
		// successes, failures and handler messages are ignored.
		final int requestId = ++scheduleListRequestId;
		try {
			// Asks for `rows` (5) entries of the given page for the current user, date and type
			// filter.
			ApiMethod.getOtherScheduleList(personalUserId, scheduleTime, scheduleType, page, rows, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					CommonUtils.LOGV("samton", "errorMsg = " + responseString);
					onScheduleListFailed(requestId);
				}
				// Covers failures that arrive with a JSON error body, so load-more is re-enabled
				// on both failure paths.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					onScheduleListFailed(requestId);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Checked before touching scheduleInfoMap, so a stale response cannot
					// overwrite the shared map that the handler reads.
					if (requestId != scheduleListRequestId) {
						return;
					}
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "schedule list = " + response.toString());
							int rs = response.optInt("rs", -2);
							if (rs == 1) {
								// getJSONObject and getJSONArray throw JSONException when a key is
								// missing; the catch below then re-enables load-more.
								JSONArray scheduleJsonArray = response.getJSONObject("data").getJSONArray("data");
								if (scheduleJsonArray != null) {
									
									scheduleInfoMap.clear();
									JSONObject scheduleObj = null;
									Map<String, Object> map = null;
									List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
									// An empty array still posts page and total, so the handler
									// shows no new rows but updates the paging state.
									if (scheduleJsonArray.length() > 0) {
										for (int i = 0; i < scheduleJsonArray.length(); i++) {
											scheduleObj = scheduleJsonArray.optJSONObject(i);
											map = new HashMap<String, Object>();
											
											// Missing fields fall back to defaults: 0 for ids and
											// times, -1 for type and isAllday, "" for text.
											map.put("scheduleId", scheduleObj.optInt("scheduleId", 0));
											map.put("scheduleName", scheduleObj.optString("scheduleRemark", ""));	//日程名称
											map.put("scheduleType",	scheduleObj.optInt("scheduleType", -1));
											map.put("startTime", scheduleObj.optLong("startTime", 0));
											map.put("endTime", scheduleObj.optLong("endTime", 0));
											map.put("personalUserId", scheduleObj.optInt("personalUserId", 0));
											map.put("remark", scheduleObj.optString("remark", ""));
											map.put("enterpriseId", scheduleObj.optInt("enterpriseId", 0));
											map.put("isAllday", scheduleObj.optInt("isAllday", -1));
											
											datas.add(map);
										}
									}
									scheduleInfoMap.put("scheduleDatas", datas);
									scheduleInfoMap.put("page", response.getJSONObject("data").optInt("page", 0));
					    			// The server's "totalPages" is stored under "totalpage", the
					    			// key mHandler reads.
					    			scheduleInfoMap.put("totalpage", response.getJSONObject("data").optInt("totalPages", 0));
									android.os.Message msg = new android.os.Message();
									msg.what = GET_SCHEDULE_LIST_SUCCESS;
									msg.arg1 = requestId;
									mHandler.sendMessage(msg);
								}
							} else if (rs == -1) {
								// Re-enables load-more first, then shows the server message
								// through the handler.
								onScheduleListFailed(requestId);
								android.os.Message msg = new android.os.Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else if (rs == 0) {
								onScheduleListFailed(requestId);
								android.os.Message msg = new android.os.Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							} else {
								// Any other rs value just re-enables load-more without a message.
								onScheduleListFailed(requestId);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						onScheduleListFailed(requestId);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Covers an exception thrown while sending the request itself.
			onScheduleListFailed(requestId);
		}
	}

	private void onScheduleListFailed(int requestId) {
		// Only the latest request may re-enable paging, so a stale failure cannot allow a second
		// load while a newer page is still pending.
		if (requestId == scheduleListRequestId) {
			enableLoadMore = true;
		}
	}
}
