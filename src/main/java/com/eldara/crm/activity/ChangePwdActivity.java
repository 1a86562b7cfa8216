/*
 * Lets the user change the password: the title bar's right control validates three fields and, if
 * they pass, sends the old, new and confirmation passwords through ApiMethod.updatePwd. A reply
 * with rs equal to 1 closes the page, any other reply shows the server's msg text through
 * mHandler, and a failed request shows a fixed failure toast.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	private EditText oldPwd,newPwd,surePwd;
	private String oldPwdStr,newPwdStr,surePwdStr,msgStr;
	/**
	 * Shows msgStr as a toast; the response callback sets msgStr before posting message 0, and
	 * other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ChangePwdActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		findViews();
		setValues();
		setListeners();
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		oldPwd = (EditText) findViewById(R.id.id_old_pwd);
		newPwd = (EditText) findViewById(R.id.id_new_pwd);
		surePwd = (EditText) findViewById(R.id.id_sure_pwd);
	}

	private void setValues() {
		titleView.setTitle(0, R.string.change_pwd, 0, R.string.save);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}

	private void setListeners() {
		// This activity handles both the left and the right title controls, and onClick tells them
		// apart by R.id.id_left_text and R.id.id_right_text.
		titleView.setListeners(this, null, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			finish();
			break;

		case R.id.id_right_text:
			// Checks run in order and stop at the first failure: empty old password, empty new
			// password, then new and confirmation differing; new "abc" with confirmation "abd"
			// shows the mismatch toast and sends nothing.
			oldPwdStr = oldPwd.getEditableText().toString();
			newPwdStr = newPwd.getEditableText().toString();
			surePwdStr = surePwd.getEditableText().toString();
			if(oldPwdStr.equals("") || oldPwdStr == null){
				Toast.makeText(this, "旧密码不能为空!", Toast.LENGTH_SHORT).show();
			}else if(newPwdStr.equals("") || newPwdStr == null){
				Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
			}else if(!newPwdStr.equals(surePwdStr)){
				Toast.makeText(this, "两次输入新密码不一致!", Toast.LENGTH_SHORT).show();
			}else{
				updatePwd();
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * 更新密码
	 */
	private void updatePwd() {
		try {
			ApiMethod.updatePwd(oldPwdStr,newPwdStr,surePwdStr, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// optInt returns 0 when rs is absent, so a reply without rs counts as a
					// rejection, and a missing msg becomes an empty toast.
					if(response != null && response.optInt("rs") == 1){
						Toast.makeText(ChangePwdActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						msgStr = response != null ? response.optString("msg") : "";
						mHandler.sendEmptyMessage(0);
					}
				};
				
				// A failed request shows a failure message and the page stays open.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Toast.makeText(ChangePwdActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
				};

				// JSON error bodies are not read; they get the same fixed message as the text
				// variant.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(ChangePwdActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
				};
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
