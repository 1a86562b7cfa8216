/*
 * Loads one sales opportunity from the server and shows it in three swipeable header pages, a
 * counter strip, a team strip and a tab area. onResume calls httpAsk, whose callback parses the
 * response into fields and the SheetBean list, then posts message 0 to mHandler, which rebuilds
 * the "more" menu from role and button permissions, fills the views and attaches the follow-up
 * fragment on the first load. The segmented control swaps the tab area between the follow-up feed
 * (CrmDynamicFragment) and the form (CrmSheetFragment). Menu actions and taps open other screens;
 * delete and transfer call the server and finish the activity when it answers rs 1. crmId,
 * dataJson, sheetBeans, roleType and buttonAuthorMap are shared state filled by the load and read
 * by the handler, the tab switch and the click handlers.
 */
package com.eldara.crm.activity;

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
import android.widget.FrameLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar buttons, the edit bar and the member arrow, and
 * as the checked-change listener of the segmented control.
 */
public class SalesOpportDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private SegmentedGroup segmentedGroup;	
	private FrameLayout tabcontent;  
	
    private RadioButton radioButtonLeft;  
    private RadioButton radioButtonRight; 
    
    private LayoutInflater mInflater; 
	private List<View> mListViews; 
	/**
	 * Index of the page dot now highlighted; it starts at 0 to match the dot that setValues marks
	 * as current, and changePointView keeps it in step with the pager.
	 */
	int positon;
	private ViewPager topViewPage;
    private ViewPagerAdapter awesomeAdapter; 
	private LinearLayout pointLayout;
	private TitleView titleView;
	
	private HorizontalListView teamMembersHlist;//团队人员
	private TeamMembersAdapter teamMembersAdapter;
	private ImageView imgMemberArrow;
	private View mFakeHeader;
	private int mHeaderHeight;
	
	private TextView activityState;
	private TextView customerName;
	private TextView salesCustomer;
	private TextView endDate;
	private TextView salesMoney;
	
	private int salesStage;
	private String crmName;
	private String customerNameStr;
	private String customerId;
	private String salesMoneyStr;
	private JSONArray columns;
	private JSONObject column;
	/**
	 * Scratch map that is reassigned for each counter entry before it is added to datas.
	 */
	Map<String,Object> dataMap;
	/**
	 * Counter entries in the order task, product, document, contact, each a map with "count" and
	 * "describe"; the list is cleared and rebuilt on every successful load.
	 */
	private List<Map<String,Object>> datas;
	private View salesOperView;
	private View salesStateView;
	private View salesHeadView;
	private ClassifyInfoView crmLayout;
	/**
	 * Menu labels from a string array resource; index i pairs with moreItemImage[i] and, in the
	 * handler, with a fixed action (0 task, 1 contact, 2 product, 3 transfer, 4 delete).
	 */
	private String[] marketMoreItem;
	/**
	 * Menu entries that passed the role and permission checks; this is the list handed to
	 * popDialog.
	 */
	private List<Map<String,Object>> rlSaleOpporMoreItem;
	private LinearLayout editBottomView;
	/**
	 * Fourteen volume frames; actionVoiceUI uses the volume as a direct index into this array.
	 */
	private Drawable[] micImages;
	private RecordBottomView recordBottomView;
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private StickyScrollView mScrollView;
	private List<Map<String,Object>> itemInfos;
	private Intent mIntent;
	
	/**
	 * Request code for the stage editor opened from the first header page; onActivityResult writes
	 * the returned stage into activityState.
	 */
	private static final int ACTIVITY_STATE = 100;
	/**
	 * Request code for the contact picker used by the transfer action; its result reaches the
	 * final else branch of onActivityResult.
	 */
	private static final int ACTIVITY_MOVE = 200;
	private static final int ACTIVITY_CRM = 300;
	
	private FragmentManager fragmentManager;
	/**
	 * Opened in onCreate and committed by setDefaultFragment on the first load; onCheckedChanged
	 * replaces it with a fresh transaction on each tab change.
	 */
	private FragmentTransaction transaction ;
	
	private CrmDynamicFragment followFragment; 
	private CrmSheetFragment sheetFragment; 
	private PopDialog popDialog;
	
	private String crmId;
	/**
	 * The response's "data" object as a string. It is null until the first successful load and is
	 * passed to the form fragment and the edit screen.
	 */
	private StringBuffer dataJson;
	String statueStr;
	private String msgStr;
	
	int personalUserId;	//负责人id
	/**
	 * Comma-separated ids of collaborators, copied from "responsibles" in the response.
	 */
	String responsibeUserId = "";	//协作人Id
	/**
	 * Comma-separated ids of related users, copied from "relateds" in the response.
	 */
	String receiveUserId = "";		//相关人Id
	/**
	 * Defaults to 1 when the response has no roleType. The value 5 hides the more button; 1 or 2
	 * may transfer or delete when permitted; 1 to 4 decide the edit bar on the form tab.
	 */
	private int roleType;	//角色	
	
	private List<ContactBean> teamMemberBeanList;	//团队成员
	/**
	 * Owner id, then collaborators, then related users, joined by commas; the first
	 * primaryPersonCount entries are the primary people.
	 */
	private String teamMemberId;	//团队成员id
	private int primaryPersonCount = 0;	//团队负责人个数
	private Map<String, Object> buttonAuthorMap;	
	private int moreItemCount = 0; 
	/**
	 * While true, the next column of type 9 starts the single area entry; each successful load
	 * resets it to true.
	 */
	private boolean isAdd = true;
	private List<SheetBean> sheetBeans;
	private SheetBean sheetBean;		//单个字段信息
	/**
	 * The one merged entry that stands for every type-9 column of the current response.
	 */
	private SheetBean areaSheetBean;	//地区信息

	/**
	 * Icons in the same order as marketMoreItem, so both arrays share the index i.
	 */
	private int[] moreItemImage={R.drawable.icon_crm_follow,R.drawable.icon_crm_add_contact,R.drawable.icon_crm_edit,R.drawable.icon_crm_transfer,R.drawable.icon_crm_delete};
 
	//元数据统计
	private int taskCount;	//任务
	private int productCount;	//产品
	private int relationCount;	//文档
	private int contactCount;	//联系人	
	
	/**
	 * These action names travel with each menu entry into popDialog and come back in itemClick,
	 * which dispatches on them; actionId is only the entry's position.
	 */
	private final String INTENT_ACTION_CREATE_MISSION = "CREATE_MISSION";
	private final String INTENT_ACTION_CREATE_CONTACT = "CREATE_CONTACT";
	private final String INTENT_ACTION_EDIT_PRODUCT = "EDIT_PRODUCT";
	private final String INTENT_ACTION_TRANSFER_OTHER = "TRANSFER_OTHER";
	private final String INTENT_ACTION_DELETE_OPPOR = "DELETE_OPPOR";
	
	/**
	 * The handler is created while the activity is constructed, so its messages run on that
	 * thread's looper and may touch views; the network callbacks only store fields and post to it.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			
			// What 0 means a successful load whose fields are already filled; what 1 means show
			// msgStr in a toast.
			switch (msg.what) {
			case 0:  //获取成功
				// Map 5 supplies the Transfer, Delete and Update flags used on this screen, and
				// map 4 supplies the contact Add flag; a flag counts as granted only when its
				// Integer value is 1.
				buttonAuthorMap=AuthorManager.getInstance().getButtonsAuthor().get(5);
				Map<String, Object> buttonAuthorMapByContact = AuthorManager.getInstance().getButtonsAuthor().get(4);//联系人按钮权限
				
				
				int i=0;

				// Role 5 gets no menu at all: the more button on the right of the title bar is
				// hidden instead.
				if (roleType != 5) 
				{
					// actionId is the position in the filtered list, so skipped items leave no
					// gaps; if adding a contact is not allowed, the edit-product entry gets id 1
					// instead of 2.
					int index = 0;
					// Cleared first because every onResume reloads and would otherwise append
					// duplicate entries.
					rlSaleOpporMoreItem.clear();

					for (i = 0; i < marketMoreItem.length; i++) 
					{
						if (i == 0) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("actionId", index);
							item.put("actionName", INTENT_ACTION_CREATE_MISSION);
							item.put("itemName", marketMoreItem[i]);
							item.put("resourseId", moreItemImage[i]);
							rlSaleOpporMoreItem.add(item);
							index += 1;
						} 
						else if (i == 1) 
						{
							if (((Integer) buttonAuthorMapByContact.get("Add")) == 1) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("actionId", index);
								item.put("actionName", INTENT_ACTION_CREATE_CONTACT);
								item.put("itemName", marketMoreItem[i]);
								item.put("resourseId", moreItemImage[i]);
								rlSaleOpporMoreItem.add(item);
								index += 1;
							}
						} else if (i == 2) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("actionId", index);
							item.put("actionName", INTENT_ACTION_EDIT_PRODUCT);
							item.put("itemName", marketMoreItem[i]);
							item.put("resourseId", moreItemImage[i]);
							rlSaleOpporMoreItem.add(item);
							index += 1;
						} else if (i == 3) {
							if (((Integer) buttonAuthorMap.get("Transfer")) == 1) {
								// Transfer needs both the Transfer flag and role 1 or 2; delete
								// below follows the same rule with the Delete flag.
								if (roleType == 1 || roleType == 2) {
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("actionId", index);
									item.put("actionName", INTENT_ACTION_TRANSFER_OTHER);
									item.put("itemName", marketMoreItem[i]);
									item.put("resourseId", moreItemImage[i]);
									rlSaleOpporMoreItem.add(item);
									index += 1;
								}
							}
						} else if (i == 4) {
							if (((Integer) buttonAuthorMap.get("Delete")) == 1) {
								if (roleType == 1 || roleType == 2) {
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("actionId", index);
									item.put("actionName", INTENT_ACTION_DELETE_OPPOR);
									item.put("itemName", marketMoreItem[i]);
									item.put("resourseId", moreItemImage[i]);
									rlSaleOpporMoreItem.add(item);
									index += 1;
								}
							}
						}


						// Runs on every pass of the loop, so after the last item the dialog holds
						// the full filtered list and its size.
						popDialog.setVisibleMode(false);
						popDialog.initData(rlSaleOpporMoreItem, rlSaleOpporMoreItem.size());
					}
					
				}else {
						titleView.getRightView().setVisibility(View.GONE);								
				}
				/**
				 * 团队人员数据
				 */
				teamMemberBeanList.clear();
				// Example: teamMemberId "7,12,34,56" with primaryPersonCount 3 makes 7, 12 and 34
				// primary and 56 not. When relateds is empty the string ends in a comma, as in
				// "7,", and Java's split drops the trailing empty piece, giving just ["7"].
				String[] teamMemberIds = teamMemberId.split(",");
				for (i = 0; i < teamMemberIds.length; i++) {
					ContactBean contactInfo = new ContactBean();
					if(i<primaryPersonCount){
						contactInfo.setPrimaryPerson(true); //主负责人
					}else {
						contactInfo.setPrimaryPerson(false);
					}
					contactInfo.setUserId(teamMemberIds[i]);
					// The avatar comes from the application object, looked up by user id.
					contactInfo.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(teamMemberIds[i]));
					teamMemberBeanList.add(contactInfo);
				}
				// Hands the rebuilt list to the adapter of the team strip on the third header
				// page.
				teamMembersAdapter.setDataSetChanged(teamMemberBeanList);
				
				// Only the first successful load creates and attaches the follow-up fragment;
				// later loads reuse it.
				if (followFragment == null) {
					setDefaultFragment();
				}
				
				customerName.setText(crmName);
				salesMoney.setText("预期金额:" + salesMoneyStr);
				salesCustomer.setText(customerNameStr);
				// Turns the numeric stage into its label through setStatue.
				activityState.setText(setStatue(salesStage));
				// Placed after the null check above, so the follow-up fragment exists by the time
				// its name is set.
				followFragment.setCrmDynamicName(crmName);//设置动态fragment要显示的名称
				
				// The form fragment exists only once the right tab has been chosen, so it is
				// refreshed with the new JSON only in that case.
				if(sheetFragment !=null){
					sheetFragment.notifyChangeData(dataJson.toString());
				}
				
				crmLayout.setValue(datas);
				
				// A new listener replaces the old one on each load, so the launched screens always
				// receive the current crmId and customerId.
				crmLayout.setCallBackListener(new ClassifyInfoView.CallBackOnClick() {
					
					@Override
					public void callbackClick(int index) {
						// The counter taps arrive as 1000 to 1003 and open, in turn, the task
						// list, the product list, the document repository and the contact list of
						// this opportunity.
						switch (index) {
						case 1000:
							mIntent = new Intent(SalesOpportDetailActivity.this,CrmTaskActivity.class);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("moduleFromId", 7);
							startActivity(mIntent);
							break;
						case 1001:
							mIntent = new Intent(SalesOpportDetailActivity.this, ProductListActivity.class);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("customerId", customerId);
							startActivity(mIntent);
							break;

						case 1002:
							mIntent = new Intent(SalesOpportDetailActivity.this, RepositoryActivity.class);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("moduleId", 7);
							startActivity(mIntent);
							break;
						case 1003:
							mIntent = new Intent(SalesOpportDetailActivity.this, DataListActivity.class);
							mIntent.putExtra("data_list_page", 4);
							mIntent.putExtra("crmId", crmId);
							mIntent.putExtra("customerId", customerId);
							mIntent.putExtra("crmName", customerNameStr);
							mIntent.putExtra("moduleFromId", 7);
							mIntent.putExtra("personalUserId", personalUserId);
							startActivity(mIntent);
							break;

						default:
							break;
						}
					}
				});
				


				break;
			case 1:	//显示错误信息
				
				// msgStr is written by the network callback before it posts message 1, so the
				// toast shows the server's message.
				Toast.makeText(SalesOpportDetailActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 初始化团队成员信息
	 * 
	 */
	private void initMemberInfo() {
		CommonUtils.LOGV("crmdebug", "aaaaaaaaaa");
		
		// Gathers the owner as a ContactBean, then the collaborators and the related users as
		// maps, and passes all three to CrmTeamMemberActivity.
		ArrayList<Map<String, Object>> responsibeUserInfoList = new ArrayList<Map<String,Object>>();
		ArrayList<Map<String, Object>> receiveUserInfoList = new ArrayList<Map<String,Object>>();
		
		ContactBean personalUser = new ContactBean();
		personalUser.setUserId(String.valueOf(personalUserId));
		personalUser.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(String.valueOf(personalUserId)));
		personalUser.setUserName(((CrmApplication)getApplication()).getContactName(String.valueOf(personalUserId)));	//设置名字
		
		//协作人员
		if (responsibeUserId !=null && !responsibeUserId.equals("")) {
			String[] responsibeUserIds = responsibeUserId.split(",");
			for (int j = 0; j < responsibeUserIds.length; j++) {
				Map<String, Object> otherPerson = new HashMap<String, Object>();
				otherPerson.put("personId", responsibeUserIds[j]);
				otherPerson.put("personName", ((CrmApplication)getApplication()).getContactName(responsibeUserIds[j]));
				otherPerson.put("personUrl", ((CrmApplication)getApplication()).getPersonImageToUserId(responsibeUserIds[j]));
				// The state tells the team screen the group: 2 marks a collaborator, while 1 below
				// marks a related user.
				otherPerson.put("state", 2);
				
				responsibeUserInfoList.add(otherPerson);
			}
		}
		
		//相关人员
		if (receiveUserId !=null && !receiveUserId.equals("")) {
			String[] receiveUserIds = receiveUserId.split(",");
			for (int j = 0; j < receiveUserIds.length; j++) {
				Map<String, Object> otherPerson = new HashMap<String, Object>();
				otherPerson.put("personId", receiveUserIds[j]);
				otherPerson.put("personName", ((CrmApplication)getApplication()).getContactName(receiveUserIds[j]));
				otherPerson.put("personUrl", ((CrmApplication)getApplication()).getPersonImageToUserId(receiveUserIds[j]));
				otherPerson.put("state", 1);
				
				receiveUserInfoList.add(otherPerson);
			}
		}
		
		//跳转到团队成员Activity
		Intent mIntent = new Intent(this, CrmTeamMemberActivity.class);
		mIntent.putExtra("personalUserInfo", personalUser);
		mIntent.putExtra("responsibePersonalInfo", responsibeUserInfoList);
		mIntent.putExtra("receivePersonalInfo", receiveUserInfoList);
		mIntent.putExtra("moduleId",7);
		// sourceId is the current opportunity id, so the team screen works on this record.
		mIntent.putExtra("sourceId",crmId);
		
		startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_page);
		// The transaction opened here stays open until setDefaultFragment commits it after the
		// first successful load.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		
		// crmId arrives as an int extra and is kept as a string; a missing extra gives "0".
		crmId = getIntent().getIntExtra("crmId",0)+"";
		sheetBeans = new ArrayList<SheetBean>();
		// The order matters: setValues uses the pager and the dot layout found here, and
		// setListeners needs the views that both of them create.
		findViews();
		setValues();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before each reload so that returning to the screen, for example after editing,
		// rebuilds the form columns instead of appending to them.
		sheetBeans.clear();
		httpAsk();
	}
	
	private void httpAsk() {
		try {
			ApiMethod.getSalesOpporById(ApiMethod.ACTION_GET_SALE_OPPOR_DETAIL, crmId, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable e, JSONObject errorResponse) {
					Toast.makeText(SalesOpportDetailActivity.this, "获取销售机会失败!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(SalesOpportDetailActivity.this, "获取销售机会失败!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					System.out.println("======>" + response);				
					// Only rs 1 counts as success; anything else shows the server's msg through
					// handler message 1.
					if (response != null && response.optInt("rs") == 1) 
					{
						// Reset so that the first type-9 column of this response starts a new area
						// entry.
						isAdd = true;
                       
                        // A new buffer on each load keeps only the latest "data" object.
                        dataJson = new StringBuffer();
                        dataJson.append(response.optJSONObject("data").toString());
						salesStage = response.optJSONObject("data").optInt("salesStage");
						crmName = response.optJSONObject("data").optString("opportunityName");
						customerNameStr = response.optJSONObject("data").optString("customerName");
						customerId=response.optJSONObject("data").optString("customerId");
						salesMoneyStr = CommonUtils.formatFloatNumber(response.optJSONObject("data").optDouble("salesMoney"));
						datas.clear();
						// The owner plus every responsible counts as primary. With responsibles
						// "12,34" the split gives 2 entries, so the count is 3. An empty
						// responsibles string counts only the owner, which gives 1.
						String responsibles = response.optString("responsibles","");
						// Computed before teamMemberId below, which places the primary people
						// first so that this count covers them.
						primaryPersonCount = responsibles.equals("") ? 1 : responsibles.split(",").length+1;
						// Example: owner 7, responsibles "12,34" and relateds "56" give
						// "7,12,34,56"; no responsibles and no relateds give "7,".
						teamMemberId = response.optJSONObject("data").optInt("personalUserId")+(responsibles.equals("") ? "" : ","+responsibles)+","+response.optString("relateds","");
						personalUserId = response.optJSONObject("data").optInt("personalUserId");
						responsibeUserId = response.optString("responsibles","");
						receiveUserId = response.optString("relateds","");
						// The role defaults to 1 when the response omits it.
						roleType = response.optInt("roleType",1);
						
						// The four counters below are added in a fixed order, and the handler's
						// tap codes 1000 to 1003 follow that same order.
						taskCount = response.optInt("taskCount");
						dataMap = new HashMap<String,Object>();
						dataMap.put("count", taskCount);
						dataMap.put("describe", "任务");
						datas.add(dataMap);
						
						productCount = response.optInt("productCount");
						dataMap = new HashMap<String,Object>();
						dataMap.put("count", productCount);
						dataMap.put("describe", "产品");
						datas.add(dataMap);
						
						relationCount = response.optInt("relationCount");
						dataMap = new HashMap<String,Object>();
						dataMap.put("count", relationCount);
						dataMap.put("describe", "文档");
						datas.add(dataMap);
						
						contactCount = response.optInt("contactCount");
						dataMap = new HashMap<String,Object>();
						dataMap.put("count", contactCount);
						dataMap.put("describe", "联系人");
						datas.add(dataMap);
					
					
                        // Each column of the response becomes a SheetBean that describes one form
                        // field for the form tab.
                        columns = response.optJSONArray("columns");
                        if(columns != null && columns.length() > 0 )
                        {
                        	 for(int i=0;i<columns.length();i++)
                             {
                         		column = columns.optJSONObject(i);
                         		sheetBean = new SheetBean();
                         		JSONArray optionInfo = column.optJSONArray("optionInfo");
                         		if(optionInfo != null && optionInfo.length() > 0)
                         		{
                         			// Maps each option's int value to its key string;
                         			// SparseArray.append also accepts keys that are out of order.
                         			SparseArray<String> option = new SparseArray<String>();
                         			for(int j =0;j<optionInfo.length();j++)
                         			{
                         				JSONObject opInfo = optionInfo.optJSONObject(j);
                         				option.append(opInfo.optInt("value"),opInfo.optString("key"));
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
                         		
                         		// Every column not of type 9 is added as is. Type-9 columns merge
                         		// into one entry titled "地区选择": the first is added, and each later
                         		// one appends its value to the first's string value, so values "X"
                         		// then "Y" give "XY".
                         		if (sheetBean.getColumnType() != 9) {
                         			sheetBeans.add(sheetBean);
                         		}else {
                         			if (isAdd) {
                         				areaSheetBean = sheetBean;
                         				areaSheetBean.setColumnNameTitle("地区选择");
                         				sheetBeans.add(areaSheetBean);
                         				isAdd = false;
                         			}else {
                         				String value = "";
                         				if (areaSheetBean.getValue() != null) {
                         					value = areaSheetBean.getValue().toString();
                         				}
                         				if (sheetBean.getValue() != null) {
                         					value = value+sheetBean.getValue().toString();
                         				}
                         				areaSheetBean.setValue(value);
                         			}
                         		}
                         		
                              }   
                        	CrmApplication crmApplication = (CrmApplication) getApplication();
                        	// The finished list is also stored on the application object; this
                        	// happens only when the response has at least one column.
                        	crmApplication.setSheetBeans(sheetBeans);
                        }
                        
						// All view updates wait for the handler, which runs after every field
						// above has been set.
						mHandler.sendEmptyMessage(0);
						
						
					}else {
						msgStr = response.optString("msg");
						mHandler.sendEmptyMessage(1);
					}
					
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void findViews(){
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0, getResources().getColor(R.color.white),
				0,0);
		titleView.setBackground(R.drawable.crm_back_btn,
				0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		titleView.setTitle(0, getResources().getString(R.string.SalesOpportunities),0, 0);
		
		mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
		// A spacer view is sized to the measured height of the title bar.
		mHeaderHeight = getViewHeight(titleView);
		mFakeHeader = findViewById(R.id.id_space_view);
		mFakeHeader.setLayoutParams(new RelativeLayout.LayoutParams(0, mHeaderHeight));
		editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		topViewPage =  (ViewPager)findViewById(R.id.id_view_page); 
		
		pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
		crmLayout = (ClassifyInfoView) findViewById(R.id.id_crm_layout);
		
		
		radioButtonLeft = (RadioButton) findViewById(R.id.id_radio_button_left);  
		// Clicked before setListeners attaches the checked-change listener, so the left tab starts
		// checked without calling onCheckedChanged.
		radioButtonLeft.performClick(); 
		radioButtonRight = (RadioButton) findViewById(R.id.id_radio_button_right); 
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(R.color.market_main_color));


		tabcontent = (FrameLayout) findViewById(R.id.tabcontent);
        // Created empty here; the handler fills it with the permitted entries after each load.
        popDialog = new PopDialog(this, true);
        itemInfos = new ArrayList<Map<String,Object>>();
        marketMoreItem = getResources().getStringArray(R.array.saleOpportunityMoreItem);
		rlSaleOpporMoreItem = new ArrayList<Map<String,Object>>();
		recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
	}
	
	private void setValues(){

		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07), getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14) };

		
		
		// The three header pages are, in order, stage and amount, customer, and team; the change
		// listener and changePointView index them in that order.
		datas = new ArrayList<Map<String,Object>>();
		mListViews = new ArrayList<View>();  
		
		
		mInflater = getLayoutInflater();  
		
		salesOperView = mInflater.inflate(R.layout.sales_oppor_oper, null);;  
		salesStateView = mInflater.inflate(R.layout.sales_oppor_customer, null);
		salesHeadView = mInflater.inflate(R.layout.sales_oppor_team, null);
		
		mListViews.add(salesOperView); 
		mListViews.add(salesStateView);  
		mListViews.add(salesHeadView); 
		
		teamMemberBeanList = new ArrayList<ContactBean>();
		
		awesomeAdapter = new ViewPagerAdapter(mListViews); 
		topViewPage.setAdapter(awesomeAdapter);  
		
		customerName = (TextView) salesOperView.findViewById(R.id.id_sales_oppor_name);
		activityState = (TextView) salesOperView.findViewById(R.id.id_sales_stage);
		salesMoney = (TextView) salesOperView.findViewById(R.id.id_sales_money);
		endDate = (TextView) salesOperView.findViewById(R.id.id_end_date);
		
		salesCustomer = (TextView) salesStateView.findViewById(R.id.id_sales_customer);
	
		
		// One dot per page, with the first marked current to match positon starting at 0.
		pointCount = mListViews.size();
		
		for(int i=0; i<pointCount; i++){  
			ImageView pointView = new ImageView(this);  
			LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			// Five pixels of space to the right of each dot.
			paras.rightMargin = 5;  
	        if(i == 0){  
	        	pointView.setBackgroundResource(R.drawable.feature_point_cur);  
	        	
	        }else{  
	        	pointView.setBackgroundResource(R.drawable.feature_point);  
	        }  
			pointLayout.addView(pointView,paras); 
		}  
		
		
		getFocus();
		
		setTeamMembersValues();
		setMarkerStateValues();
	}
	
	private void setDefaultFragment() 
	{  
		// crmId came from an int extra, so parseInt works on it, including "0" when the extra was
		// absent.
		followFragment = new CrmDynamicFragment(crmName,7,Integer.parseInt(crmId));
	  transaction.replace(R.id.tabcontent, followFragment);  
	  // Commits the transaction that onCreate opened.
	  transaction.commit();  
	  
	  // Touches on the scroll view are routed to the follow-up fragment. The record bar sends its
	  // results to the same fragment, and its voice-level events go to onVoiceUICallback.
	  ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
	  scrollListener.setOnScrollCallbackListener(followFragment);
	  mScrollView.setOnTouchListener(scrollListener);
	  recordBottomView.setCallbackListener(followFragment);
	  recordBottomView.setVoiceCallbackListener(onVoiceUICallback);
	} 
	
	private void setTeamMembersValues() {
		teamMembersHlist = (HorizontalListView) salesHeadView.findViewById(R.id.id_team_members_hlist);
		// The list itself is disabled; opening the team screen is wired to the whole team page and
		// to the arrow in setListeners.
		teamMembersHlist.setEnabled(false);
		teamMembersAdapter = new TeamMembersAdapter(this);
		teamMembersHlist.setAdapter(teamMembersAdapter);
		
		imgMemberArrow = (ImageView) salesHeadView.findViewById(R.id.imgMemberArrow);
		
	}

	private void setMarkerStateValues() {
	}

	private void setListeners(){//设置监听
		
		// Tapping the team page opens the team screen with the current owner, collaborators and
		// related users.
		salesHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initMemberInfo();
			}
		});
		
		// Only page selection is used, to move the highlighted dot.
		topViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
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
		
		imgMemberArrow.setOnClickListener(this);
		// Opens the stage editor with the current stage; the chosen stage comes back under
		// ACTIVITY_STATE.
		salesOperView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(SalesOpportDetailActivity.this,ModifyActiveStateActivity.class);
				mIntent.putExtra("state", salesStage);
				mIntent.putExtra("activityId", crmId);
				mIntent.putExtra("crm", 5);
				startActivityForResult(mIntent, ACTIVITY_STATE);
			}
		});
		// The title bar's left and right buttons go to onClick, which handles id_left_text (close)
		// and id_right_text (show the menu).
		titleView.setListeners(this, null,null, this);
		recordBottomView.setCallbackListener(followFragment);
		editBottomView.setOnClickListener(this);
		// The menu dispatches on the action name, not the id, so entries keep working whatever
		// position the filtering gives them.
		popDialog.setActionItemClickListener(new PopDialog.IOnActionItemClickListener() {

			@Override
			public void itemClick(int actionId, String actionName) {
				
				if (actionName.equals(INTENT_ACTION_CREATE_MISSION)) {
					
					mIntent = new Intent(SalesOpportDetailActivity.this,NewTaskActivity.class);
					mIntent.putExtra("crmId", crmId);
					mIntent.putExtra("moduleFromId",7);
					startActivity(mIntent);
					
				} else if (actionName.equals(INTENT_ACTION_CREATE_CONTACT)) {// add new contact
					mIntent = new Intent(SalesOpportDetailActivity.this, CrmSheetActivity.class);
					mIntent.putExtra("isEdit", 3);
	    			mIntent.putExtra("moduleId",1);
	    			if (crmId != null && !crmId.equals("")) {
	    				
						mIntent.putExtra("crmId", crmId);
						mIntent.putExtra("customerId",customerId);
						mIntent.putExtra("crmName", customerNameStr);
						mIntent.putExtra("moduleFromId", 7);
					}
					startActivity(mIntent);
					
				} else if (actionName.equals(INTENT_ACTION_EDIT_PRODUCT)) {// select a different product
					
					mIntent = new Intent(SalesOpportDetailActivity.this, ProductListActivity.class);
					mIntent.putExtra("crmId", crmId);
					mIntent.putExtra("customerId",customerId);
					mIntent.putExtra("isEdit", true);
					startActivity(mIntent);
					
				} else if (actionName.equals(INTENT_ACTION_TRANSFER_OTHER)) {// Transfer to other persons
					popDialog.dismissPopDialog();
					mIntent = new Intent(SalesOpportDetailActivity.this, ContactlistActivity.class);
					mIntent.putExtra("openWay", 4);
					mIntent.putExtra("selectMode", 1);
					// The owner's id is passed with a trailing comma as userInfoIds, in select
					// mode 1; the chosen person comes back under ACTIVITY_MOVE.
					mIntent.putExtra("userInfoIds", personalUserId+",");
					mIntent.putExtra("fromWay", true);
					startActivityForResult(mIntent, ACTIVITY_MOVE);
					
				} else if (actionName.equals(INTENT_ACTION_DELETE_OPPOR)) {// Delete
									
					// The record is deleted only after the user confirms this dialog; cancel just
					// closes it.
					new AlertSheetDialog(SalesOpportDetailActivity.this)
					.builder()
					.setTitle(getResources().getString(R.string.dialog_prompt_title))
					.setMsg("确定是否删除销售机会【"+crmName+"】？删除成功之后，该操作将无法恢复")
					.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							delOppor();
						}
					})
					
					.setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							return;
						}
					})
					.show();
					
				} 
				
			}
		});
	}
	
	int pointCount;
	
	public void changePointView(int cur){  
		// Resets the dot at positon and highlights the dot at cur; if either child is missing
		// nothing changes and positon keeps its old value. Example: going from page 0 to page 2
		// resets dot 0, highlights dot 2 and sets positon to 2.
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.id_point_layout);  
		 View view = pointLinear.getChildAt(positon);  
		 View curView = pointLinear.getChildAt(cur); 
		 if(view !=null && curView !=null){
			 ImageView pointView = (ImageView) view;  
			 ImageView curPointView = (ImageView) curView;  
			 pointView.setBackgroundResource(R.drawable.feature_point);  
			 curPointView.setBackgroundResource(R.drawable.feature_point_cur);  
			 positon = cur;  

		 }
	}  

	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.id_market_edit_bottom_view:
			Intent mIntent = new Intent(SalesOpportDetailActivity.this, CrmSheetActivity.class);
			// Opens the form editor in mode 2 with the JSON from the latest load.
			mIntent.putExtra("dataJsonString", dataJson.toString());
			mIntent.putExtra("isEdit", 2);
			mIntent.putExtra("moduleId",7);
			startActivity(mIntent);
			break;
		case R.id.id_left_text:
			finish();
			break;
		
		case R.id.id_right_text:
			popDialog.showPopDialog(titleView.getRightView());
			break;
		case R.id.imgMemberArrow:
			initMemberInfo();
			break;
		default:
			break;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkId) {
		 
		    
		    // A fresh transaction is opened on every tab change and committed at the end of the
		    // method; only the early return in the right branch leaves it uncommitted.
		    fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			switch (checkId) {
			case R.id.id_radio_button_left:
				
				// The follow-up fragment is created only once and reused after that; this tab
				// shows the record bar and hides the edit bar.
				if (followFragment == null) {
					followFragment = new CrmDynamicFragment(crmName,5,Integer.parseInt(crmId));
				}
				transaction.replace(R.id.tabcontent, followFragment);
				editBottomView.setVisibility(View.GONE);
				recordBottomView.setVisibility(View.VISIBLE);
				getFocus();
				break;
			case R.id.id_radio_button_right:
				// buttonAuthorMap is set only by the handler after a successful load, so this
				// branch does nothing before a record is loaded, leaving the open transaction to
				// setDefaultFragment. Roles 1–3 show the edit bar, role 4 hides it, and any other
				// role leaves it as it is.
				if (buttonAuthorMap == null) {
					return;
				}
				// The edit bar depends on both the Update flag and the role; without the flag its
				// visibility stays as it was.
				if(((Integer)buttonAuthorMap.get("Update"))==1){
					switch (roleType) {
					case 1:
						editBottomView.setVisibility(View.VISIBLE);
						break;
					case 2:
						editBottomView.setVisibility(View.VISIBLE);
						break;
					case 3:
						editBottomView.setVisibility(View.VISIBLE);
						break;
					case 4:
						editBottomView.setVisibility(View.GONE);
						break;

					default:
						break;
					}
					
				}
				recordBottomView.setVisibility(View.GONE);
				// The form fragment is built once from sheetBeans and the current JSON; later
				// loads refresh it through notifyChangeData in the handler.
				if (sheetFragment == null) {
					sheetFragment = new CrmSheetFragment(crmName, sheetBeans, dataJson.toString(), 1);
				}
				transaction.replace(R.id.tabcontent, sheetFragment);
				getFocus();
				break;

			default:
				break;
			}
			transaction.commit(); 

	}
	
	private void getFocus(){
		// Requests focus for the header pager both in normal mode and in touch mode; this is
		// called on setup and on each tab change.
		topViewPage.setFocusable(true);
		topViewPage.setFocusableInTouchMode(true);
		topViewPage.requestFocus();
		topViewPage.requestFocusFromTouch();
	}
	
	private String setStatue(int statue){
		
		// Stages 1 to 6 map to fixed labels, so setStatue(3) returns "方案/报价". Any other value
		// leaves statueStr unchanged and returns the previous label, or null if none was ever set.
		switch (statue) {
		case 1:
			statueStr = "初步接洽";
			break;
		case 2:
			statueStr = "需求确定";
			break;
		case 3:
			statueStr = "方案/报价";
			break;
		case 4:
			statueStr = "谈判审核";
			break;
		case 5:
			statueStr = "赢单";
			break;
		case 6:
			statueStr = "输单";
			break;
		

		default:
			break;
		}
		return statueStr;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; any other result code is ignored.
		switch (resultCode) {
		case RESULT_OK:
			// The stage editor returns the new stage, which updates the label at once without
			// waiting for the next reload.
			if(requestCode == ACTIVITY_STATE){
				activityState.setText(setStatue(data.getIntExtra("state", 0)));
			}else if(requestCode == ACTIVITY_CRM){
				
			}else if(requestCode == 1  || requestCode == 8){
				//交给动态fragment处理
				followFragment.onActivityResult(requestCode, resultCode, data);
				
			}
			else {
				// Any other request code, including ACTIVITY_MOVE, is read as a contact-picker
				// result; the first picked person's userId becomes the new owner.
				ArrayList<Map<String, Object>> personList = (ArrayList<Map<String, Object>>)data.getSerializableExtra("persons");
				if (personList != null && personList.size()>0) {
					System.out.println("******************************"+(String) personList.get(0).get("userId"));
					saveMoveOppor((String) personList.get(0).get("userId"));
				}
				break;
			  }			
		default:
			break;
		}
	}
	
	private void delOppor() {//删除销售机会
		
		// Sends crmId to the delete API; on rs 1 it shows a toast and closes the screen, otherwise
		// it shows the server message through handler message 1.
		ApiMethod.delOppor(ApiMethod.ACTION_DELETE_OPPOR, crmId, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(SalesOpportDetailActivity.this, "删除销售机会失败!",Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				if (response != null && response.optInt("rs") == 1) {
					Toast.makeText(SalesOpportDetailActivity.this, "删除销售机会成功!",Toast.LENGTH_SHORT).show();
					finish();
				}else {
					msgStr = response.optString("msg");
					mHandler.sendEmptyMessage(1);
				}
				
			}
			
		});
		
	}
	
	
	
	private void saveMoveOppor(String userId) {//转移他人		
		
		// Sends crmId and the chosen user id to the transfer API; on rs 1 it closes the screen,
		// otherwise it shows the server message through the handler.
		ApiMethod.saveMoveOppor(ApiMethod.ACTION_TRANSFER_OPPOR, crmId, userId, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				System.out.println("----->"+responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				System.out.println("----->"+response);				
				
				if (response != null && response.optInt("rs") == 1) {
					Toast.makeText(SalesOpportDetailActivity.this, "转移销售机会成功!",Toast.LENGTH_SHORT).show();					
					finish();
				}else {
					msgStr = response.optString("msg");
					mHandler.sendEmptyMessage(1);
				}
				
			}
			
		});
		
	}

	/**
	 * Driven by RecordBottomView during press-and-hold recording: it shows and hides the recording
	 * overlay and updates its microphone frame and hint.
	 */
	RecordBottomView.OnVoiceUICallback onVoiceUICallback = new RecordBottomView.OnVoiceUICallback() {

		@Override
		public void actionVoiceUI(int volume) {
			// The volume is used directly as an array index, so it must stay within 0 to 13 for
			// the fourteen frames.
			micImage.setImageDrawable(micImages[volume]);
		}

		@Override
		public void actionTouchUpUI() {
			recordingContainer.setVisibility(View.INVISIBLE);
		}

		@Override
		public void actionTouchMoveUI(float y) {
			// A negative y shows the release-to-cancel hint on its highlighted background; any
			// other y shows the move-up hint on a transparent one.
			if (y < 0) {
				recordingHint.setText(getString(R.string.release_to_cancel));
				recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {
				recordingHint.setText(getString(R.string.move_up_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		@Override
		public void actionTouchDownUI() {
			// The overlay appears on touch down with the move-up hint and is hidden again in
			// actionTouchUpUI.
			recordingContainer.setVisibility(View.VISIBLE);
			recordingHint.setText(getString(R.string.move_up_to_cancel));
			recordingHint.setBackgroundColor(Color.TRANSPARENT);
		}
	};
	
}
