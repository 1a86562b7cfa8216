/*
 * Binds an email address or mobile number to the account by verifying a code sent to it. The
 * intent's "securityType" picks email when it is 0 and mobile for any other value. The code button
 * validates the input and asks the server whether the address is already registered; only a reply
 * with data 0 requests a code, which starts a 60-second countdown on the button. The save button
 * sends the entered code for checking and closes the screen on success. The three response-handler
 * fields store results in fields and post message numbers to mHandler, which shows the toasts,
 * chains the next request and finishes the activity.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TimeCountUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class InputValidationActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleView titleView;									
	private EditText register_name_et;									//注册号码
	private EditText check_code_et;										//验证码	
	private Button check_code_btn;										//发送验证码

	private String securityStyle;										//邮件地址或手机号
	private int securityType;											//绑定类型
	private String securityNum;											//输入的注册号码
	private String checkCode;											//输入的验证码
	
	private boolean isRegister = false;									//验证码是否已发送
	/**
	 * The "data" value from the registration check: 0 lets a code be requested, any other value
	 * shows the already-registered toast.
	 */
	int data;
	private String msgStr;												//消息字符串
	
	/**
	 * Message codes: 0 shows msgStr, 1 acts on the registration check, 2 reports a sent code, 3
	 * reports a confirmed binding. The handler is created on the activity's thread, so the UI work
	 * runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:															// 错误提示
				Toast.makeText(InputValidationActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (data == 0) {													// 根据返回值判断是否已经注册
					if(securityType == 0){											// 邮箱注册
						// Both branches pass the generateCheckMobileCode handler, so a sent email
						// code also ends in message 2.
						ApiMethod.generateCheckEmailCode(securityNum, generateCheckMobileCode);
					}else{															// 手机号注册
						ApiMethod.generateCheckMobileCode(securityNum, generateCheckMobileCode);
					}
				} else {
					Toast.makeText(InputValidationActivity.this, "该" + securityStyle + "已被注册!",
						Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				isRegister = true;
				// 提示验证码发送成功
				Toast.makeText(InputValidationActivity.this, "验证码发送成功!", Toast.LENGTH_SHORT).show();
				// 开始倒计时
				TimeCountUtil timeCountUtil = new TimeCountUtil(InputValidationActivity.this, 60000,
						1000, check_code_btn);
				timeCountUtil.start();
				break;
			case 3:
				Toast.makeText(InputValidationActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_validation);

		// Defaults to -1 when the extra is missing; every check compares with 0, so -1 takes the
		// mobile path.
		securityType = getIntent().getIntExtra("securityType", -1);

		findViews();
		setValues();
		setListeners();
	}

	/**
	 * 
	 * @Description: 初始化控件
	 */
	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);

		register_name_et = (EditText) findViewById(R.id.register_name_et);
		if (securityType == 0) {
			securityStyle = "邮箱地址";
		} else {
			securityStyle = "手机号";
			// Only mobile entry switches to the numeric keyboard.
			register_name_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		register_name_et.setHint("请输入" + securityStyle);

		check_code_et = (EditText) findViewById(R.id.check_code_et);
		check_code_btn = (Button) findViewById(R.id.check_code_btn);
	}

	/**
	 * @Description: 设置数值
	 */
	private void setValues() {
		titleView.setTextColor(0, getResources().getColor(R.color.white),
				0, getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView
				.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTitle(0, "安全验证", 0, "保存");
	}

	/**
	 * 
	 * @Description: 设置监听器
	 */
	private void setListeners() {
		check_code_btn.setOnClickListener(this);
		titleView.setListeners(this, null, null, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.check_code_btn:
			// The text is not trimmed, so a trailing space reaches the email or mobile check as
			// typed.
			securityNum = register_name_et.getText().toString();
			if (securityNum == null || securityNum.equals("")) {
				Toast.makeText(this, "请输入邮箱地址或手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (securityType == 0) {
				if (!CommonUtils.checkEmail(securityNum)) {
					// 邮箱地址不合法
					Toast.makeText(this, "请输入正确邮箱地址", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} else {
				if (!CommonUtils.checkMobileNumber(securityNum)) {
					Toast.makeText(this, "请输入合法手机号码", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
			// 判断邮箱或手机号是否已经注册
			if (securityType == 0) {
				ApiMethod.emailIsRegistered(securityNum, isRegistered);
			} else {
				ApiMethod.mobileIsRegistered(securityNum, isRegistered);
			}
			break;
		// Ids of the title's left and right text views, mapped to back and save.
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:
			// Save checks only that both fields are non-empty; it does not require a code to have
			// been requested, so the server decides whether the code matches.
			securityNum = register_name_et.getText().toString();
			checkCode = check_code_et.getText().toString();

			if (securityNum == null || securityNum.equals("")) {
				Toast.makeText(this, "请输入邮箱地址或手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (checkCode == null || checkCode.equals("")) {
				Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证码校验
			if (securityType == 0) {
				ApiMethod.checkEmailCode(securityNum, checkCode,
						checkMobileCode);
			} else {
				ApiMethod.checkMobileCode(securityNum, checkCode,
						checkMobileCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @discription 邮箱或手机是否已经注册回调
	 */
	private JsonHttpResponseHandler isRegistered = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {

			System.out.println("********" + response);
			// optInt yields 0 for a missing "rs", so a reply without it counts as failure;
			// optString gives "" for a missing "msg".
			if (response != null && response.optInt("rs") == 1) {
				data = response.optInt("data");
				mHandler.sendEmptyMessage(1);
			} else {
				if (response != null) {
					msgStr = response.optString("msg");
				} else {
					msgStr = "系统错误!";
				}
				mHandler.sendEmptyMessage(0);
			}
		};

		// A failure with a text body posts nothing to mHandler, so the screen is left unchanged.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	};

	/**
	 * @discription 验证邮箱或短信验证码是否正确回调
	 */
	private JsonHttpResponseHandler checkMobileCode = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {

			System.out.println("********" + response);
			// rs 1 posts message 3, which toasts and finishes the activity.
			if (response != null && response.optInt("rs") == 1) {
				// 认证成功，绑定邮箱或手机成功
				mHandler.sendEmptyMessage(3);
			} else {
				if (response != null) {
					msgStr = response.optString("msg");
				} else {
					msgStr = "系统错误!";
				}
				mHandler.sendEmptyMessage(0);
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	};

	/**
	 * @discription 生成信息验证码
	 */
	private JsonHttpResponseHandler generateCheckMobileCode = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {

			System.out.println("********" + response);
			// rs 1 posts message 2, which starts the countdown on the code button.
			if (response != null && response.optInt("rs") == 1) {
				mHandler.sendEmptyMessage(2);
			} else {
				if (response != null) {
					msgStr = response.optString("msg");
				} else {
					msgStr = "系统错误!";
				}
				mHandler.sendEmptyMessage(0);
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	};

}
