/*
 * Lets a user write, edit or delete a daily, weekly or monthly work report. The report kind comes
 * from the reportType extra and the mode from the mode extra: 1 starts a blank report, and 2 loads
 * an existing one by reportId. In both modes initData builds the column maps in uicontrollerList,
 * and dynamicLayoutReport turns them into EditTexts whose view ids are the column ids, so
 * getColumnValues can read the typed text back before a send. The header date comes from
 * Constant.networkDateStr or from the loaded report, and reportWeekDateGenerator and
 * reportMonthDateGenerator supply the ranges offered in an action sheet. Server results carrying
 * an rs code are posted to mHandler, which refreshes the form, shows toasts or finishes.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 日报、周报、月报界面
 * 
 */
public class OfficeCreateReportActivity extends Activity {
	private TitleView titleView;
	private TextView reportTitleName, reportTitleValue, txtVerifyPerson, txtCCPerson;
	private RelativeLayout ly_btnDate, rl_verifyPerson, rl_CCPerson;
	private LinearLayout ly_save, formTableLayout;
	private Intent mIntent;
	private Context mContext;
	private ImageView imgSaveDraft;
	private TextView txtSaveDraft;
	/**
	 * WEEKDAYS is the week length used by every week-range calculation; the two request codes tell
	 * onActivityResult which picker returned, reviewer or CC.
	 */
	private final int WEEKDAYS = 7, SELECT_VERIFY_PERSON = 110, SELECT_CC_PERSON = 111;
	/**
	 * weekStrlist holds three "Y-M-D~Y-M-D" ranges, oldest first and the current week last;
	 * monthlist holds two "Y-M" strings for the two months before the base month. Both are rebuilt
	 * by their generators and copied into the arrays below when a sheet opens.
	 */
	List<String> weekStrlist, monthlist;
	private String[] weekStrValues, monthStrValues;
	/**
	 * uicontrollerList is the form model: one map per column with columnName, columnNameTitle,
	 * columnType, columnId, isNotnull and columnValue. It stays null until initData runs, which in
	 * edit mode happens only after the detail request succeeds.
	 */
	List<Map<String, Object>> ccPersonList,uicontrollerList,verifyPersonList;
	/**
	 * reportType indexes the resource arrays (0 daily, 1 weekly, 2 monthly per the comments below)
	 * and is sent to the server plus one; reportId is -1 when no extra is given; openWay 1 creates
	 * and 2 edits.
	 */
	private int reportType,reportId, openWay = 1;
	
	/**
	 * Handler message codes for successes. They must stay different from -1 and 0, because server
	 * rs values of -1 and 0 are posted as msg.what unchanged.
	 */
	private final int SEND_REPORT_SUCCESS = 1, GET_REPORT_DETAIL_SUCCESS = 2, DELETE_REPORT_DRAFT_SUCCESS = 3;
	/**
	 * Reviewer and CC ids are comma-joined strings, empty when nobody is chosen; reportFile names
	 * a local draft file without its .txt suffix.
	 */
	private String reportDate,verifyPersonId = "", verifyPersonName = "", ccPersonId = "", ccPersonName = "",reportFile = "";
	Map<String, Object> reportInfoMap;
	/**
	 * True for a new report and false in edit mode; it only decides which toast mHandler shows
	 * after a successful send.
	 */
	private boolean SendReportWay = true;
	/**
	 * Column maps read back from a local draft file, in the same shape as uicontrollerList.
	 */
	private List<Map<String, Object>> content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_report_layout);
		mContext = this;
		// formTableLayout must be found before initValues, because in create mode initValues
		// already calls dynamicLayoutReport, which adds views to it.
		formTableLayout = (LinearLayout)findViewById(R.id.dy_table);
		initViews();
		initValues();
		setListener();
	}
	
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		reportTitleName = (TextView) findViewById(R.id.reportTitleName);
		reportTitleValue = (TextView) findViewById(R.id.reportTitleValue);
		txtVerifyPerson = (TextView) findViewById(R.id.txtVerifyPerson);
		txtCCPerson = (TextView) findViewById(R.id.txtCCPerson);
		ly_btnDate = (RelativeLayout) findViewById(R.id.ly_btnDate);
		rl_verifyPerson = (RelativeLayout) findViewById(R.id.rl_verifyPerson);
		rl_CCPerson = (RelativeLayout) findViewById(R.id.rl_CCPerson);
		ly_save = (LinearLayout) findViewById(R.id.ly_save);
		imgSaveDraft = (ImageView) findViewById(R.id.imgSaveDraft);
		txtSaveDraft = (TextView) findViewById(R.id.txtSaveDraft);
	}
	
	private void initValues() {
		reportType = getIntent().getIntExtra("reportType", 0);
		reportId = getIntent().getIntExtra("reportId", -1);
		openWay = getIntent().getIntExtra("mode", 1);
		// reportType is used directly as an index here and into reportTitleName, summaryTitleArr
		// and planTitleArr, so each array needs an entry for every type in use; a value out of
		// range throws.
		String titleValueStr = getResources().getStringArray(R.array.writeReport)[reportType];
		
		String titleLeftValueStr = getResources().getString(R.string.menu_cancel);
		String titleRightValueStr = getResources().getString(R.string.submit_form);
		
		titleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setBackground(0, 0, 0, 0);
		titleView.setTitle(titleLeftValueStr, titleValueStr, 0, titleRightValueStr);
		String[] reportTitleNameList = getResources().getStringArray(R.array.reportTitleName);
		reportTitleName.setText(reportTitleNameList[reportType]);
		txtVerifyPerson.setTextColor(getResources().getColor(R.color.edit_default_font));
		txtCCPerson.setTextColor(getResources().getColor(R.color.edit_default_font));
		// Create mode fills the header date and builds the form at once. Edit mode swaps the
		// save-draft action for a delete action and waits for the server detail, so there the form
		// is built later by updateUI.
		if(openWay == 1) {
			//新建日报
			if(reportType == 0) {
				reportTitleValue.setText(Constant.networkDateStr);
			}else if(reportType == 1) {
				//周报
				reportWeekDateGenerator("");
				// Index 2 is the current week, because the generator adds the two earlier weeks
				// first.
				reportTitleValue.setText(weekStrlist.get(2).toString());
			}else if(reportType == 2) {
				//月报
				reportMonthDateGenerator("");
				// Cuts networkDateStr at its last dash, so "Y-M-D" becomes "Y-M", the same shape
				// the month sheet offers and httpSendReport parses.
				reportTitleValue.setText(Constant.networkDateStr.substring(0, Constant.networkDateStr.lastIndexOf("-")));
			}
			// Both text columns start empty in a new report.
			initData(reportType, "", "");
			//动态布局日报
			dynamicLayoutReport();
		}else if(openWay == 2) {
			//编辑日报
			SendReportWay = false;
			imgSaveDraft.setVisibility(View.GONE);
			txtSaveDraft.setText(getResources().getString(R.string.reportDeleteDraft));
			txtSaveDraft.setTextColor(Color.parseColor("#FD4A2E"));
			httpGetReportDetail();
		}
	}
	
	
	
	/**
	 * Runs on mHandler after the detail request. It fills the header, rebuilds the form with the
	 * stored summary and plan, and resolves reviewer and CC names through
	 * CrmApplication.getContactName.
	 */
	private void updateUI() {
		// The casts hold because httpGetReportDetail stores these values as Long from optLong, and
		// approveUserId as Integer from optInt.
		String reportStartDate=DateUtils.getStrTime_ymd(((Long)reportInfoMap.get("reportStartDate")).longValue());
		String reportEndDate=DateUtils.getStrTime_ymd(((Long)reportInfoMap.get("reportEndDate")).longValue());
		StringBuilder reportDate  = new StringBuilder();
		if(reportType==0){
			reportDate.append(reportStartDate);
			 reportTitleValue.setText(reportDate.toString());
		}else if(reportType==1){
			// The weekly header is "start~end", the same "~" form that httpSendReport splits. The
			// generators get the start date as their base, because openWay is 2 on this path.
			reportDate.append(reportStartDate).append("~").append(reportEndDate);
			reportWeekDateGenerator(reportStartDate);
			 reportTitleValue.setText(reportDate.toString());
		}else if(reportType==2){
			// The monthly header keeps only the "Y-M" part of the start date.
			reportDate.append(reportStartDate.substring(0, reportStartDate.lastIndexOf("-")));
			reportMonthDateGenerator(reportStartDate);
			 reportTitleValue.setText(reportDate.toString());
		}
		
		String summary=(String) reportInfoMap.get("reportSummary");
		String plan=(String) reportInfoMap.get("reportPlan");
		
		initData(reportType, summary, plan);
		dynamicLayoutReport();
		
		int tmpPersonId = (Integer) reportInfoMap.get("approveUserId");
		// An approveUserId of 0 means no reviewer and becomes an empty string, which the submit
		// check in httpSendReport rejects.
		verifyPersonId = String.valueOf(tmpPersonId != 0 ? tmpPersonId+"":"");
		ccPersonId = (String) reportInfoMap.get("receiveUserId");
		// Each id becomes a contact name, and the names are joined with commas and no trailing
		// comma; for example "12,15" gives name12 + "," + name15. The names are appended to the
		// fields' current text.
		String[] verifyPersonIds=verifyPersonId.split(",");
		String[] ccPersonIds=ccPersonId.split(",");
		for (int i = 0; i < verifyPersonIds.length; i++) {
			if(i!=verifyPersonIds.length-1){
				verifyPersonName+=((CrmApplication)getApplication()).getContactName(verifyPersonIds[i]);
				verifyPersonName+=",";
			}else{
				verifyPersonName+=((CrmApplication)getApplication()).getContactName(verifyPersonIds[i]);
			}
		}
		for (int i = 0; i < ccPersonIds.length; i++) {
			if(i!=ccPersonIds.length-1){
				ccPersonName+=((CrmApplication)getApplication()).getContactName(ccPersonIds[i]);
				ccPersonName+=",";
			}else{
				ccPersonName+=((CrmApplication)getApplication()).getContactName(ccPersonIds[i]);
			}
		}
		
		// An empty name list shows the placeholder in the default colour; otherwise the names are
		// shown in the filled colour.
		if(verifyPersonName.equals("")) {
			txtVerifyPerson.setText("点击选择");
			txtVerifyPerson.setTextColor(getResources().getColor(R.color.edit_default_font));
		}else {
			txtVerifyPerson.setText(verifyPersonName);
			txtVerifyPerson.setTextColor(getResources().getColor(R.color.classify_font));
		}
		if(ccPersonName.equals("")) {
			txtCCPerson.setText("点击选择");
			txtCCPerson.setTextColor(getResources().getColor(R.color.edit_default_font));
		}else {
			txtCCPerson.setText(ccPersonName);
			txtCCPerson.setTextColor(getResources().getColor(R.color.classify_font));
		}
		
	}

	/**
	 * Loads the local draft named by the reportFile extra and copies its date and people into the
	 * header views; the draft's columns go to content.
	 */
	private void initDraftReportValue() {
		reportFile = getIntent().getStringExtra("reportFile");
		initReadDraftReportFromLoc(reportFile);
		reportTitleValue.setText(reportDate);
		txtVerifyPerson.setText(verifyPersonName);
		txtVerifyPerson.setTextColor(getResources().getColor(R.color.classify_font));
		txtCCPerson.setText(ccPersonName);
		txtCCPerson.setTextColor(getResources().getColor(R.color.classify_font));
	}
	/*
	 * 
	 * 从本地文件读取日报草稿
	 */
	private void initReadDraftReportFromLoc(String filename) {
		
		// Reads the JSON written by saveDraftReportLoc, so the keys here (reportDate, columnList,
		// verifyPerson, ccPerson, Id, name) must match that writer. Any failure is caught and
		// printed, and the fields after it keep their old values. That includes a missing file,
		// and a missing verifyPerson or ccPerson object, for which optJSONObject returns null.
		try {
			String resultStr = CommonUtils.readFile(OfficeCreateReportActivity.this, filename+".txt");
			JSONObject draftReportObj = new JSONObject(resultStr);
			//日报日期
			reportDate = draftReportObj.optString("reportDate","");
			JSONArray columnList = draftReportObj.getJSONArray("columnList");
			
			content = new ArrayList<Map<String, Object>>();
			// Missing keys in a column fall back to empty strings and zeros, so each map has all
			// six keys that dynamicLayoutReport casts.
			if(columnList != null && columnList.length() > 0) {
				for (int i = 0; i < columnList.length(); i++) {
					JSONObject columnObj = columnList.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("columnName", columnObj.optString("columnName",""));
					map.put("columnValue", columnObj.optString("columnValue",""));
					map.put("columnNameTitle", columnObj.optString("columnNameTitle",""));
					map.put("columnType", columnObj.optInt("columnType",0));
					map.put("columnId", columnObj.optInt("columnId",0));
					map.put("isNotnull", columnObj.optInt("isNotnull",0));
					content.add(map);
				}
			}
			
			//审核人id
			verifyPersonId = draftReportObj.optJSONObject("verifyPerson").optString("Id","");
			//审核人name
			verifyPersonName = draftReportObj.optJSONObject("verifyPerson").optString("name","");
			//抄送人id
			ccPersonId = draftReportObj.optJSONObject("ccPerson").optString("Id","");
			//抄送人name
			ccPersonName = draftReportObj.optJSONObject("ccPerson").optString("name","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setListener() {
		// The title view's left and right texts share one listener with the rows; onClickListener
		// tells them apart by view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		ly_btnDate.setOnClickListener(onClickListener);
		rl_verifyPerson.setOnClickListener(onClickListener);
		rl_CCPerson.setOnClickListener(onClickListener);
		ly_save.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text:
				// On cancel, a new report just closes. In edit mode the user chooses between
				// saving the edits as a draft (submitState 0) and leaving without saving.
				if(openWay == 1) {
					finish();
				}else if(openWay == 2) {
					new ActionSheetDialog(OfficeCreateReportActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
					.addSheetItem(getResources().getString(R.string.reportSaveDraft), ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									httpSendReport(0);
								}
							})
					.addSheetItem(getResources().getString(R.string.reportNonSave), ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									finish();
								}
							}).show();
				}
				break;
			case R.id.id_right_text:
				// Submit sends with submitState 1, which turns on the summary and reviewer checks
				// in httpSendReport.
				httpSendReport(1);
				break;
			case R.id.ly_btnDate:
				// A daily report picks a single day in a date dialog bound to reportTitleValue;
				// weekly and monthly reports choose from the generated ranges in an action sheet.
				switch (reportType) {
				case 0:
					String[] tmpDateListStr = Constant.networkDateStr.split("-");
					int todayYear = Integer.parseInt(tmpDateListStr[0]);
					int todayMonth = Integer.parseInt(tmpDateListStr[1]);
					int todayDay = Integer.parseInt(tmpDateListStr[2]);
					DateTimePickDialogUtil dateTimePickDialogUtil=new DateTimePickDialogUtil(OfficeCreateReportActivity.this,
							new Date(System.currentTimeMillis()));
					dateTimePickDialogUtil.datePickerDialog(reportTitleValue);
					break;
				case 1:
					DisplayWeekReportDate();
					break;
				case 2:
					DisplayMonthReportDate();
					break;
				default:
					break;
				}
				break;
			case R.id.rl_verifyPerson:
				CommonUtils.LOGV("reportdev", "verifyPersonId = " + verifyPersonId);
				mIntent = new Intent(OfficeCreateReportActivity.this, ContactlistActivity.class);
				// Both pickers receive the current id string in userInfoIds, and their results
				// come back to onActivityResult under their request code. The reviewer picker uses
				// selectMode 1 and the CC picker uses 0.
				mIntent.putExtra("openWay", 4);
				mIntent.putExtra("selectMode", 1);
				mIntent.putExtra("startChat", true);
				mIntent.putExtra("userInfoIds", verifyPersonId);
				startActivityForResult(mIntent, SELECT_VERIFY_PERSON);
				break;
			case R.id.rl_CCPerson:
				CommonUtils.LOGV("reportdev", "ccPersonId = " + ccPersonId);
				mIntent = new Intent(OfficeCreateReportActivity.this, ContactlistActivity.class);
				mIntent.putExtra("openWay", 4);
				mIntent.putExtra("selectMode", 0);
				mIntent.putExtra("userInfoIds", ccPersonId);
				startActivityForResult(mIntent, SELECT_CC_PERSON);
				break;
			case R.id.ly_save:
				// The bottom button saves a new report as a server draft, but in edit mode it
				// deletes the loaded report.
				if(openWay == 1) {
					//添加新的日报
					httpSendReport(0);
				}else if(openWay == 2) {
					httpDeleteReport();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Fetches report reportId. On rs 1 it copies the reportInfo fields into reportInfoMap and
	 * posts GET_REPORT_DETAIL_SUCCESS, so updateUI runs through mHandler. rs -1 or 0 posts the
	 * server msg for a toast; other rs values and non-200 codes do nothing. A transport failure
	 * toasts and closes the screen, because edit mode has no form without the detail.
	 */
	private void httpGetReportDetail() {
		try {
			ApiMethod.sendGetReportDetail(ApiMethod.ACTION_REPORT_DETAIL, reportId, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("reportdev", "errorMsg = " + responseString);
					Toast.makeText(mContext, "获取日报详情失败", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// The JSON-body failure path reuses the string path, so both failure paths
					// toast and finish.
					onFailure(statusCode, headers, (String) null, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("reportdev", "send create report = " + response.toString());
							// rs defaults to -2 when absent, which matches none of the branches
							// below.
							int rs = response.optInt("rs", -2);
							if(rs == 1) {
								JSONObject reportInfoObj=response.getJSONObject("reportInfo");
								if (reportInfoObj!=null) {
									reportInfoMap=new HashMap<String, Object>();
									reportInfoMap.put("createUserName", reportInfoObj.optString("createUserName",""));
									reportInfoMap.put("reportType", reportInfoObj.optInt("reportType",0));
									// Missing dates default to 0L and a missing summary or plan to
									// empty, which keeps the casts in updateUI valid.
									reportInfoMap.put("reportStartDate", reportInfoObj.optLong("reportStartDate",0L));
									reportInfoMap.put("reportEndDate", reportInfoObj.optLong("reportEndDate",0L));
									reportInfoMap.put("reportSummary", reportInfoObj.optString("reportSummary", ""));
									reportInfoMap.put("reportPlan", reportInfoObj.optString("reportPlan", ""));
									reportInfoMap.put("approveUserId", reportInfoObj.optInt("approveUserId",0));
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
							}else if(rs == 0) {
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
	 * @Title: httpDeleteReport 
	 * @Description: 删除网络日报草稿
	 * @return void    返回类型 
	 */
	private void httpDeleteReport() {
		// Deletes report reportId on the server. rs 1 posts DELETE_REPORT_DRAFT_SUCCESS, which
		// toasts and finishes; rs -1 and 0 post the msg for a toast. Transport failures are only
		// logged, and the screen stays open.
		try {
			ApiMethod.deleteReport(reportId, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("reportdev", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							CommonUtils.LOGV("reportdev", "delete report = " + response.toString());
							int rs = response.optInt("rs", -2);
							if(rs == 1) {
								Message msg = new Message();
								msg.what = DELETE_REPORT_DRAFT_SUCCESS;
								mHandler.sendMessage(msg);
							}else if(rs == -1){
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
	 * Sends the form to the server as a new report when openWay is 1, or as an edit of reportId
	 * when openWay is 2. submitState 0 saves a draft and 1 submits.
	 */
	private void httpSendReport(int submitState) {
		// Returns silently until the form exists; in edit mode that means until the detail has
		// loaded.
		if (uicontrollerList == null) {
			return;
		}
		// Copies the EditText contents into the column maps first, so the strings built below
		// carry what is on screen.
		getColumnValues();
		String reportDate = reportTitleValue.getText().toString();
		String reportStartDate = "";
		String reportEndDate = "";
		// Turns the header text into start and end dates. A day is both; a week splits on "~"; a
		// month "Y-M" becomes "Y-M-1" to "Y-M-n" with n from DateUtils.getMonthDays, so a 30-day
		// month gives "Y-M-1" and "Y-M-30".
		if (reportType == 0) {
			reportStartDate = reportDate;
			reportEndDate = reportDate;
		} else if (reportType == 1) {
			String[] datelist = reportDate.split("~");
			// The header must hold a "~" here, which every range from the week generator has.
			reportStartDate = datelist[0];
			reportEndDate = datelist[1];
		} else if (reportType == 2) {
			int year = Integer.parseInt(reportDate.split("-")[0]);
			int month = Integer.parseInt(reportDate.split("-")[1]);
			int currentMonthDay = DateUtils.getMonthDays(year, month);
			reportStartDate = reportDate+"-1";
			reportEndDate = reportDate+"-"+currentMonthDay;
		}
		
		// Names and values are joined in the same list order, each name followed by a comma, e.g.
		// "ReportSummary,ReportPlan,", and each value by ApiMethod.REPORT_VALUE_SEPARATOR, so a
		// comma in a value stays in it. Position i in one string matches position i in the other.
		StringBuilder paramsKeyList = new StringBuilder();
		StringBuilder paramsValueList = new StringBuilder();
		for (Map<String, Object> map : uicontrollerList) {
			paramsKeyList.append((String)map.get("columnName")).append(",");
			paramsValueList.append((String)map.get("columnValue")).append(ApiMethod.REPORT_VALUE_SEPARATOR);
		}
		CommonUtils.LOGV("reportdev", "提交 提交........");
		// Drafts skip validation. A submit needs a non-empty ReportSummary value and a reviewer id
		// other than empty or "0"; otherwise it shows a toast and sends nothing.
		if(submitState!=0) {
			for (Map<String, Object> map : uicontrollerList) {
				if(((String)map.get("columnName")).equals("ReportSummary")
						&& ((String)map.get("columnValue")).equals("")) {
					Toast.makeText(mContext, "总结不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(verifyPersonId.equals("") || verifyPersonId.equals("0")) {
				Toast.makeText(mContext, "批阅人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Both branches send reportType+1, so daily, weekly and monthly go out as 1, 2 and 3. On
		// rs 1 mHandler toasts and finishes; rs -1 and 0 toast the server msg and keep the screen
		// open.
		if(openWay==2){
			CommonUtils.LOGV("reportdev", "编辑  编辑........");
			try {
				ApiMethod.sendEditReport(ApiMethod.ACTION_EDIT_REPORT, reportId, reportType+1, reportStartDate, 
						reportEndDate, verifyPersonId, ccPersonId, submitState, paramsKeyList.toString(), paramsValueList.toString(), 
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								// A transport failure is only passed to the base handler, and
								// nothing is shown to the user.
								super.onFailure(statusCode, headers, responseString, throwable);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									if (statusCode == 200) {
										CommonUtils.LOGV("reportdev", "edit send report = " + response.toString());
										int rs = response.optInt("rs", -2);
										if(rs == 1) {
											mHandler.sendEmptyMessage(SEND_REPORT_SUCCESS);
										}else if(rs == -1){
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
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				ApiMethod.sendCreateReport(ApiMethod.ACTION_SEND_REPORT, reportType+1, reportStartDate, 
						reportEndDate, verifyPersonId, ccPersonId, submitState, paramsKeyList.toString(), paramsValueList.toString(), 
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									if (statusCode == 200) {
										CommonUtils.LOGV("reportdev", "send create report = " + response.toString());
										int rs = response.optInt("rs", -2);
										if(rs == 1) {
											mHandler.sendEmptyMessage(SEND_REPORT_SUCCESS);
										}else if(rs == -1){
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
	
	/**
	 * @Title: saveDraftReportLoc 
	 * @Description: 将草稿存储到本地
	 * @return void    返回类型 
	 */
	private void saveDraftReportLoc() {
		// Writes the current form as JSON to "<filename>.txt" in the shape
		// initReadDraftReportFromLoc reads. It then returns a summary to the caller with result
		// code 400 and finishes.
		getColumnValues();
		try {
			JSONObject reportObj = new JSONObject();
			reportObj.put("reportDate", reportTitleValue.getText().toString());
			JSONArray columnArray = new JSONArray();
			
			for (Map<String, Object> map : uicontrollerList) {
				JSONObject column = new JSONObject();
				column.put("columnName", (String)map.get("columnName"));
				column.put("columnValue", (String)map.get("columnValue"));
				column.put("columnNameTitle", (String)map.get("columnNameTitle"));
				column.put("columnType", ((Integer)map.get("columnType")).intValue());
				column.put("columnId", ((Integer)map.get("columnId")).intValue());
				column.put("isNotnull", ((Integer)map.get("isNotnull")).intValue());
				columnArray.put(column);
			}
			reportObj.put("columnList", columnArray);
			
			JSONObject verifyPersonObj = new JSONObject();
			verifyPersonObj.put("Id", verifyPersonId);
			// The stored name is the view's text, so whatever that view shows is saved as the
			// name.
			verifyPersonObj.put("name", txtVerifyPerson.getText().toString());
			reportObj.put("verifyPerson", verifyPersonObj);
			
			JSONObject ccPersonObj = new JSONObject();
			ccPersonObj.put("Id", ccPersonId);
			ccPersonObj.put("name", txtCCPerson.getText().toString());
			reportObj.put("ccPerson", ccPersonObj);
			
			//存储日报草稿到本地
			String filename = "";
			// A new draft is named after the current time through DateUtils.getStrTime_ymdhms; an
			// opened draft keeps its name, so saving it overwrites the same file.
			if(reportFile == null || reportFile.equals("")){
				//新建草稿
				filename = DateUtils.getStrTime_ymdhms(String.valueOf(System.currentTimeMillis()));
			}else{
				//编辑草稿
				filename = reportFile;
			}
			
			CommonUtils.LOGV("reportdev", "filename === " + filename + " JSON == " + reportObj.toString());
			CommonUtils.writeFile(mContext, filename+".txt", reportObj.toString());
			
			//将草稿数据作为结果返回给上一界面
			HashMap<String, Object> draftData = new HashMap<String, Object>();
			// The returned reportId is the draft's file name, not a server id.
			draftData.put("reportId", filename);
			draftData.put("createDate", System.currentTimeMillis());
			draftData.put("reportDate", reportTitleValue.getText().toString());
			draftData.put("reportType", reportType);
			draftData.put("isReadOver", false);
			Intent mIntent = new Intent();
			mIntent.putExtra("draftReportData", draftData);
			OfficeCreateReportActivity.this.setResult(400, mIntent);
			finish();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void DisplayMonthReportDate() {
		// Copies monthlist into monthStrValues, which the item listener indexes, and adds one
		// sheet item per entry in list order.
		ActionSheetDialog actionSheetDialog  = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true);
		monthStrValues = new String[monthlist.size()];
		for (int i = 0; i < monthlist.size(); i++) {
			monthStrValues[i] = monthlist.get(i).toString();
		}
		for (int i = 0; i < monthStrValues.length; i++) {
			actionSheetDialog.addSheetItem(monthStrValues[i], ActionSheetDialog.SheetItemColor.Blue, onMonthReportItemClickListener);
		}
		actionSheetDialog.show();
	}
	
	private void DisplayWeekReportDate() {
		// Copies weekStrlist into weekStrValues for the item listener and adds one sheet item per
		// range, oldest first.
		ActionSheetDialog actionSheetDialog  = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true);
		weekStrValues = new String[weekStrlist.size()];
		for (int i = 0; i < weekStrlist.size(); i++) {
			weekStrValues[i] = weekStrlist.get(i).toString();
		}
		for (int i = 0; i < weekStrValues.length; i++) {
			actionSheetDialog.addSheetItem(weekStrValues[i], ActionSheetDialog.SheetItemColor.Blue, onWeekReportItemClickListener);
		}
		actionSheetDialog.show();
	}
	
	ActionSheetDialog.OnSheetItemClickListener onMonthReportItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
		
		@Override
		public void onClick(int which) {
			// Treats which as counting from 1, indexing the array built when the sheet opened; the
			// chosen "Y-M" becomes the header that httpSendReport parses.
			reportTitleValue.setText(monthStrValues[which - 1]);
		}
	};
	
	ActionSheetDialog.OnSheetItemClickListener onWeekReportItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
		
		@Override
		public void onClick(int which) {
			// Treats which as counting from 1; the chosen range becomes the header, which
			// httpSendReport later splits on "~".
			reportTitleValue.setText(weekStrValues[which - 1]);
		}
	};
	
	/**
	 * @Title: initData 
	 * @Description: 根据不同的日报类型构造实体类
	 * @param reportType
	 * @return void    返回类型 
	 */
	private void initData(int reportType, String summary, String plan) {
		// Builds a fresh two-column model: ReportSummary with id 101, required, and ReportPlan
		// with id 102, optional. Both are columnType 4, so dynamicLayoutReport draws them as
		// multi-line boxes. Titles come from the arrays at reportType, and summary and plan are
		// the starting texts.
		String[] summaryStrValue = getResources().getStringArray(R.array.summaryTitleArr);
		String[] planStrValue = getResources().getStringArray(R.array.planTitleArr);
		String titleSummary = summaryStrValue[reportType];
		String titlePlan = planStrValue[reportType];
		uicontrollerList = new ArrayList<Map<String, Object>>();
		Map<String, Object> summaryColumn = new HashMap<String, Object>();
		summaryColumn.put("columnName", "ReportSummary");
		summaryColumn.put("columnNameTitle", titleSummary);
		summaryColumn.put("columnType", 4);
		// The columnId is also the EditText's view id, which getColumnValues uses to find the box
		// again.
		summaryColumn.put("columnId", 101);
		summaryColumn.put("isNotnull", 1);
		summaryColumn.put("columnValue", summary);
		
		Map<String, Object> planColumn = new HashMap<String, Object>();
		planColumn.put("columnName", "ReportPlan");
		planColumn.put("columnNameTitle", titlePlan);
		planColumn.put("columnType", 4);
		planColumn.put("columnId", 102);
		planColumn.put("isNotnull", 0);
		planColumn.put("columnValue", plan);
		
		uicontrollerList.add(summaryColumn);
		uicontrollerList.add(planColumn);
	}
	
	private void getColumnValues() {
		// Requires dynamicLayoutReport to have created an EditText with each columnId inside
		// formTableLayout; a missing view makes findViewById return null and the call throws. The
		// text read replaces columnValue in place.
		for (Map<String, Object> map : uicontrollerList) {
			int columnId = ((Integer)map.get("columnId")).intValue();
			map.put("columnValue", ((EditText)formTableLayout.findViewById(columnId)).getText().toString());
		}
	} 
	/**
	 * 
	 * @Title: reportMonthDateGenerator 
	 * @Description: 月报日期生成器
	 */
	private void reportMonthDateGenerator(String Date){
		// The base date is networkDateStr for a new report, or the given "Y-M-D" string when
		// editing; only the year and month are used.
		int mYear = 0 ,mMonth = 0 , day =  0;
		if(openWay==1) {
			String[] dateStrings=Constant.networkDateStr.split("-");
			mYear = Integer.parseInt(dateStrings[0]);
			mMonth = Integer.parseInt(dateStrings[1]);
			day = Integer.parseInt(dateStrings[2]);
		}else if(openWay==2) {
			String[] dateStrings=Date.split("-");
			mYear = Integer.parseInt(dateStrings[0]);
			mMonth = Integer.parseInt(dateStrings[1]);
			day = Integer.parseInt(dateStrings[2]);
		}
		
		
		monthlist = new ArrayList<String>();
		int printYear = mYear, printMonth = mMonth;
		// i runs 2 then 1, so the month two before the base comes first and the month before it
		// second. A month of zero or less wraps into the previous year: base month 1 gives month
		// 11 and then 12 of the year before. Months are not zero-padded.
		for (int i = 2; i > 0; i--) {
			printYear = mYear;
			StringBuilder date = new StringBuilder();
			printMonth = mMonth - i;
			if (printMonth <= 0) {
				printMonth = 12 - Math.abs(printMonth);
				printYear = printYear - 1;
			}
			date.append(printYear).append("-").append(printMonth);
			monthlist.add(date.toString());
		}
	}
	
	private void reportWeekDateGenerator(String Date) {
		
		// Builds three week ranges around the base date: two earlier weeks, then the week that
		// contains it. The base is networkDateStr in create mode and the given date in edit mode.
		int mYear = 0 ,mMonth = 0 , day =  0;
		if(openWay==1) {
			String[] dateStrings=Constant.networkDateStr.split("-");
			mYear = Integer.parseInt(dateStrings[0]);
			mMonth = Integer.parseInt(dateStrings[1]);
			day = Integer.parseInt(dateStrings[2]);
		}else if(openWay==2) {
			String[] dateStrings=Date.split("-");
			mYear = Integer.parseInt(dateStrings[0]);
			mMonth = Integer.parseInt(dateStrings[1]);
			day = Integer.parseInt(dateStrings[2]);
		}
		int mlastMonthDays = DateUtils.getMonthDays(mYear, mMonth - 1);
		// weekPos is the base day's position in the week, from DateUtils. A nonzero value steps
		// back weekPos-1 days, so day 20 with weekPos 3 gives a first day of 18; a value of 0
		// steps back six days.
		int weekPos = DateUtils.getWeekDayFromDate(mYear, mMonth, day);
		int currentWeekFirstDay = 0;
		//判断今天是否是周日,如果是，则向前减6天
		if (weekPos != 0) {
			currentWeekFirstDay = day - weekPos + 1;
		}else {
			currentWeekFirstDay = day - WEEKDAYS + 1;
		}
		int cyear = mYear, cmonth = mMonth;
		if (currentWeekFirstDay <= 0) {
			// A first day of zero or less is counted back from the previous month's length; -1 with 31
			// days gives 30. The month steps back with it, and so does the year when that month is
			// January.
			currentWeekFirstDay = mlastMonthDays - Math.abs(currentWeekFirstDay);
			cmonth = mMonth - 1;
			if (cmonth < 1) {
				cyear = mYear - 1 ;
				cmonth = 12;
			}
		}
		// These are the lengths of the month before, and of the month of, the current week's first
		// day, taken after any wrap above.
		int lastMonthDays = DateUtils.getMonthDays(cyear, cmonth - 1);
		int currentMonthDays = DateUtils.getMonthDays(cyear, cmonth);
		int printYear = cyear, printMonth = cmonth;
		
		weekStrlist = new ArrayList<String>();
		// i runs 2 then 1, giving two weeks back and then one week back, each shown as
		// "Y-M-start~Y-M-end". With a first day of 18 in a 30-day month, the ranges are 4~10 and
		// 11~17, and the current week added below is 18~24.
		for (int i = 2; i > 0; i--) {
			// Each week starts from the current week's month: the week before may have moved them.
			printYear = cyear;
			printMonth = cmonth;
			StringBuilder date = new StringBuilder();
			int tpdayStart =  currentWeekFirstDay - i * WEEKDAYS;
			// A start at or before zero lands in the previous month and is counted back from that
			// month's length; the month steps back too, and the year does when the month passes
			// January.
			if (tpdayStart <= 0) {
				tpdayStart = (lastMonthDays - Math.abs(tpdayStart));
				printMonth  = printMonth - 1;
				if(printMonth < 1) {
					printMonth = 12;
					printYear = printYear - 1; 
				}
				date.append(printYear).append("-").append(printMonth).append("-").append(tpdayStart);
				
				int tpdayEnd = tpdayStart + WEEKDAYS;
				if (tpdayEnd > lastMonthDays) {
					tpdayEnd = tpdayEnd - lastMonthDays - 1;
					printMonth = printMonth + 1;
					if (printMonth  > 12) {
						printMonth  = 1;
						printYear = printYear + 1;
					}
				}else {
					tpdayEnd = tpdayEnd - 1;
				}
				date.append("~").append(printYear).append("-").append(printMonth).append("-").append(tpdayEnd);
			}else {
				date.append(printYear).append("-").append(printMonth).append("-").append(tpdayStart);
				// The end is the start plus six. When the start plus seven passes the month
				// length, the end wraps into the next month as start + 7 - length - 1; for
				// example, start 28 in a 30-day month ends on day 4 of the next month.
				int tpdayEnd = tpdayStart + WEEKDAYS;
				if (tpdayEnd > currentMonthDays) {
					tpdayEnd = tpdayEnd - currentMonthDays - 1;
					printMonth = printMonth + 1;
					if (printMonth > 12) {
						printMonth = 1;
						printYear = printYear + 1;
					}
				}else {
					tpdayEnd = tpdayEnd - 1;
				}
				date.append("~").append(printYear).append("-").append(printMonth).append("-").append(tpdayEnd);
			}
			weekStrlist.add(date.toString());
		}
		
		// The current week restarts from its first day's own month and year, because the loop
		// above may have moved printYear and printMonth.
		printYear = cyear;
		printMonth = cmonth;
		
		StringBuilder bdate = new StringBuilder();
		int tpdayStart =  currentWeekFirstDay;
		bdate.append(printYear).append("-").append(printMonth).append("-").append(tpdayStart).append("~");
		int tpdayEnd = tpdayStart + WEEKDAYS;
		if (tpdayEnd > currentMonthDays) {
			tpdayEnd = tpdayEnd - currentMonthDays - 1;
			printMonth = printMonth + 1;
			if (printMonth > 12) {
				printMonth = 1;
				printYear = printYear + 1; 
			}
		}else {
			tpdayEnd = tpdayEnd - 1;
		}
		bdate.append(printYear).append("-").append(printMonth).append("-").append(tpdayEnd);
		weekStrlist.add(bdate.toString());
	}
	
	/**
	 * @Title: dynamicLayoutReport 
	 * @Description: 动态布局日报
	 * @return void    返回类型 
	 */
	private void dynamicLayoutReport() {
		//动态创建日报
		LinearLayout block = new LinearLayout(this);
		// Each call appends a new vertical block to formTableLayout, then adds one section per
		// column of uicontrollerList, in order.
		LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		block.setOrientation(LinearLayout.VERTICAL);
		formTableLayout.addView(block, blockParams);
		
		int tmpId = 0;
		boolean isSingleEdit = false;
		int length = uicontrollerList.size();
		for (int i = 0;i < length; i++) {
			int columnType = (Integer) uicontrollerList.get(i).get("columnType");
			String columnNameTitle = (String) uicontrollerList.get(i).get("columnNameTitle");
			int isNotnull = (Integer) uicontrollerList.get(i).get("isNotnull");
			int columnId = (Integer) uicontrollerList.get(i).get("columnId");
			String columnValue = (String) uicontrollerList.get(i).get("columnValue");

			// columnType 4 draws a title and an EditText of at least six lines between two
			// one-pixel lines. Any other type draws a single-line row with the title on the left
			// and the box on the right.
			if(columnType == 4) {
				//多行编辑框
				isSingleEdit = false;
				tmpId++;
				LinearLayout lyMultip = new LinearLayout(this);
				lyMultip.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams paramsMultip = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
				block.addView(lyMultip, paramsMultip);
				
				TextView multipTitle = new TextView(this);
				multipTitle.setText(columnNameTitle);
				multipTitle.setTextColor(getResources().getColor(R.color.taskcontroller_font));
				LinearLayout.LayoutParams multipTitleParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
				multipTitleParams.setMargins(40, 20, 0, 20);
				lyMultip.addView(multipTitle, multipTitleParams);
				
				LinearLayout multipBodyLayout = new LinearLayout(this);
				LinearLayout.LayoutParams multipBodyParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				multipBodyLayout.setOrientation(LinearLayout.VERTICAL);
				lyMultip.addView(multipBodyLayout, multipBodyParams);
				
				TextView headlineMultip = new TextView(this);
				headlineMultip.setBackgroundColor(getResources().getColor(R.color.line_white));
				LinearLayout.LayoutParams headMultipParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				multipBodyLayout.addView(headlineMultip, headMultipParams);
				
				EditText tmpMultipEdit = new EditText(this);
				// The EditText id is columnId, the key getColumnValues uses to read the text back.
				tmpMultipEdit.setId(columnId);
				tmpMultipEdit.setTextSize(14);
				tmpMultipEdit.setGravity(Gravity.LEFT | Gravity.TOP);
				// isNotnull 1 gets the required hint; any other value gets the fill-in hint.
				if(isNotnull == 1){
					tmpMultipEdit.setHint("(必填)");
				}else{
					tmpMultipEdit.setHint("点击填写");
				}
				tmpMultipEdit.setText(columnValue);
				tmpMultipEdit.setMinLines(6);
				tmpMultipEdit.setBackgroundColor(Color.WHITE);
				LinearLayout.LayoutParams multipEditParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				multipBodyLayout.addView(tmpMultipEdit, multipEditParams);
				
				TextView footlineMultip = new TextView(this);
				footlineMultip.setBackgroundColor(getResources().getColor(R.color.line_white));
				LinearLayout.LayoutParams footMultipParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				footMultipParams.setMargins(0, 0, 0, 40);
				multipBodyLayout.addView(footlineMultip, footMultipParams);
			}else{
				//单行编辑框
				if(isSingleEdit == false) {
					//新建线
					TextView headline = new TextView(this);
					headline.setBackgroundColor(getResources().getColor(R.color.line_white));
					LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					block.addView(headline, headLayoutParams);
				}
				
				
				isSingleEdit = true;
				tmpId = i + tmpId;
				//单行编辑框
				RelativeLayout ly = new RelativeLayout(this);
				RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ly.setPadding(40, 20, 10, 20);
				ly.setBackgroundColor(Color.WHITE);
				block.addView(ly, params);
				//添加左边文本
				TextView tmpView = new TextView(this);
				// The title TextView gets the id columnId*100, so the EditText can be placed
				// RIGHT_OF it inside the RelativeLayout; column 101 gives title id 10100.
				tmpView.setId(columnId*100);
				tmpView.setTextSize(14);
				tmpView.setText(columnNameTitle);
				
				RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtParams.addRule(RelativeLayout.CENTER_VERTICAL);
				ly.addView(tmpView, txtParams);
				tmpId++;
				//添加右边编辑框
				EditText tmpEdit = new EditText(this);
				tmpEdit.setId(columnId);
				tmpEdit.setTextSize(14);
				tmpEdit.setGravity(Gravity.RIGHT);
				if(isNotnull == 1){
					tmpEdit.setHint("(必填)");
				}else{
					tmpEdit.setHint("点击填写");
				}
				tmpEdit.setText(columnValue);
				tmpEdit.setSingleLine(true);
				tmpEdit.setBackgroundColor(Color.WHITE);
				
				RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				editParams.addRule(RelativeLayout.CENTER_VERTICAL);
				editParams.addRule(RelativeLayout.RIGHT_OF, columnId*100);
				
				ly.addView(tmpEdit, editParams);
				
				if(i < length - 1 && isSingleEdit){
					//中间横线
					TextView lineTextView = new TextView(this);
					lineTextView.setBackgroundColor(getResources().getColor(R.color.line_white));
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					lineParams.setMargins(40, 0, 0, 0);
					block.addView(lineTextView, lineParams);
				}
			}
		}

		if(isSingleEdit){
			//新建线
			TextView footline = new TextView(this);
			footline.setBackgroundColor(getResources().getColor(R.color.line_white));
			LinearLayout.LayoutParams footLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			block.addView(footline, footLayoutParams);
		}
	}

	/**
	 * Performs the UI effects of the network results. Send success toasts create or draft success
	 * depending on SendReportWay, then finishes. Detail success fills the form through updateUI,
	 * and delete success toasts and finishes. For rs -1 or 0 it shows the server message, and the
	 * screen stays open.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_REPORT_SUCCESS:
				if(SendReportWay){
					Toast.makeText(mContext, getResources().getString(R.string.createSuccess), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.saveDraftSuccess), Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case GET_REPORT_DETAIL_SUCCESS:
				updateUI();
				break;
			case DELETE_REPORT_DRAFT_SUCCESS:
				Toast.makeText(mContext, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -1:
				String errorMsg=(String)msg.obj;
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				String failMsg=(String)msg.obj;
				Toast.makeText(mContext, failMsg, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads only a RESULT_OK reply from one of the two pickers; the people come from the
		// "persons" extra, a list of maps with userName and userId.
		super.onActivityResult(requestCode, resultCode, data);
		StringBuilder nameBuilder=new StringBuilder();
		StringBuilder personIdBuilder=new StringBuilder();
		if(requestCode == SELECT_VERIFY_PERSON) {
			if(resultCode == RESULT_OK) {
				verifyPersonList = (ArrayList<Map<String, Object>>)data.getSerializableExtra("persons");
				int personSize = verifyPersonList.size();
				// Ids are joined with "," for the request and names with "、" for display, neither
				// with a trailing separator; users 12 and 15 give "12,15". The chosen ids replace
				// the old ones rather than being added to them.
				for (int i = 0; i < personSize; i++) {
					if(i == personSize-1){
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString());
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString());
					}else{
						nameBuilder.append(verifyPersonList.get(i).get("userName").toString()).append("、");
						personIdBuilder.append(verifyPersonList.get(i).get("userId").toString()).append(",");
					}
				}
				verifyPersonId = personIdBuilder.toString();
				txtVerifyPerson.setText(nameBuilder.toString());
				txtVerifyPerson.setTextColor(getResources().getColor(R.color.classify_font));
			}
		}else if(requestCode == SELECT_CC_PERSON) {
			if(resultCode == RESULT_OK) {
				ccPersonList = (ArrayList<Map<String, Object>>)data.getSerializableExtra("persons");
				int personSize = ccPersonList.size();
				// The CC reply is joined the same way and replaces ccPersonId and the CC text as a
				// whole.
				for (int i = 0; i < personSize; i++) {
					if(i == personSize-1){
						nameBuilder.append(ccPersonList.get(i).get("userName").toString());
						personIdBuilder.append(ccPersonList.get(i).get("userId").toString());
					}else{
						nameBuilder.append(ccPersonList.get(i).get("userName").toString()).append("、");
						personIdBuilder.append( ccPersonList.get(i).get("userId").toString()).append(",");
					}
				}
				ccPersonId = personIdBuilder.toString();
				txtCCPerson.setText(nameBuilder.toString());
				txtCCPerson.setTextColor(getResources().getColor(R.color.classify_font));
			}
		}
	}
	}
