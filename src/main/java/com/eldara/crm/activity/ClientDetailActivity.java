/*
 * Shows one customer's detail screen: a two-page header pager (client info and team members), a
 * segmented switch between a follow-up fragment and a form fragment, a row of related-record
 * counts, and a "more" popup of actions. Every resume re-requests the client detail; the response
 * callback parses counts, form columns and basic info into fields, then posts
 * GET_CLIENT_DETAIL_SUCCESS to mHandler, whose handleMessage calls updateUI to refresh the views
 * and rebuild the action menu from the button permissions. Delete and transfer requests post their
 * own codes the same way: on success the handler finishes the activity, and for rs -1 or 0 it
 * toasts the server message. onCreate must run findViews before setValues and setListener, because
 * both use the views found there. updateUI reads clientInfoData, which only the detail request
 * fills.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.RecordBottomView;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.StickyScrollView;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.hzlist.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail page for the customer whose id arrives in the "customerId" extra; most state lives in
 * fields shared between the request callbacks, mHandler and updateUI.
 */
public class ClientDetailActivity extends BaseActivity {
	private TitleView titleView;
	private StickyScrollView mScrollView;
	private View mFakeHeader;
	/**
	 * Height of the title view measured in findViews; it becomes the height of the spacer view so
	 * the scroll content starts below the title.
	 */
	private int mHeaderHeight;

	/**
	 * Bottom edit bar for the form tab; it is shown only when the Update permission is 1 and
	 * roleType is 1 to 3, and clicking it opens the edit screen.
	 */
	private LinearLayout editBottomView;
	private 

	RecordBottomView recordBottomView;
	/**
	 * Header pager with two pages, client info at index 0 and team members at index 1; pointLayout
	 * holds one dot per page.
	 */
	private ViewPager topViewPager;
	private LinearLayout pointLayout;
	private ClassifyInfoView crmClassifyLayout;
	private RadioButton radioButtonLeft;
	private RadioButton radioButtonRight;
	private SegmentedGroup segmentedGroup;
	private PopDialog popDialog;

	private Intent mIntent;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private CrmDynamicFragment followFragment;
	private CrmSheetFragment sheetFragment;

	private int clientId;
	private String clientName = "";
	private Map<String, Object> buttonAuthorMap;
	/**
	 * Action names stored in each menu item's "actionName" entry by updateUI and matched by string
	 * in onActionItemClickListener.
	 */
	private final int CLASSIFYCount = 5;
	private final String INTENT_ACTION_CREATE_MISSION = "CREATE_MISSION";
	private final String INTENT_ACTION_CREATE_CLIENT_CONTACT = "CREATE_CLIENT";
	private final String INTENT_ACTION_CREATE_SALEOPPORTUNITY = "CREATE_SALEOPPOR";
	private final String INTENT_ACTION_TRANSFER_OTHER = "TRANSFER_OTHER";
	private final String INTENT_ACTION_DELETE_CLIENT = "DELETE_CLIENT";
	/**
	 * Message codes for mHandler; the callbacks also send the raw rs values -1 and 0 as msg.what,
	 * so these codes must stay different from -1 and 0.
	 */
	private final int GET_CLIENT_DETAIL_SUCCESS = 1;
	private final int DELETE_CLIENT_SUCCESS = 2;
	private final int TRANSFER_CLIENT_SUCCESS = 3;
	/**
	 * Fourteen recording-level frames; actionVoiceUI indexes this array directly, so the level it
	 * receives must be 0 to 13.
	 */
	private Drawable[] micImages;
	private int linkManNum;
	private int saleOpporNum;
	private int taskNum;
	private int documentNum;
	/**
	 * Four maps in a fixed order (opportunities, contacts, tasks, documents), each with a "count"
	 * and a "describe" label; the list is rebuilt on every successful detail response and handed
	 * to crmClassifyLayout.
	 */
	private List<Map<String, Object>> classifyDatas;
	private Map<String, Object> classifyMap;
	int personalUserId;
	private int roleType;

	// 地区选择框
	private SheetBean sheetBean;
	/**
	 * The single form entry that stands for every area column (columnType 9); the first such
	 * column becomes this bean, and the values of later ones are appended to it.
	 */
	private SheetBean areaSheetBean;
	private List<SheetBean> sheetBeans;
	/**
	 * Text of the "data" object from the latest detail response; it is passed to the edit screen
	 * and to the sheet fragment.
	 */
	private StringBuffer dataJson;
	private JSONArray columns;
	private JSONObject column;

	private TextView recordingHint;
	private View recordingContainer;
	private ImageView micImage;

	private List<Map<String, Object>> moreItemInfo;
	private String[] moreItemName;
	private Map<String, Object> clientInfoData;

	/**
	 * Index of the dot that is currently highlighted; changePointView moves it.
	 */
	private int pointPos = 0;
	private TextView txtClientName;
	private ImageView imgClientTelephone;
	private ImageView imgClientLocation;

	// 团队成员界面
	private int primaryPersonCount = 0;
	private List<ContactBean> teamMemberBeanList;
	private List<View> topListView;
	private ViewPagerAdapter topViewAdapter;
	private LayoutInflater mInflater;
	private View clientInfoView;
	private HorizontalListView teamMemberHlist;
	private TeamMembersAdapter teamMembersAdapter;
	private View teamMemberView;
	/**
	 * Comma-separated ids in the order personal user, responsibles, relateds, built in updateUI.
	 */
	private String teamMemberId;
	String responsibeUserId = "";
	String receiveUserId = "";
	private ImageView imgMemberArrow;
	private List<Map<String, Object>> rlClientMoreItem;
	/**
	 * Transfer options reported by the AlertSheetDialog checkboxes and sent by saveMove; the
	 * agreement option starts true and the other two start false until the dialog reports.
	 */
	private boolean isTransferAgreement = true;
	private boolean isTransferLinkMan;
	private boolean isTransferSalesOppor;
	/**
	 * Icons parallel to moreItemName by index 0 to 4; updateUI reads moreItemImage[i] for each
	 * name, so the string array may hold at most five entries.
	 */
	private int[] moreItemImage = new int[] { R.drawable.icon_crm_follow, R.drawable.icon_crm_add_contact,
			R.drawable.icon_crm_add_oppor, R.drawable.icon_crm_transfer, R.drawable.icon_crm_delete };
	/**
	 * Marks whether the next type-9 column is the first one; each successful response resets it to
	 * true before parsing the columns.
	 */
	private boolean isAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_page);

		// The order matters: setValues and setListener both use views looked up in findViews.
		findViews();
		setValues();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched on every resume rather than once in onCreate, so counts and fields
		// changed on screens opened from here show up on return.
		httpGetClientInfo();
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		titleView.setTitle(0, getResources().getString(R.string.client), 0, 0);
		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		mHeaderHeight = getViewHeight(titleView);

		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);

		mFakeHeader = findViewById(R.id.id_space_view);

		// The spacer is as tall as the title view, keeping the top of the scroll content out from
		// under the title.
		mFakeHeader.setLayoutParams(new RelativeLayout.LayoutParams(0, mHeaderHeight));

		editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		topViewPager = (ViewPager) findViewById(R.id.id_view_page);
		pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
		crmClassifyLayout = (ClassifyInfoView) findViewById(R.id.id_crm_layout);
		radioButtonLeft = (RadioButton) findViewById(R.id.id_radio_button_left);

		// Checks the follow tab at start. The checked-change listener is registered only later in
		// setListener, so this does not run onCheckedChanged; setDefaultFragment places the first
		// fragment instead.
		radioButtonLeft.performClick();
		radioButtonRight = (RadioButton) findViewById(R.id.id_radio_button_right);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(R.color.market_main_color));
		popDialog = new PopDialog(this, true);

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);

	}

	private void setValues() {
		// Falls back to -1 when the extra is missing; the value is sent as-is with every request
		// and extra below.
		clientId = getIntent().getIntExtra("customerId", -1);
		// May be null when the extra is absent; updateUI later replaces it with the server's
		// customer name.
		clientName = getIntent().getStringExtra("customer_name");

		sheetBeans = new ArrayList<SheetBean>();
		clientInfoData = new HashMap<String, Object>();
		fragmentManager = getSupportFragmentManager();
		// This transaction is committed once in setDefaultFragment; each tab change begins a new
		// one, because a committed transaction cannot be reused.
		transaction = fragmentManager.beginTransaction();

		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12), getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14) };

		moreItemInfo = new ArrayList<Map<String, Object>>();
		moreItemName = getResources().getStringArray(R.array.clientMoreItem);
		rlClientMoreItem = new ArrayList<Map<String, Object>>();
		classifyDatas = new ArrayList<Map<String, Object>>();

		teamMemberBeanList = new ArrayList<ContactBean>();
		topListView = new ArrayList<View>();
		mInflater = getLayoutInflater();
		// The page order in topListView (info first, team members second) fixes both the pager
		// order and the dot order below.
		clientInfoView = mInflater.inflate(R.layout.client_detailinfo, null);
		teamMemberView = mInflater.inflate(R.layout.team_members, null);
		topListView.add(clientInfoView);
		topListView.add(teamMemberView);

		topViewAdapter = new ViewPagerAdapter(topListView);
		topViewPager.setAdapter(topViewAdapter);
		// Builds one dot per page and highlights only the first, which matches the initial
		// pointPos of 0.
		int pointCount = topListView.size();
		for (int i = 0; i < pointCount; i++) {
			ImageView pointView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLayout.addView(pointView, params);
		}

		// The fragment has to exist before setListener, because the record bar and scroll listener
		// forward to it; the later two calls look up the child views that setListener attaches
		// listeners to.
		topViewPageFocus();
		setDefaultFragment();
		setTeamMembersValue();
		setClientOperationValues();
	}

	/**
	 * 设置默认followFragment
	 */
	private void setDefaultFragment() {
		// The follow fragment is built with the name and id read from the intent, before any
		// server data arrives.
		followFragment = new CrmDynamicFragment(clientName, 2, clientId);
		transaction.replace(R.id.tabcontent, followFragment);
		transaction.commit();

		// Touch events on the scroll view reach the follow fragment through
		// ScrollViewTouchListener's callback, and the record bar also reports to that fragment;
		// the voice callback only drives the recording overlay here.
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(followFragment);
		mScrollView.setOnTouchListener(scrollListener);
		recordBottomView.setCallbackListener(followFragment);
		recordBottomView.setVoiceCallbackListener(onVoiceUICallback);
	}

	private void setTeamMembersValue() {
		teamMemberHlist = (HorizontalListView) teamMemberView.findViewById(R.id.id_team_members_hlist);
		// The list is disabled; the member screen is opened instead through the click listener on
		// teamMemberView or through the arrow.
		teamMemberHlist.setEnabled(false);
		teamMembersAdapter = new TeamMembersAdapter(this);
		teamMemberHlist.setAdapter(teamMembersAdapter);
		imgMemberArrow = (ImageView) teamMemberView.findViewById(R.id.imgMemberArrow);
	}

	/**
	 * 获取客户名称、电话和位置控件
	 */
	private void setClientOperationValues() {
		txtClientName = (TextView) clientInfoView.findViewById(R.id.txtClientName);
		imgClientTelephone = (ImageView) clientInfoView.findViewById(R.id.btn_clientTelephone);
		imgClientLocation = (ImageView) clientInfoView.findViewById(R.id.btn_clientLocation);
	}

	private void setListener() {
		topViewPager.setOnPageChangeListener(onPageChangeListener);
		segmentedGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// The first and last slots receive the shared listener, which tells the back text
		// (id_left_text) and the more button (id_right_text) apart by view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		popDialog.setActionItemClickListener(onActionItemClickListener);
		imgClientTelephone.setOnClickListener(onClickListener);
		imgClientLocation.setOnClickListener(onClickListener);
		crmClassifyLayout.setCallBackListener(onClassifyClickListener);
		editBottomView.setOnClickListener(onClickListener);
		imgMemberArrow.setOnClickListener(onClickListener);

		// A tap anywhere on the team member page opens the member screen, the same as the arrow.
		teamMemberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initMemberInfo();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtils.LOGV("samton", "sssssssssss");
		switch (resultCode) { // resultCode为回传的标记
		case RESULT_OK:
			if (requestCode == 200) {
				// Only the first selected person is used; the picker is opened with selectMode 1.
				final ArrayList<Map<String, Object>> personList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("persons");
				if (personList != null && personList.size() > 0) {
					// The checkbox callback only stores the three flags; the transfer request is
					// sent by the positive button, so the flags set before confirming are the ones
					// used.
					new AlertSheetDialog(this).builder().setTransferClientItem(new AlertSheetDialog.OnCheckItemListener() {
						@Override
						public void onCheck(boolean isLinkMan, boolean isSalesOppor, boolean isAgreement) {
							isTransferLinkMan = isLinkMan;
							isTransferSalesOppor = isSalesOppor;
							isTransferAgreement = isAgreement;
						}
					}).setTitle(getResources().getString(R.string.dialog_prompt_title))
							.setMsg(String.format(getResources().getString(R.string.transfer_client_prompt), clientName,
									(String) personList.get(0).get("userName")))
							.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									saveMove((String) personList.get(0).get("userId"));

								}
							}).setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			} else if ((requestCode == 1) || (requestCode == 8)) {
				CommonUtils.LOGV("samton", "fffffffffff");
				followFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Types 1002 and 1003 open tasks and documents for this client; 1000 and 1001 open
	 * DataListActivity with list pages 5 and 4. Every screen gets the client id as a string and
	 * module 2.
	 */
	ClassifyInfoView.CallBackOnClick onClassifyClickListener = new ClassifyInfoView.CallBackOnClick() {
		@Override
		public void callbackClick(int type) {
			switch (type) {
			case 1000:
				mIntent = new Intent(ClientDetailActivity.this, DataListActivity.class);
				mIntent.putExtra("data_list_page", 5);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("crmName", clientName);
				mIntent.putExtra("personalUserId", personalUserId);
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
				break;
			case 1001:
				mIntent = new Intent(ClientDetailActivity.this, DataListActivity.class);
				mIntent.putExtra("data_list_page", 4);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("crmName", clientName);
				mIntent.putExtra("personalUserId", personalUserId);
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
				break;
			case 1002:/* 计划任务 */
				mIntent = new Intent(ClientDetailActivity.this, CrmTaskActivity.class);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
				break;
			case 1003:/* 相关文档 */
				mIntent = new Intent(ClientDetailActivity.this, RepositoryActivity.class);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("moduleId", 2);
				startActivity(mIntent);
				break;
			}
		}

	};

	/**
	 * Dispatches on actionName rather than actionId, because updateUI numbers items with a running
	 * index that shifts whenever a permission removes an item.
	 */
	PopDialog.IOnActionItemClickListener onActionItemClickListener = new PopDialog.IOnActionItemClickListener() {
		@Override
		public void itemClick(int actionId, String actionName) {
			if (actionName.equals(INTENT_ACTION_CREATE_MISSION)) {
				CommonUtils.LOGV("samton", "Create Mission +++++ ");
				mIntent = new Intent(ClientDetailActivity.this, NewTaskActivity.class);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
			} else if (actionName.equals(INTENT_ACTION_CREATE_CLIENT_CONTACT)) {
				CommonUtils.LOGV("samton", "Create client Contact +++++ ");
				mIntent = new Intent(ClientDetailActivity.this, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 1);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("crmName", clientName);
				mIntent.putExtra("personalUserId", personalUserId);
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
			} else if (actionName.equals(INTENT_ACTION_CREATE_SALEOPPORTUNITY)) {
				CommonUtils.LOGV("samton", "Create sale opportunity +++++ ");
				mIntent = new Intent(ClientDetailActivity.this, CrmSheetActivity.class);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleId", 7);
				mIntent.putExtra("crmId", String.valueOf(clientId));
				mIntent.putExtra("crmName", clientName);
				mIntent.putExtra("personalUserId", personalUserId);
				mIntent.putExtra("moduleFromId", 2);
				startActivity(mIntent);
			} else if (actionName.equals(INTENT_ACTION_TRANSFER_OTHER)) {
				// Closes the popup, then opens the contact picker for a result; the pick returns
				// to onActivityResult with request code 200. The current owner id is passed with a
				// trailing comma as userInfoIds.
				popDialog.dismissPopDialog();
				CommonUtils.LOGV("samton", "Transfer Other +++++ ");
				Intent mIntent = new Intent(ClientDetailActivity.this, ContactlistActivity.class);
				mIntent.putExtra("openWay", 4);
				mIntent.putExtra("selectMode", 1);
				mIntent.putExtra("userInfoIds", personalUserId + ",");
				mIntent.putExtra("fromWay", true);
				startActivityForResult(mIntent, 200);
			} else if (actionName.equals(INTENT_ACTION_DELETE_CLIENT)) {
				CommonUtils.LOGV("samton", "Delete Client +++++ ");
				AlertSheetDialog dialog = new AlertSheetDialog(ClientDetailActivity.this);
				// The server delete runs only from the positive button; the negative button just
				// closes the dialog.
				dialog.builder()
						.setTitle(getResources().getString(R.string.dialog_prompt_title))
						.setMsg("确定是否删除客户【" + clientName + "】？删除成功之后，该操作将无法恢复")
						.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ClientDetailActivity.this.httpDeleteClient();
							}
						})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
		}
	};

	/**
	 * Only page selection matters here; it moves the highlighted dot to the new page.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			changePointView(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Starts a fresh transaction on each tab change and commits it at the end of the
			// switch.
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			switch (checkedId) {
			case R.id.id_radio_button_left:
				if (followFragment == null) {
					followFragment = new CrmDynamicFragment(clientName, 1, clientId);
				}
				transaction.replace(R.id.tabcontent, followFragment);
				transaction.show(followFragment);
				editBottomView.setVisibility(View.GONE);
				recordBottomView.setVisibility(View.VISIBLE);
				topViewPageFocus();
				break;
			case R.id.id_radio_button_right:
				// buttonAuthorMap stays null until the first updateUI. If Update is not 1, or
				// roleType is outside 1 to 4, the bar keeps its previous visibility.
				if (buttonAuthorMap != null && ((Integer) buttonAuthorMap.get("Update")).intValue() == 1) {
					if (roleType == 1 || roleType == 2 || roleType == 3) {
						editBottomView.setVisibility(View.VISIBLE);
					} else if (roleType == 4) {
						editBottomView.setVisibility(View.GONE);
					}
				}
				transaction.hide(followFragment);
				recordBottomView.setVisibility(View.GONE);

				// The sheet fragment is created once, with the dataJson of that moment (or ""
				// before the first response); later data reaches it through notifyChangeData in
				// updateUI.
				if (sheetFragment == null) {
					sheetFragment = new CrmSheetFragment(clientName, sheetBeans, dataJson == null ? "" : dataJson.toString(),
							1);
				}
				transaction.replace(R.id.tabcontent, sheetFragment);
				topViewPageFocus();
				break;
			}
			transaction.commit();
		}
	};
	/**
	 * Shared click handler for the title buttons, the edit bar and the member arrow, dispatched by
	 * view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text:
				finish();
				break;
			case R.id.id_right_text:
				popDialog.showPopDialog(titleView.getRightView());
				break;
			// Opens the form editor in edit mode 2 for module 2, passing the raw client data JSON.
			case R.id.id_market_edit_bottom_view:
				Intent mIntent = new Intent(ClientDetailActivity.this, CrmSheetActivity.class);
				mIntent.putExtra("dataJsonString", dataJson.toString());
				mIntent.putExtra("isEdit", 2);
				mIntent.putExtra("moduleId", 2);
				startActivity(mIntent);
				break;
			case R.id.imgMemberArrow:
				initMemberInfo();
				break;
			}
		}
	};

	/**
	 * Drives the recording overlay from RecordBottomView's touch and level callbacks.
	 */
	RecordBottomView.OnVoiceUICallback onVoiceUICallback = new RecordBottomView.OnVoiceUICallback() {
		@Override
		public void actionVoiceUI(int msg) {
			micImage.setImageDrawable(micImages[msg]);
		}

		@Override
		public void actionTouchUpUI() {
			recordingContainer.setVisibility(View.INVISIBLE);
		}

		@Override
		public void actionTouchMoveUI(float delY) {
			// A negative delY shows the release-to-cancel hint on a highlighted background;
			// otherwise the move-up hint shows on a transparent background.
			if (delY < 0) {
				recordingHint.setText(getString(R.string.release_to_cancel));
				recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {
				recordingHint.setText(getString(R.string.move_up_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		@Override
		public void actionTouchDownUI() {
			// Touch down shows the overlay and resets the hint, so a cancel hint from an earlier
			// gesture does not remain.
			recordingContainer.setVisibility(View.VISIBLE);
			recordingHint.setText(getString(R.string.move_up_to_cancel));
			recordingHint.setBackgroundColor(Color.TRANSPARENT);
		}
	};

	/**
	 * 获取客户详细信息
	 */
	private void httpGetClientInfo() {

		try {
			ApiMethod.getClientDetail(ApiMethod.ACTION_GET_CLIENT_DETAIL, clientId, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("samton", "ClientInfo = " + response.toString());
							int rs = response.optInt("rs", -2);
							if (rs == 1) {/* 成功 */
								// 表单数据解析
								isAdd = true;
								sheetBeans.clear();
								classifyDatas.clear();
								/**
								 * 整体的数据包括下拉框的内容
								 */
								dataJson = new StringBuffer();
								dataJson.append(response.optJSONObject("data").toString());
								// Each count defaults to 0 when its key is missing; the append
								// order fixes the order of the classify row.
								classifyMap = new HashMap<String, Object>();
								saleOpporNum = response.optInt("opporNum", 0);
								classifyMap.put("count", saleOpporNum);
								classifyMap.put("describe", getResources().getString(R.string.SalesOpportunities));
								classifyDatas.add(classifyMap);
								CommonUtils.LOGV("samton", "saleOpporNum = " + saleOpporNum);

								classifyMap = new HashMap<String, Object>();
								linkManNum = response.optInt("contactNum", 0);
								classifyMap.put("count", linkManNum);
								classifyMap.put("describe", getResources().getString(R.string.clientContacts));
								classifyDatas.add(classifyMap);

								classifyMap = new HashMap<String, Object>();
								taskNum = response.optInt("taskNum", 0);
								classifyMap.put("count", taskNum);
								classifyMap.put("describe", getResources().getString(R.string.schedule_task));
								classifyDatas.add(classifyMap);

								classifyMap = new HashMap<String, Object>();
								documentNum = response.optInt("relationNum", 0);
								classifyMap.put("count", documentNum);
								classifyMap.put("describe", getResources().getString(R.string.document));
								classifyDatas.add(classifyMap);

								// 字段的数据
								columns = response.optJSONArray("columns");
								if (columns != null && columns.length() > 0) {
									for (int i = 0; i < columns.length(); i++) {
										column = columns.optJSONObject(i);
										sheetBean = new SheetBean();
										JSONArray optionInfo = column.optJSONArray("optionInfo");
										if (optionInfo != null && optionInfo.length() > 0) {
											SparseArray<String> option = new SparseArray<String>();
											for (int j = 0; j < optionInfo.length(); j++) {
												JSONObject opInfo = optionInfo.optJSONObject(j);
												option.append(opInfo.optInt("value"), opInfo.optString("key"));
											}
											sheetBean.setOptionInfo(option);
										}

										sheetBean.setColumnName(column.optString("columnName"));
										sheetBean.setRegularDictName(column.optString("regularDictName"));
										sheetBean.setColumnNameTitle(column.optString("columnNameTitle"));
										sheetBean.setColumnType(column.optInt("columnType"));
										sheetBean.setIsNotnull(column.optInt("isNotnull"));
										sheetBean.setOrderNum(column.optInt("orderNum"));
										sheetBean.setShowColumnId(column.optInt("columnId"));
										sheetBean.setIsUsage(column.optInt("isUsage"));
										sheetBean.setIsCanModify(column.optInt("isCanModify"));
										// Area columns (type 9) collapse into one entry: the first
										// becomes areaSheetBean with a fixed title, and each later
										// one appends its value to it. For example, three area
										// columns add only one row to sheetBeans.
										if (sheetBean.getColumnType() != 9) {
											sheetBeans.add(sheetBean);
										} else {
											System.out.println("***********************" + isAdd);
											if (isAdd) {
												areaSheetBean = sheetBean;
												areaSheetBean.setColumnNameTitle("地区选择");
												sheetBeans.add(areaSheetBean);
												isAdd = false;
											} else {
												String value = "";
												if (areaSheetBean.getValue() != null) {
													value = areaSheetBean.getValue().toString();
												}
												if (sheetBean.getValue() != null) {
													value += sheetBean.getValue().toString();
												}
												areaSheetBean.setValue(value);
											}
										}
									}
									// The same list object is stored on the application and was
									// given to sheetFragment when it was created.
									CrmApplication crmApplication = (CrmApplication) getApplication();
									crmApplication.setSheetBeans(sheetBeans);
								}
								// Basic info is taken from "data", while the responsible and
								// related id strings and roleType come from the top level of the
								// response; roleType defaults to 1. Without "data", clientInfoData
								// keeps its earlier contents.
								JSONObject linkManInfoObj = response.optJSONObject("data");
								if (linkManInfoObj != null) {
									clientInfoData.put("customer_id", linkManInfoObj.optInt("customerId", 0));
									clientInfoData.put("customer_name", linkManInfoObj.optString("customerName", ""));
									clientInfoData.put("personal_user_id", linkManInfoObj.optInt("personalUserId", 0));
									clientInfoData.put("responsiblesIds",
											response.optString("responsibles", ""));
									clientInfoData.put("relatedIds", response.optString("relateds", ""));
									clientInfoData.put("roleType", response.optInt("roleType", 1));
									clientInfoData.put("mobile_phone", linkManInfoObj.optString("telephone", ""));
									clientInfoData.put("address", linkManInfoObj.optString("address", ""));
								}
								// The UI work is posted to mHandler rather than done here;
								// updateUI runs from handleMessage.
								Message msg = new Message();
								msg.what = GET_CLIENT_DETAIL_SUCCESS;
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

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除客户
	 */
	private void httpDeleteClient() {
		try {
			ApiMethod.deleteClientInfo(ApiMethod.ACTION_DELETE_CLIENT, clientId, new JsonHttpResponseHandler() {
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
							CommonUtils.LOGV("samton", "delete client = " + response.toString());
							int rs = response.optInt("rs", -2);
							if (rs == 1) {/* 成功 */
								Toast.makeText(ClientDetailActivity.this, "删除客户成功!", Toast.LENGTH_SHORT).show();
								Message msg = new Message();
								msg.what = DELETE_CLIENT_SUCCESS;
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
	 * 转移客户到其他人
	 */
	private void saveMove(String userId) {
		try {
			ApiMethod.saveMoveClient(ApiMethod.ACTION_TRANSFER_CLIENT, clientId, userId, isTransferLinkMan, isTransferSalesOppor,
					isTransferAgreement, new JsonHttpResponseHandler() {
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
									CommonUtils.LOGV("samton", "transfer client = " + response.toString());
									int rs = response.optInt("rs", -2);
									if (rs == 1) {/* 成功 */
										Message msg = new Message();
										msg.what = TRANSFER_CLIENT_SUCCESS;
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
	 * Swaps the highlight from the dot at pointPos to the dot at cur. If either index has no
	 * child, nothing changes and pointPos stays as it was.
	 */
	public void changePointView(int cur) {
		View view = pointLayout.getChildAt(pointPos);
		View curView = pointLayout.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			pointPos = cur;
		}
	}

	/**
	 * Makes the header pager focusable and moves focus to it, both in touch mode and otherwise; it
	 * is called at start and after every tab change.
	 */
	private void topViewPageFocus() {
		topViewPager.setFocusable(true);
		topViewPager.setFocusableInTouchMode(true);
		topViewPager.requestFocus();
		topViewPager.requestFocusFromTouch();
	}

	/**
	 * Applies the parsed detail. Example: personal 7, responsibles "3,5" and relateds "9" give
	 * teamMemberId "7,3,5,9" and primaryPersonCount 3, so 7, 3 and 5 are primary. With empty
	 * relateds the id string ends in a comma, and split drops the trailing empty item.
	 */
	private void updateUI() {
		/* 团队成员 */
		teamMemberId = ((Integer) clientInfoData.get("personal_user_id")).intValue()
				+ (((String) clientInfoData.get("responsiblesIds")).equals("") ? "" : "," + (String) clientInfoData.get("responsiblesIds"))
				+ "," + (String) clientInfoData.get("relatedIds");
		personalUserId = (Integer) clientInfoData.get("personal_user_id");
		responsibeUserId = (String) clientInfoData.get("responsiblesIds");
		receiveUserId = (String) clientInfoData.get("relatedIds");
		// With no responsibles only the personal user counts as primary; otherwise it is one more
		// than the number of responsible ids.
		primaryPersonCount = responsibeUserId.equals("") ? 1 : responsibeUserId.split(",").length + 1;
		roleType = (Integer) clientInfoData.get("roleType");
		CommonUtils.LOGV("samton", "responsibeUserId === " + responsibeUserId);
		teamMemberBeanList.clear();
		String[] teamMemberIds = teamMemberId.split(",");
		for (int i = 0; i < teamMemberIds.length; i++) {
			ContactBean contactInfo = new ContactBean();
			if (i < primaryPersonCount) {
				contactInfo.setPrimaryPerson(true);
			} else {
				contactInfo.setPrimaryPerson(false);
			}
			contactInfo.setUserId(teamMemberIds[i]);
			contactInfo.setPersonImage(((CrmApplication) getApplication()).getPersonImageToUserId(teamMemberIds[i]));
			teamMemberBeanList.add(contactInfo);
		}
		teamMembersAdapter.setDataSetChanged(teamMemberBeanList);
		// The permission map under key 3 supplies the Update, Transfer and Delete flags used on
		// this screen; the maps under keys 4 and 5 supply the Add flags checked for the contact
		// and opportunity items.
		buttonAuthorMap = (Map) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(3);
		Map<String, Object> buttonAuthorMapByContact = (Map) ((Map) AuthorManager.getInstance().getButtonsAuthor())
				.get(4);
		Map<String, Object> buttonAuthorMapBySaleOppor = (Map) ((Map) AuthorManager.getInstance().getButtonsAuthor())
				.get(5);

		// roleType 5 hides the more button altogether. Otherwise the menu is rebuilt: the task
		// item is always added, and transfer and delete also require roleType 1 or 2. actionId
		// counts only added items, so if contact Add is 0 the opportunity item gets id 1.
		if (roleType != 5) {
			int index = 0;
			rlClientMoreItem.clear();
			for (int i = 0; i < moreItemName.length; i++) {
				if (i == 0) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId", index);
					item.put("actionName", INTENT_ACTION_CREATE_MISSION);
					item.put("itemName", moreItemName[i]);
					item.put("resourseId", moreItemImage[i]);
					rlClientMoreItem.add(item);
					index++;
				} else if (i == 1) {
					if (((Integer) buttonAuthorMapByContact.get("Add")).intValue() == 1) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("actionId", index);
						item.put("actionName", INTENT_ACTION_CREATE_CLIENT_CONTACT);
						item.put("itemName", moreItemName[i]);
						item.put("resourseId", moreItemImage[i]);
						rlClientMoreItem.add(item);
						index++;
					}
				} else if (i == 2) {
					if (((Integer) buttonAuthorMapBySaleOppor.get("Add")).intValue() == 1) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("actionId", index);
						item.put("actionName", INTENT_ACTION_CREATE_SALEOPPORTUNITY);
						item.put("itemName", moreItemName[i]);
						item.put("resourseId", moreItemImage[i]);
						rlClientMoreItem.add(item);
						index++;
					}
				} else if (i == 3) {
					if ((((Integer) buttonAuthorMap.get("Transfer")).intValue() == 1) && (roleType == 1 || roleType == 2)) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("actionId", index);
						item.put("actionName", INTENT_ACTION_TRANSFER_OTHER);
						item.put("itemName", moreItemName[i]);
						item.put("resourseId", moreItemImage[i]);
						rlClientMoreItem.add(item);
						index++;
					}
				} else if (i == 4) {
					if (((Integer) buttonAuthorMap.get("Delete")).intValue() == 1 && (roleType == 1 || roleType == 2)) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("actionId", index);
						item.put("actionName", INTENT_ACTION_DELETE_CLIENT);
						item.put("itemName", moreItemName[i]);
						item.put("resourseId", moreItemImage[i]);
						rlClientMoreItem.add(item);
						index++;
					}
				}
			}
			// The popup is handed the rebuilt list and its size after every refresh.
			popDialog.setVisibleMode(false);
			popDialog.initData(rlClientMoreItem, rlClientMoreItem.size());
		} else {
			titleView.getRightView().setVisibility(View.GONE);
		}

		// The server name replaces the intent name, and later intents and dialogs use it.
		clientName = (String) clientInfoData.get("customer_name");
		txtClientName.setText(clientName);

		// The call and location buttons are enabled only when the phone number or address is
		// non-empty.
		if (((String) clientInfoData.get("mobile_phone")).equals("")) {
			imgClientTelephone.setEnabled(false);
		} else {
			imgClientTelephone.setEnabled(true);
		}

		if (((String) clientInfoData.get("address")).equals("")) {
			imgClientLocation.setEnabled(false);
		} else {
			imgClientLocation.setEnabled(true);
		}

		// The sheet fragment exists only after the form tab has been opened at least once; in that
		// case it gets the new data.
		if (sheetFragment != null) {
			sheetFragment.notifyChangeData(dataJson.toString());
		}
		crmClassifyLayout.setValue(classifyDatas);

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. It
	 * routes the three success codes and shows the server message for rs -1 and 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CLIENT_DETAIL_SUCCESS: {
				updateUI();
				break;
			}
			case DELETE_CLIENT_SUCCESS: {
				finish();
				break;
			}
			case TRANSFER_CLIENT_SUCCESS: {
				Toast.makeText(ClientDetailActivity.this, getResources().getString(R.string.transfer_client_success), Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			}
			case -1: {
				String errorMsg = (String) msg.obj;
				Toast.makeText(ClientDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			case 0: {
				String errorMsg = (String) msg.obj;
				Toast.makeText(ClientDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 初始化团队成员数据
	 */
	private void initMemberInfo() {
		CommonUtils.LOGV("samton", "aaaaaaaaaa");
		ArrayList<Map<String, Object>> responsibeUserInfoList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> receiveUserInfoList = new ArrayList<Map<String, Object>>();
		ContactBean personalUser = new ContactBean();
		personalUser.setUserId(String.valueOf(personalUserId));
		personalUser.setPersonImage(((CrmApplication) getApplication())
				.getPersonImageToUserId(String.valueOf(personalUserId)));
		personalUser.setUserName(((CrmApplication) getApplication())
				.getContactName(String.valueOf(personalUserId)));

		if (responsibeUserId != null && !responsibeUserId.equals("")) {
			String[] responsibeUserIds = responsibeUserId.split(",");
			for (int i = 0; i < responsibeUserIds.length; i++) {
				Map<String, Object> otherPerson = new HashMap<String, Object>();
				otherPerson.put("personId", responsibeUserIds[i]);
				otherPerson.put("personName", ((CrmApplication) getApplication())
						.getContactName(responsibeUserIds[i]));
				otherPerson.put("personUrl", ((CrmApplication) getApplication())
						.getPersonImageToUserId(responsibeUserIds[i]));
				otherPerson.put("state", 2);
				responsibeUserInfoList.add(otherPerson);
			}
		}
		if (receiveUserId != null && !receiveUserId.equals("")) {
			String[] receiveUserIds = receiveUserId.split(",");
			for (int i = 0; i < receiveUserIds.length; i++) {
				Map<String, Object> otherPerson = new HashMap<String, Object>();
				otherPerson.put("personId", receiveUserIds[i]);
				otherPerson.put("personName", ((CrmApplication) getApplication())
						.getContactName(receiveUserIds[i]));
				otherPerson.put("personUrl", ((CrmApplication) getApplication())
						.getPersonImageToUserId(receiveUserIds[i]));
				otherPerson.put("state", 1);
				receiveUserInfoList.add(otherPerson);
			}
		}
		Intent mIntent = new Intent(this, CrmTeamMemberActivity.class);
		mIntent.putExtra("personalUserInfo", personalUser);
		mIntent.putExtra("responsibePersonalInfo", responsibeUserInfoList);
		mIntent.putExtra("receivePersonalInfo", receiveUserInfoList);
		mIntent.putExtra("moduleId", 2);
		mIntent.putExtra("sourceId", String.valueOf(clientId));
		startActivity(mIntent);
	}
}
