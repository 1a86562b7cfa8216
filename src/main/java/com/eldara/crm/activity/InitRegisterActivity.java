/*
 * Collects the details that finish a first registration: company, name, password, job and an
 * optional invitation code. Company name and password are prefilled from the launching intent, and
 * the username is carried along from it. The title's right button calls submit_data, which checks
 * the four required fields in screen order, stopping at the first empty one, then sends everything
 * through ApiMethod.initRegister while a progress dialog is shown. When the reply's "rs" is 1, it
 * stores the username with an MD5 hash of the password and opens RegisterGoneActivity with the
 * company name; otherwise it shows the server's "msg".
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: InitRegisterActivity
 * @Description: 初始化注册 信息
 *
 */
public class InitRegisterActivity extends BaseActivity {

	private TitleView mTitleView ; 					//顶部标题布局
	private EditText company_name_et ; 				//公司名称
	private EditText name_et ; 						//姓名
	private EditText password_et ; 					//密码
	private EditText job_et ; 						//职务
	private EditText invitation_code_et ; 			//管理员邀请码
	
	/**
	 * Taken from the "username" extra and never editable here; it is sent unchanged to the server
	 * and to preferences, and stays null if the extra is absent.
	 */
	private String username ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_register);
		initViews();
		initValues();
	}

	/**
	 * 
	 * @Description: 初始化布局
	 */
	private void initViews(){
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		name_et = (EditText) findViewById(R.id.name_et);
		password_et = (EditText) findViewById(R.id.password_et);
		job_et = (EditText) findViewById(R.id.job_et);
		invitation_code_et = (EditText) findViewById(R.id.invitation_code_et);
	}
	/**
	 * 
	 * @Description: 初始化数据
	 */
	private void initValues(){
		// Left slot carries the back drawable and closes the screen; right slot reads "next" and
		// submits.
		mTitleView.setTitle(0,R.string.init_register, 0, R.string.next);
		mTitleView.setBackground(R.drawable.back_selector, 0, 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setListeners(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InitRegisterActivity.this.finish();
			}
		}, null, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit_data();
			}
		});
		username = getIntent().getStringExtra("username");
		// LoginWordOfSetting hands on the company name and the password it set.
		company_name_et.setText(getIntent().getStringExtra("company_name"));
		password_et.setText(getIntent().getStringExtra("pass_word"));
	}
	
	
	/**
	 * 
	 * @Description: 提交数据
	 */
	public void submit_data(){
		
		// Trimmed before the empty check, so "  Acme " is sent as "Acme" and a field of only
		// spaces counts as empty.
		final String company_name = company_name_et.getText().toString().trim();
		if(TextUtils.isEmpty(company_name)){
			Toast.makeText(this, "公司名称不能为空！", Toast.LENGTH_SHORT).show();
			company_name_et.requestFocus();
			return;
		} 
		String name = name_et.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
			name_et.requestFocus();
			return;
		} 
		// The trimmed value is both sent and hashed, so leading or trailing spaces never reach the
		// server or the stored hash.
		final String password = password_et.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			password_et.requestFocus();
			return;
		} 
		String job = job_et.getText().toString().trim();
		if(TextUtils.isEmpty(job)){
			Toast.makeText(this, getResources().getString(R.string.Job_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			job_et.requestFocus();
			return;
		} 
		// Not validated; an empty string is sent when the field is left blank.
		String invitation_code = invitation_code_et.getText().toString().trim();
		
		// Each of the three callbacks dismisses this dialog first.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		try {
			ApiMethod.initRegister(ApiMethod.INIT_REGISTER, username, company_name, name, job, password, invitation_code, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					pd.dismiss();
					Log.v("regdebug", "statusCode === " + statusCode);
					Log.v("regdebug", "reponse === " + response.toString());
					try {
						// "rs" is read with get and parsed from its string form. A missing key
						// throws JSONException and a non-number throws NumberFormatException; both
						// only print a stack trace, so the user sees no toast.
						if(Integer.parseInt(response.get("rs")+"") == 1){
							Toast.makeText(InitRegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							// The MD5 of the password is stored rather than the plain text. This
							// activity is not finished afterwards, so Back from
							// RegisterGoneActivity returns here.
							HXPreferenceUtils.getInstance().setSavaUserAndPassword(username, MD5Util.getMD5String(password));
							Intent intent = new Intent(InitRegisterActivity.this, RegisterGoneActivity.class);
							intent.putExtra("company_name", company_name);
							startActivity(intent);
						}else{
							Toast.makeText(InitRegisterActivity.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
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
					// A failure with a text body only logs the status code; only the JSON-body
					// failure below shows the network-error toast.
					super.onFailure(statusCode, headers, responseString, throwable);
					pd.dismiss();
					Log.v("regdebug", "errorcode === " + statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pd.dismiss();
					Log.v("regdebug", "errorcode === " + statusCode);
					Toast.makeText(InitRegisterActivity.this, getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
