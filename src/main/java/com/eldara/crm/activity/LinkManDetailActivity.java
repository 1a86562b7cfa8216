/*
 * Shows one contact's detail screen. It takes the contact id and name from the launching intent,
 * fetches the contact's detail over HTTP on every resume, and hands the parsed result through
 * mHandler to updateUI. The response fills three shared structures: datas for the two count tiles,
 * sheetBeans for the form columns, and linkManInfoMap for the header and team fields; updateUI,
 * the tab switcher and the click handlers read these afterward. A segmented control swaps a
 * follow-up fragment and a form fragment in one container. The title's more button opens a
 * permission-filtered menu for new task, new sale opportunity, transfer or delete; delete and
 * transfer report back through the same handler and finish the screen on success.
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
import com.eldara.crm.domain.CrmBean;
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

public class LinkManDetailActivity extends BaseActivity {

	/**
	 * Tags for pop menu entries built in setValues. onActionItemClickListener matches these
	 * strings, not the actionId, because an entry's actionId is only its position in the menu.
	 */
	private final String INTENT_ACTION_CREATE_MISSION = "CREATE_MISSION";
	private final String INTENT_ACTION_CREATE_SALEOPPORTUNITY = "CREATE_SALEOPPOR";
	private final String INTENT_ACTION_TRANSFER_OTHER = "TRANSFER_OTHER";
	private final String INTENT_ACTION_DELETE_LINKMAN = "DELETE_LINKMAN";

	/**
	 * Handler message codes. They must stay distinct from 0 and -1, which mHandler also receives
	 * as the server's rs value when an error message is sent.
	 */
	private final int GET_LINKMAN_DETAIL_SUCCESS = 1;
	private final int DELETE_LINKMAN_SUCCESS = 2;
	private final int TRANSFER_LINKMAN_SUCCESS = 3;
	/**
	 * Request code for the contact picker opened by the transfer action; onActivityResult compares
	 * against it to read the chosen person.
	 */
	private static final int ACTIVITY_MOVE = 200;

	private TitleView titleView;

	private StickyScrollView mScrollView;
	private View mFakeHeader;
	/**
	 * Height taken from the title view and given to mFakeHeader, so content in the scroll view
	 * starts below the title.
	 */
	private int mHeaderHeight;

	private LinearLayout editBottomView;

	private RecordBottomView recordBottomView;

	private ViewPager topViewPage;

	private ClassifyInfoView crmLayout;

	private RadioButton radioButtonLeft;
	private RadioButton radioButtonRight;
	private SegmentedGroup segmentedGroup;

	private PopDialog popDialog;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private CrmDynamicFragment followFragment;
	private CrmSheetFragment sheetFragment;

	private TeamMembersAdapter teamMembersAdapter;
	private ViewPagerAdapter awesomeAdapter;

	private List<Map<String, Object>> datas;
	private List<View> mListViews;
	private List<Map<String, Object>> itemInfos;
	private List<ContactBean> teamMemberBeanList;
	private List<SheetBean> sheetBeans;

	private View teamMemberView;
	private View linkManOperView;
	private View recordingContainer;
	private TextView recordingHint;
	private ImageView micImage;

	/**
	 * JSON text of the response's data object. It stays null until the first successful fetch; the
	 * form tab and the edit bar both hand it on to other screens.
	 */
	private StringBuffer dataJson;
	private Drawable[] micImages;

	private LinearLayout pointLayout;
	private int positon = 0;

	private TextView txtLinkManName;
	private TextView txtCustomerName;
	private ImageView imgLinkManTelephone;
	private ImageView imgLinkManEmail;
	private ImageView imgLinkManLocation;
	private ImageView imgMemberArrow;
	private HorizontalListView teamMembersHlist;

	private Map<String, Object> linkManInfoMap;

	private CrmBean crmBean;

	private String linkManUserName = "";
	private String teamMemberId;
	private String[] linkManMoreItem;
	private List<Map<String, Object>> rlLinkManMoreItem;

	private String customerName = "";

	private int taskNum;
	private int saleOpporNum;
	private int linkManId;
	/**
	 * Stays -1 until updateUI copies the customer id from fetched detail; sent to the data list
	 * and new sale opportunity screens.
	 */
	private int customerId = -1;

	String responsibeUserId = "";
	String receiveUserId = "";
	private int primaryPersonCount = 0;

	private JSONObject column;
	private JSONArray columns;
	private SheetBean sheetBean;

	private Map<String, Object> classifyMap;
	
	private SheetBean areaSheetBean;  //地区是两个数据 需要相加
	/**
	 * True until the first type 9 column of a response becomes areaSheetBean. Each successful
	 * fetch sets it back to true, so a refresh starts a new merged entry.
	 */
	private boolean isAdd = true;

	private LayoutInflater mInflater;

	private Intent mIntent;

	private Map<String, Object> buttonAuthorMap;

	/**
	 * Owner user id from the last fetch, 0 before it. It is passed to the transfer picker and
	 * becomes the first member in initMemberInfo.
	 */
	int personalUserId;

	/**
	 * Icon for each menu position: entry i of crmContactMoreItem uses moreItemImage[i]. The loop
	 * in setValues only builds entries for positions 0 to 3.
	 */
	private int[] moreItemImage = { R.drawable.icon_crm_follow,
			R.drawable.icon_crm_add_oppor, R.drawable.icon_crm_transfer,
			R.drawable.icon_crm_delete, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: findViews looks up the views that setValues and setListener use, and
		// setValues inflates linkManOperView, whose child buttons setListener wires.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_page);

		findViews();

		setValues();

		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching on every resume refreshes the counts, header and form after returning from the
		// edit, task or sale opportunity screens.
		httpGetLinkManInfo();

	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0, getResources()
				.getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0,
				R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		titleView.setTitle(0, getResources().getString(
				R.string.clientContacts), 0, 0);

		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		mHeaderHeight = getViewHeight(titleView);

		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);

		mFakeHeader = findViewById(R.id.id_space_view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,
				mHeaderHeight);
		mFakeHeader.setLayoutParams(params);

		editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		topViewPage = (ViewPager) findViewById(R.id.id_view_page);
		crmLayout = (ClassifyInfoView) findViewById(R.id.id_crm_layout);
		radioButtonLeft = (RadioButton) findViewById(R.id.id_radio_button_left);
		// The click checks the left button before setListener registers onCheckedChangeListener,
		// so no fragment swap fires here; setDefaultFragment adds the first fragment itself.
		radioButtonLeft.performClick();
		radioButtonRight = (RadioButton) findViewById(R.id.id_radio_button_right);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(
				R.color.market_main_color));

		popDialog = new PopDialog(this, false);

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);

	}

	private void setValues() {
		// Defaults to 0 when the extra is missing; that id is then sent with every request and put
		// into every launched intent.
		linkManId = getIntent().getIntExtra("linkManId", 0);
		// Initial name shown in the delete prompt and given to the fragments; updateUI replaces it
		// with contact_name from the fetch.
		linkManUserName = getIntent().getStringExtra("linkManName");

		sheetBeans = new ArrayList<SheetBean>();
		
		linkManInfoMap = new HashMap<String, Object>();

		fragmentManager = getSupportFragmentManager();
		// This transaction is committed once in setDefaultFragment; each tab switch begins a fresh
		// one.
		transaction = fragmentManager.beginTransaction();

		// Fourteen frames, indexed by the level the record view passes to actionVoiceUI, so that
		// level must lie in 0 to 13.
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
				getResources().getDrawable(R.drawable.record_animate_14), };

		itemInfos = new ArrayList<Map<String, Object>>();
		linkManMoreItem = getResources().getStringArray(
				R.array.crmContactMoreItem);
		rlLinkManMoreItem = new ArrayList<Map<String, Object>>();

		// Permission map entry 4 supplies the Transfer, Delete and Update flags used on this
		// screen, and entry 5 supplies the Add flag for the sale opportunity action. A flag value
		// of 1 enables the action.
		buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor())
				.get(4);
		
		Map<String, Object> buttonAuthorMapBySaleOppor = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor())
				.get(5);
		
		// Counts only the entries actually added, so each actionId equals the entry's position in
		// the menu with no gaps.
		int index = 0;

		// Example: Add 1, Transfer 0, Delete 1 gives create task as 0, create sale opportunity as
		// 1 and delete as 2. Position 0 is added without any permission check.
		for (int i = 0; i < linkManMoreItem.length; i++) {
			if (i == 0) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("actionId",index);
				item.put("actionName", INTENT_ACTION_CREATE_MISSION);
				item.put("itemName", linkManMoreItem[i]);
				item.put("resourseId", moreItemImage[i]);
				rlLinkManMoreItem.add(item);
				index ++;
			} else if(i == 1) {
				// The flag must be present as an Integer, since the cast and unboxing run before
				// the comparison.
				if(((Integer)buttonAuthorMapBySaleOppor.get("Add")) == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId",index);
					item.put("actionName", INTENT_ACTION_CREATE_SALEOPPORTUNITY);
					item.put("itemName", linkManMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlLinkManMoreItem.add(item);
					index ++;
				}
			}else if (i == 2) {
				if(((Integer)buttonAuthorMap.get("Transfer")) == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId",index);
					item.put("actionName", INTENT_ACTION_TRANSFER_OTHER);
					item.put("itemName", linkManMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlLinkManMoreItem.add(item);
					index ++;
				}
			}else if (i == 3) {
				if(((Integer)buttonAuthorMap.get("Delete")) == 1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("actionId",index);
					item.put("actionName", INTENT_ACTION_DELETE_LINKMAN);
					item.put("itemName", linkManMoreItem[i]);
					item.put("resourseId", moreItemImage[i]);
					rlLinkManMoreItem.add(item);
					index ++;
				}
			}
		}

		// The menu is built once here, so permission changes take effect only when the activity is
		// created again.
		popDialog.initData(rlLinkManMoreItem, rlLinkManMoreItem.size());

		datas = new ArrayList<Map<String, Object>>();

		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		// The pager holds a single page: the header view with the contact name, customer name and
		// action buttons.
		linkManOperView = mInflater.inflate(R.layout.linkman_operation, null);
		mListViews.add(linkManOperView);

		awesomeAdapter = new ViewPagerAdapter(mListViews);
		topViewPage.setAdapter(awesomeAdapter);

		// setDefaultFragment relies on transaction created above; setLinkManOperationValues must
		// run before setListener wires the header buttons.
		setDefaultFragment();
		getFocus();

		setLinkManOperationValues();

	}

	// 默认显示的fragment
	private void setDefaultFragment() {

		// One fragment instance serves as the scroll callback, the bottom bar callback and the
		// left tab, so later tab switches reuse it instead of creating another.
		followFragment = new CrmDynamicFragment(linkManUserName,
				1, linkManId);
		transaction.replace(R.id.tabcontent, followFragment);
		transaction.commit();

		// Touches on the outer scroll view always go to the follow fragment through this listener,
		// including while the form tab is showing.
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(followFragment);

		mScrollView.setOnTouchListener(scrollListener);

		// 下部操作菜单条回调监听
		recordBottomView.setCallbackListener(followFragment);

		// 录音页面ui监听
		recordBottomView.setVoiceCallbackListener(onVoiceUICallback);
	}

	/**
	 * Requests focus on the top pager, normally and in touch mode; called at start and after each
	 * tab swap.
	 */
	private void getFocus() {
		topViewPage.setFocusable(true);
		topViewPage.setFocusableInTouchMode(true);
		topViewPage.requestFocus();
		topViewPage.requestFocusFromTouch();
	}

	private void setTeamMembersValues() {

	}

	/**
	 * These widgets live inside linkManOperView, not the activity layout, so they are found
	 * through it; it must be inflated first.
	 */
	private void setLinkManOperationValues() {

		txtLinkManName = (TextView) linkManOperView
				.findViewById(R.id.txtLinkManName);
		txtCustomerName = (TextView) linkManOperView
				.findViewById(R.id.txtCustomerName);
		imgLinkManTelephone = (ImageView) linkManOperView
				.findViewById(R.id.btn_linkManTelephone);
		imgLinkManEmail = (ImageView) linkManOperView
				.findViewById(R.id.btn_linkManEmail);
		imgLinkManLocation = (ImageView) linkManOperView
				.findViewById(R.id.btn_linkManLocation);
		imgMemberArrow = (ImageView) linkManOperView.findViewById(R.id.imgMemberArrow);

	}

	private void setListener() {
		topViewPage.setOnPageChangeListener(onPageChangeListener);
		segmentedGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		titleView.setListeners(onClickListener, null, null, onClickListener);
		popDialog.setActionItemClickListener(onActionItemClickListener);
		imgLinkManTelephone.setOnClickListener(onClickListener);
		imgLinkManEmail.setOnClickListener(onClickListener);
		imgLinkManLocation.setOnClickListener(onClickListener);
		imgMemberArrow.setOnClickListener(onClickListener);
		editBottomView.setOnClickListener(onClickListener);
		crmLayout.setCallBackListener(onClassifyClickListener);
	}

	/**
	 * Drives the recording overlay: touch down shows it with the move-up hint, drag switches the
	 * hint, touch up hides it, and level updates change the mic frame.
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
			// A negative delY shows the release-to-cancel hint on its highlighted background; zero
			// or positive restores the move-up hint on a transparent background.
			if (delY < 0) {
				recordingHint.setText(getString(R.string.release_to_cancel));
				recordingHint
						.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {
				recordingHint.setText(getString(R.string.move_up_to_cancel));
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

	ClassifyInfoView.CallBackOnClick onClassifyClickListener = new ClassifyInfoView.CallBackOnClick() {

		@Override
		public void callbackClick(int type) {
			// Type 1001 opens the task list for this contact; type 1000 opens DataListActivity
			// with data_list_page 5 plus the customer name and id from the last fetch. Other types
			// are ignored.
			switch (type) {
			case 1001:
				mIntent = new Intent(LinkManDetailActivity.this,
						CrmTaskActivity.class);
				mIntent.putExtra("crmId", String.valueOf(linkManId));
				mIntent.putExtra("moduleFromId", 1);
				startActivity(mIntent);
				break;
			case 1000:
				mIntent = new Intent(LinkManDetailActivity.this,
						DataListActivity.class);
				mIntent.putExtra("data_list_page", 5);
				mIntent.putExtra("crmId", String.valueOf(linkManId));
				mIntent.putExtra("crmName", customerName);
				mIntent.putExtra("crmNameId", customerId);
				mIntent.putExtra("personalUserId", personalUserId);
				mIntent.putExtra("moduleFromId", 1);
				startActivity(mIntent);
				break;

			default:
				break;
			}

		}
	};

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Each check change starts its own transaction and commits it at the end, even when no
			// branch replaced anything.
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			switch (checkedId) {
			case R.id.id_radio_button_left:
				if (followFragment == null) {
					followFragment = new CrmDynamicFragment(linkManUserName,
							1, linkManId);
				}
				transaction.replace(R.id.tabcontent, followFragment);
				editBottomView.setVisibility(View.GONE);
				recordBottomView.setVisibility(View.VISIBLE);
				getFocus();
				break;
			case R.id.id_radio_button_right:
				// The form tab needs dataJson, so before the first successful fetch this tab only
				// commits an empty transaction and the follow fragment stays shown.
				if (dataJson == null) {
					break;
				}
				// The edit bar appears only when the Update flag is 1; the record bar is hidden in
				// this tab either way.
				if((Integer)buttonAuthorMap.get("Update") == 1) {
					editBottomView.setVisibility(View.VISIBLE);
				}else {
					editBottomView.setVisibility(View.GONE);
				}
				recordBottomView.setVisibility(View.GONE);
				// Created once with the JSON of that moment; later fetches push fresh JSON through
				// notifyChangeData in updateUI.
				if (sheetFragment == null) {
					sheetFragment = new CrmSheetFragment(linkManUserName,
							sheetBeans, dataJson.toString(), 1);
				}
				transaction.replace(R.id.tabcontent, sheetFragment);
				getFocus();
				break;

			default:
				break;
			}
			transaction.commit();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_left_text:
				finish();
				break;
			case R.id.id_right_text:
				// The right title view is the more button; the menu is anchored to it.
				popDialog.showPopDialog(titleView.getRightView());
				break;
			case R.id.id_market_edit_bottom_view:
				Intent mIntent = new Intent(LinkManDetailActivity.this,
						CrmSheetActivity.class);
				// Only the form tab branch makes this bar visible, and it does so after the
				// dataJson null check.
				mIntent.putExtra("dataJsonString", dataJson.toString());
				mIntent.putExtra("isEdit", 2);
				mIntent.putExtra("moduleId", 1);
				startActivity(mIntent);
				break;
			case R.id.imgMemberArrow:
				initMemberInfo();
				break;
			default:
				break;
			}

		}
	};

	PopDialog.IOnActionItemClickListener onActionItemClickListener = new PopDialog.IOnActionItemClickListener() {
		@Override
		public void itemClick(int actionId, String actionName) {

			if (actionName.equals(INTENT_ACTION_CREATE_MISSION)) {

				mIntent = new Intent(LinkManDetailActivity.this,
						NewTaskActivity.class);
				mIntent.putExtra("crmId", String.valueOf(linkManId));
				mIntent.putExtra("moduleFromId", 1);
				startActivity(mIntent);
				CommonUtils.LOGV("samton", "Create Mission +++++ ");
			} else if (actionName.equals(INTENT_ACTION_CREATE_SALEOPPORTUNITY)) {

				mIntent = new Intent(LinkManDetailActivity.this,
						CrmSheetActivity.class);
				mIntent.putExtra("moduleId", 7);
				mIntent.putExtra("crmId", String.valueOf(linkManId));
				mIntent.putExtra("crmName", customerName);
				mIntent.putExtra("crmNameId", customerId);
				mIntent.putExtra("isEdit", 3);
				mIntent.putExtra("moduleFromId", 1);
				startActivity(mIntent);
				CommonUtils.LOGV("samton", "Create sale opportunity +++++ ");
			} else if (actionName.equals(INTENT_ACTION_TRANSFER_OTHER)) {
				// Only the transfer branch dismisses the menu here before leaving the screen.
				popDialog.dismissPopDialog();

				CommonUtils.LOGV("samton", "Transfer Other +++++ ");

				Intent mIntent1 = new Intent(LinkManDetailActivity.this,
						ContactlistActivity.class);
				// Single-select picker; the owner id is passed comma-terminated, for example owner
				// 12 gives "12,".
				mIntent1.putExtra("openWay", 4);
				mIntent1.putExtra("selectMode", 1);
				mIntent1.putExtra("userInfoIds",
						personalUserId + ",");
				mIntent1.putExtra("fromWay", true);
				startActivityForResult(mIntent1, ACTIVITY_MOVE);
			} else if (actionName.equals(INTENT_ACTION_DELETE_LINKMAN)) {
				CommonUtils.LOGV("samton", "Delete Client +++++ ");

				// Asks for confirmation with the contact's current name; only the positive button
				// sends the delete request, and the negative one does nothing.
				new AlertSheetDialog(LinkManDetailActivity.this)
						.builder()
						.setTitle(
								getResources()
										.getString(R.string.dialog_prompt_title))
						.setMsg(
								"确定是否删除联系人【" + linkManUserName
										+ "】？删除成功之后，该操作将无法恢复")
						.setPositiveButton(
								getResources().getString(R.string.delete),
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										httpDeleteLinkMan();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.dialog_cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
			}
		}

	};

	/**
	 * 切换指示器
	 * 
	 * @param cur
	 */
	public void changePointView(int cur) {
		// Moves the indicator highlight from the index stored in positon to cur, then stores cur.
		// Returns unchanged if either index has no child view.
		View view = pointLayout.getChildAt(positon);
		View curView = pointLayout.getChildAt(cur);
		if (null == view || null == curView) {
			return;
		}

		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);

		positon = cur;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; request codes 1 and 8 are forwarded unchanged to the
		// follow fragment.
		switch (resultCode) {
		case RESULT_OK:

			if (requestCode == ACTIVITY_MOVE) {
				ArrayList<Map<String, Object>> personList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("persons");

				if (personList != null && personList.size() > 0) {

					// Only the first selected person's userId is used; an empty or missing list
					// leaves the contact where it is.
					saveMove((String) personList.get(0).get("userId"));
				}

			} else if(requestCode == 1){
				followFragment.onActivityResult(
						requestCode, resultCode, data);
			}
			
			else if(requestCode == 8){

				followFragment.onActivityResult(
						requestCode, resultCode, data);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the contact detail, parses counts, form columns and header fields into the shared
	 * structures, then posts GET_LINKMAN_DETAIL_SUCCESS so updateUI runs. Non-200 statuses and
	 * unknown rs values post nothing.
	 */
	private void httpGetLinkManInfo() {
		try {

			ApiMethod.getLinkManDetail(ApiMethod.ACTION_GET_LINKMAN_DETAIL, linkManId,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							super.onFailure(statusCode, headers,
									responseString, throwable);
							CommonUtils.LOGV("samton", "errorMsg = "
									+ responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (statusCode == 200) {
									CommonUtils.LOGV("samton", "linkMan Detail = "
											+ response.toString());
									// A missing rs becomes -2, which matches no branch, so nothing
									// is shown.
									int rs = response.optInt("rs", -2);
									if (rs == 1) {

										// Cleared before parsing so a refetch replaces the counts
										// and columns instead of appending to them.
										isAdd = true;
										datas.clear();
										sheetBeans.clear();
										dataJson = new StringBuffer();
										// The data object must be present; otherwise toString
										// throws, the catch below swallows it, and no message is
										// sent.
										dataJson.append(response
												.optJSONObject("data")
												.toString());

										// datas always gets exactly two entries, sale
										// opportunities first, then tasks, each count defaulting
										// to 0. Example: salesCount 3 and no taskCount gives
										// counts 3 and 0.
										classifyMap = new HashMap<String, Object>();
										saleOpporNum = response.optInt(
												"salesCount", 0);
										classifyMap.put("count", saleOpporNum);
										classifyMap
												.put("describe",
														getResources()
																.getString(
																		R.string.SalesOpportunities));
										datas.add(classifyMap);

										classifyMap = new HashMap<String, Object>();
										taskNum = response.optInt("taskCount", 0);
										classifyMap.put("count", taskNum);
										classifyMap
												.put("describe",
														getResources()
																.getString(
																		R.string.schedule_task));
										datas.add(classifyMap);

										columns = response
												.optJSONArray("columns");
										if (columns != null
												&& columns.length() > 0) {

											for (int i = 0; i < columns
													.length(); i++) {

												column = columns
														.optJSONObject(i);

												sheetBean = new SheetBean();

												JSONArray optionInfo = column
														.optJSONArray("optionInfo");

												if (optionInfo != null
														&& optionInfo.length() > 0) {
													// Maps each option's value to its key; for example
													// value 2 with key "A" is stored as 2 to "A".
													SparseArray<String> option = new SparseArray<String>();
													for (int j = 0; j < optionInfo
															.length(); j++) {

														JSONObject opInfo = optionInfo
																.optJSONObject(j);

														option.append(
																opInfo.optInt("value"),
																opInfo.optString("key"));

													}

													sheetBean
															.setOptionInfo(option);
												}
												

												sheetBean.setColumnName(column.optString(("columnName")));
												sheetBean.setRegularDictName((column
														.optString(("regularDictName"))));
												
												sheetBean.setColumnNameTitle(column.optString(("columnNameTitle")));
												sheetBean.setColumnType((column.optInt(("columnType"))));
												sheetBean.setIsNotnull((column.optInt(("isNotnull"))));
												sheetBean.setOrderNum((column.optInt(("orderNum"))));
												sheetBean.setShowColumnId((column.optInt(("columnId"))));
												sheetBean.setIsUsage(column.optInt(("isUsage")));
												sheetBean.setIsCanModify(column.optInt(("isCanModify")));
												
												// Columns of type 9 are merged: the first is
												// retitled and added, and each later one is not
												// added but has its value string appended to the
												// first's, with null treated as empty.
												if (sheetBean.getColumnType() != 9) {
													sheetBeans.add(sheetBean);
												} else {

													
													if(isAdd){
														areaSheetBean = sheetBean;
														areaSheetBean.setColumnNameTitle("地区选择");
														sheetBeans.add(areaSheetBean);
														isAdd = false;
													}else {
														String value = "";
														if (areaSheetBean.getValue() != null) {
															value = areaSheetBean.getValue()
																	.toString();
														}
														if (sheetBean.getValue() != null) {
															value = value
																	+ sheetBean
																			.getValue()
																			.toString();
														}
														areaSheetBean.setValue(value);
														
													}
												}

											}

											// The application-wide copy is replaced only when the
											// response has columns; otherwise the previous list
											// stays there.
											CrmApplication crmApplication = (CrmApplication) getApplication();
											crmApplication
													.setSheetBeans(sheetBeans);

										}

										// Copies fields under the map's own keys with defaults of
										// 0 or "", so the casts and equals checks in updateUI
										// never meet null once the data object exists.
										JSONObject linkManInfoObj = response
												.optJSONObject("data");
										if (linkManInfoObj != null) {
											linkManInfoMap.put(
													"contact_id",
													linkManInfoObj.optInt(
															"contactId", 0));
											linkManInfoMap.put(
													"customer_id",
													linkManInfoObj.optInt(
															"customerId", 0));
											linkManInfoMap.put(
													"customer_name",
													linkManInfoObj.optString(
															"customerName", ""));
											linkManInfoMap.put(
													"contact_name",
													linkManInfoObj.optString(
															"contactName", ""));
											linkManInfoMap.put(
													"depart_name",
													linkManInfoObj.optString(
															"depart_name", ""));
											linkManInfoMap.put("personal_user_id",
													linkManInfoObj.optInt("personalUserId", 0));
											linkManInfoMap.put("personal_user_name",
													linkManInfoObj.optString("personal_user_name", ""));
											linkManInfoMap.put(
													"job",
													linkManInfoObj.optString(
															"job", ""));
											linkManInfoMap.put(
													"mobile_phone",
													linkManInfoObj.optString(
															"mobilePhone", ""));
											linkManInfoMap.put(
													"email",
													linkManInfoObj.optString(
															"email", ""));
											linkManInfoMap.put(
													"responsiblesIds",
													linkManInfoObj.optString(
															"responsibles", ""));
											linkManInfoMap.put(
													"relatedIds",
													linkManInfoObj.optString(
															"relateds", ""));
										}

										// Posting to mHandler, which was created with the
										// activity, runs updateUI on the main thread.
										Message msg = new Message();
										msg.what = GET_LINKMAN_DETAIL_SUCCESS;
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
	 * Sends the delete request for linkManId; rs 1 shows a success toast and posts
	 * DELETE_LINKMAN_SUCCESS, which finishes the screen.
	 */
	private void httpDeleteLinkMan() {
		try {

			ApiMethod.deleteLinkManInfo(ApiMethod.ACTION_DELETE_LINKMAN, linkManId,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							super.onFailure(statusCode, headers,
									responseString, throwable);
							CommonUtils.LOGV("samton", "errorMsg = "
									+ responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (statusCode == 200) {
									CommonUtils.LOGV("samton", "delete linkMan = "
											+ response.toString());
									int rs = response.optInt("rs", -2);
									if (rs == 1) {
										Toast.makeText(
												LinkManDetailActivity.this,
												"删除联系人成功!", Toast.LENGTH_SHORT)
												.show();
										Message msg = new Message();
										msg.what = DELETE_LINKMAN_SUCCESS;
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
	 * Sends the transfer of this contact to userId; rs 1 posts TRANSFER_LINKMAN_SUCCESS, which
	 * toasts and finishes the screen.
	 */
	private void saveMove(String userId) {
		try {

			ApiMethod.saveMoveLinkMan(ApiMethod.ACTION_TRANSFER_LINKMAN, linkManId,
					userId, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							super.onFailure(statusCode, headers,
									responseString, throwable);
							CommonUtils.LOGV("samton", "errorMsg = "
									+ responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (statusCode == 200) {
									CommonUtils.LOGV("samton",
											"transfer linkMan = "
													+ response.toString());
									int rs = response.optInt("rs", -2);
									if (rs == 1) {
										Message msg = new Message();
										msg.what = TRANSFER_LINKMAN_SUCCESS;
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LINKMAN_DETAIL_SUCCESS:
				updateUI();
				break;
			case DELETE_LINKMAN_SUCCESS:
				finish();
				break;
			case TRANSFER_LINKMAN_SUCCESS:
				Toast.makeText(
						LinkManDetailActivity.this,
						getResources().getString(
								R.string.transfer_linkman_success),
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 0:
				String errorMsg = (String) msg.obj;
				Toast.makeText(LinkManDetailActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				errorMsg = (String) msg.obj;
				Toast.makeText(LinkManDetailActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	private void updateUI() {
		// Example: owner 5, responsibles "7,8" and relateds "" give "5,7,8,".
		teamMemberId = linkManInfoMap.get("personal_user_id") + ","
				+ (String) linkManInfoMap.get("responsiblesIds") + ","
				+ (String) linkManInfoMap.get("relatedIds");
		
		// The casts rely on linkManInfoMap being filled, which holds because this runs only after
		// an rs 1 response with a data object.
		personalUserId = (Integer) linkManInfoMap.get("personal_user_id");
		responsibeUserId = (String) linkManInfoMap.get("responsiblesIds");
		receiveUserId = (String) linkManInfoMap.get("relatedIds");

		// Owner plus responsibles: "7,8" gives 3, while "" still splits into one empty element and
		// gives 2.
		primaryPersonCount = responsibeUserId.split(",").length + 1;

		linkManUserName = (String) linkManInfoMap.get("contact_name");
		txtLinkManName.setText(linkManUserName);

		customerName = (String) linkManInfoMap.get("customer_name");
		txtCustomerName.setText(customerName);
		customerId = (Integer) linkManInfoMap.get("customer_id");

		// The phone and email buttons are disabled when the fetched value is empty and enabled
		// again when a later fetch has one.
		if (((String) linkManInfoMap.get("mobile_phone")).equals("")) {
			imgLinkManTelephone.setEnabled(false);
		} else {
			imgLinkManTelephone.setEnabled(true);
		}
		if (((String) linkManInfoMap.get("email")).equals("")) {
			imgLinkManEmail.setEnabled(false);
		} else {
			imgLinkManEmail.setEnabled(true);
		}

		// The form fragment is refreshed only once the form tab has created it.
		if (sheetFragment != null) {
			sheetFragment.notifyChangeData(dataJson.toString());
		}
		crmLayout.setValue(datas);

	}

	/**
	 * Builds the team for CrmTeamMemberActivity: the owner as a ContactBean, responsibles with
	 * state 2 and related users with state 1. Names and images come from CrmApplication by id.
	 * Example: responsibles "7,8" gives two maps with personId "7" and "8". Before the first fetch
	 * the id strings are empty, so both lists stay empty and the owner id is 0.
	 */
	private void initMemberInfo() {
		CommonUtils.LOGV("samton", "aaaaaaaaaa");
		ArrayList<Map<String, Object>> responsibeUserInfoList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> receiveUserInfoList = new ArrayList<Map<String, Object>>();

		ContactBean personalUser = new ContactBean();
		personalUser.setUserId(String.valueOf(personalUserId));
		personalUser.setPersonImage(((CrmApplication) getApplication())
				.getPersonImageToUserId(String
								.valueOf(personalUserId)));
		personalUser.setUserName(((CrmApplication) getApplication())
				.getContactName(String.valueOf(personalUserId)));

		if (responsibeUserId != null && !responsibeUserId.equals("")) {
			String[] responsibeUserIds = responsibeUserId.split(",");
			for (int i = 0; i < responsibeUserIds.length; i++) {

				Map<String, Object> otherPerson = new HashMap<String, Object>();

				otherPerson.put("personId", responsibeUserIds[i]);
				otherPerson
						.put("personName",
								((CrmApplication) getApplication())
										.getContactName(responsibeUserIds[i]));
				otherPerson
						.put("personUrl",
								((CrmApplication) getApplication())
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
				otherPerson
						.put("personName",
								((CrmApplication) getApplication())
										.getContactName(receiveUserIds[i]));
				otherPerson
						.put("personUrl",
								((CrmApplication) getApplication())
										.getPersonImageToUserId(receiveUserIds[i]));
				otherPerson.put("state", 1);

				receiveUserInfoList.add(otherPerson);
			}
		}

		Intent mIntent = new Intent(LinkManDetailActivity.this,
				CrmTeamMemberActivity.class);
		mIntent.putExtra("personalUserInfo", personalUser);
		mIntent.putExtra("responsibePersonalInfo", responsibeUserInfoList);
		mIntent.putExtra("receivePersonalInfo", receiveUserInfoList);
		mIntent.putExtra("moduleId", 1);
		mIntent.putExtra("sourceId", String.valueOf(linkManId));
		startActivity(mIntent);
	}

}
