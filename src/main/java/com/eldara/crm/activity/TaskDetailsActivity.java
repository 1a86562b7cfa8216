/*
 * Shows one task's details and its paged reply thread, and lets the task's creator or leader edit
 * the task in place. onCreate sets up views and listeners, then getTaskDetail fills the task
 * fields (taskName, endDate, state, joinIds and the rest) and the views from the server. Each edit
 * (name, description, linked business, participants, deadline, reminder, done checkbox) changes
 * one of those fields and calls getUpdateTask, which sends all of them in one request. Replies
 * come in pages through getTaskReplys; the parsed page goes through commentInfoMap to mHandler,
 * which appends it to CommentDatas. Sending or deleting a reply reloads from page 1, and deleting
 * the task closes the screen.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.ScrollViewTouchListener.OnScrollCallback;
import com.eldara.crm.adapter.CommentAdapter;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.eldara.crm.widget.ActionSheetDialog.SheetItemColor;
import com.eldara.crm.widget.CommentBottomView;
import com.eldara.crm.widget.CommentBottomView.OnClickCallback;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.hzlist.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe	任务详情
 */

@SuppressLint("SimpleDateFormat")
public class TaskDetailsActivity extends BaseActivity implements OnClickListener{
	/** 日志标签 */
	private static final String TAG = "TaskDetailsActivity";
	/** 请求码---修改任务名称 */
	private static final int UPDATE_TASK_NAME = 2;
	/** 请求码---修改任务描述 */
	private static final int UPDATE_DESCRIPTION = 4;
	/** 请求码---关联业务 */
	private static final int BUSINESS_ASSOCIATION = 1;
	/** 请求码---选择参与者信息  */
	private static final int PARTICIPANT_INFO = 3;

	/**
	 * Only getTaskDetail reads this field and it is never changed, so the detail request always
	 * asks for page 1; getTaskReplys takes its own page parameter, which hides this field inside
	 * that method.
	 */
	private int page = 1;								 // 当前页
	private static final int rows = 8;				 	 // 显示的行数
	/**
	 * currentPageNo and totalPages are copied from the last reply page handled in mHandler;
	 * OnScrollBottom asks for more only while currentPageNo is below totalPages, so with
	 * totalPages still 0 no extra page is requested.
	 */
	private int currentPageNo = 1;				         // 当前评论页
	private int totalPages = 0;							 // 总页数
	private boolean enableLoadMore = true;				 // 是否加载更多评论
	
	private HorizontalListView leader_hlist;				 /** 负责人头像 */
	private HorizontalListView participants_hlist;		 /** 参与者头像 */
	
	private InputMethodManager inputMethodManager;		 // 输入法管理器

	private CommentBottomView comment;					 // 写评论信息
	private CommentAdapter commentAdapter;					 // 评论发布记录适配器
	
	/**
	 * Written by the getTaskReplys success callback and read by mHandler's list case, so each
	 * parsed page must be handled before the next response clears it.
	 */
	private Map<String, Object> commentInfoMap;			 // 评论回复内容集合
	
	/** 任务跟进评论集合 */
	private List<Map<String, Object>> oneOfPageCommentDatas;
	/**
	 * The full reply list shown by commentAdapter, built by appending each page in arrival order.
	 */
	private List<Map<String, Object>> CommentDatas;  
	
	private TeamMembersAdapter leaderAdapter;				  // 跟进任务负责人数据适配器
	private TeamMembersAdapter participantsAdapter;		      // 跟进任务参与者数据适配器
	private RelativeLayout btn_business_rl;
	private ScrollView contentScrollView;
	private CheckBox btn_checktask;
	private TextView txt_taskName,task_description_tv,txtBusinessName,txtDeadLine,txtReminderTime;
	private TitleView mTitleView;
	private ListView mListView;
	private TextView txt_taskFrom;						// 任务详情的标题
	
	private ImageView task_taskName_iv,task_description_iv,task_Participants_iv,task_DeadLine_iv,	
						task_ReminderTime_iv;		 
	
	/**
	 * Reminder offsets matched by index to the strings in R.array.taskRemindTime: index i of one
	 * array labels index i of the other, so both must keep the same length and order.
	 */
	private int[] remindTime = {0, 1, 5, 10, 30, 60, 120, 360, 1440, 2880};
	private String[] remindTimeStr;

	/**
	 * Filled from the server by getTaskDetail and sent back together by getUpdateTask, so every
	 * edit sends the latest value of each one, edited or not.
	 */
	private int taskId,taskType,state,leaderUserId,enterpriseId,moduleId,timerRemind;
	/**
	 * Deadline as epoch milliseconds; it is formatted as "yyyy-MM-dd HH:mm" for display and
	 * "yyyy-MM-dd HH:mm:ss" for the update request.
	 */
	private long endDate;
	private String taskName,description,joinIds,businessId,businessName;
	/**
	 * Kept as a field so the previous deadline watcher can be removed before a new one is added on
	 * the next deadline click.
	 */
	private TextWatcher deadLineWatcher;
	
	/**
	 * The loading dialog opened here is closed by getTaskDetail's callbacks, whether the request
	 * succeeds or fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		
		findViews();		// 绑定视图
		setValues();		// 设置数据	
		setListeners();		// 绑定监听器
		
		showDialog_y(this, "加载中...");
		getTaskDetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page 1 is requested every time the activity resumes, including on return from an edit or
		// picker screen, so the replies shown so far go first.
		CommentDatas.clear();
		getTaskReplys(1);
	}

	/**
	 * @describe	绑定视图
	 */
	private void findViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		txt_taskFrom = (TextView) findViewById(R.id.txt_taskFrom);
		btn_checktask = (CheckBox) findViewById(R.id.btn_checktask);
		txt_taskName = (TextView) findViewById(R.id.txt_taskName);
		task_description_tv = (TextView) findViewById(R.id.task_description_tv);
		txtBusinessName = (TextView) findViewById(R.id.txtBusinessName);
		txtDeadLine = (TextView) findViewById(R.id.txtDeadLine);
		txtReminderTime = (TextView) findViewById(R.id.txtReminderTime);
		mListView = (ListView) findViewById(R.id.ly_comment);
		comment = (CommentBottomView) findViewById(R.id.comment);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);
		inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		task_taskName_iv = (ImageView) findViewById(R.id.task_taskName_iv);
		task_description_iv = (ImageView) findViewById(R.id.task_description_iv);
		task_Participants_iv = (ImageView) findViewById(R.id.task_Participants_iv);
		task_DeadLine_iv = (ImageView) findViewById(R.id.task_DeadLine_iv);
		task_ReminderTime_iv = (ImageView) findViewById(R.id.task_ReminderTime_iv);
		btn_business_rl = (RelativeLayout) findViewById(R.id.btn_business_rl);
		leader_hlist = (HorizontalListView) findViewById(R.id.leader_hlist);
		participants_hlist = (HorizontalListView) findViewById(R.id.participants_hlist);
	}
	
	/**
	 * @describe  设置数据
	 */
	private void setValues() {
		// 获取数据
		taskId = getIntent().getIntExtra("taskId", -1);
		// taskId, read just above, and taskType default to -1 when the starting intent lacks them;
		// taskId is later replaced by the id in the server's detail response.
		taskType = getIntent().getIntExtra("taskType", -1);
		
		// 设置标题栏
		mTitleView.setTitle(0, R.string.task_details, 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.mm_title_remove);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// The four listener slots are back, two unused slots, and the right-hand delete button
		// whose visibility getTaskDetail sets according to the user's role.
		mTitleView.setListeners(
				// 返回
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, 
				null, 
				null, 
				// 删除任务
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new ActionSheetDialog(TaskDetailsActivity.this).builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("删除该任务", SheetItemColor.Red,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// deleteTask only starts the request, so the screen closes
										// here without waiting; the success message in mHandler
										// also calls finish.
										deleteTask();
										finish();
									}
								})
						.show();
					}
				});
		
		// 评论列表适配器
		commentAdapter = new CommentAdapter(this);
		mListView.setAdapter(commentAdapter);
		
		// The lists and map are created here, before setListeners and before onResume clears
		// CommentDatas, so they exist by the time any callback uses them.
		oneOfPageCommentDatas = new ArrayList<Map<String, Object>>();
		CommentDatas = new ArrayList<Map<String, Object>>();
		commentInfoMap = new HashMap<String, Object>();
	}

	/**
	 * @describe	绑定监听器
	 */
	private void setListeners() {
		// 评论回调监听 
		comment.setCallbackListener(onClickCallbackListener);
		// 评论条目监听
		mListView.setOnItemClickListener(onItemClickListener);
		// 绑定滚动监听器
		ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
		// Touches on the outer ScrollView drive paging: OnScrollBottom asks for the next reply
		// page.
		scrollListener.setOnScrollCallbackListener(onScrollCallback);
		contentScrollView.setOnTouchListener(scrollListener);
			
		task_taskName_iv.setOnClickListener(this);
		task_description_iv.setOnClickListener(this);
		task_Participants_iv.setOnClickListener(this);
		task_DeadLine_iv.setOnClickListener(this);
		task_ReminderTime_iv.setOnClickListener(this);
		btn_business_rl.setOnClickListener(this);
		
		// The checkbox maps to the task state: checked sends state 2 and unchecked sends state 1;
		// getTaskDetail checks the box only when the server reports state 2.
		btn_checktask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btn_checktask.isChecked()){
					state = 2;
				}else {
					state =1;
				}
				showDialog_y(TaskDetailsActivity.this, "加载中...");
				getUpdateTask();
			}
		});
	}
	
	/**
	 * @describe 修改任务信息
	 */
	private void getUpdateTask(){
		// Sends the whole current set of task fields, not just the one that changed, so it relies
		// on getTaskDetail having filled them first.
		Log.i(TAG, "getUpdateTask()---->");

		try {
			ApiMethod.updateTask
				(taskId, taskName, DateUtils.convert2String(endDate,
						"yyyy-MM-dd HH:mm:ss"), taskType, leaderUserId,
								enterpriseId, state, timerRemind, description, joinIds, moduleId, businessId,
									new JsonHttpResponseHandler(){
									
										@Override
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											super.onSuccess(statusCode, headers, response);
											Log.i(TAG, "response---->" + response.toString());
											dismissDialog();
											
											try {
												// Parsing the string form of "rs" accepts the code
												// whether the server sends it as a number or as a
												// string; a missing key throws JSONException, which
												// is only logged.
												int rs = Integer.parseInt("" + response.get("rs"));
												if(rs == 1){
													Toast.makeText(TaskDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(TaskDetailsActivity.this, "" + response.get("msg"), Toast.LENGTH_SHORT).show();
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
											super.onFailure(statusCode, headers, throwable, errorResponse);
											Log.i(TAG, "statusCode---->" + statusCode);
											dismissDialog();
											// Status 0 means no response was received, so a
											// network message is shown; other JSON failures just
											// close the dialog.
											if (statusCode == 0) {
												Toast.makeText(TaskDetailsActivity.this, "无法连接到网络，请检查您的网络配置!", 1).show();
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											super.onFailure(statusCode, headers, responseString, throwable);
											Log.i(TAG, "statusCode---->" + statusCode);
											dismissDialog();
											// Only a 404 with a text body gets a server message;
											// other statuses just close the dialog.
											if (statusCode == 404) {
												Toast.makeText(TaskDetailsActivity.this, "服务器无法连接！", 1).show();
											}
										}
								});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @describe 删除任务
	 */
	private void deleteTask(){
		try {
			// Results reach the UI through mHandler: rs 1 becomes DELETE_FOLLOW_SUCCESS, and rs 0
			// or -1 is sent with that same value as what and the server's "msg" as obj.
			ApiMethod.deleteTask(taskId, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("tasklog", "errorMsg = " + responseString);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("tasklog", "delete follow = " + response.toString());
							// A missing "rs" reads as -2, which matches no branch, so nothing is
							// shown; a status other than 200 is also ignored.
							int rs = response.optInt("rs", -2);
							if (rs == 1) {
								Message msg = new Message();
								msg.what = DELETE_FOLLOW_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if (rs == 0) {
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

	//发表回复
		private void addTaskReply(String replyContent){
			try {
				// Posts the text from the comment bar; on rs 1, mHandler shows a toast and reloads
				// replies from page 1, and rs 0 or -1 shows the server's message.
				ApiMethod.addTaskReply(taskId, replyContent, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						CommonUtils.LOGV("tasklog", "errorMsg = " + responseString);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (statusCode == 200) {
								CommonUtils.LOGV("tasklog", "send follow relpy = " + response.toString());
								int rs = response.optInt("rs", -2);
								if (rs == 1) {
									Message msg = new Message();
									msg.what = SEND_FOLLOW_COMMENT_SUCCESS;
									mHandler.sendMessage(msg);
								}else if(rs == -1){
									Message msg = new Message();
									msg.obj = response.optString("msg");
									msg.what = rs;
									mHandler.sendMessage(msg);
								}else if (rs == 0) {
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
		//删除回复
		private void deleteTaskReply(int replyId){
			try {
				// Deletes one reply by its replyId; success goes to DELETE_FOLLOW_COMMENT_SUCCESS,
				// which reloads the thread from page 1.
				ApiMethod.deleteTaskReply(replyId, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						CommonUtils.LOGV("tasklog", "errorMsg = " + responseString);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (statusCode == 200) {
								CommonUtils.LOGV("tasklog", "delete follow Comment = " + response.toString());
								int rs = response.optInt("rs", -2);
								if (rs == 1) {
									Message msg = new Message();
									msg.what = DELETE_FOLLOW_COMMENT_SUCCESS;
									mHandler.sendMessage(msg);
								}else if(rs == -1){
									Message msg = new Message();
									msg.obj = response.optString("msg");
									msg.what = rs;
									mHandler.sendMessage(msg);
								}else if (rs == 0) {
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
		
		//根据任务id分页查找回复
		private void getTaskReplys(int page){
			try {
				// Asks for one page of rows (8) replies; every failure path sets enableLoadMore
				// back to true so a later scroll can retry the same page.
				ApiMethod.getTaskReplys(taskId, page, rows, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						CommonUtils.LOGV("tasklog", "errorMsg = " + responseString);
						enableLoadMore = true;
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						enableLoadMore = true;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (statusCode == 200) {
								CommonUtils.LOGV("tasklog", "follow CommentList = " + response.toString());
								int rs = response.optInt("rs", -2);
								if (rs == 1) {
									// A missing "replys" object or "data" array throws
									// JSONException, caught below, so no message is sent and
									// enableLoadMore stays false until another request succeeds or
									// fails.
									JSONArray followCommentArr = response.getJSONObject("replys").getJSONArray("data");
									if (followCommentArr != null) {
										// commentInfoMap carries the parsed page to mHandler, an
										// empty one too, so a list whose last reply was deleted
										// shows none.
										commentInfoMap.clear();
										
										List<Map<String,Object>> commentDatas = new ArrayList<Map<String,Object>>();
										JSONObject commentObj = null;
										if (followCommentArr.length() > 0) {
											for (int i = 0; i < followCommentArr.length(); i++) {
												commentObj = followCommentArr.optJSONObject(i);
												Map<String,Object> map = new HashMap<String,Object>();
												// These keys are what CommentAdapter and the item
												// click listener read; missing JSON fields become 0
												// or an empty string, so replyId and replyUserId are
												// always Integer and safe to unbox.
												map.put("replyId", commentObj.optInt("replyId", 0));
												map.put("replyUserId", commentObj.optInt("userId", 0));
												map.put("replyUserName", commentObj.optString("userName", ""));
												map.put("replyContent", commentObj.optString("replyContent", ""));
												map.put("replyTime", commentObj.optLong("createDate", 0));

												commentDatas.add(map);
											}
										}
										commentInfoMap.put("commentDatas", commentDatas);
										// Both values come from the "replys" object and default to
										// 0; with totalPages 0 no further pages are requested.
										commentInfoMap.put("page",response.getJSONObject("replys").optInt("page", 0));
										commentInfoMap.put("totalpage",response.getJSONObject("replys").optInt("totalPages", 0));
										
										Message msg = new Message();
										msg.what = GET_FOLLOW_COMMENT_LIST_SUCCESS;
										mHandler.sendMessage(msg);
									}
								}else if(rs == -1){
									enableLoadMore = true;
									Message msg = new Message();
									msg.obj = response.optString("msg");
									msg.what = rs;
									mHandler.sendMessage(msg);
								} else if(rs == 0){
									enableLoadMore = true;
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
		
	private void getTaskDetail(){
		Log.i(TAG, "getTaskDetail()---->");
		try {
			// Loads the task once per onCreate and fills both the fields used by getUpdateTask and
			// all the detail views.
			ApiMethod.getTaskDetail(taskId, page, rows,
						new JsonHttpResponseHandler(){
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i(TAG, "response---->" + response.toString());
								
								try {
									// As in getUpdateTask, "rs" may arrive as number or string;
									// anything other than 1 shows the server's "msg".
									int rs = Integer.parseInt("" + response.get("rs"));
									if(rs == 1){
										JSONObject data = response.getJSONObject("taskDetail");
										
										taskId = data.optInt("taskId", -1);				//任务id
										long createDate = data.optLong("createDate", 0);//任务发起时间
										int createUserId = data.optInt("createUserId", -1);//发起人id
										moduleId = data.optInt("moduleId", -1);		    //关联业务类型索引值
										
										businessId = data.optString("businessId", "");		//关联业务Id
										businessName = data.optString("businessName", "");	//关联业务简单信息
										state = data.optInt("state", -1);				//任务状态
										leaderUserId = data.optInt("leaderUserId", -1);	//负责人id
										endDate = data.optLong("endDate", 0);			//任务截止时间
										timerRemind = data.optInt("timerRemind", -1);	//提醒类型
										String createUserName = data.optString("createUserName", "");//发起人名称
										taskName = data.optString("taskName", "");		//任务名称
										description = data.optString("description", "");	//任务描述
										String leaderUserName = data.optString("leaderUserName", "");//负责人名称
										enterpriseId = data.optInt("enterpriseId", -1);	//企业Id
										boolean passed = data.optBoolean("passed", false);//任务是否完全通过
										
										// taskUserVos is required: if it is missing, getJSONArray
										// throws and the views below keep their layout defaults,
										// though the fields read above are already set.
										JSONArray taskUserVos = data.getJSONArray("taskUserVos");
										int userId[] = new int[taskUserVos.length()];
										for (int i = 0;i < taskUserVos.length(); i++) {
											JSONObject info = taskUserVos.getJSONObject(i);
											userId[i] = info.optInt("receiveUserId",-1);// 参与人Id
										}
										
										// Example: createDate for the first of March and creator
										// name Wang give "该任务于" plus the date in yyyy-MM-dd plus
										// "由“Wang”创建".
										txt_taskFrom.setText("该任务于"+DateUtils.convert2String(createDate,"yyyy-MM-dd")+"由“"+createUserName+"”创建");
										txt_taskName.setText(taskName);
										
										if (description != null && !"".equals(description)) {
											task_description_tv.setText(description);
										}else {
											task_description_tv.setText("未填写");
										}
										// The business label is the module name taken from
										// Constant.moduleId at index moduleId, then a colon and
										// businessName.
										txtBusinessName.setText(Constant.moduleId[moduleId]+":"+businessName);
										txtDeadLine.setText(DateUtils.convert2String(endDate,"yyyy-MM-dd HH:mm"));
										remindTimeStr = getResources().getStringArray(R.array.taskRemindTime);	
										// The label is reset to "未填写" on each pass until a match
										// is found; setting i to the array length ends the loop.
										// Example: timerRemind 30 matches index 4 and shows
										// remindTimeStr[4]; timerRemind -1 matches nothing and
										// keeps "未填写".
										for (int i = 0; i < remindTime.length; i++) {
											txtReminderTime.setText("未填写");
											if (remindTime[i] == timerRemind) {
												txtReminderTime.setText(remindTimeStr[i]);
												i = remindTime.length;
											}
										}
										
										// Only state 2 checks the box; the other two branches both
										// uncheck it.
										if(state==2){
											btn_checktask.setChecked(true);
										}else if(passed&&(state!=2)){
											btn_checktask.setChecked(false);
										}else {
											btn_checktask.setChecked(false);
										}
										
										// 若登录用户不为任务创建人和负责人，则不能编辑任务详情
										if (createUserId != HXPreferenceUtils.getInstance().getUserInfo().getUserId() && leaderUserId != HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
											task_taskName_iv.setVisibility(View.INVISIBLE);
											task_description_iv.setVisibility(View.INVISIBLE);
											task_Participants_iv.setVisibility(View.INVISIBLE);
											task_DeadLine_iv.setVisibility(View.INVISIBLE);
											task_ReminderTime_iv.setVisibility(View.INVISIBLE);
											btn_business_rl.setEnabled(false);
											mTitleView.setIsShow(0, 0, View.INVISIBLE, View.INVISIBLE);
										}else {
											task_taskName_iv.setVisibility(View.VISIBLE);
											task_description_iv.setVisibility(View.VISIBLE);
											task_Participants_iv.setVisibility(View.VISIBLE);
											task_DeadLine_iv.setVisibility(View.VISIBLE);
											task_ReminderTime_iv.setVisibility(View.VISIBLE);
											btn_business_rl.setEnabled(true);
											
											// Users who are neither creator nor leader get no edit
											// icons, a disabled business row and no delete button;
											// the leader may edit, and only the creator also sees
											// the delete button.
											if (createUserId==HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
												mTitleView.setIsShow(0, 0, View.INVISIBLE, View.VISIBLE);
											}else {
												mTitleView.setIsShow(0, 0, View.INVISIBLE, View.INVISIBLE);
											}
										}
										
										// Only the leader can toggle completion, and not even the
										// leader when passed is true and state is not 2.
										if(leaderUserId==HXPreferenceUtils.getInstance().getUserInfo().getUserId()){
											btn_checktask.setEnabled(true);
											if(passed&&(state!=2)){
												btn_checktask.setEnabled(false);												
											}
										}else {
											btn_checktask.setEnabled(false);
										}
										
										/*加载负责人头像*/
										if(leaderAdapter==null){
											leaderAdapter = new TeamMembersAdapter(TaskDetailsActivity.this);
											leader_hlist.setAdapter(leaderAdapter);
										}
										
										// The leader row always holds one avatar, looked up by
										// user id through CrmApplication; the adapter is created
										// once and reused on later loads.
										List<ContactBean> leaderUserList = new ArrayList<ContactBean>();
										ContactBean leaderUserBean = new ContactBean();
										leaderUserBean.setUserId(String.valueOf(leaderUserId));
										leaderUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(String.valueOf(leaderUserId)));
										leaderUserList.add(leaderUserBean);
										leaderAdapter.setDataSetChanged(leaderUserList);

										/*加载参与者头像*/
										if(participantsAdapter==null){
											participantsAdapter = new TeamMembersAdapter(TaskDetailsActivity.this);
											participants_hlist.setAdapter(participantsAdapter);
										}
										// One avatar per entry in taskUserVos, in server order; an
										// empty array clears the row.
										List<ContactBean> participantsUserList = new ArrayList<ContactBean>();
										for (int i = 0; i < userId.length; i++) {
											ContactBean participantsUserBean = new ContactBean();
											participantsUserBean.setUserId(new StringBuilder(String.valueOf(userId[i])).toString());
											participantsUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(new StringBuilder(String.valueOf(userId[i])).toString()));
											participantsUserList.add(participantsUserBean);
										}
										participantsAdapter.setDataSetChanged(participantsUserList);
										
									}else{
										Toast.makeText(TaskDetailsActivity.this, "" + response.get("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs after both the success and the error branch, so the loading
								// dialog closes even when parsing fails.
								dismissDialog();
							} 
							
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								Log.i(TAG, "statusCode---->" + statusCode);
								dismissDialog();
								if (statusCode == 0) {
									Toast.makeText(TaskDetailsActivity.this, "无法连接到网络，请检查您的网络配置!", 1).show();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								Log.i(TAG, "statusCode---->" + statusCode);
								dismissDialog();
								if (statusCode == 404) {
									Toast.makeText(TaskDetailsActivity.this, "服务器无法连接！", 1).show();
								}
							}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some view
	 * has focus, since the window token comes from the focused view.
	 */
	void hideSoftKeyboard() {
		if(getWindow().getAttributes().softInputMode !=
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			
			if(getCurrentFocus() != null){
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each edit icon opens its own screen or dialog; the result comes back in onActivityResult
		// under the matching request code, or, for the deadline and reminder, in a listener.
		switch(v.getId()){
		case R.id.task_taskName_iv:  /**修改任务名称 */
			// The name and description both use UpdateTaskDetailsActivity, told apart only by the
			// request code, with the current text passed as "content" to edit.
			startActivityForResult(new Intent(this,UpdateTaskDetailsActivity.class)
						.putExtra("titleName", "编辑任务名称")
						.putExtra("content", txt_taskName.getText().toString().trim()),
						UPDATE_TASK_NAME);
			break;
			
		case R.id.task_description_iv: /** 修改任务描述*/
			startActivityForResult(new Intent(this,UpdateTaskDetailsActivity.class)
						.putExtra("titleName", "编辑任务描述")
						.putExtra("content", task_description_tv.getText().toString().trim()), 
						UPDATE_DESCRIPTION);
			break;
		
		case R.id.btn_business_rl: /** 关联业务 */
			Intent intent = new Intent(this,BusinessAssociationActivity.class);
			startActivityForResult(intent, BUSINESS_ASSOCIATION);
			break;
			
		case R.id.task_Participants_iv: /** 选择联系人*/
			// Opens the contact picker; the chosen people return as the "persons" extra, read in
			// onActivityResult.
			Intent contactIntent = new Intent(this, ContactlistActivity.class);
			contactIntent.putExtra("openWay", 4);
			contactIntent.putExtra("selectMode", 0);
			contactIntent.putExtra("userInfoIds","");
			startActivityForResult(contactIntent, PARTICIPANT_INFO);
			break;
			
		case R.id.task_DeadLine_iv:  /**选择截止日期*/
			// The picker starts at the current endDate and writes its choice into txtDeadLine as
			// text; the watcher below turns that text back into endDate.
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, new Date(endDate));	
			dateTimePickDialogUtil.dateTimePicKDialog(txtDeadLine);
			// Removing the old watcher first keeps exactly one watcher on txtDeadLine, so one date
			// change sends one update.
			txtDeadLine.removeTextChangedListener(deadLineWatcher);
			deadLineWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// The text must match "yyyy-MM-dd HH:mm"; if it does not, ParseException
						// is only logged, endDate keeps its old value and no update is sent.
						Date date = fmt.parse(txtDeadLine.getText().toString().trim());
						endDate = date.getTime();

						showDialog_y(TaskDetailsActivity.this, "加载中...");
						getUpdateTask();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			txtDeadLine.addTextChangedListener(deadLineWatcher);
			break;
			
		case R.id.task_ReminderTime_iv: /**设置选择提醒  */
			DisplayRemindTimeDialog();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are acted on only with RESULT_OK; a cancelled screen changes nothing and sends
		// nothing.
		if (requestCode == BUSINESS_ASSOCIATION) {
			if (resultCode == RESULT_OK) {
				// The picker returns a CrmBean under "crmBean" and a module index under "moduleId"
				// (default 0), which picks the label from Constant.moduleId.
				CrmBean crmBeanObj = (CrmBean) data.getExtras().getSerializable("crmBean");
				moduleId = data.getIntExtra("moduleId", 0);
				businessId = crmBeanObj.getCrmId();
				businessName = crmBeanObj.getCrmName();
				txtBusinessName.setText(Constant.moduleId[moduleId]+":"+businessName);
				
				showDialog_y(TaskDetailsActivity.this, "加载中...");
				getUpdateTask();
			}
		} else if (requestCode == PARTICIPANT_INFO){ /** 参与者*/
			if (resultCode == RESULT_OK) {
				// The chosen people replace the participant avatars and become joinIds for the
				// update.
				StringBuilder personIdBuilder = new StringBuilder();
				List<Map<String,Object>> verifyPersonList = (ArrayList<Map<String,Object>>)
						data.getSerializableExtra("persons");
				if(participantsAdapter==null){
					participantsAdapter = new TeamMembersAdapter(TaskDetailsActivity.this);
					participants_hlist.setAdapter(participantsAdapter);
				}
				List<ContactBean> participantsUserList = new ArrayList<ContactBean>();
				for(int i =0;i<verifyPersonList.size();i++){
					ContactBean participantsUserBean = new  ContactBean();
					participantsUserBean.setUserId(""+verifyPersonList.get(i).get("userId"));
					participantsUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(""+verifyPersonList.get(i).get("userId")));
					participantsUserList.add(participantsUserBean);

					personIdBuilder.append(verifyPersonList.get(i).get("userId").toString()).append(",");
				}
				// joinIds is built as each userId followed by a comma, e.g. users 12 and 34 give
				// "12,34,"; an empty selection gives an empty string.
				joinIds = personIdBuilder.toString();
				participantsAdapter.setDataSetChanged(participantsUserList);
				
				showDialog_y(TaskDetailsActivity.this, "加载中...");
				getUpdateTask();
			}
		} else if(requestCode == UPDATE_TASK_NAME) { /**修改任务名称*/
			if (resultCode == RESULT_OK) {
				// The edit screen returns the new text under "content"; it updates both the field
				// sent by getUpdateTask and the visible text.
				taskName=data.getStringExtra("content");
				txt_taskName.setText(taskName);
				showDialog_y(TaskDetailsActivity.this, "加载中...");
				getUpdateTask();
			}
		} else if(requestCode == UPDATE_DESCRIPTION) { /**修改任务描述*/
			if (resultCode == RESULT_OK) {
				description=data.getStringExtra("content");
				task_description_tv.setText(description);
				showDialog_y(TaskDetailsActivity.this, "加载中...");
				getUpdateTask();
			}
		}
	}
	
	OnScrollCallback onScrollCallback = new OnScrollCallback() {

		@Override
		public void OnScrollBottom() {
			// enableLoadMore stops repeated bottom-of-scroll events from asking for the same next
			// page twice. It is set true again when a page is handled in mHandler or the request
			// fails. Example: showing page 2 of 5, one scroll to the bottom asks for page 3 only.
			if ((currentPageNo < totalPages) && enableLoadMore) {
				enableLoadMore = false;
				getTaskReplys(currentPageNo+1);
			}
		}
	};
	
	OnClickCallback onClickCallbackListener = new OnClickCallback() {

		@Override
		public void sendCommentCallback(String commentMsg) {
			// The reply request starts before the keyboard is hidden; the thread reloads only when
			// mHandler gets the success message.
			addTaskReply(commentMsg);
			hideSoftKeyboard();
		}

		@Override
		public void atCallback() {
		}
	};
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are the maps built in getTaskReplys, so replyUserId and replyId unbox as
			// Integer.
			Map<String, Object> itemInfo = (Map<String, Object>) mListView.getItemAtPosition(position);
			final int replyUserId  = (Integer) itemInfo.get("replyUserId"); 
			final int replyId = (Integer) itemInfo.get("replyId"); 
			
			CommonUtils.LOGV("tasklog", "replyUserId ++++ ==== " + replyUserId);
			// A delete sheet opens only for the logged-in user's own replies; tapping others'
			// replies does nothing.
			if (replyUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
				
				new ActionSheetDialog(TaskDetailsActivity.this).builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getResources().getString(R.string.delete), 
						SheetItemColor.Red,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						deleteTaskReply(replyId);
					}
				})
				.show();
			}

		}
	};
	
	OnSheetItemClickListener onRemindTimeItemClickListener = new OnSheetItemClickListener() {
		
		@Override
		public void onClick(int which) {
			// The sheet index is reduced by one before indexing both parallel arrays; e.g. which 3
			// shows remindTimeStr[2] and sets timerRemind to remindTime[2], which is 5.
			txtReminderTime.setText(remindTimeStr[which - 1]);
			timerRemind = remindTime[which - 1];
			showDialog_y(TaskDetailsActivity.this, "加载中...");
			getUpdateTask();
		}
	};

	/*select reminder time*/
	private void DisplayRemindTimeDialog() {
		ActionSheetDialog actionSheetDialog = 
				new ActionSheetDialog(this).builder()
				.setTitle(getResources().getString(R.string.RemindTimeTitle))
				.setCancelable(false)
				.setCanceledOnTouchOutside(true);
		
		// One sheet item per string in R.array.taskRemindTime, added in array order so sheet
		// positions line up with remindTime.
		remindTimeStr = getResources().getStringArray(R.array.taskRemindTime);	
		for (int i = 0; i < remindTimeStr.length; i++) {
			actionSheetDialog.addSheetItem(remindTimeStr[i], 
					SheetItemColor.Blue, onRemindTimeItemClickListener);
		}
		
		actionSheetDialog.show();
	}
	
	/**
	 * @describe 按条目高度设置评论列表的高度
	 */
	public static void setListViewHeight(ListView listview) {
		// Makes the list as tall as all its rows together; nothing happens until an adapter is
		// set.
		ListAdapter adapter = listview.getAdapter();
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		// A width of 0, before layout, falls back to UNSPECIFIED, so rows are measured at their
		// natural width.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listview.getWidth(),
				listview.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			// Each row is measured at the list's width, so a wrapped reply reports its full height.
			listItem.measure(widthSpec, 0);
			// 累加每个条目的高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// 加上分割线的高度
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// Example: three rows 100 px tall with a 2 px divider give 300 + (2 * 3 - 1) = 305.
		params.height = totalHeight + (listview.getDividerHeight() * adapter.getCount() - 1);

		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		listview.setLayoutParams(params);
	}
	
	/**
	 * Handler codes 1 to 4 for successes; codes 0 and -1 carry the server's rs value with the
	 * message text in obj.
	 */
	private final int GET_FOLLOW_COMMENT_LIST_SUCCESS = 1;
	private final int SEND_FOLLOW_COMMENT_SUCCESS = 2;
	private final int DELETE_FOLLOW_COMMENT_SUCCESS = 3;
	private final int DELETE_FOLLOW_SUCCESS = 4;

	/**
	 * Every network result reaches the UI as a message here, on the main thread where this Handler
	 * was created with the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String errorMsg = (String)msg.obj;
				Toast.makeText(TaskDetailsActivity.this, errorMsg, 0).show();
				break;
			case -1:
				String errorMsg2 = (String)msg.obj;
				Toast.makeText(TaskDetailsActivity.this, errorMsg2, 0).show();
				break;
			case GET_FOLLOW_COMMENT_LIST_SUCCESS: // 获取评论回复列表成功
				// Both values were put in by getTaskReplys, so the casts hold; they set the paging
				// limits that OnScrollBottom checks.
				currentPageNo = (Integer)commentInfoMap.get("page");
				totalPages = (Integer)commentInfoMap.get("totalpage");
				
				oneOfPageCommentDatas.clear();
				// Clearing the old page list does not touch CommentDatas, since addAll only copied
				// its elements; the list is then replaced by the newly parsed page.
				oneOfPageCommentDatas = (List<Map<String,Object>>) commentInfoMap.get("commentDatas");
				
				// Pages are appended after the rows already shown. onResume and the send and delete
				// cases clear CommentDatas before asking for page 1 again.
				CommentDatas.addAll(CommentDatas.size(), oneOfPageCommentDatas);
				commentAdapter.setReportCommentDatas(CommentDatas);
				setListViewHeight(mListView);
				
				enableLoadMore = true;
				break;
				
			case SEND_FOLLOW_COMMENT_SUCCESS: //发表评论回复成功
				Toast.makeText(TaskDetailsActivity.this, getResources().getString(R.string.reply_success), Toast.LENGTH_SHORT).show();
				
				// Clearing right after the request starts still comes before the reply page is
				// handled, since that page arrives later as another message on this thread.
				getTaskReplys(1);
				CommentDatas.clear();
				break;
				
			case DELETE_FOLLOW_COMMENT_SUCCESS: // 删除评论回复成功
				Toast.makeText(TaskDetailsActivity.this, getResources().getString(R.string.delete_reply_success), Toast.LENGTH_SHORT).show();
				
				getTaskReplys(1);
				CommentDatas.clear();
				break;
				
			case DELETE_FOLLOW_SUCCESS: // 删除任务成功
				Toast.makeText(TaskDetailsActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
}
