/*
 * Shows one sales lead. Each onResume calls httpAsk, which fetches the lead, parses the response
 * into a task-count header entry and a list of SheetBean form fields, and posts message 0 to
 * mHandler to fill the views. On the first successful load the handler also attaches the follow
 * fragment. A segmented control swaps the tab content between that fragment and a sheet fragment
 * built from the parsed fields, and switches between the record bar and the edit bar. The
 * title-bar menu is built once from button permissions and leads to task creation, transfer,
 * conversion or deletion. findViews must run before setValues, which creates the pager pages that
 * setListeners then wires.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.RecordBottomView;
import com.eldara.crm.widget.RecordBottomView.OnVoiceUICallback;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.StickyScrollView;
import com.eldara.crm.widget.TitleView;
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
 * 销售线索详情
 * 
 */
@SuppressLint("CutPasteId")
public class SalesLeadsDetailActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {
	/**
	 * Holds the entry of columns being parsed in the current loop step; it is overwritten on every
	 * iteration and on every reload.
	 */
	private JSONObject column;
	private JSONArray columns;
	private SegmentedGroup segmentedGroup;
	private FrameLayout tabcontent;
	private RadioButton radioButtonLeft;
	private RadioButton radioButtonRight;
	private TitleView titleView;
	private StickyScrollView mScrollView;
	/**
	 * Height of the title view, used as the height of mFakeHeader so the scrolling content starts
	 * below the title bar.
	 */
	private int mHeaderHeight;
	private View mFakeHeader;

	private CrmDynamicFragment followFragment;
	private CrmSheetFragment sheetFragment;
	private FragmentManager fragmentManager;
	/**
	 * The transaction begun in onCreate stays open until setDefaultFragment commits it;
	 * onCheckedChanged replaces it with a fresh one on every tab change.
	 */
	private FragmentTransaction transaction;
	private Intent mIntent;
	private ClassifyInfoView crmLayout;
	private List<Map<String, Object>> datas;
	/**
	 * Header entry rebuilt on every successful load, holding the task count under "count".
	 */
	Map<String, Object> dataMap;
	private List<SheetBean> sheetBeans;
	private SheetBean sheetBean;
	/**
	 * The first column of type 9 in a response; later type-9 columns append their values to it
	 * instead of becoming fields of their own.
	 */
	private SheetBean areaSheetBean;
	/**
	 * Written by network callbacks just before they post message 1, and read by the handler to
	 * show the toast.
	 */
	private String msgStr;
	/**
	 * followupState from the server, turned into text by setStatue and passed to the state editor.
	 */
	private int crmStatue;
	private int taskNum;
	private LayoutInflater mInflater;
	private List<View> mListViews;
	private ViewPager topViewPage;
	private ViewPagerAdapter awesomeAdapter;
	private View salesHeadView;
	private View salesOperView;
	private View salesStateView;
	private TextView customerName;
	private TextView activityState;
	/**
	 * Keeps the text from the last setStatue call; since only 1, 2 and 3 assign it, any other
	 * state returns the previous text, or null if none has matched yet.
	 */
	String statueStr;
	private String crmName;
	private String crmId;
	private String companyName;
	private String personalUserId;
	private int relationNum;
	private int clueNum;
	private PopDialog popDialog;
	private List<Map<String, Object>> itemInfos;
	private String[] marketMoreItem;
	/**
	 * Icon i pairs with string i of the saleLeadsMoreItem array; the menu loop only has branches
	 * for indices 0 to 3.
	 */
	private int[] moreItemImage = { R.drawable.icon_crm_follow,
			R.drawable.icon_crm_transfer, R.drawable.icon_crm_transfer_client,
			R.drawable.icon_crm_delete };
	/**
	 * Menu entries, each a map with actionId, actionName, itemName and resourseId, handed to
	 * popDialog.
	 */
	private List<Map<String, Object>> rlSaleLeadMoreItem;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int ACTIVITY_STATE = 100;
	private static final int ACTIVITY_MOVE = 200;
	private static final int ACTIVITY_CRM = 300;
	private final String INTENT_ACTION_CREATE_MISSION = "CREATE_MISSION";
	private final String INTENT_ACTION_TRANSFER_OTHER = "TRANSFER_OTHER";
	private final String INTENT_ACTION_TRANSFER_MYCLIENT = "TRANSFER_MYCLIENT";
	private final String INTENT_ACTION_DELETE_SALELEAD = "DELETE_SALELEAD";
	/**
	 * Number of pager pages, with one indicator dot created for each.
	 */
	int pointCount;
	private LinearLayout pointLayout;
	private RecordBottomView recordBottomView;
	/**
	 * Text of the response's "data" object; it stays null until the first successful load, and the
	 * right tab returns early while it is null.
	 */
	private StringBuffer dataJson;
	/**
	 * Reset to true at the start of each parse so the first type-9 column of that response becomes
	 * areaSheetBean.
	 */
	private boolean isAdd = true;
	private LinearLayout editBottomView;
	private View recordingContainer;
	private TextView recordingHint;
	private ImageView micImage;
	private Drawable[] micImages;
	/**
	 * Values are read as Integer, where 1 enables an action; the keys read are Transfer,
	 * TransferCustomer, Delete and Update.
	 */
	private Map<String, Object> buttonAuthorMap;// 按钮权限

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 可以显示数据
			case 0:
				customerName.setText(crmName);
				activityState.setText(setStatue(crmStatue));

				// Only the first successful load attaches the follow fragment; the reloads on
				// later resumes skip this step.
				if (followFragment == null) {
					setDefaultFragment();
				}
				// The sheet fragment exists only after the right tab has been opened, so only then
				// is it given the fresh JSON.
				if (sheetFragment != null) {
					sheetFragment.notifyChangeData(dataJson.toString());
				}
				// 设置头部的数据
				crmLayout.setValue(datas);
				// Set again on every load; type 1000 opens the task list for this lead.
				crmLayout
						.setCallBackListener(new ClassifyInfoView.CallBackOnClick() {

							@Override
							public void callbackClick(int type) {
								switch (type) {
								// 进入全部任务页面
								case 1000:
									mIntent = new Intent(
											SalesLeadsDetailActivity.this,
											CrmTaskActivity.class);
									mIntent.putExtra("crmId", crmId);
									// 5 is the same module number given to both fragments and to
									// the task and sheet screens this activity opens.
									mIntent.putExtra("moduleFromId", 5);
									startActivityForResult(mIntent, ACTIVITY_CRM);
									break;
								}
							}
						});
				break;
			case 1:
				Toast.makeText(SalesLeadsDetailActivity.this, msgStr,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_page);
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		// The id arrives as an int extra, defaults to 0 and is kept as a decimal string; for
		// example 42 becomes "42", and Integer.parseInt turns it back when fragments are built.
		crmId = getIntent().getIntExtra("crmId", 0) + "";
		sheetBeans = new ArrayList<SheetBean>();

		// Order matters: setValues uses the pager and dot layout found by findViews, and
		// setListeners uses salesStateView created in setValues.
		findViews();
		setValues();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in screens opened from here are shown on
		// return.
		httpAsk();
	}

	private void httpAsk() {
		try {
			ApiMethod.getClueDetail(ApiMethod.ACTION_GET_CLUE_DETAIL, crmId, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject response) {
					System.out.println("======>" + response);
					// optInt yields 0 when "rs" is absent, so a response without it takes the
					// failure branch.
					if (null != response && response.optInt("rs") == 1) {
						isAdd = true;
						// A fresh buffer on each load; it feeds the sheet fragment and the edit
						// screen.
						dataJson = new StringBuffer();
						dataJson.append(response.optJSONObject("data")
								.toString());
						// Cleared so the header holds only the entry for this load.
						datas.clear();
						crmName = response.optJSONObject("data").optString(
								"contactName");
						companyName = response.optJSONObject("data").optString(
								"companyName");
						crmStatue = response.optJSONObject("data").optInt(
								"followupState");
						personalUserId = response.optJSONObject("data")
								.optString("personalUserId");
						// The task count comes from the top level of the response, not from
						// "data".
						taskNum = response.optInt("taskNum");

						dataMap = new HashMap<String, Object>();
						dataMap.put("count", taskNum);
						dataMap.put("describe", "任务数量");
						datas.add(dataMap);

						// 解析数据
						columns = response.optJSONArray("columns");
						// Emptied and refilled on each load; this same list instance is passed to
						// CrmApplication and to the sheet fragment constructor.
						sheetBeans.clear();
						if (columns != null && columns.length() > 0) {
							for (int i = 0; i < columns.length(); i++) {
								column = columns.optJSONObject(i);
								sheetBean = new SheetBean();

								JSONArray optionInfo = column
										.optJSONArray("optionInfo");
								if (optionInfo != null && optionInfo.length() > 0) {
									// Maps each option's int value to its key string; for example
									// [{"value":1,"key":"A"},{"value":3,"key":"B"}] gives 1 → "A"
									// and 3 → "B".
									SparseArray<String> option = new SparseArray<String>();
									for (int j = 0; j < optionInfo.length(); j++) {
										JSONObject opInfo = optionInfo
												.optJSONObject(j);
										option.append(
												opInfo.optInt("value"),
												opInfo.optString("key"));
									}
									sheetBean.setOptionInfo(option);
								}
								sheetBean.setColumnName(column
										.optString("columnName"));
								sheetBean.setRegularDictName(column
										.optString("regularDictName"));
								sheetBean.setColumnNameTitle(column
										.optString("columnNameTitle"));
								sheetBean
										.setColumnType(column.optInt("columnType"));
								sheetBean.setIsNotnull(column
										.optInt("isNotnull"));
								sheetBean
										.setOrderNum(column.optInt("orderNum"));
								sheetBean
										.setShowColumnId(column.optInt("columnId"));
								sheetBean.setIsUsage(column.optInt("isUsage"));
								sheetBean.setIsCanModify(column
										.optInt("isCanModify"));

								// 是不是地区控件，要特殊处理一下
								if (sheetBean.getColumnType() != 9) {
									sheetBeans.add(sheetBean);
								} else {
									if (isAdd) {
										areaSheetBean = sheetBean;
										areaSheetBean.setColumnNameTitle("地区选择");
										sheetBeans.add(areaSheetBean);
										isAdd = false;
									} else {
										String value = "";
										if (areaSheetBean.getValue() != null) {
											value = areaSheetBean.getValue()
													.toString();
										}
										if (sheetBean.getValue() != null) {
											value += sheetBean.getValue()
													.toString();
										}
										areaSheetBean.setValue(value);
									}
								}
							}

							// The parsed fields are stored on the application object only when the
							// response had columns.
							CrmApplication crmApplication = (CrmApplication) getApplication();
							crmApplication.setSheetBeans(sheetBeans);
						}
						// View work is left to the handler's message 0.
						mHandler.sendEmptyMessage(0);
					} else {
						// The server's own "msg" is shown when a response exists; a null response
						// gets the fixed failure text.
						msgStr = null != response ? response.optString("msg") : "加载销售线索详情失败!";
						mHandler.sendEmptyMessage(1);
					}
				}

				// Both failure overloads show the same fixed text, so either failure path ends in
				// the same toast.
				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2,
						JSONObject arg3) {
					msgStr = "加载销售线索详情失败!";
					mHandler.sendEmptyMessage(1);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					msgStr = "加载销售线索详情失败!";
					mHandler.sendEmptyMessage(1);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0,
				R.drawable.detail_action_more);
		titleView.setBackColor(getResources()
				.getColor(R.color.market_main_color));
		titleView.setTitle(0,
				getResources().getString(R.string.SalesLead), 0, 0);
		// 设置头部高度
		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		// getViewHeight gives the title view's height, which is applied below to the spacer view.
		mHeaderHeight = getViewHeight(titleView);
		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		mFakeHeader = findViewById(R.id.id_space_view);
		// Width 0 is passed because the spacer only needs to reserve the title bar's height.
		mFakeHeader.setLayoutParams(new RelativeLayout.LayoutParams(0,
				mHeaderHeight));

		editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);

		topViewPage = (ViewPager) findViewById(R.id.id_view_page);
		pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
		crmLayout = (ClassifyInfoView) findViewById(R.id.id_crm_layout);
		radioButtonLeft = (RadioButton) findViewById(R.id.id_radio_button_left);
		// This runs before setListeners attaches the group listener, so it checks the left button
		// without calling onCheckedChanged.
		radioButtonLeft.performClick();
		radioButtonRight = (RadioButton) findViewById(R.id.id_radio_button_right);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(
				R.color.market_main_color));
		tabcontent = (FrameLayout) findViewById(R.id.tabcontent);
		popDialog = new PopDialog(this, false);
		itemInfos = new ArrayList<Map<String, Object>>();
		marketMoreItem = getResources().getStringArray(R.array.saleLeadsMoreItem);
		rlSaleLeadMoreItem = new ArrayList<Map<String, Object>>();
		int index = 0;
		// This screen's button permissions are read from key 2 of the map returned by
		// getButtonsAuthor.
		buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager
				.getInstance().getButtonsAuthor()).get(2);

		// Item 0 is always added; items 1 to 3 only when their permission is 1. actionId counts
		// the added items, not i, so with Transfer denied and the rest allowed the ids are 0, 1
		// and 2.
		for (int i = 0; i < marketMoreItem.length; i++) {
			if (i == 0) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("actionId", index);
				item.put("actionName", INTENT_ACTION_CREATE_MISSION);
				item.put("itemName", marketMoreItem[i]);
				item.put("resourseId", moreItemImage[i]);
				rlSaleLeadMoreItem.add(item);
				index++;
			} else if (i == 1) {
				if(((Integer) buttonAuthorMap
						.get("Transfer")).intValue()==1){
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_TRANSFER_OTHER);
					item.put("itemName", marketMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlSaleLeadMoreItem.add(item);
					index++;
				}
			} else if (i == 2) {
				if (((Integer) buttonAuthorMap
						.get("TransferCustomer")).intValue()==1) {
					Map<String, Object> item = new HashMap<String, Object>();
					CommonUtils.LOGV("leadsdebug", "index == " + index);
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_TRANSFER_MYCLIENT);
					item.put("itemName", marketMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlSaleLeadMoreItem.add(item);
					index++;
				}
			} else if (i == 3) {
				if (((Integer) buttonAuthorMap
						.get("Delete")).intValue()==1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_DELETE_SALELEAD);
					item.put("itemName", marketMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlSaleLeadMoreItem.add(item);
					index++;
				}
			}
		}
		// Called only after the list is complete, passing its final size.
		popDialog.initData(rlSaleLeadMoreItem, rlSaleLeadMoreItem.size());
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
	}

	private void setValues() {
		// Fourteen frames indexed directly by the amplitude in actionVoiceUI, so that value must
		// lie in 0 to 13.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14) };

		// 数据赋值
		datas = new ArrayList<Map<String, Object>>();
		// 初始化
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		salesOperView = mInflater.inflate(R.layout.sales_leads_oper, null);
		salesStateView = mInflater.inflate(R.layout.sales_leads_state, null);

		mListViews.add(salesOperView);
		mListViews.add(salesStateView);

		awesomeAdapter = new ViewPagerAdapter(mListViews);
		topViewPage.setAdapter(awesomeAdapter);

		customerName = (TextView) salesOperView
				.findViewById(R.id.id_customer_name);
		activityState = (TextView) salesStateView
				.findViewById(R.id.id_activity_state);

		// 每页创建一个指示点
		pointCount = mListViews.size();
		for (int i = 0; i < pointCount; i++) {
			ImageView pointView = new ImageView(this);
			LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, so the dot gap is 5 px whatever the screen
			// density.
			paras.rightMargin = 5;
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLayout.addView(pointView, paras);
		}
		// Moves focus to the top pager; onCheckedChanged does the same after each tab switch.
		getFocus();
		setTeamMembersValues();
		setMarkerStateValues();
	}

	/**
	 * 默认进来的界面
	 */
	private void setDefaultFragment() {
		// Commits the transaction opened in onCreate; a transaction can be committed only once,
		// and the handler's null check on followFragment keeps this from running again.
		followFragment = new CrmDynamicFragment(crmName, 5,
				Integer.parseInt(crmId));
		transaction.replace(R.id.tabcontent, followFragment);
		transaction.commit();
		// Touches on the scroll view and record-bar events go to followFragment, while voice level
		// and touch feedback go to onVoiceUICallback.
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(followFragment);
		mScrollView.setOnTouchListener(scrollListener);
		recordBottomView.setCallbackListener(followFragment);
		recordBottomView.setVoiceCallbackListener(onVoiceUICallback);
	}

	private void setTeamMembersValues() {

	}

	private void setMarkerStateValues() {

	}

	private void setListeners() {
		// Only page selection is handled, and it moves the highlighted dot.
		topViewPage.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePointView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		segmentedGroup.setOnCheckedChangeListener(this);
		// Opens the state editor with the current state; its result comes back under
		// ACTIVITY_STATE.
		salesStateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mIntent = new Intent(SalesLeadsDetailActivity.this,
						ModifyActiveStateActivity.class);
				mIntent.putExtra("state", crmStatue);
				mIntent.putExtra("activityId", crmId);
				mIntent.putExtra("crm", 2);
				startActivityForResult(mIntent, ACTIVITY_STATE);
			}
		});
		// This activity gets the left and right title clicks, and onClick tells them apart by view
		// id.
		titleView.setListeners(this, null, null, this);
		editBottomView.setOnClickListener(this);
		popDialog
				.setActionItemClickListener(new PopDialog.IOnActionItemClickListener() {

					@Override
					public void itemClick(int actionId, String action) {

						// Dispatch goes by actionName rather than actionId, because ids shift when
						// permissions hide items.
						if (action.equals(INTENT_ACTION_CREATE_MISSION)) {
							mIntent = new Intent(SalesLeadsDetailActivity.this,
									NewTaskActivity.class);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("moduleFromId", 5);
							startActivity(mIntent);
						} else if (action.equals(INTENT_ACTION_TRANSFER_OTHER)) {

							mIntent = new Intent(SalesLeadsDetailActivity.this,
									ContactlistActivity.class);
							mIntent.putExtra("openWay", 4);
							mIntent.putExtra("selectMode", 1);
							mIntent.putExtra("userInfoIds", personalUserId + ",");
							mIntent.putExtra("fromWay", true);
							// The chosen person comes back through the transfer branch of
							// onActivityResult.
							startActivityForResult(mIntent, ACTIVITY_MOVE);
						} else if (action.equals(INTENT_ACTION_TRANSFER_MYCLIENT)) {
							mIntent = new Intent(SalesLeadsDetailActivity.this,
									ConversionCustomerActivity.class);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("crmName", crmName);
							mIntent.putExtra("companyName", companyName);
							startActivity(mIntent);
						} else if (action.equals(INTENT_ACTION_DELETE_SALELEAD)) {
							// Deletion happens only after confirming in this dialog; the cancel
							// listener does nothing.
							new AlertSheetDialog(
									SalesLeadsDetailActivity.this)
									.builder()
									.setTitle(
											getResources()
													.getString(
															R.string.dialog_prompt_title))
									.setMsg("确定是否删除销售线索【"
											+ crmName
											+ "】？删除成功之后，该操作将无法恢复")
									.setPositiveButton(
											getResources().getString(
													R.string.delete),
											new OnClickListener() {// 删除
												@Override
												public void onClick(View v) {
													delClue();
												}
											})
									.setNegativeButton(
											getResources().getString(
													R.string.dialog_cancel),
											new OnClickListener() {
												// 点击取消
												@Override
												public void onClick(View v) {
												}
											}).show();
						}
					}
				});
	}

	/**
	 * 改变原点 是写动态view 所以布局文件中是没有的
	 * 
	 * @param cur
	 */
	public void changePointView(int cur) {
		// positon holds the previously current dot: that dot is reset and the new one marked, for
		// example 0 → 1. An index with no child leaves everything unchanged.
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.id_point_layout);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (view == null || curView == null) {
			return;
		}
		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);
		positon = cur;
	}

	/**
	 * Starts at 0 to match the first dot marked current in setValues.
	 */
	int positon = 0;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 销售详情编辑;
		case R.id.id_market_edit_bottom_view:
			// dataJson is non-null here because the edit bar is only made visible by the right
			// tab, which returns early before a load.
			Intent mIntent = new Intent(SalesLeadsDetailActivity.this,
					CrmSheetActivity.class);
			mIntent.putExtra("dataJsonString", dataJson.toString());
			mIntent.putExtra("isEdit", 2);
			mIntent.putExtra("moduleId", 5);
			startActivity(mIntent);
			break;
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:
			popDialog.showPopDialog(titleView.getRightView());
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every change starts a fresh transaction, committed at the end unless the right tab
		// returns early.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		switch (checkedId) {
		case R.id.id_radio_button_left:
			// The follow fragment is created once and reused on later switches.
			if (followFragment == null) {
				followFragment = new CrmDynamicFragment(crmName,
						5, Integer.parseInt(crmId));
			}
			transaction.replace(R.id.tabcontent, followFragment);
			editBottomView.setVisibility(View.GONE);
			recordBottomView.setVisibility(View.VISIBLE);
			getFocus();
			break;

		case R.id.id_radio_button_right:
			// dataJson is only assigned in a successful response, so before that the tab does
			// nothing and the open transaction stays for setDefaultFragment.
			if (dataJson == null) {
				return;
			}
			// The edit bar appears only when the Update permission is 1.
			if(((Integer) buttonAuthorMap
					.get("Update")).intValue()==1){
			editBottomView.setVisibility(View.VISIBLE);
			}else{
				editBottomView.setVisibility(View.GONE);
			}
			recordBottomView.setVisibility(View.GONE);
			// The sheet fragment is built once with the JSON available at that moment; later
			// reloads reach it through notifyChangeData.
			if (sheetFragment == null) {
				sheetFragment = new CrmSheetFragment(crmName, sheetBeans,
						dataJson.toString(), 1);
			}
			transaction.replace(R.id.tabcontent, sheetFragment);
			getFocus();
			break;
		}
		transaction.commit();
	}

	private void getFocus() {
		topViewPage.setFocusable(true);
		topViewPage.setFocusableInTouchMode(true);
		topViewPage.requestFocus();
		topViewPage.requestFocusFromTouch();
	}

	/**
	 * 根据状态显示状态的信息
	 * 
	 * @param statue
	 * @return
	 */
	private String setStatue(int statue) {
		// For example a state of 2 yields "已处理".
		switch (statue) {
		case 1:
			statueStr = "未处理";
			break;
		case 2:
			statueStr = "已处理";
			break;
		case 3:
			statueStr = "关闭";
			break;
		}
		return statueStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; onResume runs after this callback and reloads the lead
		// anyway.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == ACTIVITY_STATE) {
				activityState.setText(setStatue(data.getIntExtra("state", 0)));
			} else if (requestCode == 1 || requestCode == 8) {
				// Request codes 1 and 8 are passed on to the follow fragment unchanged.
				followFragment.onActivityResult(requestCode, resultCode, data);
			}
			// 转移销售线索
			else {
				// Every other request code with RESULT_OK ends up here; a transfer is sent only
				// when the persons list is non-empty, using the first person's userId.
				ArrayList<Map<String, Object>> personList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("persons");
				if (personList != null && personList.size() > 0) {
					saveMoveClue((String) personList.get(0).get("userId"));
				}
			}
			break;
		}
	}

	private void delClue() {
		// On success the screen shows a toast and closes; on any failure msgStr is set and the
		// toast goes through the handler.
		ApiMethod.delClue(ApiMethod.ACTION_DELETE_CLUE, crmId, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				if (null != response && response.optInt("rs") == 1) {
					Toast.makeText(SalesLeadsDetailActivity.this,
							"删除销售线索成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					msgStr = null != response ? response.optString("msg") : "删除销售线索失败!";
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				msgStr = "删除销售线索失败!";
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				msgStr = "删除销售线索失败!";
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * 转移销售线索
	 * 
	 * @param userId
	 */
	private void saveMoveClue(String userId) {
		// Sends crmId and the chosen userId, then closes the screen on success, just as deletion
		// does.
		ApiMethod.saveMoveClue(ApiMethod.ACTION_TRANSFER_CLUE, crmId, userId,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject response) {
						System.out.println("=====>" + response);
						if (null != response && response.optInt("rs") == 1) {
							Toast.makeText(SalesLeadsDetailActivity.this,
									"转移销售线索成功!", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							msgStr = null != response ? response.optString("msg") : "转移销售线索失败!";
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						msgStr = "转移销售线索失败!";
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						msgStr = "转移销售线索失败!";
						mHandler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Drives the recording overlay: touch down shows it with the move-up hint, moves update the
	 * hint, and touch up hides it.
	 */
	OnVoiceUICallback onVoiceUICallback = new OnVoiceUICallback() {

		@Override
		public void actionVoiceUI(int amp) {
			// amp is used directly as an index into the fourteen frames.
			micImage.setImageDrawable(micImages[amp]);
		}

		@Override
		public void actionTouchUpUI() {
			recordingContainer.setVisibility(View.INVISIBLE);
		}

		@Override
		public void actionTouchMoveUI(float y) {
			// A negative y shows the release-to-cancel hint with its background; any other y
			// restores the move-up hint on a transparent background.
			if (y < 0) {
				recordingHint
						.setText(getString(R.string.release_to_cancel));
				recordingHint
						.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {
				recordingHint
						.setText(getString(R.string.move_up_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		@Override
		public void actionTouchDownUI() {
			recordingContainer.setVisibility(View.VISIBLE);
			recordingHint.setText(getString(R.string.move_up_to_cancel));
			recordingHint.setBackgroundColor(Color.TRANSPARENT);
		}
	};
}
