/*
 * Shows one schedule fetched from the server by the id in the launching intent, and lets its
 * creator change it or delete it. onCreate binds the views, reads scheduleId and requests the
 * detail. The response callback copies the JSON into scheduleInfoMap and posts a message to
 * mHandler, whose updateUI turns the map into the editable fields and the views. Edits come back
 * through onActivityResult from three editor activities; they overwrite those fields and set
 * isEditSchedule. The back button then offers to save, which sends the fields, or to discard.
 * Server results reach mHandler as success codes or as rs -1/0 error toasts.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.hzlist.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 日程详情
 */
public class OfficeScheduleDetailActivity extends BaseActivity {

	/** 标题栏（UI） */
	private TitleView titleView;
	/** 日程创建信息（UI） */
	private TextView txtScheduleFrom;
	/** 日程类型标签（UI） */
	private ImageView imgScheduleType;
	/** 日程类型（UI） */
	private TextView txtScheduleType;
	/** 日程名称（UI） */
	private TextView txtScheduleName;
	/** 日程时间（UI） */
	private TextView txtScheduleTime;
	/** 抄送人集合（UI） */
	private HorizontalListView ccPersonHLView;
	/** 日程描述（UI） */
	private TextView txtRemark;
	/** 编辑日程按钮（UI） */
	private ImageView imgEditSchedule;
	/** 编辑参与人/抄送人（UI）**/
	private ImageView ed_Participants;
	/** 编辑日程描述按钮（UI） */
	private ImageView imgEditRemark;

	/** 是否编辑日程 */
	private boolean isEditSchedule = false;
	/** 获取日程详情 */
	private final int GET_SCHEDULE_DETAIL_SUCCESS = 1;
	/** 删除日程成功 */
	private final int DELETE_SCHEDULE_SUCCESS = 2;
	/** 编辑日程成功 */
	private final int EDIT_SCHEDULE_SUCCESS = 3;

	/** 启动ACTIVITY时的请求码,日程基本信息 */
	private final int INTENT_REQUEST_CODE_BASIC = 121;
	/** 启动ACTIVITY时的请求码,抄送人信息 */
	private final int INTENT_REQUEST_CODE_CCPERSON = 122;
	/** 启动ACTIVITY时的请求码,日程描述信息 */
	private final int INTENT_REQUEST_CODE_REMARK = 123;
	
	/**
	 * Set to this activity in onCreate and used for the adapter and the toasts; mIntent is rebuilt
	 * on each editor click.
	 */
	private Context mContext;
	private Intent mIntent;
	/** 日程名称  参数*/
	private String scheduleName;
	/** 日程类型  参数*/
	private int scheduleType;
	/** 开始时间 参数*/
	private String startDate;
	/** 结束时间 参数*/
	private String endDate;
	/**是否全天     1.全天 */
	private int isAllDay;
	/** 日程描述  参数*/
	private String remark;
	/** 抄送人ID  参数*/
	private String ccPersonId;
	/** 创建日期 */
	private String createDate;
	/** 日程id */
	private int scheduleId;
	/** 抄送人Adapter */
	private TeamMembersAdapter ccPersonAdapter;
	/**抄送人数据来源*/
	private List<Map<String, Object>> ccPersonList;
	/**日程详情数据来源*/
	private Map<String, Object> scheduleInfoMap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initViews must bind the views before initValues attaches the adapter
		// and styles the title. initValues must read scheduleId and create scheduleInfoMap before
		// httpGetScheduleDetail sends that id and fills the map.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_detail);
		mContext = this;
		
		initViews();
		initValues();
		setListener();
		httpGetScheduleDetail();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches one editor launched from onClickListener. Only RESULT_OK
		// changes state: it overwrites the held fields and sets isEditSchedule, so the back button
		// will ask whether to save. A cancelled editor leaves everything as it was.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == INTENT_REQUEST_CODE_BASIC) {
			if(resultCode == RESULT_OK) {
				isEditSchedule = true;
				scheduleName = data.getStringExtra("scheduleName");
				// A missing type falls back to 3, which the switch below shows as "other".
				scheduleType = data.getIntExtra("scheduleType", 3);
				startDate = data.getStringExtra("startdate");
				endDate = data.getStringExtra("enddate");
				isAllDay = data.getIntExtra("isAllday", 0);
				txtScheduleName.setText(scheduleName);
				// A type outside 1 to 3 matches no case, so the label and icon keep their previous
				// values.
				switch(scheduleType) {
					// 会展
					case 1:
						txtScheduleType.setText(getResources().getString(R.string.schedule_meeting));
						imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_meeting);
						break;
					// 拜访
					case 2:
						txtScheduleType.setText(getResources().getString(R.string.schedule_visit));
						imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_visit);
						break;
					// 其他
					case 3:
						txtScheduleType.setText(getResources().getString(R.string.schedule_other));
						imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_other);
						break;
				}
				// An all-day schedule shows only its start date; otherwise the range is shown as
				// "start - end".
				if(isAllDay == 1) {
					txtScheduleTime.setText(startDate);
				}else {
					txtScheduleTime.setText(startDate+" - "+endDate);
				}
			}
			
		}else if(requestCode == INTENT_REQUEST_CODE_CCPERSON) {
			if(resultCode == RESULT_OK) {
				isEditSchedule = true;
				// Joins the returned userIds with commas and puts none after the last. For
				// example, ids 12, 7 and 30 give "12,7,30", and an empty list gives "".
				StringBuilder personIdBuilder = new StringBuilder();
				// Replaces the field with the selected maps; each one must carry a "userId", or
				// toString would throw.
				ccPersonList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("persons");
				int personSize = ccPersonList.size();
				for (int i = 0; i < personSize; i++) {
					if(i == personSize - 1) {
						personIdBuilder.append(ccPersonList.get(i).get("userId").toString());
					}else {
						personIdBuilder.append(ccPersonList.get(i).get("userId").toString()).append(",");
					}
				}
				ccPersonId = personIdBuilder.toString();
				
				// This local list shadows the field and holds display beans rebuilt from the
				// joined ids, each with its avatar looked up by id from the application.
				List<ContactBean> ccPersonList = new ArrayList<ContactBean>();
				// Splitting "" would give one empty id, so an empty string maps to no members.
				String[] ccPersonIds = "".equals(ccPersonId) ? new String[0] : ccPersonId.split(",");
				for (int i = 0; i < ccPersonIds.length; i++) {
					ContactBean ccPersonUserBean = new ContactBean();
					ccPersonUserBean.setUserId(ccPersonIds[i]);
					ccPersonUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(ccPersonIds[i]));
					ccPersonList.add(ccPersonUserBean);
				}
				ccPersonAdapter.setDataSetChanged(ccPersonList);
			}
			
		}else if (requestCode == INTENT_REQUEST_CODE_REMARK) {
			if(resultCode == RESULT_OK) {
				isEditSchedule = true;
				// The new description is held in remark and is only sent to the server when the
				// user chooses to save.
				remark = data.getStringExtra("content");
				txtRemark.setText(remark);
			}
		}
	};

	private void initViews() {
		titleView = (TitleView)findViewById(R.id.id_crm_titleView);
		txtScheduleFrom = (TextView)findViewById(R.id.txtScheduleFrom);
		imgScheduleType = (ImageView)findViewById(R.id.imgScheduleType);
		txtScheduleType = (TextView)findViewById(R.id.txtScheduleType);
		txtScheduleName = (TextView)findViewById(R.id.txtScheduleName);
		txtScheduleTime = (TextView)findViewById(R.id.txtScheduleTime);
		ccPersonHLView = (HorizontalListView)findViewById(R.id.ccPerson_hlist);
		txtRemark = (TextView)findViewById(R.id.txtRemark);
		imgEditSchedule = (ImageView)findViewById(R.id.imgEditSchedule);
		ed_Participants = (ImageView)findViewById(R.id.ed_Participants);
		imgEditRemark = (ImageView)findViewById(R.id.imgEditRemark);
	}

	private void initValues() {
		// Without a "scheduleId" extra the id is -1, and that value is still sent in the detail
		// request.
		scheduleId = getIntent().getIntExtra("scheduleId", -1);
		
		ccPersonAdapter = new TeamMembersAdapter(mContext);
		ccPersonHLView.setAdapter(ccPersonAdapter);
		
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setTitle(0, getResources().getString(R.string.scheduleDetail), 0, 
		getResources().getString(R.string.delete));
		titleView.setBackColor(getResources().getColor(R.color.market_main_color));
		
		// Starts empty; httpGetScheduleDetail fills it and updateUI reads it, and nothing else
		// writes it.
		scheduleInfoMap = new HashMap<String, Object>();
	}
	
	private void setListener() {
		// The same listener serves the first and last title slots plus the three edit icons, and
		// onClick tells them apart by view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		imgEditSchedule.setOnClickListener(onClickListener);
		ed_Participants.setOnClickListener(onClickListener);
		imgEditRemark.setOnClickListener(onClickListener);
	}
	
	/**
	 * Sends every held field, whether or not it was edited, so the server receives the whole
	 * schedule. The activity closes only when mHandler gets EDIT_SCHEDULE_SUCCESS, so on any error
	 * the user stays and can try again.
	 */
	private void httpSaveSchedule() {
		// 全天日程补全起止时间
		String stime = startDate;
		String etime = endDate;
		if(isAllDay == 1) {
			// This turns the date-only strings into full timestamps: "yyyy-MM-dd" becomes
			// "yyyy-MM-dd 00:00:00" for the start and "yyyy-MM-dd 23:59:59" for the end. Only the
			// values sent get the times; the fields keep the day, so a retry sends the same dates.
			stime = startDate +" 00:00:00";
			etime = endDate + " 23:59:59";
		}
		try {
			ApiMethod.editScheduleInfo(scheduleId, scheduleName, isAllDay, stime, etime,ccPersonId,
					remark, scheduleType, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// A failed request is only logged: the user sees nothing and the activity
					// stays open.
					CommonUtils.LOGV("crmlog", "errorMsg = "+responseString);
				}					
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Only status 200 is examined. A missing "rs" becomes -2, which matches no
						// branch, so such a reply is silently ignored.
						if(statusCode == 200) {
							CommonUtils.LOGV("crmlog", "edit Schedule = "+response.toString());
							int rs = response.optInt("rs", -2);
							if(rs == 1) {
								mHandler.sendEmptyMessage(EDIT_SCHEDULE_SUCCESS);
							}else if(rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateUI() {
		 // Must run only after httpGetScheduleDetail has stored every key. The casts match the
		 // boxed Integer and Long values put there by optInt and optLong; a missing key would fail
		 // on unboxing null.
		 scheduleName = (String) scheduleInfoMap.get("scheduleName");
		 int personalUserId = (Integer) scheduleInfoMap.get("personalUserId");
		 scheduleType = (Integer) scheduleInfoMap.get("scheduleType");
		 isAllDay = (Integer) scheduleInfoMap.get("isAllDay");
		 // DateUtils turns the stored stime and etime values into date-time strings. For an
		 // all-day schedule, the split below keeps the text before the first space, so "yyyy-MM-dd
		 // HH:mm:ss" becomes "yyyy-MM-dd". httpSaveSchedule pads the times back on when saving.
		 startDate = DateUtils.getStrTime_ymd_hms(String.valueOf(((Long)scheduleInfoMap.get("stime")).longValue()));
		 endDate = DateUtils.getStrTime_ymd_hms(String.valueOf(((Long)scheduleInfoMap.get("etime")).longValue()));
		 createDate = DateUtils.getStrTime_ymd(((Long)scheduleInfoMap.get("createDate")).longValue());
		 if(isAllDay == 1) {
			 startDate = startDate.split(" ")[0];
			 endDate = endDate.split(" ")[0];
		 }
		 remark = (String) scheduleInfoMap.get("remark");
		 ccPersonId = (String) scheduleInfoMap.get("ccPersonIds");
		 // 非创建人不能编辑或删除
		 if(personalUserId != HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
			 imgEditSchedule.setVisibility(View.GONE);
			 ed_Participants.setVisibility(View.GONE);
			 imgEditRemark.setVisibility(View.GONE);
			 titleView.getRightView().setVisibility(View.GONE);
		 }
		 // Builds the Chinese creation line from the creation day and the creator's name, which is
		 // looked up by id from the application.
		 txtScheduleFrom.setText("该日程于"+createDate+"由\""+((CrmApplication)getApplication()).getContactName(String.valueOf(personalUserId))+"\"创建");
		 // Same type-to-label mapping as in onActivityResult; unknown types show nothing.
		 switch(scheduleType) {
			// 会展
			case 1:
				txtScheduleType.setText(getResources().getString(R.string.schedule_meeting));
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_meeting);
				break;
			// 拜访
			case 2:
				txtScheduleType.setText(getResources().getString(R.string.schedule_visit));
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_visit);
				break;
			// 其他
			case 3:
				txtScheduleType.setText(getResources().getString(R.string.schedule_other));
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_other);
				break;
		 }
		 txtScheduleName.setText(scheduleName);
		 if(isAllDay == 1) {
			 txtScheduleTime.setText(startDate);
		 }else {
			 txtScheduleTime.setText(startDate+" - "+endDate);
		 }
		List<ContactBean> ccPersonList = new ArrayList<ContactBean>();
		// A schedule without cc persons has an empty id string, which gives no member.
		String[] ccPersonIds = "".equals(ccPersonId) ? new String[0] : ccPersonId.split(",");
		for (int i = 0; i < ccPersonIds.length; i++) {
			ContactBean ccPersonUserBean = new ContactBean();
			ccPersonUserBean.setUserId(ccPersonIds[i]);
			ccPersonUserBean.setPersonImage(((CrmApplication)getApplication()).getPersonImageToUserId(ccPersonIds[i]));
			ccPersonList.add(ccPersonUserBean);
		}
		ccPersonAdapter.setDataSetChanged(ccPersonList);
		txtRemark.setText(remark);
	}
	
	/**
	 * Runs only after the user confirms in the delete dialog. On rs 1 mHandler closes the
	 * activity. Errors are shown as toasts, and a failed request is only logged.
	 */
	private void httpDeleteSchedule() {
		try {
			ApiMethod.deleteScheduleDetail(scheduleId, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = "+responseString);
				}					
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200) {
							CommonUtils.LOGV("crmlog", "delete schedule = "+response.toString());
							int rs = response.optInt("rs", -2);
							if(rs == 1) {
								Message msg = new Message();
								msg.what = DELETE_SCHEDULE_SUCCESS;
								mHandler.sendMessage(msg);
								
							}else if(rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取日程详情
	 */
	private void httpGetScheduleDetail() {
		try {
			// The server's field names differ from the map's keys: "content" becomes scheduleName,
			// "isaday" isAllDay, "note" remark and "ids" ccPersonIds. Missing values default to 0
			// or "".
			ApiMethod.getScheduleDetail(scheduleId, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("crmlog", "errorMsg = "+responseString);
				}					
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(statusCode == 200) {
							CommonUtils.LOGV("crmlog", "schedule Detail = "+response.toString());
							int rs = response.optInt("rs", -2);
							if(rs == 1) {
								// getJSONObject throws when "data" is absent, and that is caught
								// below, so the null check is not what handles a missing object.
								JSONObject scheduleObj = response.getJSONObject("data");
								if(scheduleObj != null) {
									scheduleInfoMap.put("scheduleId", scheduleObj.optInt("scheduleId", 0));
									scheduleInfoMap.put("scheduleName", scheduleObj.optString("content", ""));
									scheduleInfoMap.put("scheduleType", scheduleObj.optInt("scheduleType", 0));
									scheduleInfoMap.put("isAllDay", scheduleObj.optInt("isaday", 0));
									scheduleInfoMap.put("stime", scheduleObj.optLong("stime", 0l));
									scheduleInfoMap.put("etime", scheduleObj.optLong("etime", 0l));
									scheduleInfoMap.put("remark", scheduleObj.optString("note", ""));
									scheduleInfoMap.put("ccPersonIds", scheduleObj.optString("ids", ""));
									scheduleInfoMap.put("personalUserId", scheduleObj.optInt("personalUserId",0));
									scheduleInfoMap.put("createDate", scheduleObj.optLong("createDate",0l));
									// Posting to mHandler rather than calling updateUI here keeps
									// all view updates inside handleMessage.
									Message msg = new Message();
									msg.what = GET_SCHEDULE_DETAIL_SUCCESS;
									mHandler.sendMessage(msg);
								}
							}else if(rs == -1) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}else if(rs == 0) {
								Message msg = new Message();
								msg.obj = response.optString("msg");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener  onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are matched by id, so every view that uses this listener needs a distinct id
			// listed here.
			switch (v.getId()) {
				case R.id.id_left_text:
					// Once any editor has returned OK, back opens a sheet with two choices. Save
					// starts the request and leaves closing to its success reply. Not saving
					// finishes at once and drops the local edits.
					if (isEditSchedule) {
						new ActionSheetDialog(OfficeScheduleDetailActivity.this).builder().setCancelable(false)
								.setCanceledOnTouchOutside(true)
								.addSheetItem(getResources().getString(R.string.scheduleSave),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											
											@Override
											public void onClick(int which) {
												httpSaveSchedule();
											}
										})
								.addSheetItem(getResources().getString(R.string.scheduleNonSave),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												finish();
											}
										}).show();
					}else {
						finish();
					}
					break;
				case R.id.id_right_text:
					// Deletion needs confirmation in this dialog; the negative button runs no code
					// of its own.
					new AlertSheetDialog(OfficeScheduleDetailActivity.this)
							.builder()
							.setTitle(getResources().getString(R.string.dialog_prompt_title))
							.setMsg(getResources().getString(R.string.delete_schedule_prompt))
							.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									httpDeleteSchedule();
								}
							})
							.setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case R.id.imgEditSchedule:
					// Mode 2 opens the schedule editor on the current values. For an all-day
					// schedule the dates are day-only here, as updateUI trimmed them.
					mIntent = new Intent(OfficeScheduleDetailActivity.this, NewScheduleActivity.class);
					mIntent.putExtra("mode", 2);
					mIntent.putExtra("scheduleName", scheduleName);
					mIntent.putExtra("startDate", startDate);
					mIntent.putExtra("endDate", endDate);
					mIntent.putExtra("isAllDay", isAllDay);
					mIntent.putExtra("scheduleType", scheduleType);
					startActivityForResult(mIntent, INTENT_REQUEST_CODE_BASIC);
					break;
				case R.id.ed_Participants:
					mIntent = new Intent(OfficeScheduleDetailActivity.this , ContactlistActivity.class);
					// Passes the current comma-joined cc ids along with fixed openWay and
					// selectMode values. The result comes back as a "persons" list under
					// INTENT_REQUEST_CODE_CCPERSON.
					mIntent.putExtra("openWay", 4);
					mIntent.putExtra("selectMode", 0);
					mIntent.putExtra("userInfoIds", ccPersonId);
					startActivityForResult(mIntent, INTENT_REQUEST_CODE_CCPERSON);
					break;
				case R.id.imgEditRemark:
					// Opens a text editor preset with the current description and a Chinese title
					// meaning "edit schedule description".
					mIntent = new Intent(OfficeScheduleDetailActivity.this, UpdateTaskDetailsActivity.class);
					mIntent.putExtra("content", remark);
					mIntent.putExtra("titleName", "编辑日程描述");
					startActivityForResult(mIntent, INTENT_REQUEST_CODE_REMARK);
					break;
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success codes 1 to 3 cannot clash with the error codes -1 and 0, because successful
			// replies are posted under these constants rather than under rs. Both error codes show
			// the server's message as a short toast.
			switch(msg.what) {
				case GET_SCHEDULE_DETAIL_SUCCESS:
					updateUI();
					break;
				case DELETE_SCHEDULE_SUCCESS:
					finish();
					break;
				case EDIT_SCHEDULE_SUCCESS:
					finish();
					break;
				case -1:
					String errorMsg1 = (String) msg.obj;
					Toast.makeText(mContext, errorMsg1, Toast.LENGTH_SHORT).show();
					break;
				case 0:
					String errorMsg = (String) msg.obj;
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

}
