/*
 * Password-reset screen that takes the username from the "username" Intent extra and sends a new
 * password for it through ApiMethod.getResetPassword. submit_data checks that both fields are
 * filled and equal, then shows a progress dialog that every response callback dismisses. On rs ==
 * 1 the username and the MD5 hash of the new password are saved through HXPreferenceUtils, and
 * LoginActivity is started. Other rs values show the server's msg instead.
 */
package com.eldara.crm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.MD5Util;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends BaseActivity {
	
	private EditText new_password_et;
	private EditText again_new_password_et;
	private String userName;
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initViews();
		initValues();
	}

	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		new_password_et = (EditText) findViewById(R.id.new_password_et);
		again_new_password_et = (EditText) findViewById(R.id.again_new_password_et);
		
	}
	
	private void initValues(){
		mTitleView.setTitle(0, R.string.reset_password, 0, 0);
		mTitleView.setBackground(R.drawable.back_selector, 0, 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0,0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// Only the first of the four title-bar slots gets a listener, and it closes this screen.
		mTitleView.setListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetPassword.this.finish();
			}
		}, null, null, null);
		// getStringExtra returns null when the extra is absent, and that value is then sent with
		// the request.
		userName  = getIntent().getStringExtra("username");
	}

	public void submit_data(View v){
		// Both fields are trimmed, so whitespace-only input counts as empty, and surrounding
		// spaces are dropped before the fields are compared and sent.
		final String new_password = new_password_et.getText().toString().trim();
		if (TextUtils.isEmpty(new_password)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			new_password_et.requestFocus();
			return;
		}
		String again_new_password = again_new_password_et.getText().toString().trim();
		if (TextUtils.isEmpty(again_new_password)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			again_new_password_et.requestFocus();
			return;
		}
		if (!new_password.equals(again_new_password)) {
			Toast.makeText(this, "输入密码不一致", Toast.LENGTH_SHORT).show();
			again_new_password_et.requestFocus();
			return;
		}
		
		// The dialog is final so the anonymous response handler can dismiss it from each callback.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		try {
			ApiMethod.getResetPassword(ApiMethod.RESET_PASSWORD, userName, new_password, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					pd.dismiss();
					Log.v("crmlog", "statusCode === "+statusCode);
					Log.v("crmlog", "reponse === "+response.toString());
					try {
						// rs is parsed from its string form, so both 1 and "1" pass. A missing rs
						// throws JSONException and a non-numeric rs throws NumberFormatException,
						// and both are caught and printed after the dialog is already closed.
						if(Integer.parseInt(""+response.get("rs")) == 1){
							Toast.makeText(ResetPassword.this, "保存成功", Toast.LENGTH_SHORT).show();
						
							// Only the MD5 hash of the new password is saved, together with the
							// username.
							HXPreferenceUtils.getInstance().setSavaUserAndPassword(userName, MD5Util.getMD5String(new_password));
							Intent intent = new Intent(ResetPassword.this,LoginActivity.class);
							// LoginActivity is started without finishing this screen.
							startActivity(intent);
						}else{
							Toast.makeText(ResetPassword.this, ""+response.get("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					// A failure with a plain-text body only logs the status code and shows no
					// toast.
					super.onFailure(statusCode, headers, responseString, throwable);
					pd.dismiss();
					Log.v("crmlog", "errorcode === "+statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pd.dismiss();
					Log.v("crmlog", "errorcode === "+statusCode);
					Toast.makeText(ResetPassword.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pd.dismiss();
					Log.v("crmlog", "errorcode === "+statusCode);
					Toast.makeText(ResetPassword.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
}
