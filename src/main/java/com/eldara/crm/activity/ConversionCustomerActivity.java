/*
 * Converts a sales lead into a customer and can also create a sales opportunity with it. The lead
 * id, contact name and company name come from intent extras; a supplied name is shown but cannot
 * be edited. Checking the box fades in the opportunity section. The right title button then checks
 * those fields, only when the box is checked, and saveAppCustomer posts everything to the server.
 * The sales stage is picked in ModifyActiveStateActivity, returned as an int and turned into a
 * label by setStatue.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 转化客户
 */

public class ConversionCustomerActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private TextView salesStageEdit, nodalDateEdit;
	private EditText customNameEdit, linkNameEdit, opportunityNameEdit, saleMoneyEdit;
	private CheckBox isCreatCheck;
	private LinearLayout saleOpporLayout;
	private DateTimePickDialogUtil dateTimePicKDialog;
	private Date nowTime;
	private Intent mIntent;
	/**
	 * Stage code from the picker; it stays 0 if no stage was chosen and is sent as-is.
	 */
	private int state;
	/**
	 * Holds the last label from setStatue, so an unknown code keeps the previous label (null at
	 * first).
	 */
	String statueStr;
	private String companyName;
	private String crmName, crmId;
	/**
	 * Filled from the form in onClick just before validation, then read by saveAppCustomer.
	 */
	private String opportunityName, salesMoney, nodalDate;
	private String msgStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion_ustomer);

		crmId = getIntent().getStringExtra("crmId");
		crmName = getIntent().getStringExtra("crmName");
		companyName = getIntent().getStringExtra("companyName");

		findViews();
		setValues();
		setListeners();
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// The right title text is the submit button; it arrives in onClick as id_right_text.
		titleView.setTitle(0, "转换销售线索", 0, "转换");

		saleOpporLayout = (LinearLayout) findViewById(R.id.id_sale_oppor_layout);
		// The opportunity section starts hidden and appears only while the checkbox is checked.
		saleOpporLayout.setVisibility(View.GONE);
		isCreatCheck = (CheckBox) findViewById(R.id.id_is_creat_check);
		customNameEdit = (EditText) findViewById(R.id.id_custom_name_edit);// 客户名称
		linkNameEdit = (EditText) findViewById(R.id.id_link_name_edit);// 联系人名称
		// When an extra is missing, its field stays empty and editable.
		if (companyName != null) {
			customNameEdit.setText(companyName);
			customNameEdit.setEnabled(false);
		}
		if (crmName != null) {
			linkNameEdit.setText(crmName);
			linkNameEdit.setEnabled(false);
		}
		salesStageEdit = (TextView) findViewById(R.id.id_sales_stage_edit);// 销售阶段
		opportunityNameEdit = (EditText) findViewById(R.id.id_opportunity_name_edit);// 机会名称
		saleMoneyEdit = (EditText) findViewById(R.id.id_sale_money_edit);// 销售金额
		nodalDateEdit = (TextView) findViewById(R.id.id_nodal_date_edit);// 结单日期
	}

	private void setValues() {
		nowTime = new Date(System.currentTimeMillis());
		// The date picker opens at the current time.
		dateTimePicKDialog = new DateTimePickDialogUtil(ConversionCustomerActivity.this, nowTime);
	}

	private void setListeners() {
		titleView.setListeners(this, null, null, this);
		salesStageEdit.setOnClickListener(this);
		nodalDateEdit.setOnClickListener(this);
		isCreatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// VISIBLE is set before the fade-in starts so the animation can be seen.
					saleOpporLayout.setVisibility(View.VISIBLE);
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
					alphaAnimation.setDuration(500);
					animationSet.addAnimation(alphaAnimation);
					saleOpporLayout.startAnimation(animationSet);
				} else {
					// GONE is set once the fade-out has finished.
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(500);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The box may have been checked again during the 500 ms fade-out;
							// hiding the section then would hide the one just reopened.
							if (!isCreatCheck.isChecked()) {
								saleOpporLayout.setVisibility(View.GONE);
							}
						}
					});
					saleOpporLayout.startAnimation(animationSet);
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text: // 转化
			opportunityName = opportunityNameEdit.getText().toString();
			salesMoney = saleMoneyEdit.getText().toString();
			nodalDate = nodalDateEdit.getText().toString();
			// Checks run only when the box is checked, and only for exactly ""; a value of " "
			// passes. Each failed check shows a toast and stops before submitting.
			if (isCreatCheck.isChecked() && opportunityName.equals("")) {
				Toast.makeText(ConversionCustomerActivity.this, "机会名称不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (isCreatCheck.isChecked() && salesMoney.equals("")) {
				Toast.makeText(ConversionCustomerActivity.this, "销售金额不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (isCreatCheck.isChecked() && nodalDate.equals("")) {
				Toast.makeText(ConversionCustomerActivity.this, "结单日期不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			saveAppCustomer();
			break;
		case R.id.id_sales_stage_edit:
			mIntent = new Intent(this, ModifyActiveStateActivity.class);
			mIntent.putExtra("state", 1);
			mIntent.putExtra("isConver", true);
			mIntent.putExtra("crm", 5); // 5转换线索进入
			// Request code 100 is not checked in onActivityResult.
			startActivityForResult(mIntent, 100);
			break;
		case R.id.id_nodal_date_edit:
			dateTimePicKDialog.datePickerDialog((TextView) view);
			break;
		}
	}

	/**
	 * 销售阶段返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; on RESULT_OK the returned data must hold "state", or 0 is
		// used.
		switch (resultCode) {
		case RESULT_OK:
			state = data.getIntExtra("state", 0);
			salesStageEdit.setText(setStatue(state));
			break;
		default:
			break;
		}
	}

	/**
	 * Maps stage codes 1 to 6 to labels; for example 3 gives "方案/报价".
	 */
	private String setStatue(int statue) {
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
		}
		return statueStr;
	}
	
	/**
	 * Message 0 shows msgStr, the server's message set in saveAppCustomer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ConversionCustomerActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 保存转换后的客户
	 */
	private void saveAppCustomer() {
		// The progress dialog is dismissed in every success and failure callback.
		showDialog("正在提交数据,请稍后！");
		RequestParams params = new RequestParams();
		params.put("clueId", crmId); // 线索Id
		params.put("companyName", customNameEdit.getText().toString());
		// The checked flag is always sent; stage, name, amount and date are added only when it is
		// true.
		params.put("checked", isCreatCheck.isChecked());
		if (isCreatCheck.isChecked()) {
			params.put("salesStage", state);
			params.put("opportunityName", opportunityName);
			params.put("salesMoney", salesMoney);
			params.put("orderDate", nodalDate);
		}
		ApiMethod.saveAppCustomer(ApiMethod.ACTION_SAVE_APP_CUSTOMER, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dismissDialog();
				// rs 1 means converted and closes the page. rs -1 means the customer name already
				// exists. Any other value shows the server's "msg"; no reply body is a failure.
				if (response != null && response.optInt("rs") == 1) {
					Toast.makeText(ConversionCustomerActivity.this, "转化成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else if (response == null) {
					Toast.makeText(ConversionCustomerActivity.this, "转化失败!", Toast.LENGTH_SHORT).show();
				} else if(response.optInt("rs") == -1){
					Toast.makeText(ConversionCustomerActivity.this, "客户名称已存在!", Toast.LENGTH_SHORT).show();
				}else{
					msgStr = response.optString("msg");
					mHandler.sendEmptyMessage(0);
				}
			}

			// Both failure overloads, one for a plain-text body and one for a JSON body, close the
			// dialog and show the same toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissDialog();
				Toast.makeText(ConversionCustomerActivity.this, "转化失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dismissDialog();
				Toast.makeText(ConversionCustomerActivity.this, "转化失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
