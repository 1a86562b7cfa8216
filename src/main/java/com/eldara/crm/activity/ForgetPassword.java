/*
 * First step of password recovery: the user enters a username, prefilled from the "userName"
 * extra, asks for a verification code and then submits it. getCheckCode sends the code request
 * and, on rs == 1, starts a TimeCountUtil given 60000, 1000 and the code button. The fourth title
 * item runs go_next, which checks the code and opens ResetPassword with the "username" extra. Each
 * request shows a ProgressDialog that its callbacks dismiss, and an rs other than 1 shows the
 * server's "msg".
 */
package com.eldara.crm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TimeCountUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends BaseActivity{
	private EditText register_name_et;
	private EditText check_code_et;
	private Button check_code_btn;
	private TitleView mTitleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
		initValues();
	}
	
	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		register_name_et = (EditText) findViewById(R.id.register_name_et);
		check_code_et = (EditText) findViewById(R.id.check_code_et);
		check_code_btn = (Button) findViewById(R.id.check_code_btn);
	}
	
	private void initValues() {
		String userName = getIntent().getStringExtra("userName");
		register_name_et.setText(userName);
		
		mTitleView.setTitle(0,R.string.lose_password,0,R.string.next);
        mTitleView.setBackground(R.drawable.back_selector,0,0,0);
        mTitleView.setTextColor(0,getResources().getColor(R.color.white),0,getResources().getColor(R.color.white));
        mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
        // The first title item closes this screen and the fourth runs go_next; the middle items
        // get no listener.
        mTitleView.setListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null,null,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go_next();
			}
		});
	}
	//获取验证码
	public void getCheckCode(View v){
		
		final String username = register_name_et.getText()
				.toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this,
					getResources().getString(R.string.User_name_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			register_name_et.requestFocus();
			return;
		}

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		JsonHttpResponseHandler getCheckCode_Handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pd.dismiss();
				Log.v("appdebug", "statusCode === " + statusCode);
				Log.v("appdebug", "reponse === " + response.toString());
				try {
					// rs is turned into text and parsed, so both 1 and "1" count as success. A
					// missing rs throws JSONException and a non-numeric one throws
					// NumberFormatException; both are caught and only printed, so the user just
					// sees the dialog close.
					if (Integer.parseInt("" + response.get("rs")) == 1) {
						Toast.makeText(ForgetPassword.this, "发送成功", Toast.LENGTH_SHORT).show();
						// A new TimeCountUtil is created on every successful send.
						TimeCountUtil timeCountUtil = new TimeCountUtil(ForgetPassword.this, 60000, 1000,check_code_btn);
						timeCountUtil.start();
					} else {
						// A missing msg throws JSONException, which is caught below, so no toast
						// appears.
						Toast.makeText(ForgetPassword.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This text-failure overload only logs the status; unlike the JSON overload, it shows
			// no toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pd.dismiss();
				Log.v("appdebug", "errorcode === " + statusCode);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pd.dismiss();
				Toast.makeText(ForgetPassword.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
			}
		};
		try {
			ApiMethod.getPassWordCheckCode(ApiMethod.GET_PASSWORD_CHECK_CODE,username,getCheckCode_Handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//下一步
	private void go_next() {
		final String username = register_name_et.getText().toString().trim();
		String checkCode = check_code_et.getText().toString().trim();
		// Fields are checked in order, username and then code, and focus moves to the first empty
		// one; nothing is sent until both are filled.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			register_name_et.requestFocus();
			return;
		}else if(TextUtils.isEmpty(checkCode)){
			Toast.makeText(this, getResources().getString(R.string.check_code_cannot_be_empty), Toast.LENGTH_SHORT).show();
			check_code_et.requestFocus();
			return;
		}

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		JsonHttpResponseHandler checkCheckCode_Handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pd.dismiss();
				Log.v("appdebug", "statusCode === " + statusCode);
				Log.v("appdebug", "reponse === " + response.toString());
				try {
					// Same rs parsing as getCheckCode. On success this screen is not finished, and
					// ResetPassword receives the trimmed username under the key "username".
					if (Integer.parseInt("" + response.get("rs")) == 1) {
						Toast.makeText(ForgetPassword.this, "发送成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ForgetPassword.this,ResetPassword.class);
						intent.putExtra("username", username);
						startActivity(intent);
					} else {
						Toast.makeText(ForgetPassword.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pd.dismiss();
				Log.v("appdebug", "errorcode === " + statusCode);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pd.dismiss();
				Toast.makeText(ForgetPassword.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
			}
		};
		
		try {
			ApiMethod.checkCheckCode(ApiMethod.CHECK_PASSWORD_CHECK_CODE, username, checkCode, checkCheckCode_Handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
