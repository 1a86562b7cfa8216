/*
 * Builds a schedule on one screen: it either sends a new schedule to the server (mode 1) or edits
 * a schedule passed in by the caller and returns the changed values as an activity result (mode
 * 2). initViews finds the views and initValues reads the intent extras, so initViews must run
 * first. onClick handles the taps: it opens the type and copy-recipient pickers, toggles all-day,
 * opens the date dialogs and submits. onActivityResult applies the chosen type and recipients. The
 * start and stop text views, together with isAllDay, startTime, stopTime, scheduleType and
 * ccPersonId, hold the form's state, and both submit paths parse the shown text back into request
 * values.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewScheduleActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NewScheduleActivity";
	private TitleView mTitleView;
	private EditText new_schedule_name_et;
	private ImageView imgScheduleType;//icon_schedule_meeting,icon_schedule_visit;icon_schedule_other
    private ImageView btn_schedule_type;
    private ImageView new_schedule_allday_switch__iv;
    private RelativeLayout start_time_rl;
    private TextView start_time_tv;
    private RelativeLayout stop_time_rl;
    private TextView stop_time_tv;
    private LinearLayout new_schedule_add_more_item_ll;
    private RelativeLayout new_schedule_remind_rl;
    private TextView new_schedule_remind_tv;
    private RelativeLayout new_schedule_related_business_rl;
    private TextView new_schedule_related_business_tv;
    private RelativeLayout new_schedule_set_repeat_rl;
    private TextView new_schedule_set_repeat_tv;
    private ImageView new_schedule_Secret_switch__iv;
    private LinearLayout new_schedule_show_more_ll;
    private RelativeLayout new_schedule_about_person;
    private TextView new_schedule_about_person_tv;
    private EditText new_schedule_remarks_tv;
    private String[] remindTimeStr;
    private String[] repeatStr;
    private Intent mIntent;
    /**
     * Chooses which picker dialog a time row opens and how the submit methods turn the shown text
     * into start and end values.
     */
    private boolean isAllDay = false;
    private boolean isSecret = false;
    private static final boolean OPEN = true;
    private static final boolean CLOSE = false;
    
    /**
     * Moment the screen opened in create mode; the default start time and the 30-minute default
     * stop time are derived from it.
     */
    private long nowTime;
    /**
     * Dates the picker dialogs open at. Create mode sets them to now and now plus 30 minutes. Edit
     * mode parses them from startDate and endDate.
     */
    private Date startTime;
	private Date stopTime;
	/**
	 * Raw start and end strings from the intent. They are read only in edit mode, where they seed
	 * the fields and the shown text.
	 */
	private String startDate;
	private String endDate;
	
    /**
     * Request code that onActivityResult uses to tell the schedule-type picker's result apart from
     * the recipient picker's result.
     */
    private int requestCodeScheduleType = 200;
    /**
     * Schedule type sent to the server or returned to the caller. The icon mapping is 1 to
     * meeting, 2 to visit and 3 to other, and 3 is also the default whenever no extra is given.
     */
    private int scheduleType = 3;
    /**
     * Comma-joined user ids of the chosen copy recipients. It is sent as-is to the server and
     * handed back to the contact list when it reopens.
     */
    private String ccPersonId = "";
    private String ccPersonName = "";
    private List<Map<String, Object>> ccPersonList;
    /**
     * Request code for the contact-list picker that chooses copy recipients.
     */
    private final int SELECT_CC_PERSON = 113;
    /**
     * Handler message code for a successful create. It shares the int space with the server's rs
     * values -1 and 0, which are posted as message codes directly.
     */
    private final int CREATE_SCHEDULE_SUCCESS = 1;
    
	private int mode = 1;//新建的时候是1，编辑修改的时候是2 
	private String scheduleName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_schedule);

		// initValues writes into the views that initViews looks up, so the order of these two
		// calls matters.
		initViews();
		initValues();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCodeScheduleType){
            if(resultCode == Activity.RESULT_OK){
                //新建日程的时候选择日程类型
                scheduleType = data.getIntExtra("scheduleType", 3);
                // A type outside 1 to 3 is still stored in scheduleType but leaves the current
                // icon in place.
                switch(scheduleType){
                    case 1:
                        imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_meeting);
                        break;
                    case 2:
                        imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_visit);
                        break;
                    case 3:
                        imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_other);
                        break;
                }
            }
        }else if(requestCode == SELECT_CC_PERSON){
            //选择抄送对象后，更新显示
            if(resultCode == Activity.RESULT_OK){
                // Names are joined with "、" for display and ids with "," for the request. For
                // example, two persons named A (id 7) and B (id 9) give "A、B" and "7,9"; the last
                // entry gets no separator.
                StringBuilder tmpPersonName = new StringBuilder();
                StringBuilder tmpPersonId = new StringBuilder();
                // Each result replaces the earlier selection as a whole. An empty list yields
                // empty strings, which clears both the shown names and ccPersonId.
                ccPersonList = (ArrayList<Map<String, Object>>)data.getSerializableExtra("persons");
                int personSize = ccPersonList.size();
                for(int i = 0; i < personSize; i ++){
                    if(i == personSize - 1){
                        tmpPersonName.append(ccPersonList.get(i).get("userName").toString());
                        tmpPersonId.append(ccPersonList.get(i).get("userId").toString());
                    }else{
                        tmpPersonName.append(ccPersonList.get(i).get("userName").toString()).append("、");
                        tmpPersonId.append(ccPersonList.get(i).get("userId").toString()).append(",");
                    }
                }
                ccPersonId = tmpPersonId.toString();
                new_schedule_about_person_tv.setText(tmpPersonName.toString());
                new_schedule_about_person_tv.setTextColor(getResources().getColor(R.color.classify_font));
            }
        }
    }

    private void initViews(){
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		
		new_schedule_name_et = (EditText) findViewById(R.id.new_schedule_name_et);
		imgScheduleType = (ImageView) findViewById(R.id.imgScheduleType);
        btn_schedule_type = (ImageView) findViewById(R.id.btn_schedule_type);
        new_schedule_allday_switch__iv = (ImageView) findViewById(R.id.new_schedule_allday_switch__iv);
        start_time_rl = (RelativeLayout) findViewById(R.id.start_time_rl);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        stop_time_rl = (RelativeLayout) findViewById(R.id.stop_time_rl);
        stop_time_tv = (TextView) findViewById(R.id.stop_time_tv);
        new_schedule_add_more_item_ll = (LinearLayout) findViewById(R.id.new_schedule_add_more_item_ll);
        new_schedule_about_person = (RelativeLayout) findViewById(R.id.new_schedule_about_person);
        new_schedule_about_person_tv = (TextView) findViewById(R.id.new_schedule_about_person_tv);
        new_schedule_remarks_tv = (EditText) findViewById(R.id.new_schedule_remarks_tv);
        
        // Only these five rows get listeners here; the title bar's left and right texts are wired
        // in initValues through setListeners.
        btn_schedule_type.setOnClickListener(this);
        new_schedule_allday_switch__iv.setOnClickListener(this);
        start_time_rl.setOnClickListener(this);
        stop_time_rl.setOnClickListener(this);
        new_schedule_about_person.setOnClickListener(this);

	}
	
	private void initValues() {
		//获取界面跳转过来的模式，默认是1新建，2是编辑
		mode = getIntent().getIntExtra("mode", 1);
		//获取日程名称
		scheduleName = getIntent().getStringExtra("scheduleName");
		//获取开始时间
		startDate = getIntent().getStringExtra("startDate");
		//获取结束时间
		endDate = getIntent().getStringExtra("endDate");
		
		//获取全天日程isallday的值
		if(getIntent().getIntExtra("isAllDay", 0) == 1){
			// The caller sends all-day as an int flag, so only exactly 1 turns it on.
			isAllDay = true;
		} else {
			isAllDay = false;
		}
		//获取日程类型
		scheduleType = getIntent().getIntExtra("scheduleType", 3);
		
		// Create mode: the default window runs from now to 30 minutes later (30 × 60 × 1000 =
		// 1,800,000 ms). For example, opening the screen at 09:40 shows 09:40 to 10:10.
		if(mode == 1){
			mTitleView.setTitle(R.string.str_cancel, R.string.new_schedule, 0, R.string.str_creat);
			mTitleView.setTextColor(getResources().getColor(R.color.white),
							getResources().getColor(R.color.white), 0,
							getResources().getColor(R.color.white));
			mTitleView.setBackground(0, 0, 0, 0);
			mTitleView.setBackColor(getResources().getColor(
									R.color.titleBackground));
			mTitleView.setListeners(this, null, null, this);
			
			nowTime = System.currentTimeMillis();
			startTime = new Date(nowTime);
			stopTime = new Date(nowTime + 30 * 60 * 1000);
			start_time_tv.setText(DateUtils.getStrDate(startTime));
			stop_time_tv.setText(DateUtils.getStrDate(stopTime));
	
		}else if(mode == 2){
			//编辑日程则不显示更多信息模块
			new_schedule_add_more_item_ll.setVisibility(View.GONE);
			mTitleView.setTitle(R.string.str_cancel, R.string.edit_schedule, 0, R.string.ok);
			mTitleView.setTextColor(getResources().getColor(R.color.white),
					getResources().getColor(R.color.white), 0,
					getResources().getColor(R.color.white));
			mTitleView.setBackground(0, 0, 0, 0);
			mTitleView.setBackColor(getResources().getColor(
					R.color.titleBackground));
			mTitleView.setListeners(this, null, null, this);
			// In edit mode startTime and stopTime are set from the passed dates (the day alone for
			// an all-day schedule), so the pickers and the all-day switch start at the schedule.
			startTime = new SimpleDateFormat(isAllDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm").parse(startDate, new ParsePosition(0));
			stopTime = new SimpleDateFormat(isAllDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm").parse(endDate, new ParsePosition(0));
			if(isAllDay){
				new_schedule_allday_switch__iv.setImageResource((R.drawable.menu_setting_open));
				// Only the start day is shown, in both rows, because an all-day schedule is shown
				// as a single day here. The text is the date followed by its weekday name, which
				// submit later splits off at the space.
				String date = startDate.split(" ")[0];
				String weekStr = DateUtils.getWeekNameFromDate(this, date);
				start_time_tv.setText(date + " " + weekStr);
				stop_time_tv.setText(date + " " + weekStr);
			}else{
				new_schedule_allday_switch__iv.setImageResource((R.drawable.menu_setting_close));
				// The caller's times carry seconds; the screen shows them to the minute.
				start_time_tv.setText(startDate.substring(0, 16));
				stop_time_tv.setText(endDate.substring(0, 16));
			}
			//日程类型显示图标
			switch (scheduleType) {
			case 1:
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_meeting);
				break;
			case 2:
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_visit);
				break;
			case 3:
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_other);
				break;
			default:
				break;
			}
			
			new_schedule_name_et.setText(scheduleName);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel closes the screen without setting a result.
		case R.id.id_left_text:
			finish();
			break;
		case R.id.btn_schedule_type:
            // The type picker's answer comes back through onActivityResult under
            // requestCodeScheduleType.
            mIntent = new Intent(NewScheduleActivity.this, OfficeScheduleTypeActivity.class);
            mIntent.putExtra("mode", 1);
            mIntent.putExtra("titleName", getResources().getString(R.string.selectSchedule));
            startActivityForResult(mIntent, requestCodeScheduleType);
		    break;
		case R.id.new_schedule_allday_switch__iv:
			isAllDay = isAllDay ? false : true;
			if(isAllDay){
				new_schedule_allday_switch__iv.setImageResource((R.drawable.menu_setting_open));
				// This local string hides the startDate field. The all-day display is built from
				// the startTime field, not from the intent string.
				String startDate = DateUtils.getStrDate2(startTime);
				String weekStr = DateUtils.getWeekNameFromDate(this, startDate);
				start_time_tv.setText(startDate + " " + weekStr);
				stop_time_tv.setText(startDate + " " + weekStr);
				start_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
				stop_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
			}else{
				// Turning all-day off in create mode restores the timed text from startTime and
				// stopTime. In edit mode it resets both rows to the grey prompt, which
				// editScheduleInfo rejects until both times are picked again.
				if(mode == 1){
					new_schedule_allday_switch__iv.setImageResource((R.drawable.menu_setting_close));
					start_time_tv.setText(DateUtils.getStrDate(startTime));
					stop_time_tv.setText(DateUtils.getStrDate(stopTime));
				}else if(mode == 2){
					new_schedule_allday_switch__iv.setImageResource((R.drawable.menu_setting_close));
					start_time_tv.setText("点击选择(必填)");
					stop_time_tv.setText("点击选择(必填)");
					start_time_tv.setTextColor(getResources().getColor(R.color.taskduration_font));
					stop_time_tv.setTextColor(getResources().getColor(R.color.taskduration_font));
				}
			}
			break;
		case R.id.start_time_rl:
			// In all-day mode the week picker writes into the start row, and its callback copies
			// the same day into the stop row so both rows show one day.
			if(isAllDay){
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, startTime);
                dateTimePicKDialog.setDateChangeListener(new DateTimePickDialogUtil.DateChangeListener() {
                    @Override
                    public void dateChangeTimeCallback(Date date) {

                    }

                    @Override
                    public void dateChangeAllDayCallback(String date){
                        stop_time_tv.setText(date);
                        start_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
                        stop_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
                    }
                });
                // The start text view is handed to the dialog, and the callback above updates only
                // the other row and the colours.
                dateTimePicKDialog.dateWeekPickerDialog(start_time_tv);
			}else{
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, startTime);
                dateTimePicKDialog.setDateChangeListener(new DateTimePickDialogUtil.DateChangeListener() {
                    @Override
                    public void dateChangeTimeCallback(Date date) {
                        // In timed mode, choosing a start time moves the shown stop time to 30
                        // minutes later (1,800,000 ms). The startTime and stopTime fields follow
                        // the pick, so later dialogs and the all-day toggle start from it.
                        Date tmpStopDate = new Date(date.getTime() + 30 * 60 * 1000);
                        startTime = date;
                        stopTime = tmpStopDate;
                        stop_time_tv.setText(DateUtils.getStrDate(tmpStopDate));
                        start_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
                        stop_time_tv.setTextColor(getResources().getColor(R.color.classify_font));
                    }

                    @Override
                    public void dateChangeAllDayCallback(String date){

                    }
                });
				dateTimePicKDialog.dateTimePicKDialog(start_time_tv);
			}
			break;
		case R.id.stop_time_rl:
			// The stop row mirrors the start row: in all-day mode the picked day is copied into
			// the start row.
			if(isAllDay){
                DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(this, stopTime);
                dateTimePicKDialog2.setDateChangeListener(new DateTimePickDialogUtil.DateChangeListener() {
                    @Override
                    public void dateChangeTimeCallback(Date date) {

                    }

                    @Override
                    public void dateChangeAllDayCallback(String date){
                        start_time_tv.setText(date);
                    }
                });
                dateTimePicKDialog2.dateWeekPickerDialog(stop_time_tv);
			}else{
                DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(this, stopTime);
                dateTimePicKDialog2.setDateChangeListener(new DateTimePickDialogUtil.DateChangeListener() {
                    @Override
                    public void dateChangeTimeCallback(Date date) {
                        // In timed mode, picking a stop time rewrites only the shown start text,
                        // to 30 minutes earlier. For example, picking 15:00 shows 14:30. The
                        // startTime and stopTime fields are not changed here.
                        Date tmpStartDate = new Date(date.getTime() - 30 * 60 * 1000);
                        start_time_tv.setText(DateUtils.getStrDate(tmpStartDate));
                    }

                    @Override
                    public void dateChangeAllDayCallback(String date){

                    }
                });
                dateTimePicKDialog2.dateTimePicKDialog(stop_time_tv);
			}
			break;
		case R.id.new_schedule_about_person:
            mIntent = new Intent(NewScheduleActivity.this, ContactlistActivity.class);
            mIntent.putExtra("openWay", 4);
			mIntent.putExtra("selectMode", 0);
			//把已经选择的人员Id传递过去，进行回显
			mIntent.putExtra("userInfoIds", ccPersonId);
            startActivityForResult(mIntent, SELECT_CC_PERSON);
			break;
		
		// The right title text submits: create mode calls the server, while edit mode hands the
		// values back to the caller.
		case R.id.id_right_text:
			if(mode == 1){
				httpCreateSchedule();
			}else if(mode == 2){
				editScheduleInfo();
			}
			break;
		}
	}
	
	/**
	 * 编辑日程
	 */
	private void editScheduleInfo(){
		
		Intent intent = new Intent();
		
		int isAllday;
		String startdate;
		String enddate;
		// The name is returned exactly as typed; this path does not check it for emptiness.
		String scheduleName = new_schedule_name_et.getText().toString();
		
		if(isAllDay){
			isAllday = 1;
			// The all-day text is "date weekday", so token 0 is the bare date that is returned,
			// with no time part.
			String []tmpstime = start_time_tv.getText().toString().split(" ");
			String []tmpetime = stop_time_tv.getText().toString().split(" ");
			startdate = tmpstime[0];
			enddate = tmpetime[0];
		}else{
			isAllday = 0;
			// The prompt text is what the all-day toggle leaves in edit mode, so it means no time
			// has been picked yet.
			if("点击选择(必填)".equals(start_time_tv.getText().toString()) || "点击选择(必填)".equals(stop_time_tv.getText().toString())){
				Toast.makeText(NewScheduleActivity.this, "请选择开始和结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// The shown "yyyy-MM-dd HH:mm" gets ":00" appended, giving the seconds-bearing form
			// the caller passed in.
			startdate = start_time_tv.getText().toString() + ":00";
			enddate = stop_time_tv.getText().toString() + ":00";
		}
		
		// The result keys "isAllday", "startdate" and "enddate" differ in case from the incoming
		// extras "isAllDay", "startDate" and "endDate", so the caller must read these exact names.
		intent.putExtra("scheduleName", scheduleName);
		intent.putExtra("scheduleType", scheduleType);
		intent.putExtra("isAllday", isAllday);
		intent.putExtra("startdate", startdate);
		intent.putExtra("enddate", enddate);
		// The result must be set before finish() for the caller to receive it.
		setResult(RESULT_OK, intent);
		finish();
		
		
	}
	
	private void httpCreateSchedule(){
		
		String scheduleName = new_schedule_name_et.getText().toString();
		// getText().toString() gives a string, so in practice the empty check decides; the request
		// is not sent when the name is blank.
		if(scheduleName == null || scheduleName.equals("")){
			Toast.makeText(NewScheduleActivity.this, getResources().getString(R.string.schedule_name_notempty), Toast.LENGTH_SHORT).show();
			return;
		}else{
			int isAllday;
			String startdate;
			String enddate; 
			
			if(isAllDay){
				isAllday = 1;
				String []tmpstime = start_time_tv.getText().toString().split(" ");
				String []tmpetime = stop_time_tv.getText().toString().split(" ");
				// An all-day schedule is widened to whole days: the start day from 00:00:00 and
				// the stop day through 23:59:59, both taken from the date token before the
				// weekday.
				startdate = tmpstime[0] + " " + "00:00:00";
				enddate = tmpetime[0] + " " + "23:59:59";
			}else{
				isAllday = 0;
				// Timed values are the shown minute text plus ":00", so the request always carries
				// seconds.
				startdate = start_time_tv.getText().toString() + ":00";
				enddate = stop_time_tv.getText().toString() + ":00";
			}
			
			String remark = new_schedule_remarks_tv.getText().toString();
			
			try {
				// The request runs asynchronously. This method returns at once, and the outcome
				// arrives in the handler callbacks below.
				ApiMethod.createScheduleInfo(scheduleName, isAllday, startdate, enddate, 
						ccPersonId, remark, scheduleType, new JsonHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A failed request is logged and shown in a toast; the screen stays open.
                        CommonUtils.LOGV("devlog", "errorMsg = " + responseString);
                        Toast.makeText(NewScheduleActivity.this, "创建日程失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        CommonUtils.LOGV("devlog", "errorMsg = " + errorResponse);
                        Toast.makeText(NewScheduleActivity.this, "创建日程失败", Toast.LENGTH_SHORT).show();
                    }
                    
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								
								 try {                            
                                     // Only HTTP 200 is examined. The rs field defaults to -2 when
                                     // it is absent, and any rs other than 1, 0 or -1 is logged
                                     // but produces no message.
                                     if (statusCode == 200) {
                                         CommonUtils.LOGV("devlog", "create Schedule = " + response.toString());
                                         int rs = response.optInt("rs", -2);
                                         // Outcomes go through mHandler instead of touching the UI
                                         // directly here. rs 1 finishes the screen, while -1 and 0
                                         // carry the server's "msg" text to be shown in a toast.
                                         if(rs == 1)
                                             mHandler.sendEmptyMessage(CREATE_SCHEDULE_SUCCESS);
                                         else if (rs == -1)
                                         {
                                        	 Message msg = new Message();
                                        	 msg.obj = response.optString("msg");
                                        	 msg.what = rs;
                                        	 mHandler.sendMessage(msg);
                                         }
                                         else if(rs == 0)
                                         {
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
                // An exception thrown while the request is being built is only printed; the user
                // sees no message.
                e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case CREATE_SCHEDULE_SUCCESS:
                    NewScheduleActivity.this.finish();
                    break;
                case -1:
                	// For codes -1 and 0, msg.obj is the server's "msg" string from optString,
                	// which gives an empty string when the key is absent.
                	String errorMsg = (String) msg.obj;
                	Toast.makeText(NewScheduleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                	break;
                case 0:
                	 String errorMsg0 = (String) msg.obj;
                 	 Toast.makeText(NewScheduleActivity.this, errorMsg0, Toast.LENGTH_SHORT).show();
                	break;
            }
        }
    };
	
}
