/*
 * Shows one office report (its dates, summary, plan, approver and copied receivers) and lets the
 * viewer reply to it, delete their own replies, approve it, or delete the report. Each server call
 * goes through ApiMethod with a JsonHttpResponseHandler that turns the JSON reply into a Message
 * for mHandler, and mHandler makes all the view changes. onResume fetches the detail. Its success
 * runs updateUI and then loads comment page 1, and later pages are requested when the scroll view
 * reaches its bottom. Reply, approve and delete results either reload the comments from page one,
 * update the approval line, or close the screen.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.CommentAdapter;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.CommentBottomView;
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

public class OfficeReportDetailActivity extends BaseActivity {
	
	private Context mContext;
	private TitleView titleView;
	private TextView txtReportTitle,txtReportFrom,txtReportDateValue, txtReportSummaryTitle,txtReportSummaryValue;
	private TextView txtReportPlanTitle,txtReportPlanValue,txtNoCCPersonInfo;
	private HorizontalListView verifyPersonHLView,ccPersonHLView;		
	private ScrollView contentScrollView;
	private LinearLayout layoutReportComment;
	
	/**
	 * True only when the current user is the report's approver and the report is still unapproved.
	 * It makes the send button also approve the report, and updateUI and the approve-success
	 * branch are the only places that change it.
	 */
	private boolean apporveMode = false;
	
	private ListView CommentContentListView;
	private CommentAdapter commentAdapter;
	/**
	 * oneOfPageCommentDatas holds the page just parsed, while CommentDatas collects every page
	 * shown so far and is what the adapter displays.
	 */
	private List<Map<String, Object>>oneOfPageCommentDatas,CommentDatas;
	
	private CommentBottomView customCommentView;
	
	private TeamMembersAdapter verifyPersonAdapter,ccPersonAdapter;
	
	/**
	 * approveState starts from the intent extra so the more button can be hidden before the detail
	 * arrives, and updateUI then overwrites it with the server value. The code treats 0 as
	 * unapproved and any other value as approved.
	 */
	private int myUserId,approveState;
	
	private int reportType,reportId;
	/**
	 * All four arrays are indexed by reportType, so reportType must be a valid index in each of
	 * them or initValues and updateUI will throw.
	 */
	private String reportTitleName[],reportSummaryTitle[],reportPlanTitle[],reportTypeName[];
	
	/**
	 * currentPageNo is the last page merged into CommentDatas and totalPages is the server's page
	 * count. Each request asks for rows comments, so 7 comments come back as 3 pages of 3, 3 and
	 * 1.
	 */
	private int currentPageNo = 1;
	private int totalPages = 0; 
	private final int rows = 3;
	private boolean enableLoadMore = true;
	
	/**
	 * Written by the comment-list network callback and read by the handler under
	 * GET_REPORT_COMMENT__LIST_SUCCESS. It is cleared on each parsed list, so its keys are only
	 * present when that message is sent.
	 */
	private Map<String, Object>commentInfoMap;
	/**
	 * Replaced on each successful detail response. updateUI unboxes its values with casts, so
	 * every key it reads must be put here with a non-null default.
	 */
	Map<String, Object>reportInfoMap;
	
	/**
	 * Handler codes for success results. Server error texts arrive as codes -1 and 0, so these
	 * values must not collide with them.
	 */
	private final int GET_REPORT_DETAIL_SUCCESS = 1;
	private final int GET_REPORT_COMMENT__LIST_SUCCESS = 2;
	private final int GET_REPORT_COMMENT__LIST_SUCCESS_NONDATA = 3;
	private final int SEND_REPORT_COMMENT_SUCCESS = 4;
	private final int DELETE_REPORT_COMMENT_SUCCESS = 5;
	private final int APPROVE_REPORT_SUCCESS = 6;
	private final int DELETE_REPORT_SUCCESS = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        
        mContext = this;
        
        // initValues sets texts and adapters on the views found here, and setListener uses the
        // adapters and listeners that initValues creates, so this order is required.
        initViews();
        initValues();
        setListener();
    }
	
	private void initViews(){
		titleView = (TitleView)findViewById(R.id.id_crm_titleView);
		
		contentScrollView = (ScrollView)findViewById(R.id.contentScrollView);
		txtReportFrom = (TextView)findViewById(R.id.txt_reportFrom);
		txtReportTitle = (TextView)findViewById(R.id.txt_reportTitle);
		txtReportDateValue = (TextView)findViewById(R.id.txt_reportDateValue);
		txtReportSummaryTitle = (TextView)findViewById(R.id.txtReportSummaryTitle);
		txtReportSummaryValue = (TextView)findViewById(R.id.txtReportSummaryValue);
		txtReportPlanTitle = (TextView)findViewById(R.id.txtReportPlanTitle);
		txtReportPlanValue = (TextView)findViewById(R.id.txtReportPlanValue);
		verifyPersonHLView = (HorizontalListView)findViewById(R.id.verifyPerson_hlist);
		ccPersonHLView = (HorizontalListView)findViewById(R.id.ccPerson_hlist);
		txtNoCCPersonInfo = (TextView)findViewById(R.id.txtNoCCPersonInfo);
		
		layoutReportComment = (LinearLayout)findViewById(R.id.ly_report_comment);
		
		CommentContentListView = (ListView)findViewById(R.id.list_comment);
		
		customCommentView = (CommentBottomView)findViewById(R.id.customCommentView);
	}
	
	@SuppressWarnings("deprecation")
	private void initValues(){
		// A missing reportType extra defaults to 0, which selects the first entry of each title
		// array.
		reportType = getIntent().getIntExtra("reportType", 0);
		reportId = getIntent().getIntExtra("reportId", 0);
		approveState = getIntent().getIntExtra("approveState", 0);
		
		// The stored user id is compared with the creator, the approver and each reply author to
		// decide which actions are offered.
		myUserId = HXPreferenceUtils.getInstance().getUserInfo().getUserId();
		
		reportTitleName = getResources().getStringArray(R.array.reportTitleName);
		reportSummaryTitle = getResources().getStringArray(R.array.summaryTitleArr);
		reportPlanTitle = getResources().getStringArray(R.array.planTitleArr);
		reportTypeName = getResources().getStringArray(R.array.reportTypeName);
		
		// Filled in before the network reply so the section titles are visible at once; updateUI
		// sets them again after the detail loads.
		txtReportTitle.setText(reportTitleName[reportType]);
		txtReportSummaryTitle.setText(reportSummaryTitle[reportType]);
		txtReportPlanTitle.setText(reportPlanTitle[reportType]);
		
		verifyPersonAdapter = new TeamMembersAdapter(mContext);
		verifyPersonHLView.setAdapter(verifyPersonAdapter);
		
		ccPersonAdapter = new TeamMembersAdapter(mContext);
		ccPersonHLView.setAdapter(ccPersonAdapter);
		
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0,0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		
		// An already approved report cannot be deleted from here, so the right-hand more button
		// that opens the delete sheet is hidden.
		if(approveState != 0){
			titleView.getRightView().setVisibility(View.GONE);
		}
		
		commentAdapter = new CommentAdapter(mContext);
		CommentContentListView.setAdapter(commentAdapter);	
		
		oneOfPageCommentDatas = new ArrayList<Map<String, Object>>();
		CommentDatas = new ArrayList<Map<String, Object>>();
		
		commentInfoMap = new HashMap<String, Object>();
	}
	
	private void setListener(){
		titleView.setListeners(onClickListener, null, null, onClickListener);
		customCommentView.setCallbackListener(onClickCallbackListener);
		CommentContentListView.setOnItemClickListener(onItemClickListener);
		
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(onScrollCallback);
		contentScrollView.setOnTouchListener(scrollListener);
	}
	
	/**
	 * Runs only on the main thread from the handler, after httpGetReportDetail has filled
	 * reportInfoMap. It sets the title by ownership, the approval line, approve mode, the dates
	 * and both person lists.
	 */
	private void updateUI(){
		// Unboxes the Integer and compares numbers. For someone else's report the more button is
		// also hidden, so only the creator can reach delete.
		if((Integer)reportInfoMap.get("createUserId") == myUserId){
			titleView.setCenterTitle("我的"+reportTypeName[reportType]);
		}else{
			titleView.setCenterTitle((String)reportInfoMap.get("createUserName")+"的"+reportTypeName[reportType]);
			titleView.getRightView().setVisibility(View.GONE);
		}
		
		txtReportTitle.setText(reportTitleName[reportType]);
		txtReportSummaryTitle.setText(reportSummaryTitle[reportType]);
		txtReportPlanTitle.setText(reportPlanTitle[reportType]);
		int approveUserId;
		String receiveUserId;
		// The server value replaces the intent value here, so the right-button check in
		// onClickListener uses the fresh state from now on.
		approveState = (Integer)reportInfoMap.get("approveState");
		approveUserId = (Integer)reportInfoMap.get("approveUserId");
		receiveUserId = (String)reportInfoMap.get("receiveUserId");
		if(approveState == 0){
			txtReportFrom.setVisibility(View.GONE);
		}else{
			titleView.getRightView().setVisibility(View.GONE);
			txtReportFrom.setVisibility(View.VISIBLE);
			// Built from the stored approveDate and the approver's contact name looked up through
			// the application object.
			txtReportFrom.setText("该报告于"+DateUtils.getStrTime_ymd((Long)reportInfoMap.get("approveDate"))+"由"+((CrmApplication)getApplication()).getContactName(String.valueOf(approveUserId))+"批为“已阅”");
		}
		// Example: approver 42 viewing an unapproved report gives approve mode true, while the
		// same user viewing it after approval gives false.
		if(approveUserId == myUserId && approveState == 0){
			apporveMode = true;
		}else{
			apporveMode = false;
		}
		// The send button's background shows whether sending will also approve.
		customCommentView.setSendBtnBackground(apporveMode);
		
		String reportStartDate = DateUtils.getStrTime_ymd((Long)reportInfoMap.get("reportStartDate"));
		String reportEndDate = DateUtils.getStrTime_ymd((Long)reportInfoMap.get("reportEndDate"));
		// Type 1 shows a range such as start~end. Any other type shows only the start date, and
		// reportEndDate is then unused.
		if(reportType == 1){
			txtReportDateValue.setText(reportStartDate+"~"+reportEndDate);
		}else{
			txtReportDateValue.setText(reportStartDate);
		}
		txtReportSummaryValue.setText((String)reportInfoMap.get("reportSummary"));
		txtReportPlanValue.setText((String)reportInfoMap.get("reportPlan"));
		
		// The approver list always has one entry, even when approveUserId fell back to 0 because
		// the server sent none.
		List<ContactBean>approveUserList = new ArrayList<ContactBean>();
		ContactBean approveUserBean = new ContactBean();
		approveUserBean.setUserId(String.valueOf(approveUserId));
		approveUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(String.valueOf(approveUserId)));
		approveUserList.add(approveUserBean);
		verifyPersonAdapter.setDataSetChanged(approveUserList);
		
		// receiveUserId is a comma-separated id string. For example "12,15" splits into two
		// ContactBeans whose images are looked up by id, and an empty string shows the no-receiver
		// text instead.
		if(receiveUserId != null && !receiveUserId.equals("")){
			List<ContactBean>receiveUserList = new ArrayList<ContactBean>();
			String receiveUserIds[] = receiveUserId.split(",");
			CommonUtils.LOGV("samton", "receiver count = "+receiveUserIds.length);
			for(int i=0;i<receiveUserIds.length;i++){
				ContactBean receiveUserBean = new ContactBean();
				receiveUserBean.setUserId(receiveUserIds[i]);
				receiveUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(receiveUserIds[i]));
				receiveUserList.add(receiveUserBean);
			}
			
			ccPersonAdapter.setDataSetChanged(receiveUserList);
		}else{
			txtNoCCPersonInfo.setVisibility(View.VISIBLE);
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ids are the TitleView's left and right views: left closes the screen and right
			// opens the delete sheet.
			switch(v.getId())
			{
				case R.id.id_left_text:	
					finish();
					
					break;
				
				case R.id.id_right_text:
					// Re-checked here because approveState may have changed since the button was
					// made visible.
					if(approveState == 0){
						ActionSheetDialog dialog = new ActionSheetDialog(OfficeReportDetailActivity.this).builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(getResources().getString(R.string.delete),
								ActionSheetDialog.SheetItemColor.Red,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										httpDeleteReport();
									}
						});
						dialog.show();
					}
					break;
				 default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched on each resume, not in onCreate. Returning to this screen
		// therefore refreshes the report and, through the handler, reloads comments from page 1.
		httpGetReportDetail();
	}
	
	ScrollViewTouchListener.OnScrollCallback onScrollCallback = new ScrollViewTouchListener.OnScrollCallback(){
		@Override
		public void OnScrollBottom() {
			// enableLoadMore blocks repeated bottom-of-scroll events from requesting the same page
			// twice. It is set back to true once the request for that page has finished.
			if(currentPageNo<totalPages && enableLoadMore){
				//加载下一页的数据；同时page 加1
				enableLoadMore = false;
				// Example: with page 1 loaded and totalPages 3, this requests page 2, and a
				// further bottom event waits until the handler merges that page.
				httpGetReportCommentInfoList(currentPageNo+1);
			}
		}
	};
	
	CommentBottomView.OnClickCallback onClickCallbackListener = new CommentBottomView.OnClickCallback() {
		@Override
		public void atCallback() {}
		@Override
		public void sendCommentCallback(String content) {
			// Approving and replying are independent. In approve mode a non-empty text both
			// approves and posts a reply, while an empty text only approves, and outside approve
			// mode an empty text sends nothing.
			if(apporveMode == true){
				sendReportApprove(content);
			}
			if(!content.equals("")){
				sendReportReply(content);
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {	
			
			// Items are the maps built in httpGetReportCommentInfoList, so replyUserId and replyId
			// are always present as Integers.
			Map<String, Object>itemInfo = (Map<String, Object>) CommentContentListView.getItemAtPosition(position);
			final int replyUserId = (Integer)itemInfo.get("replyUserId");
			final int replyId = (Integer)itemInfo.get("replyId");
			
			CommonUtils.LOGV("samton", "replyUserId ++++ ==== "+replyUserId);
			// Only the author of a reply is offered the delete sheet; taps on other replies do
			// nothing.
			if(replyUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()){
				ActionSheetDialog dialog = new ActionSheetDialog(OfficeReportDetailActivity.this).builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(getResources().getString(R.string.delete),
								ActionSheetDialog.SheetItemColor.Red,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										deleteReportReply(replyId);
									}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there
	 * and may touch views. The network callbacks only post to it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Both -1 and 0 carry the server's msg text in obj and show it as a toast. Other
				// unmatched codes, such as -2 from the comment list, fall through silently.
				case -1: 
					String errorMsg = (String)msg.obj;
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				case 0:	
					String warningMsg = (String)msg.obj;
					Toast.makeText(mContext, warningMsg, Toast.LENGTH_SHORT).show();
		    		break;
				case GET_REPORT_DETAIL_SUCCESS: 
					updateUI();
					// Cleared before requesting page 1 so that a reload after resume replaces the
					// comment list instead of appending a duplicate copy.
					CommentDatas.clear();
					httpGetReportCommentInfoList(1);
		        	break;
				case GET_REPORT_COMMENT__LIST_SUCCESS:
					layoutReportComment.setVisibility(View.VISIBLE);
					
					currentPageNo = (Integer) commentInfoMap.get("page");
					totalPages = (Integer) commentInfoMap.get("totalpage");
					// The old page list is cleared and then the field is pointed at the newly
					// parsed list. addAll at the end appends it, so pages 1 and 2 of 3 rows give 6
					// items in order.
					oneOfPageCommentDatas.clear();
					oneOfPageCommentDatas = (List<Map<String, Object>>)commentInfoMap.get("commentDatas");
					CommentDatas.addAll(CommentDatas.size(),oneOfPageCommentDatas);
					commentAdapter.setReportCommentDatas(CommentDatas);
					setListViewHeight(CommentContentListView);
					// Set only after merging, so a scroll event can never start the next page
					// before this one is in CommentDatas.
					enableLoadMore = true;
					break;
				case GET_REPORT_COMMENT__LIST_SUCCESS_NONDATA:
					// An empty page hides the whole comment section, including when the last
					// remaining reply was deleted.
					layoutReportComment.setVisibility(View.GONE);
					break;
				case 4:
					Toast.makeText(mContext, getResources().getString(R.string.reply_success), Toast.LENGTH_SHORT).show();
					
					//重新获取回复列表
					httpGetReportCommentInfoList(1);
					CommentDatas.clear();
					
					break;
				case 5:
					Toast.makeText(mContext, getResources().getString(R.string.delete_reply_success), Toast.LENGTH_SHORT).show();
					
					//重新获取回复列表
					httpGetReportCommentInfoList(1);
					CommentDatas.clear();
					break;
				case 6:
					// obj is the boxed long approveDate put there by sendReportApprove.
					long approveDate = (Long)msg.obj;
					Toast.makeText(mContext, getResources().getString(R.string.approve_success), Toast.LENGTH_SHORT).show();
					txtReportFrom.setVisibility(View.VISIBLE);
					// The current user is named as approver because only the approver can reach
					// approve mode.
					txtReportFrom.setText("该报告于"+DateUtils.getStrTime_ymd(approveDate)+"由"+((CrmApplication)getApplication()).getContactName(String.valueOf(myUserId))+"批为“已阅”");
					
					apporveMode = false;
					customCommentView.setSendBtnBackground(apporveMode);
					break;
					
				case 7:
					Toast.makeText(mContext, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					// Closes the screen, since the deleted report can no longer be shown.
					finish();
					break;
			}
		}
   };
	
   /**
    * Fetches one page of comments for reportId, parses each into a map, and stores the maps plus
    * paging numbers in commentInfoMap before signalling the handler. An empty page sends the
    * no-data code instead.
    */
   private void httpGetReportCommentInfoList(final int page){
		try {
			ApiMethod.getReportCommentList(ApiMethod.ACTION_REPORT_COMMENT_LIST, reportId, page, rows, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					// Re-enabled on failure so a later scroll to the bottom can retry the same
					// page.
					enableLoadMore = true;
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A failure with a JSON body is routed to the string variant so that it gets
					// the same reset and logging.
					onFailure(statusCode, headers, (String) null, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Set true here but set false again just before the success message is posted.
					// The handler re-enables it after merging, while the other paths through this
					// method leave it true.
					enableLoadMore = true;
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "comment List = "+response.toString());
							// A missing rs field is treated as -2.
							int rs = response.optInt("rs", -2);
							if(rs == 1){
								// getJSONObject and getJSONArray throw when pagination or data is
								// missing. The catch below then drops the reply without sending
								// any message.
								JSONArray reportCommentArr = response.getJSONObject("pagination").getJSONArray("data");
								if(reportCommentArr != null){
									commentInfoMap.clear();
									List<Map<String, Object>>datas = new ArrayList<Map<String,Object>>();
									if(reportCommentArr.length() > 0){
										for(int i=0;i<reportCommentArr.length();i++){
											JSONObject commentObj = reportCommentArr.optJSONObject(i);
											Map<String, Object>map = new HashMap<String, Object>();
											map.put("replyId", commentObj.optInt("replyId", 0));
											// The server's userId field is stored as replyUserId,
											// which the item click compares with the logged-in
											// user.
											map.put("replyUserId", commentObj.optInt("userId", 0));
											map.put("replyUserName", commentObj.optString("createUserName",""));
											map.put("replyContent", commentObj.optString("replyContent", ""));
											map.put("replyTime", commentObj.optLong("createDate",0));
											
											datas.add(map);
										}
									
										commentInfoMap.put("commentDatas", datas);
										// These become currentPageNo and totalPages in the
										// handler, and both default to 0 when absent.
										commentInfoMap.put("page", response.getJSONObject("pagination").optInt("page", 0));
										commentInfoMap.put("totalpage", response.getJSONObject("pagination").optInt("totalPages", 0));
										
										Message msg = new Message();
										msg.what = GET_REPORT_COMMENT__LIST_SUCCESS;
										enableLoadMore = false;
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = GET_REPORT_COMMENT__LIST_SUCCESS_NONDATA;
										mHandler.sendMessage(msg);
									}
								}
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == -2){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
 	} 
   
	/**
	 * Loads the report for reportId into a fresh reportInfoMap and signals
	 * GET_REPORT_DETAIL_SUCCESS, which drives updateUI and the first comment load. Error codes -1
	 * and 0 are forwarded as toast text.
	 */
	private void httpGetReportDetail(){
		try {
			ApiMethod.sendGetReportDetail(ApiMethod.ACTION_REPORT_DETAIL, reportId, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "Report detail = "+response.toString());
							int rs = response.optInt("rs", -2);
							
							if(rs == 1){
								// getJSONObject throws when reportInfo is missing, so the catch
								// below then skips the success message.
								JSONObject reportInfoObj = response.getJSONObject("reportInfo");
								if(reportInfoObj != null){
									// Every field gets a default of 0, 0L or an empty string so
									// the unboxing casts in updateUI never meet null.
									reportInfoMap = new HashMap<String, Object>();
									
									reportInfoMap.put("createUserId", reportInfoObj.optInt("createUserId", 0));
									reportInfoMap.put("createUserName", reportInfoObj.optString("createUserName", ""));
									reportInfoMap.put("reportType", reportInfoObj.optInt("reportType", 0));
									reportInfoMap.put("reportStartDate", reportInfoObj.optLong("reportStartDate", 0));
									reportInfoMap.put("reportEndDate", reportInfoObj.optLong("reportEndDate", 0));
									reportInfoMap.put("reportSummary", reportInfoObj.optString("reportSummary", ""));
									reportInfoMap.put("reportPlan", reportInfoObj.optString("reportPlan", ""));
									reportInfoMap.put("approveState", reportInfoObj.optInt("approveState", 0));
									reportInfoMap.put("approveDate", reportInfoObj.optLong("approveDate", 0));
									reportInfoMap.put("approveUserId", reportInfoObj.optInt("approveUserId", 0));
									reportInfoMap.put("receiveUserId", reportInfoObj.optString("receiveUserId", ""));
								}
								Message msg = new Message();
								msg.what = GET_REPORT_DETAIL_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes one reply of this report by its replyId. Success makes the handler reload all
	 * comments from page 1.
	 */
	private void deleteReportReply(int replyId){
		try {
			ApiMethod.deleteReportComment(ApiMethod.ACTION_DELETE_REPORT_REPLY, reportId, replyId, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "delete comment  = "+response.toString());
							int rs = response.optInt("rs", -2);
							
							if(rs == 1){
								Message msg = new Message();
								msg.what = DELETE_REPORT_COMMENT_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Approves this report with the typed text. Success passes the server's approveDate to the
	 * handler, which shows the approval line and leaves approve mode.
	 */
	private void sendReportApprove(String content){
		try {
			ApiMethod.sendReportApprove(ApiMethod.ACTION_APPROVE_REPORT, reportId, content, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "approve report = "+response.toString());
							int rs = response.optInt("rs", -2);
							
							Map<String, Object>map = new HashMap<String, Object>();
							if(rs == 1){
								// A missing approveDate becomes 0, which is then formatted as that
								// date.
								long approveDate = response.optLong("approveDate", 0);
								Message msg = new Message();
								msg.what = APPROVE_REPORT_SUCCESS;
								msg.obj = approveDate;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts replyContent as a new reply to this report. On success the handler reloads comments
	 * from page 1, so the new reply appears in server order.
	 */
	private void sendReportReply(final String replyContent){
		try {
			ApiMethod.sendReportComment(ApiMethod.ACTION_REPLY_REPORT, reportId, replyContent, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "send create report = "+response.toString());
							int rs = response.optInt("rs", -2);
							
							Map<String, Object>map = new HashMap<String, Object>();
							if(rs == 1){
								map.put("replyId", response.optInt("replyId",0));
								map.put("replyUserId", HXPreferenceUtils.getInstance().getUserInfo().getUserId());
								map.put("replyUserName", HXPreferenceUtils.getInstance().getUserInfo().getUserName());
								map.put("replyContent", replyContent);
								map.put("replyTime", response.optLong("replyDate",0));
									
								Message msg = new Message();
								msg.obj = map;
								msg.what = SEND_REPORT_COMMENT_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
 	} 
	
	/**
	 * Deletes the whole report. Success makes the handler show a toast and finish the activity,
	 * and failures are only logged.
	 */
	private void httpDeleteReport(){
		try {
			ApiMethod.deleteReport(reportId, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {		
					super.onFailure(statusCode,headers, responseString,throwable);	
					
					CommonUtils.LOGV("samton", "errorMsg = "+responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200)
						{
							CommonUtils.LOGV("samton", "delete report = "+response.toString());
							int rs = response.optInt("rs", -2);
							
							if(rs == 1){
								Message msg = new Message();
								msg.what = DELETE_REPORT_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   
}
