/*
 * Shows one customer from the customer pool: a detail page in a ViewPager with name, phone and
 * location buttons and a classification view, plus a contacts and records area below. onCreate
 * binds views, builds the one-page pager and reads permission and lookup maps from AppCache.
 * onResume requests the pool customer's detail each time the screen is shown. refreshDetail
 * rebuilds the "more" menu from the Claim, Distribution and Delete permissions and redraws the
 * page from customerInfo and classifyData. Claim, distribute and delete each show a progress
 * dialog and then start an API call with their own callback; distribute is confirmed in a
 * PromptDialog after a person is picked.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.domain.Customer;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AppCache;
import com.eldara.crm.widget.ActionMenu;
import com.eldara.crm.widget.ClassifyCallback;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.ItemSelectListener;
import com.eldara.crm.widget.PromptDialog;
import com.eldara.crm.widget.RecordBottomView;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.StickyScrollView;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户池客户信息详情
 * 
 */
public class ClientPoolDetailActivity extends BaseActivity {
	/**
	 * Its items are rebuilt in refreshDetail; the title's right button is hidden when no action is
	 * permitted.
	 */
	ActionMenu operateMenu;
	StickyScrollView scrollView;
	private LinearLayout editBottomView;
	private RecordBottomView recordBottomView;

	private TextView nameView;
	private ImageView phoneButton;
	private ImageView locationButton;
	/**
	 * Taken from AppCache under a fixed key in initData; refreshDetail reads its Claim,
	 * Distribution and Delete values, each compared with 1.
	 */
	private Map permissionMap;
	Map industryMap;
	Map sourceMap;
	Map levelMap;

	private FragmentManager fragmentManager;
	FragmentTransaction transaction;
	private ContactListFragment contactFragment;
	private RecordListFragment recordFragment;

	/**
	 * Read from the "customerId" extra; -1 when the extra is missing.
	 */
	int customerId;
	Map customerInfo;
	Customer customerDetail;
	Intent intent;
	int statusCode;
	int actionType;
	int actionIndex;

	/**
	 * Sent as the receiving user by distributeCustomer.
	 */
	int targetUserId;// 分配客户 跟进人ID
	// 3个操作 认领 分配 删除
	private final int ITEM_COUNT = 3;
	/**
	 * Stored as each menu item's "actionName", which names the action independently of its menu
	 * position.
	 */
	private final String CLAIM_CLIENT_NAME = "CLAIM_CLIENT";
	private final String DISTRIBUTE_CLIENT_NAME = "DISTRIBUTE_CLIENT";
	private final String DELETE_CLIENT_NAME = "DELETE_CLIENT";

	private final int CLAIM_ACTION = 1;
	private final int DISTRIBUTE_ACTION = 2;
	private final int DELETE_ACTION = 3;
	private final int ADD_ACTION = 4;

	private final String SALE_OPPORTUNITY_ACTION = "intent_action_saleoppor";
	private final String CONTACT_ACTION = "intent_action_contact";
	private final String AGREEMENT_ACTION = "intent_action_agreement";

	String customerName = "";
	/**
	 * Indexed with the same i as moreItems, for i from 0 to 2 only.
	 */
	private int[] actionIcons = { R.drawable.icon_crm_add_contact,
			R.drawable.icon_crm_add_oppor, R.drawable.icon_crm_delete };

	boolean autoRefresh = true;
	/**
	 * Request code for the person picker, checked in onActivityResult.
	 */
	int requestCode = 200;

	private int titleBarHeight;

	com.eldara.crm.utils.ActionCallback actionCallback = new ClientActionCallback(this);

	RadioGroup.OnCheckedChangeListener checkedListener = new ClientCheckedListener(this);

	private ViewPager viewPager;
	private List pageViews;
	private LayoutInflater inflater;
	private com.eldara.crm.adapter.ViewPagerAdapter pagerAdapter;

	/**
	 * 分类信息
	 */
	private ClassifyInfoView classifyInfoView;
	private RadioButton leftRadio;
	private RadioButton rightRadio;
	private SegmentedGroup segmentedGroup;
	private View detailView;

	/**
	 * 标题栏
	 */
	TitleView titleView;
	private List actionItems;
	private String[] moreItems;

	/**
	 * 分类数据
	 */
	List classifyData;
	Map extraInfo;
	List recordList;

	JSONArray dataArray;
	JSONObject dataObject;
	/**
	 * Created in onCreate; the records tab is built only while it is non-null.
	 */
	StringBuffer textBuffer;
	Customer customerData;

	/**
	 * 选择跟进人后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK with this screen's request code. Only the first entry of the
		// "persons" list is used, and a missing or empty list does nothing. The prompt formats
		// R.string.distribute_client_prompt with customerName and that person's userName.
		if (resultCode == RESULT_OK) {
			if (requestCode == this.requestCode) {
				ArrayList userList = (ArrayList) data.getSerializableExtra("persons");
				if (userList != null && userList.size() > 0) {
					Map item = (Map) userList.get(0);
					new PromptDialog(this)
							.builder()
							.setTitle(getResources().getString(R.string.dialog_prompt_title))
							.setMsg(String.format(
									getResources().getString(R.string.distribute_client_prompt),
									customerName,
									(String) item.get("userName")))
							.setPositiveButton(getResources().getString(R.string.dialog_ok),
									new DistributeConfirmListener(this, userList))
							.setNegativeButton(getResources().getString(R.string.dialog_cancel),
									new DistributeCancelListener(this)).show();
				}
			}
		}
	}

	/**
	 * ClientItemSelectListener 客户事件
	 */

	ItemSelectListener itemListener = new ClientItemSelectListener(this);

	/**
	 * 切换标签页
	 */
	void switchTab(int index) {

		// Both fragments are hidden first; then index 1 adds or shows contacts and index 2 adds or
		// shows records. Any other index leaves both hidden.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		if (contactFragment != null) {
			transaction.hide(contactFragment);
		}

		if (recordFragment != null) {
			transaction.hide(recordFragment);
		}

		switch (index) {
		case 1:
			if (contactFragment == null) {
				contactFragment = new ContactListFragment(customerName, 2, customerId,
						actionCallback);
				transaction.add(R.id.tabcontent, contactFragment);
			} else {
				transaction.show(contactFragment);
			}
			requestPagerFocus();
			break;
		case 2:
			// The records fragment is created on first use only, from recordList and the text
			// buffer's current contents.
			if (recordFragment == null && textBuffer != null) {
				recordFragment = new RecordListFragment(customerName,
						recordList,
						textBuffer.toString(),
						1, 8);
				transaction.add(R.id.tabcontent, recordFragment);
			} else {
				transaction.show(recordFragment);
			}
			requestPagerFocus();
			break;
		}
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// Must run after initViews, because viewPager is used below.
		customerId = getIntent().getIntExtra("customerId", -1);
		customerName = getIntent().getStringExtra("customer_name");
		recordList = new ArrayList();
		phoneNumbers = new ArrayList<String>();
		customerInfo = new HashMap();
		permissionMap = (Map) ((Map) AppCache.getInstance().getCacheMap()).get(3);
		industryMap = (Map) ((Map) AppCache.getInstance().getCacheMap()).get(5);
		sourceMap = (Map) ((Map) AppCache.getInstance().getCacheMap()).get(6);
		levelMap = (Map) ((Map) AppCache.getInstance().getCacheMap()).get(7);
		actionItems = new ArrayList();
		moreItems = getResources().getStringArray(R.array.clientPoolMoreItem);
		classifyData = new ArrayList();

		// 页面
		pageViews = new ArrayList();
		inflater = getLayoutInflater();
		// The pager holds a single page, this detail view; bindHeaderViews looks up controls
		// inside it, not in the activity layout.
		detailView = inflater.inflate(R.layout.client_detailinfo, null);
		pageViews.add(detailView);
		pagerAdapter = new com.eldara.crm.adapter.ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		requestPagerFocus();

		// 绑定客户详情控件
		bindHeaderViews();
	}

	/**
	 * 绑定客户详情控件
	 * 
	 */
	private void bindHeaderViews() {
		nameView = (TextView) detailView.findViewById(R.id.txtClientName);
		phoneButton = (ImageView) detailView.findViewById(R.id.btn_clientTelephone);
		locationButton = (ImageView) detailView.findViewById(R.id.btn_clientLocation);
	}

	/**
	 * 客户基本信息页面点击事件监听
	 * 
	 */
	View.OnClickListener clickListener = new ClickListener(this);

	/**
	 * 分类信息回调
	 */
	ClassifyCallback classifyCallback = new ClientClassifyCallback(this);

	/**
	 * 使用fragment显示联系人列表
	 * 
	 */
	private void showContactFragment() {
		// replace puts the contact list in the tab area, and commitAllowingStateLoss lets this
		// commit go through even after the activity has saved its state. The touch listener passes
		// the scroll view's touches on to the contact fragment.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		contactFragment = new ContactListFragment(customerName, 2, customerId,
				actionCallback);
		transaction.replace(R.id.tabcontent, contactFragment);
		transaction.commitAllowingStateLoss();
		ScrollViewTouchListener touchListener = new ScrollViewTouchListener();
		touchListener.setOnScrollCallbackListener(contactFragment);
		scrollView.setOnTouchListener(touchListener);
	}

	/**
	 * 刷新页面详情数据
	 * 
	 */
	final void refreshDetail() {
		// 刷新操作按钮权限
		actionItems.clear();
		// itemCount counts the permitted actions, so actionId is the position in the menu, not in
		// moreItems. For example, with only Claim and Delete permitted, Claim gets 0 and Delete
		// gets 1; actionName still identifies each.
		int itemCount = 0;
		for (int i = 0; i < moreItems.length; i++) {
			if (i == 0) {
				// 客户池认领
				if ((Integer) permissionMap.get("Claim") == 1) {
					Map item = new HashMap();
					item.put("actionId", itemCount);
					item.put("actionName", CLAIM_CLIENT_NAME);
					item.put("itemName", moreItems[i]);
					item.put("resourseId", actionIcons[i]);
					actionItems.add(item);
					itemCount++;
				}
			} else if (i == 1) {
				// 客户池分配
				if ((Integer) permissionMap.get("Distribution") == 1) {
					Map item = new HashMap();
					item.put("actionId", itemCount);
					item.put("actionName", DISTRIBUTE_CLIENT_NAME);
					item.put("itemName", moreItems[i]);
					item.put("resourseId", actionIcons[i]);
					actionItems.add(item);
					itemCount++;
				}
			} else if (i == 2) {
				// 客户池删除
				if ((Integer) permissionMap.get("Delete") == 1) {
					Map item = new HashMap();
					item.put("actionId", itemCount);
					item.put("actionName", DELETE_CLIENT_NAME);
					item.put("itemName", moreItems[i]);
					item.put("resourseId", actionIcons[i]);
					actionItems.add(item);
					itemCount++;
				}
			}
		}

		operateMenu.setMode(false);
		operateMenu.setItems(actionItems, actionItems.size());
		if (itemCount == 0) {
			titleView.getRightView().setVisibility(View.GONE);
		} else {
			titleView.getRightView().setVisibility(View.VISIBLE);
		}

		// 刷新页面基本信息
		customerName = ((String) customerInfo.get("customer_name"));
		nameView.setText(customerName);
		phoneNumbers.clear();
		if (((String) customerInfo.get("mobile_phone")).equals("")) {
			phoneButton.setEnabled(false);
		} else {
			phoneNumbers.add((String) customerInfo.get("mobile_phone"));// 电话
			phoneButton.setEnabled(true);
		}

		if (((String) customerInfo.get("address")).equals("")) {
			locationButton.setEnabled(false);
		} else {
			locationButton.setEnabled(true);
		}

		// 刷新分类信息
		classifyInfoView.setValue(classifyData);

		// 填冲联系人界面
		if (contactFragment == null) {
			showContactFragment();
		}

	}

	Handler handler = new ClientDetailHandler(this);

	/**
	 * 加载基本信息
	 * 
	 */
	private void loadCustomerDetail() {
		// Exceptions from starting the request are printed and swallowed, leaving the page as it
		// was.
		try {
			ApiClient.queryPoolCustomerDetail(customerId, new CustomerDetailCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 认领客户
	 * 
	 */
	final void claimCustomer() {
		// The progress dialog is shown before the request starts.
		showProgressDialog(context, "处理中...");
		try {
			ApiClient.claimPoolCustomer(customerId, new CustomerClaimCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分配客户
	 * 
	 */
	final void distributeCustomer() {
		showProgressDialog(context, "处理中...");
		try {
			ApiClient.distributePoolCustomer(customerId, targetUserId,
					new CustomerDistributeCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除客户
	 */
	final void removeCustomer() {
		showProgressDialog(context, "处理中...");
		try {
			// Deletion goes through ApiMethod with ACTION_DELETE_CLIENT rather than through
			// ApiClient.
			ApiMethod.deleteClientInfo(ApiMethod.ACTION_DELETE_CLIENT, customerId, new CustomerRemoveCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in initData and refilled by refreshDetail.
	 */
	List phoneNumbers;
	/**
	 * Set to this in onCreate; used as the owner of the progress dialogs.
	 */
	Context context;
	String dialNumber;

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		// clickListener serves the title's left and right views as well as the phone and location
		// buttons.
		segmentedGroup.setOnCheckedChangeListener(checkedListener);
		titleView.setClickListeners(clickListener, null, null,
				clickListener);
		operateMenu.setItemSelectListener(itemListener);
		phoneButton.setOnClickListener(clickListener);
		locationButton.setOnClickListener(clickListener);
		classifyInfoView.setCallBackListener(classifyCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_page);
		// The order matters: initData needs the viewPager from initViews, and bindListeners needs
		// the buttons bound in initData.
		textBuffer = new StringBuffer();
		context = this;
		initViews();
		initData();
		bindListeners();
	}

	/**
	 * 绑定功能布局资源文件
	 */
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		// Hidden until refreshDetail finds at least one permitted action.
		titleView.getRightView().setVisibility(View.GONE);
		titleView.setTextColors(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setDrawables(R.drawable.crm_back_btn, 0, 0,
				R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		titleView.setTexts(0, getResources()
				.getString(R.string.client), 0, 0);

		scrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		titleBarHeight = getViewHeight(titleView);
		scrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		editBottomView.setVisibility(View.GONE);
		recordBottomView.setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.id_view_page);
		classifyInfoView = (ClassifyInfoView) findViewById(R.id.id_crm_layout);

		leftRadio = (RadioButton) findViewById(R.id.id_radio_button_left);
		// The left tab is checked before bindListeners attaches checkedListener, so this first
		// selection does not reach the listener.
		leftRadio.performClick();
		rightRadio = (RadioButton) findViewById(R.id.id_radio_button_right);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(R.color.market_main_color));

		operateMenu = new ActionMenu(this,
				true);
	}

	/**
	 * 请求ViewPager焦点
	 */
	private void requestPagerFocus() {
		// Makes the pager focusable, also in touch mode, and gives it focus; called after the
		// pager is built and after each tab switch.
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		viewPager.requestFocusFromTouch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The customer detail is requested again each time the screen becomes visible.
		loadCustomerDetail();
	}

}
