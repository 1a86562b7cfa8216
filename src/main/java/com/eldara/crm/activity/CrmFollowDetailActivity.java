/*
 * Shows one CRM follow-up record with its attachments, location and a paged reply thread, and lets
 * the user reply, delete their own replies or delete the record. onCreate reads the record from
 * the launching intent and fills the views. onResume clears the reply list and reloads it from
 * page one, and scrolling to the bottom of the ScrollView fetches later pages. Every network call
 * goes through ApiMethod with a JsonHttpResponseHandler whose success path posts a Message to
 * mHandler, which then updates the list, shows toasts or closes the screen. Reply pages reach the
 * handler through commentInfoMap, and a generation counter drops pages that belong to an earlier
 * reload.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.CardIInfoGridAdapter;
import com.eldara.crm.adapter.CommentAdapter;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.photo.activity.GalleryPreviewActivity;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.eldara.crm.widget.ActionSheetDialog.SheetItemColor;
import com.eldara.crm.widget.CommentBottomView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrmFollowDetailActivity extends BaseActivity {

	private TitleView titleView;
	private ScrollView contentScrollView;
	private ImageView img_person;
	private TextView txtPersonName;
	private TextView txtFollowType;
	private TextView txtTimeInfo;
	private TextView txtFromInfo;
	private TextView txtFollowContent;
	
	//照片列表
	private GridView img_gridView;
	
	// 语音信息
	private RelativeLayout rl_voice;
	// 语音时长
	private TextView txtVoiceDuration;
	// 语音背景
	private ImageView imgVoiceBg;
	// 播放语音图标
	private ImageView imgVoice;
	
	//地址信息
	private LinearLayout ly_Location;
	private TextView txtLocationAddr;
	private LinearLayout ly_mapinfo;
	private TextView txtLocationName;
	private TextView txtLocationAddr2;
	
	//讨论
	private ListView mCommentListView;
	/**
	 * Adapter for the reply ListView; after each merged page it is handed the whole accumulated
	 * CommentDatas list, not just the new page.
	 */
	private CommentAdapter commentAdapter;
	//自定义内容评论
	private CommentBottomView customCommentView;
	
	private LinearLayout ly_picture;
	private CardIInfoGridAdapter imgAdapter;
	/**
	 * Created only when the first attachment is voice; both a matching existing download task and
	 * a finished new download hand it a local file path.
	 */
	private CrmVoicePlayClickListener onVoicePlayClickListener;
	/**
	 * Snapshot of the DownloadManager task list, searched by URL so a voice file that is already
	 * queued or fetched is reused instead of downloaded again.
	 */
	private List<DownloadTask> taskList;
	
	/**
	 * Every reply loaded so far, in page order; each merged page is appended at the end, and
	 * onResume and the reply/delete handlers clear it before page one is reloaded.
	 */
	private List<Map<String, Object>> CommentDatas; // 存放获取的所有评论集合
	/**
	 * Scratch map with keys commentDatas, page and totalpage, written by the comment-list parser
	 * and read by mHandler case 1; each accepted response clears and refills it.
	 */
	private Map<String, Object> commentInfoMap;
	
	/**
	 * Holds the reply maps of the most recent page; its elements are copied into CommentDatas when
	 * the page is merged.
	 */
	private List<Map<String, Object>> oneOfPageCommentDatas; // 某一页评论
	private Context mContext;
	/**
	 * Page number the server reported for the last merged page; the next bottom-scroll request
	 * asks for currentPageNo + 1.
	 */
	private int currentPageNo = 1;
	/**
	 * Page count from the last merged response; it is 0 until page one arrives, so the test
	 * currentPageNo < totalPages (1 < 0) fails and no further page can be requested early.
	 */
	private int totalPages = 0;
	/**
	 * Number of replies requested per page.
	 */
	private int rows = 8;
	/**
	 * Set to false while a next-page request is in flight, so repeated bottom-of-scroll events
	 * send only one request. A merged page, a failed request or onResume sets it back to true.
	 */
	private boolean enableLoadMore = true;
	/**
	 * Raised by onResume so that reply pages requested before the reload are not merged.
	 */
	private int commentListGeneration = 0;
	
	/**
	 * List passed in the intent under followInfoMap; only its first map is read.
	 */
	private List<Map<String,Object>> followInfoDetail;
	/**
	 * Label from the intent, shown inside the 【】 brackets of the source line.
	 */
	private String fromName;
	
	/**
	 * Attachment maps of the record; the first entry's attachmeType decides whether the image grid
	 * or the voice row is shown, and a grid tap turns each entry into a URL.
	 */
	private List<Map<String, Object>> attachInfoList;
	/**
	 * Location values from the intent, forwarded to CrmLocationActivity when the map row is
	 * tapped; a null or empty Address hides both location rows.
	 */
	private double Latitude;
	private double Longitude;
	private String Address;
	
	// handler处理消息
	private final int GET_FOLLOW_COMMENT_LIST_SUCCESS = 1;
	// 发送回复成功
	private final int SEND_FOLLOW_COMMENT_SUCCESS = 2;
	// 删除回复成功
	private final int DELETE_FOLLOW_COMMENT_SUCCESS = 3;
	// 删除跟进成功
	private final int DELETE_FOLLOW_SUCCESS = 4;
	
	/**
	 * Author of the record, compared with the logged-in user's id to decide whether the title-bar
	 * delete button stays visible.
	 */
	private int createUserId;

	/**
	 * Filled only by httpGetFollowDetail from the detail response.
	 */
	private Map<String, Object> followMapInfo;
	
	/**
	 * Record id sent with the detail, reply-list, reply and record-delete requests.
	 */
	private int activityId;
	/**
	 * Values 1, 2 and 4 choose the type label; any other value leaves the label as inflated.
	 */
	private int activityType;
	
	/**
	 * The order matters: initViews binds the views that initValues fills and setListener wires,
	 * and initValues creates CommentDatas, which onResume clears right afterwards.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_detail);
		mContext = CrmFollowDetailActivity.this;
		initViews();
		initValues();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Raising the generation makes any page still in flight from before this point be
		// discarded, both in the response parser and again in the handler.
		commentListGeneration++;
		// Resetting totalPages to 0 blocks bottom-scroll loads until page one reports the real
		// page count.
		totalPages = 0;
		enableLoadMore = true;
		// Cleared before the request so page one starts a fresh list instead of being appended to
		// the old one; onResume also runs right after onCreate, so the first load comes from here.
		CommentDatas.clear();
		httpGetFollowCommentList(1);
	}
	
	/**
	 * 初始化View小部件
	 */
	private void initViews(){
		titleView = (TitleView)findViewById(R.id.id_crm_titleView);
		contentScrollView = (ScrollView)findViewById(R.id.contentScrollView);
		img_person = (ImageView)findViewById(R.id.img_person);
		txtPersonName = (TextView)findViewById(R.id.txtPersonNames);
		txtFollowType = (TextView)findViewById(R.id.txtFollowType);
		txtTimeInfo = (TextView)findViewById(R.id.txtTimeInfos);
		txtFromInfo = (TextView)findViewById(R.id.txtFromInfos);
		txtFollowContent = (TextView)findViewById(R.id.txtFollowContent);
		
		ly_picture = (LinearLayout)findViewById(R.id.ly_picture);
		img_gridView = (GridView)findViewById(R.id.img_gridview);
		
		rl_voice = (RelativeLayout)findViewById(R.id.rl_voice);
		txtVoiceDuration = (TextView)findViewById(R.id.txtVoiceDuration);
		imgVoiceBg = (ImageView)findViewById(R.id.imgVoiceBg);
		imgVoice = (ImageView)findViewById(R.id.imgVoice);
		
		ly_Location = (LinearLayout)findViewById(R.id.ly_location);
		txtLocationAddr = (TextView)findViewById(R.id.txtLocationAddress);
		ly_mapinfo = (LinearLayout)findViewById(R.id.ly_mapinfo);
		txtLocationName = (TextView)findViewById(R.id.txtLocationName);
		txtLocationAddr2 = (TextView)findViewById(R.id.txtLocationAddr2);
		
		mCommentListView = (ListView)findViewById(R.id.list_follow_comment);
		
		customCommentView = (CommentBottomView)findViewById(R.id.followCustomCommentView);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initValues(){
		followMapInfo = new HashMap<String, Object>();
		// The extra must be a serialized list with at least one map that holds createUserId,
		// activityId and activityType as Integer, Latitude and Longitude as Double, createDate as
		// Long, and attachInfoList; a missing numeric key throws when it is unboxed.
		followInfoDetail = (ArrayList<Map<String,Object>>)getIntent().getSerializableExtra("followInfoMap");
		fromName = getIntent().getStringExtra("fromName");
		Map<String,Object> followDetail = followInfoDetail.get(0);
		
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		titleView.setTitle(0, getResources().getString(R.string.followTitle), 0, 0);
	
		commentAdapter = new CommentAdapter(mContext);
		mCommentListView.setAdapter(commentAdapter);
		oneOfPageCommentDatas = new ArrayList<Map<String, Object>>();
		CommentDatas = new ArrayList<Map<String,Object>>();
		commentInfoMap = new HashMap<String, Object>();
		
		createUserId = (Integer) followDetail.get("createUserId");
		
		activityId = (Integer) followDetail.get("activityId");
		activityType = (Integer) followDetail.get("activityType");
		
		
		
		
		Address = (String) followDetail.get("Address");
		Latitude = (Double) followDetail.get("Latitude");
		Longitude = (Double) followDetail.get("Longitude");
		
		attachInfoList = new ArrayList<Map<String,Object>>();
		attachInfoList.clear();
		attachInfoList.addAll((List<Map<String,Object>>)followDetail.get("attachInfoList"));
		imgAdapter = new CardIInfoGridAdapter(mContext);
        img_gridView.setAdapter(imgAdapter);
			
		switch (activityType) {
		case 1:
			txtFollowType.setText("拜访签到");
			break;
		case 2:
			txtFollowType.setText("电话");
			break;
		case 4:
			txtFollowType.setText("记录");
			break;
		}
		
		
		txtPersonName.setText((String)followDetail.get("createUserName"));
		txtTimeInfo.setText(DateUtils.getTimeFormatSp(mContext, (Long)followDetail.get("createDate"), 0));
		
		txtFromInfo.setText("来自"+(String)followDetail.get("moduleName")+"【"+fromName+"】");
		txtFollowContent.setText((String)followDetail.get("activityContent"));
		
		// Only the first attachment's attachmeType is checked: 1 shows the grid with the full
		// list, 2 sets up voice playback for entry 0, and any other value leaves the layout as
		// inflated.
		if(attachInfoList.size()>0){
			if((Integer) attachInfoList.get(0).get("attachmeType")==1){
				/** 图片附件 */
				ly_picture.setVisibility(View.VISIBLE);
				imgAdapter.setGridImageInfoList(attachInfoList);
			}else if((Integer) attachInfoList.get(0).get("attachmeType")==2){
				/** 语音附件 */
				ly_picture.setVisibility(View.GONE);
				rl_voice.setVisibility(View.VISIBLE);
				onVoicePlayClickListener = new CrmVoicePlayClickListener(imgVoice, txtVoiceDuration, CrmFollowDetailActivity.this);
				// The server path is prefixed with Constant.imageUrl; when attachmentPath is empty
				// the result equals the prefix alone, and no download is looked up or started.
				String voicePath = Constant.imageUrl + (String)attachInfoList.get(0).get("attachmentPath");
				String attachmentName = (String)attachInfoList.get(0).get("attachmentName");
				DownloadTask mTask = null;
				if(!voicePath.equals(Constant.imageUrl)){
					// A task whose URL matches is reused, and its save path goes to the player at
					// once so playback does not wait for a download.
					taskList = DownloadManager.getInstance().getAllDownloadTask();
				    for(int i=0; i<taskList.size(); i++){
				       DownloadTask task = taskList.get(i);
				       if (task.getUrl().equals(voicePath)) {
							mTask = task;
							onVoicePlayClickListener.setFilePath(task.getDownloadSavePath());
							break;
						}
				    }
				    // No matching task exists, so a new one is queued; the player receives its
				    // path only when downloadListener's onDownloadSuccessed fires.
				    if (mTask == null) {
						DownloadTask task = new DownloadTask();
						task.setName(attachmentName);
						task.setUrl(voicePath);
						DownloadManager.getInstance().addDownloadTask(task,downloadListener);
					}
				}
			}
		}else{
			ly_picture.setVisibility(View.GONE);
		}
		
		// Both location rows show the same Address string, in three text views.
		if(Address != null && !Address.equals("")){
			ly_Location.setVisibility(View.VISIBLE);
			ly_mapinfo.setVisibility(View.VISIBLE);
			txtLocationAddr.setText(Address);
			txtLocationAddr2.setText(Address);
			txtLocationName.setText(Address);
		}else{
			ly_Location.setVisibility(View.GONE);
			ly_mapinfo.setVisibility(View.GONE);
		}
			
		// Only the creator keeps the right title button, which opens the delete sheet.
		if(createUserId!=HXPreferenceUtils.getInstance().getUserInfo().getUserId()){
			titleView.getRightView().setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 初始化监听
	 */
	private void setListener(){
		// The left and right title views share onClickListener, which switches on the view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		customCommentView.setCallbackListener(onClickCallbackListener);
		mCommentListView.setOnItemClickListener(onItemClickListener);
		// Bottom-of-scroll detection comes from a touch listener on the outer ScrollView, which
		// reports through onScrollCallback.
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		scrollListener.setOnScrollCallbackListener(onScrollCallback);
		contentScrollView.setOnTouchListener(scrollListener);
		ly_mapinfo.setOnClickListener(onClickListener);
		
		img_gridView.setOnItemClickListener(onItemClickListener2);
		// onVoicePlayClickListener is still null here unless initValues found a voice attachment.
		rl_voice.setOnClickListener(onVoicePlayClickListener);
	}
	
	
	/**
	 * Only onDownloadSuccessed acts: it hands the saved file path to the voice player. The other
	 * download events are ignored.
	 */
	DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(DownloadTask task) {

		}

		@Override
		public void onDownloadUpdated(DownloadTask task, long finishedSize,
				long trafficSpeed) {

		}

		@Override
		public void onDownloadSuccessed(DownloadTask task) {
			onVoicePlayClickListener.setFilePath(task.getDownloadSavePath());
		}

		@Override
		public void onDownloadFailed(DownloadTask task) {

		}

		@Override
		public void onDownloadRetry(DownloadTask task) {

		}

		@Override
		public void onDownloadResumed(DownloadTask task) {

		}

		@Override
		public void onDownloadPaused(DownloadTask task) {

		}

		@Override
		public void onDownloadCanceled(DownloadTask task) {

		}
	};
	
	/**
	 * Created on the main thread, so the messages posted by the network success paths are handled
	 * there; the reply list and the finish call are changed only inside handleMessage.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// -1 and 0 are server rs codes; msg.obj carries the server's msg text, which is shown
			// as a toast.
			case -1:
				String errorMsg = ((String)msg.obj);
				Toast.makeText(mContext,errorMsg, Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				String errorMsg2 = ((String)msg.obj);
				Toast.makeText(mContext,errorMsg2, Toast.LENGTH_SHORT).show();
				break;
		
			// A reply page is ready. arg1 holds the generation the request started with, and a
			// mismatch means onResume has reloaded since then. Example: page 2 is sent at
			// generation 3, onResume raises the counter to 4, and page 2 arrives with arg1 3 and
			// is ignored.
			case 1:
				if (msg.arg1 != commentListGeneration) break;
				// Page numbers come from the server response, not from the page that was
				// requested.
				currentPageNo = (Integer)commentInfoMap.get("page");
				totalPages = (Integer)commentInfoMap.get("totalpage");
				
				oneOfPageCommentDatas.clear(); // 清除某一页评论信息
				oneOfPageCommentDatas = (List<Map<String, Object>>)commentInfoMap.get("commentDatas");
				// Appending keeps the order: page 1's 8 replies fill positions 0–7 and page 2's
				// take 8–15.
				CommentDatas.addAll(CommentDatas.size(), oneOfPageCommentDatas); // 添加评论信息到总的评论集合中
				
				commentAdapter.setReportCommentDatas(CommentDatas);
				setListViewHeight(mCommentListView);
				// Reopens loading so the next bottom scroll can ask for currentPageNo + 1.
				enableLoadMore = true;
				break;
			
			case SEND_FOLLOW_COMMENT_SUCCESS:
				Toast.makeText(mContext, getResources().getString(R.string.reply_success),
						Toast.LENGTH_SHORT).show();
				// The request is asynchronous and its result arrives as a later message, so this
				// clear still runs before page one is merged.
				httpGetFollowCommentList(1);
				CommentDatas.clear();
				break;
				
			case DELETE_FOLLOW_COMMENT_SUCCESS:
				Toast.makeText(mContext, getResources().getString(R.string.delete_reply_success),
						Toast.LENGTH_SHORT).show();
				httpGetFollowCommentList(1);
				CommentDatas.clear();
				break;
			case DELETE_FOLLOW_SUCCESS:
				Toast.makeText(mContext, getResources().getString(R.string.delete_success),
						Toast.LENGTH_SHORT).show();
				// The record is gone, so the screen closes.
				finish();
				break;
			}
		}
	};
	
	/**
	 * 滑动回调接口
	 */
	ScrollViewTouchListener.OnScrollCallback onScrollCallback = new ScrollViewTouchListener.OnScrollCallback() {
		@Override
		public void OnScrollBottom() {
			// Loads only while more pages remain and none is pending. For example, after page 1 of
			// 3 it asks for page 2 and blocks further requests until page 2 is merged or fails.
			if (currentPageNo < totalPages && enableLoadMore) {
				enableLoadMore = false;
				httpGetFollowCommentList(currentPageNo + 1);
			}
		}
	};
	
	/**
	 * 点击事件回调接口
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text:
				finish();
				break;
				
			case R.id.ly_mapinfo:
				// Passes the stored address and coordinates, with mode 3 and isLocationSuccess set
				// to true.
				Intent mIntent = new Intent(mContext, CrmLocationActivity.class);
				mIntent.putExtra("mode", 3);
				mIntent.putExtra("isLocationSuccess", true);
				mIntent.putExtra("Address", Address);
				mIntent.putExtra("Latitude", Latitude);
				mIntent.putExtra("Longitude", Longitude);
				mContext.startActivity(mIntent);
				break;
			case R.id.id_right_text:
				// A single red delete entry; choosing it calls deleteFollow, which finishes the
				// activity on success.
				new ActionSheetDialog(CrmFollowDetailActivity.this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem(getResources().getString(R.string.delete), SheetItemColor.Red,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteFollow();
							}
						})
				.show();
				break;
			default:
				break;
			}
		}
	};
	
	CommentBottomView.OnClickCallback onClickCallbackListener = new CommentBottomView.OnClickCallback() {
		
		@Override
		public void sendCommentCallback(String content) {
			httpSendFollowReply(content);
		}
		
		@Override
		public void atCallback() {
			
		}
	};
	
	/**
	 * 评论列表点击事件回调接口
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are the maps built by the comment-list parser, so replyUserId and replyId are
			// Integers.
			Map<String, Object> itemInfo = (Map<String, Object>)mCommentListView.getItemAtPosition(position);
			final int replyUserId = (Integer)itemInfo.get("replyUserId");
			final int replyId = (Integer)itemInfo.get("replyId");
			
			CommonUtils.LOGV("crmlog", "replyUserId ++++ ==== "+replyUserId);
			// Only the reply's own author gets the delete sheet; taps on other people's replies do
			// nothing.
			if (replyUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
				new ActionSheetDialog(CrmFollowDetailActivity.this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem(getResources().getString(R.string.delete), SheetItemColor.Red,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteFollowReply(replyId);
							}
						})
				.show();
			}
		}
	};
	
	/**
	 * 附件图片列表点击事件
	 */
	OnItemClickListener onItemClickListener2 = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			// Builds the full URL of each attachment and opens the gallery at the tapped grid
			// position.
			ArrayList<String> attachPath = new ArrayList<String>();
			for(int i=0;i<attachInfoList.size();i++){
				attachPath.add(Constant.imageUrl + (String)attachInfoList.get(i).get("attachmentPath"));
			}
			startActivity(new Intent(CrmFollowDetailActivity.this,
					GalleryPreviewActivity.class).putExtra(
					"position", "1").putExtra("ID", position)
					.putExtra("attach", attachPath));
		}
	};
	
	
	
	/**
	 * 获取跟进详情
	 */
	private void httpGetFollowDetail() {
		// Requests the record by activityId and copies its fields into followMapInfo under the
		// same keys that initValues reads from the intent; rs -1 or 0 passes the server message to
		// mHandler for a toast.
		try {
			ApiMethod.getFollowDetailInfo(activityId, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("crmlog", "follow detail = " + response.toString());
							// rs defaults to -2 when missing, which matches none of the branches,
							// so such a response causes no message.
							int rs = response.optInt("rs", -2);

							// 请求成功
							if (rs == 1) {
								JSONObject resultObj = response.optJSONObject("result");
								followMapInfo.put("createUserId", resultObj.optInt("create_user_id", 0));
								followMapInfo.put("createUserName", resultObj.optString("create_user_name", ""));
								followMapInfo.put("createDate", resultObj.optLong("create_date", 0));
								followMapInfo.put("activityId", resultObj.optInt("activity_id", 0));
								followMapInfo.put("moduleId", resultObj.optInt("module_id", 0));
								followMapInfo.put("moduleName", resultObj.optString("module_name", ""));
								followMapInfo.put("sourceId", resultObj.optInt("source_id", 0));
								followMapInfo.put("activityType", resultObj.optInt("activity_type", 0));
								followMapInfo.put("activityContent", resultObj.optString("activity_content", ""));
								followMapInfo.put("activityContent", resultObj.optString("activity_content", ""));
								
								// Each attachment becomes a map with the keys that the grid and
								// voice code read; attachmeType defaults to -1 when absent.
								JSONArray attachmentArr = resultObj.optJSONArray("attachmes");
								if (attachmentArr != null) {
									List<Map<String, Object>> attachmentList = new ArrayList<Map<String, Object>>();
									if (attachmentArr.length() > 0) {
										for (int i = 0; i < attachmentArr.length(); i++) {
											JSONObject attachItem = attachmentArr.optJSONObject(i);
											Map<String, Object> attachMap = new HashMap<String, Object>();
											attachMap.put("activityAttachmeId", attachItem.optInt("activityAttachmeId", 0));
											attachMap.put("attachmentPath", attachItem.optString("attachmentPath", ""));
											attachMap.put("attachmeType", attachItem.optInt("attachmeType", -1));
											attachMap.put("attachmentSuffix", attachItem.optString("attachmentSuffix", ""));
											attachMap.put("attachmentName", attachItem.optString("attachmentName", ""));
											attachMap.put("attachmentSize", attachItem.optInt("attachmentSize", 0));
											attachmentList.add(attachMap);
										}
									}
								}
								// geoPositionDesc becomes Address, and missing coordinates default
								// to -1.
								followMapInfo.put("Address", resultObj.optString("geoPositionDesc", ""));
								followMapInfo.put("Latitude", resultObj.optDouble("latitude", -1));
								followMapInfo.put("Longitude", resultObj.optDouble("precisions", -1));
							}
							 // 请求失败
							else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
							else if (rs == 0){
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
	
	private void httpGetFollowCommentList(int page){
		// Captures the generation at request time so that a response arriving after onResume can
		// be recognised as stale.
		final int generation = commentListGeneration;
		try {
			ApiMethod.getFollowCommentList(ApiMethod.ACTION_FOLLOW_COMMENT_LIST, activityId, page, rows, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = " + responseString);
					// Both failure forms reopen loading, so a later scroll can retry the same
					// page.
					enableLoadMore = true;
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					enableLoadMore = true;
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("crmlog", "follow CommentList = " + response.toString());
							int rs = response.optInt("rs", -2);

							// 请求成功
							if (rs == 1) {
								// A stale page from before the last onResume is dropped before it
								// touches commentInfoMap.
								if (generation != commentListGeneration) return;
								// getJSONObject and getJSONArray throw when pagination or data is
								// missing; the catch below absorbs it and no message is sent.
								JSONArray followCommentArr = response.getJSONObject("pagination").getJSONArray("data");

								if (followCommentArr != null) {
									commentInfoMap.clear();
									List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
									if (followCommentArr.length() > 0) {
										for (int i = 0; i < followCommentArr.length(); i++) {
											JSONObject commentObj = followCommentArr.optJSONObject(i);
											Map<String,Object> map = new HashMap<String,Object>();
											// Server field names are mapped to the reply keys that
											// the item click reads: activityReplyId becomes
											// replyId and createUserId becomes replyUserId.
											map.put("replyId", commentObj.optInt("activityReplyId", 0));
											map.put("replyUserId", commentObj.optInt("createUserId", 0));
											map.put("replyUserName", commentObj.optString("createUserName", ""));
											map.put("replyContent", commentObj.optString("replyContent", ""));
											map.put("replyTime", commentObj.optLong("createDate", 0));
											datas.add(map);
										}
									}
									commentInfoMap.put("commentDatas", datas);
									commentInfoMap.put("page", response.getJSONObject("pagination").optInt("page", 0));
									commentInfoMap.put("totalpage", response.getJSONObject("pagination").optInt("totalPages", 0));
									
									Message msg = new Message();
									msg.what = GET_FOLLOW_COMMENT_LIST_SUCCESS;
									// The generation travels in arg1 so the handler can check it
									// again when it runs.
									msg.arg1 = generation;
									mHandler.sendMessage(msg);
								}
							}
							 // 请求失败
							else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
							else if (rs == 0){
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
	 * 发送跟进回复
	 */
	private void httpSendFollowReply(String replyContent) {
		try {
			// On rs 1 the handler shows a toast and reloads page one; transport failures are only
			// logged.
			ApiMethod.sendFollowComment(ApiMethod.ACTION_REPLY_FOLLOW, activityId, replyContent, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("crmlog", "send follow relpy = " + response.toString());
							int rs = response.optInt("rs", -2);

							// 请求成功
							if (rs == 1) {
								Message msg = new Message();
								msg.what = SEND_FOLLOW_COMMENT_SUCCESS;
								mHandler.sendMessage(msg);
							}
							
							// 请求失败
							else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
							
							else if (rs == 0){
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
	 * 删除跟进回复
	 * @param replyId
	 */
	private void deleteFollowReply(int replyId){
		try {
			// Deletes one reply by its id; on success the handler reloads the replies from page
			// one.
			ApiMethod.deleteFollowComment(ApiMethod.ACTION_DELETE_FOLLOW_REPLY, replyId, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("crmlog", "delete follow Comment = " + response.toString());
							int rs = response.optInt("rs", -2);

							// 请求成功
							if (rs == 1) {
								Message msg = new Message();
								msg.what = DELETE_FOLLOW_COMMENT_SUCCESS;
								mHandler.sendMessage(msg);
							}
							
							// 请求失败
							else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
							
							else if (rs == 0){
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
	 * Deletes the whole record by activityId; on rs 1 the handler shows a toast and finishes the
	 * activity.
	 */
	private void deleteFollow(){
		try {
			ApiMethod.deleteFollow(ApiMethod.ACTION_DELETE_FOLLOW, activityId, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("crmlog", "delete follow = " + response.toString());
							int rs = response.optInt("rs", -2);

							// 请求成功
							if (rs == 1) {
								Message msg = new Message();
								msg.what = DELETE_FOLLOW_SUCCESS;
								mHandler.sendMessage(msg);
							}
							
							// 请求失败
							else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
							
							else if (rs == 0){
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

}
