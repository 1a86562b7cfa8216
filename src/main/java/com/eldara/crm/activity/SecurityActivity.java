/*
 * Shows whether the current user's email and mobile phone are verified, and lets the user start
 * verification from the status button of a row. onCreate binds the views, styles the title bar and
 * wires the clicks, then requests the current user from the server. The HTTP callback copies the
 * verify flags and the verified values into fields. It then posts message 1 to mHandler, which
 * redraws both rows. On failure it posts message 0 with a text to toast. Tapping a status button
 * opens InputValidationActivity with a type (0 email, 1 phone) and the stored address or number.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class SecurityActivity extends BaseActivity implements
		View.OnClickListener{
	private TitleView titleView;
	private RelativeLayout emailVeriLayout,phoneVeriLayout;
	private TextView emailVeriStat,phoneVeriStat,emailVeriTv,emailVeriNum,phoneVeriTv,phoneVeriNum;
	private Intent mIntent;
	private JSONObject dataJson;
	/**
	 * email and mobilePhone are filled only when the server reports that item as verified, so they
	 * stay null otherwise.
	 */
	private String email,mobilePhone,msgStr;
	/**
	 * emailVerify and mobileVerify hold 1 for verified. securityType is set in onClick just before
	 * it is put into the intent.
	 */
	private int emailVerify,mobileVerify,securityType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_layout);
		findViews();
		setValues();
		setListeners();
		// The request goes last so every view is bound before the handler can touch it.
		getCurrentPmUser();
	}
	
	private void findViews() {
		titleView=(TitleView)findViewById(R.id.id_crm_titleView);
		emailVeriLayout=(RelativeLayout)findViewById(R.id.id_email_veri_rl);
		phoneVeriLayout=(RelativeLayout)findViewById(R.id.id_phone_veri_rl);
		emailVeriStat=(TextView)findViewById(R.id.id_email_veri_stat);
		phoneVeriStat=(TextView)findViewById(R.id.id_phone_veri_stat);
		emailVeriTv=(TextView)findViewById(R.id.id_email_veri_tv);
		emailVeriNum=(TextView)findViewById(R.id.id_email_veri_num);
		phoneVeriTv=(TextView)findViewById(R.id.id_phone_veri_tv);
		phoneVeriNum=(TextView)findViewById(R.id.id_phone_veri_num);
	}

	private void setValues() {
		titleView.setTextColor(0,getResources().getColor(R.color.white),0,0);
		titleView.setBackground(R.drawable.crm_back_btn,0,0,0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTitle(0,"安全验证",0,0);
	}

	private void setListeners() {
		titleView.setListeners(this,null, null, null);
		emailVeriStat.setOnClickListener(this);
		phoneVeriStat.setOnClickListener(this);
		emailVeriLayout.setOnClickListener(this);
		phoneVeriLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_email_veri_stat:
			securityType=0;
			startActivity(email);
			break;
		case R.id.id_phone_veri_stat:
			securityType=1;
			startActivity(mobilePhone);
			break;
		// id_left_text is the back control of the title bar, which gets this listener through
		// titleView.setListeners.
		case R.id.id_left_text:
            finish();
			break;
		}
	}
	
	/**
	 * This overloads Activity.startActivity by argument type: a String call lands here, and the
	 * Intent call below goes to the framework method.
	 */
	private void startActivity(String securityNum){
		mIntent=new Intent(this,InputValidationActivity.class);
		mIntent.putExtra("securityType", securityType);
		mIntent.putExtra("securityNum",securityNum);
		startActivity(mIntent);
	}
	
	@SuppressLint("NewApi")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(SecurityActivity.this, msgStr, 0).show();
				break;
			case 1:
				// A verified row gets grey text, no button background, a disabled button and the
				// stored value. An unverified row keeps an enabled button and hides the value
				// view. The row layout is disabled in both cases.
				if(emailVerify==1){
					emailVeriStat.setText("已验证");
					emailVeriStat.setTextColor(getResources().getColor(R.color.grey));
					emailVeriStat.setBackground(null);
					emailVeriStat.setEnabled(false);
					emailVeriLayout.setEnabled(false);
					emailVeriTv.setText("您验证的邮箱地址");
					emailVeriNum.setText(email);
				}else{
					emailVeriStat.setTextColor(getResources().getColor(R.color.market_main_color));
					emailVeriStat.setBackgroundResource(R.drawable.verify_state);
					emailVeriStat.setEnabled(true);
					emailVeriLayout.setEnabled(false);
					emailVeriTv.setText("未验证");
					emailVeriNum.setVisibility(View.GONE);
					emailVeriStat.setText("验证");
				}
				if(mobileVerify==1){
					phoneVeriStat.setText("已验证");
					phoneVeriStat.setTextColor(getResources().getColor(R.color.grey));
					phoneVeriStat.setBackground(null);
					phoneVeriStat.setEnabled(false);
					phoneVeriLayout.setEnabled(false);
					phoneVeriTv.setText("您验证的手机号");
					phoneVeriNum.setText(mobilePhone);
				}else{
					phoneVeriStat.setText("验证");
					phoneVeriStat.setTextColor(getResources().getColor(R.color.market_main_color));
					phoneVeriStat.setBackgroundResource(R.drawable.verify_state);
					phoneVeriStat.setEnabled(true);
					phoneVeriLayout.setEnabled(false);
					phoneVeriTv.setText("未验证");
					phoneVeriNum.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	private void getCurrentPmUser(){
		ApiMethod.getCurrentPmUser(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt returns 0 when "rs" is absent, so a reply without it takes the error
				// branch.
				if(response!=null&&response.optInt("rs")==1){
					dataJson=response.optJSONObject("data");
					emailVerify=dataJson.optInt("emailVerify");//1已验证
					if(emailVerify==1){
						email=dataJson.optString("email");
					}
					mobileVerify=dataJson.optInt("mobileVerify");//1已验证
					if(mobileVerify==1){
						mobilePhone=dataJson.optString("mobilePhone");
					}
					// The fields are written before the message is sent, so the handler always
					// reads this reply's values.
					mHandler.sendEmptyMessage(1);
				}else{
					if(response!=null){
						// optString gives an empty string when the server sends no "msg", and the
						// toast is then blank.
						msgStr=response.optString("msg");
					}else{
						msgStr="系统错误!";
					}
					mHandler.sendEmptyMessage(0);
				}
			}
			// One overload covers an error body that is not JSON, the next one covers a JSON error
			// body. Both show the same generic message.
			@Override
			public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
				msgStr="系统错误!";
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				msgStr="系统错误!";
				mHandler.sendEmptyMessage(0);
			}
		});
	}
	
}
