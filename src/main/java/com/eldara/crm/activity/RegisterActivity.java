/*
 * Checks an account on first login in two steps. getCheckCode takes a View so it can serve as a
 * click handler; it asks the server to send a verification code to the entered user name. go_next
 * runs from the title's right-hand button and posts the user name and code for verification. Each
 * request shows a ProgressDialog that every callback dismisses, and treats rs == 1 as success. A
 * sent code starts a 60-second TimeCountUtil on the code button, and a verified code opens
 * InitRegisterActivity with the user name.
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

/**
 * @ClassName RegisterActivity
 * @Description 首次登陆账号验证
 * */
public class RegisterActivity extends BaseActivity {
	protected static final String TAG = "RegisterActivity";
	private TitleView mTitleView;
	private EditText register_name_et;
	private EditText check_code_et;
	private Button check_code_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initValues();
	}

	/**
	 *@Title initViews
	 *@Description 获取控件对象
	 *@return void
	 **/
	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
    	register_name_et = (EditText) findViewById(R.id.register_name_et);
    	check_code_et = (EditText) findViewById(R.id.check_code_et);
    	check_code_btn = (Button) findViewById(R.id.check_code_btn);
	}

	/**
	 * @Title initValues
	 * @Description 为控件设置值
	 * @return void
	 * */
	private void initValues() {
		mTitleView.setTitle(0, R.string.register, 0, R.string.next);
        mTitleView.setBackground(R.drawable.back_selector, 0, 0, 0);
        mTitleView.setTextColor(0, getResources().getColor(R.color.white), 
        		0, getResources().getColor(R.color.white));
        mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
        // The four listeners follow the slot order used by setTitle: the first finishes the
        // screen, and the fourth, titled by R.string.next, runs go_next.
        mTitleView.setListeners(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go_next();
			}
		});
	}
	
	/**
	 * @Title getCheckCode
	 * @Description 获取验证码
	 * @return void
	 * */
	public void getCheckCode(View v) {
		// Trimming makes a name of only spaces count as empty, which stops the request and moves
		// focus to the field.
		final String username = register_name_et.getText().toString().trim();
		if(TextUtils.isEmpty(username)) {
			Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), 0).show();
			register_name_et.requestFocus();
		}else {
			// final so the response callbacks can dismiss it.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.show();
			try {
				ApiMethod.getCheckCode(ApiMethod.GET_CHECK_CODE, username, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject reponse) {
						super.onSuccess(statusCode, headers, reponse);
						pd.dismiss();
						Log.v("crmdev","statusCode === "+statusCode);
						Log.v("crmdev","reponse === "+reponse.toString());
						
						try{
							// rs is accepted as 1 or "1"; any other value shows the server's msg.
							int flag = Integer.parseInt(reponse.get("rs")+"");
							
							if(flag==1){
								Toast.makeText(RegisterActivity.this, "发送成功", 0).show();
								// 60000 ms total at 1000 ms ticks drives the countdown shown on
								// check_code_btn.
								TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60000, 1000, check_code_btn);
								timeCountUtil.start();
							  
						    }else{
						    	Toast.makeText(RegisterActivity.this, ""+reponse.get("msg"), 0).show();
						    }
						}catch(NumberFormatException e){
							e.printStackTrace();
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A plain-text failure only logs the status; a JSON failure, below, shows
						// the network toast.
						super.onFailure(statusCode, headers, responseString, throwable);
						pd.dismiss();
						Log.v("crmdev","errorcode === "+statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// This overload does not call super; it only dismisses the dialog and
						// shows the toast.
						pd.dismiss();
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_anomalies), 0).show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Title go_next
	 * @Description 进入下一步，校验验证码
	 * @return void
	 * */
	private void go_next() {
		// final because the success callback passes it on to the next screen.
		final String username = register_name_et.getText().toString().trim();
		String checkCode = check_code_et.getText().toString().trim();
		
		// The user name is checked before the code, and focus goes to the first empty field.
		if(TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入您的手机号或者邮箱地址", 0).show();
			register_name_et.requestFocus();
		}else if(TextUtils.isEmpty(checkCode)){
			Toast.makeText(this, getResources().getString(R.string.check_code_cannot_be_empty), 0).show();
			check_code_et.requestFocus();
		}else {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.show();
			try {
				ApiMethod.checkCheckCode(ApiMethod.CHECK_CHECK_CODE, username, checkCode, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject reponse) {
						super.onSuccess(statusCode, headers, reponse);
						pd.dismiss();
						Log.v("crmdev","statusCode === "+statusCode);
						Log.v("crmdev","reponse === "+reponse.toString());
						
						try{
							int flag = Integer.parseInt(reponse.get("rs")+"");
							if(flag==1){
								Toast.makeText(RegisterActivity.this, "发送成功", 0).show();
								Intent intent = new Intent(RegisterActivity.this, InitRegisterActivity.class);
								// This screen is not finished, so it stays on the back stack under
								// InitRegisterActivity.
								intent.putExtra("username", username);//传入用户名
								startActivity(intent);
							}else{
								Toast.makeText(RegisterActivity.this, ""+reponse.get("msg"), 0).show();
							}
						}catch(NumberFormatException e){
							e.printStackTrace();
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						pd.dismiss();
						Log.v("crmdev","errorcode === "+statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pd.dismiss();
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_anomalies), 0).show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void back(View view){
		finish();
	}
}
