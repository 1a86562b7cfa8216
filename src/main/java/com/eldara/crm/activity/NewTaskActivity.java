/*
 * Screen for creating a CRM task: it collects a name, a responsible person, a deadline, a reminder
 * choice, an importance label, an optional related business, participants and remarks, then posts
 * them through ApiMethod.addTask. One click listener routes every row and both title buttons by
 * view id. Picker screens are started for a result under the three request codes, and
 * onActivityResult turns their returned data into the fields that submission reads. Dialog sheets
 * and the date picker write straight into their text views, so submission reads the deadline back
 * from its text rather than from a field.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建任务
 */
public class NewTaskActivity extends BaseActivity{

	private static final String TAG = null;
	private TitleView mTitleView;
	private EditText new_task_name_et,new_schedule_remarks_tv;
	private TextView new_task_importanceDegree_tv,new_task_related_business_tv,new_task_about_person_tv,txtDeadLineValue,txtRemindTimeValue,txtHostPersonValue;
	private RelativeLayout new_task_related_business_rl,new_task_importanceDegree,new_task_about_person,deadline_rl,hostPerson_rl,remind_time_rl;
	private LinearLayout new_task_show_more_ll,new_schedule_add_more_item_ll;
	private static final int BUSINESS_ASSOCIATION = 1;
	private static final int LEADER_INFO = 2;
	private static final int PARTICIPANT_INFO = 3;
	private String[] importanceDegreeStr,remindTimeStr;
	private Date currentDate;
	private static int[] remindTime;
	/**
	 * joinIds stays empty unless participants are picked; businessId stays null unless it comes
	 * from the launching intent or the business picker.
	 */
	private String description,crmId,businessName,taskName = "",endDate,businessId,joinIds = "";
	/**
	 * leaderUserId uses -1 to mean no responsible person has been chosen, and submission is
	 * blocked while it holds that value; timerRemind starts at 0 until a reminder option is
	 * picked.
	 */
	private int moduleFromId,moduleId,timerRemind,leaderUserId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_task);
		initViews();
		initValues();
		setListener();
	}

	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		new_task_name_et = (EditText) findViewById(R.id.new_task_name_et);
		hostPerson_rl = (RelativeLayout) findViewById(R.id.hostPerson_rl);
		txtHostPersonValue = (TextView) findViewById(R.id.txtHostPersonValue);
		deadline_rl = (RelativeLayout) findViewById(R.id.deadline_rl);
		txtDeadLineValue = (TextView) findViewById(R.id.txtDeadLineValue);
		remind_time_rl = (RelativeLayout) findViewById(R.id.remind_time_rl);
		txtRemindTimeValue = (TextView) findViewById(R.id.txtRemindTimeValue);
		new_task_show_more_ll = (LinearLayout) findViewById(R.id.new_task_show_more_ll);
		new_schedule_add_more_item_ll = (LinearLayout) findViewById(R.id.new_schedule_add_more_item_ll);
		new_task_importanceDegree = (RelativeLayout) findViewById(R.id.new_task_importanceDegree);
		new_task_importanceDegree_tv = (TextView) findViewById(R.id.new_task_importanceDegree_tv);
		new_task_related_business_rl = (RelativeLayout) findViewById(R.id.new_task_related_business_rl);
		new_task_related_business_tv = (TextView) findViewById(R.id.new_task_related_business_tv);
		new_task_about_person = (RelativeLayout) findViewById(R.id.new_task_about_person);
		new_task_about_person_tv = (TextView) findViewById(R.id.new_task_about_person_tv);
		new_schedule_remarks_tv = (EditText) findViewById(R.id.new_schedule_remarks_tv);
	}

	private void initValues() {
		// When the caller passes a crmId, the business link is fixed by the caller, so the
		// business picker row is hidden and moduleId comes from the moduleFromId extra, defaulting
		// to 0.
		if(getIntent().getStringExtra("crmId") != null){
			businessId = getIntent().getStringExtra("crmId");
			moduleId = getIntent().getIntExtra("moduleFromId", 0);
			new_task_related_business_rl.setVisibility(View.GONE);
		}
		// Parallel to the taskRemindTime string array: the option picked at index i puts
		// remindTime[i] into timerRemind, so both must list the same choices in the same order.
		remindTime = new int[] { 0, 1, 5, 10, 30, 60, 120, 360, 1440, 2880 };
		mTitleView.setTitle(R.string.str_cancel,
				R.string.new_task, 0,
				R.string.str_creat);
		mTitleView.setTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.white),
				0,
				getResources().getColor(R.color.white));
		mTitleView.setBackground(0, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// Only the left and right title texts get a listener; they reach the id_left_text and
		// id_right_text cases below.
		mTitleView.setListeners(onClickListener,null,null,onClickListener);
		//设置日期和时间
		currentDate = new Date(System.currentTimeMillis());
		// Submission parses this text with the pattern yyyy-MM-dd HH:mm, so whatever is written
		// here and by the picker must follow that pattern.
		txtDeadLineValue.setText(DateUtils.getStrDate(currentDate));
	}

	private void setListener() {
		hostPerson_rl.setOnClickListener(onClickListener);
		deadline_rl.setOnClickListener(onClickListener);
		remind_time_rl.setOnClickListener(onClickListener);
		new_task_show_more_ll.setOnClickListener(onClickListener);
		new_task_importanceDegree.setOnClickListener(onClickListener);
		new_task_related_business_rl.setOnClickListener(onClickListener);
		new_task_about_person.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent mIntent;
			switch (v.getId()) {
			// Single-select person list (selectMode 1); the result returns under LEADER_INFO and
			// sets leaderUserId.
			case R.id.hostPerson_rl:
				mIntent = new Intent(NewTaskActivity.this, ContactlistActivity.class);
				// 0为人员列表，1为客户列表  4为新建任务前往人员列表
				mIntent.putExtra("openWay", 4);
				// 0为多选，1为单选
				mIntent.putExtra("selectMode", 1);
				mIntent.putExtra("userInfoIds", "");
				startActivityForResult(mIntent,LEADER_INFO);
				break;
			case R.id.deadline_rl:
				// The picker starts at the time the screen opened and writes its choice directly
				// into txtDeadLineValue.
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(NewTaskActivity.this, currentDate);
				dateTimePickDialogUtil.dateTimePicKDialog(txtDeadLineValue);
				break;
			case R.id.remind_time_rl:
				DisplayRemindTimeDialog();
				break;
			// Reveals the extra fields; the show-more row is hidden, so the section cannot be
			// collapsed again.
			case R.id.new_task_show_more_ll:
				new_task_show_more_ll.setVisibility(View.GONE);
				new_schedule_add_more_item_ll.setVisibility(View.VISIBLE);
				break;
			case R.id.new_task_importanceDegree:
				DisplayImportanceDegree();
				break;
			case R.id.new_task_related_business_rl:
				Intent intent = new Intent(NewTaskActivity.this, BusinessAssociationActivity.class);
				startActivityForResult(intent, BUSINESS_ASSOCIATION);
				break;
			// Multi-select person list (selectMode 0); the result returns under PARTICIPANT_INFO
			// and fills joinIds.
			case R.id.new_task_about_person:
				mIntent = new Intent(NewTaskActivity.this, ContactlistActivity.class);
				// 0为人员列表，1为客户列表  4为新建任务前往人员列表
				mIntent.putExtra("openWay", 4);
				// 0为多选，1为单选
				mIntent.putExtra("selectMode", 0); 
				mIntent.putExtra("userInfoIds", "");
				startActivityForResult(mIntent,PARTICIPANT_INFO);
				break;
			case R.id.id_left_text:
				//取消按钮
				finish();
				break;
			case R.id.id_right_text:
				//确定按钮开始
				taskName = new_task_name_et.getText().toString().trim();
				if(taskName.equals("")||taskName == null){
					Toast.makeText(NewTaskActivity.this, "请填写任务名称", Toast.LENGTH_SHORT).show();
					return;
				}else{
					if(leaderUserId == -1){
						Toast.makeText(NewTaskActivity.this, "请选择责任人", Toast.LENGTH_SHORT).show();
						return;
					}else{
						//转时间
						try {
							DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date date = fmt.parse(txtDeadLineValue.getText().toString().trim());				
							// Adds a seconds field, so a minute-precision text such as 18:30 is
							// sent as 18:30:00.
							endDate = DateUtils.getStrDate(date, "yyyy-MM-dd HH:mm:ss");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Log.i(TAG, "截止时间--->"+endDate);
						description = new_schedule_remarks_tv.getText().toString().trim();
						// The loading dialog opens before the request, and the success handler and
						// both failure handlers dismiss it.
						showDialog_y(NewTaskActivity.this, "加载中...");
						addTask();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 	弹出对话框选择重要程度
	 */
	private void DisplayImportanceDegree() {
		// Outside touches close the sheet even though setCancelable is false; the items are
		// reloaded from resources each time it opens.
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(NewTaskActivity.this)
				.builder()
				.setTitle(getResources().getString(R.string.importanceDegreeTitle))
				.setCancelable(false)
				.setCanceledOnTouchOutside(true);
		importanceDegreeStr = getResources().getStringArray(R.array.importanceDegree);;
		for (int i = 0; i < importanceDegreeStr.length; i++) {
			actionSheetDialog.addSheetItem(importanceDegreeStr[i],
					ActionSheetDialog.SheetItemColor.Blue, onDegressItemClickListener);
		}
		actionSheetDialog.show();
	}
	
	ActionSheetDialog.OnSheetItemClickListener onDegressItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int position) {
			// The sheet position is treated as 1-based: position 1 selects importanceDegreeStr[0].
			new_task_importanceDegree_tv.setText(importanceDegreeStr[position -1]);
		}
	};
	
	/**
	 * 	弹出对话框选择提醒时间
	 */
	private void DisplayRemindTimeDialog() {
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(NewTaskActivity.this)
				.builder()
				.setTitle(getResources().getString(R.string.RemindTimeTitle))
				.setCancelable(false)
				.setCanceledOnTouchOutside(true);
		remindTimeStr = getResources().getStringArray(R.array.taskRemindTime);;
		for (int i = 0; i < remindTimeStr.length; i++) {
			actionSheetDialog.addSheetItem(remindTimeStr[i],
					ActionSheetDialog.SheetItemColor.Blue, onRemindTimeItemClickListener);
		}
		actionSheetDialog.show();
	}
	
	ActionSheetDialog.OnSheetItemClickListener onRemindTimeItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int position) {
			txtRemindTimeValue.setText(remindTimeStr[position -1]);
			// The same 1-based position indexes both arrays, so picking the third entry shows
			// remindTimeStr[2] and stores remindTime[2], which is 5.
			timerRemind = remindTime[position -1];
		}
	};
	
	/**
	 * 添加任务
	 */
	private void addTask() {
		Log.i(TAG, "addTask()---->");
		try {
			// Without a preset or picked business, businessId is sent as null and moduleId as 0;
			// the importance label is not sent.
			ApiMethod.addTask(taskName, leaderUserId, joinIds, endDate, timerRemind, businessId, moduleId, description, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->" + response.toString());
					dismissDialog();
					int rs;
					try {
						// rs is read by converting whatever value the key holds to text and
						// parsing it; 1 closes the screen, any other value shows the server msg. A
						// missing key or a non-numeric rs is only logged, and the screen stays
						// open.
						rs = Integer.parseInt(response.get("rs") + "");
						if(rs == 1){
							Toast.makeText(NewTaskActivity.this, "任务创建成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(NewTaskActivity.this, response.get("msg") + "", Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// Status 0 is treated as no network; other codes only reach the log.
					if(statusCode == 0){
						Toast.makeText(NewTaskActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// Only 404 produces a toast on this path; other codes are only logged.
					if(statusCode == 404){
						Toast.makeText(NewTaskActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
					}
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both builders are fresh per call and are used by whichever person branch runs.
		StringBuilder nameBuilder = new StringBuilder();
		StringBuilder personIdBuilder = new StringBuilder();
		if(requestCode == BUSINESS_ASSOCIATION){
			//返回关联业务
			if (resultCode == RESULT_OK) {
				// The picker returns a serialized CrmBean plus a moduleId; moduleId also indexes
				// Constant.moduleId to build the label.
				CrmBean crmBeanObj = (CrmBean) data.getSerializableExtra("crmBean");
				Log.i("samton","----------------->"+crmBeanObj.getCrmId()+":"+crmBeanObj.getCrmName());
				moduleId = data.getIntExtra("moduleId", 0);
				businessId = crmBeanObj.getCrmId();
				businessName = crmBeanObj.getCrmName();
				// The label reads as the module entry, a colon, then the business name.
				new_task_related_business_tv.setText(Constant.moduleId[moduleId] + ":" + businessName);
			}
		}else if(requestCode == LEADER_INFO){
			if (resultCode == RESULT_OK) {
				List<Map<String, Object>> verifyPersonList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("persons");
				int personSize = verifyPersonList.size();
				// Names are joined with "、" and ids with ",", with no separator after the last
				// item: ids 3, 7 and 9 give "3,7,9".
				for(int i = 0;i<personSize;i++){
					if(i == personSize -1){
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString());
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString());
					}else{
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString()).append("、");
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString()).append(",");
					}
				}
				// The leader picker is opened in single-select mode, so the id text is expected to
				// hold one id, which is parsed into leaderUserId.
				leaderUserId = Integer.parseInt(personIdBuilder.toString());
				txtHostPersonValue.setText(nameBuilder.toString());
				txtHostPersonValue.setTextColor(getResources().getColor(R.color.classify_font));
			}
		}else if(requestCode == PARTICIPANT_INFO){
			if (resultCode == RESULT_OK) {
				List<Map<String, Object>> verifyPersonList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("persons");
				int personSize = verifyPersonList.size();
				for(int i = 0;i<personSize;i++){
					if(i == personSize -1){
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString());
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString());
					}else{
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString()).append("、");
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString()).append(",");
					}
				}
				// The comma-separated id list is stored as text and passed unchanged to addTask.
				joinIds = personIdBuilder.toString();
				new_task_about_person_tv.setText(nameBuilder.toString());
				new_task_about_person_tv.setTextColor(getResources().getColor(R.color.classify_font));
			}
		}
	} 
	
}
