/*
 * Logs a user in against the server and passes the result on to company selection. onCreate fills
 * in the last user name and, when the preferences say the password is saved, logs in at once. The
 * login button checks both fields and hashes the typed password with MD5Util before calling login.
 * login shows a loading dialog and sends ApiMethod.Login. On rs 1 it turns epList into maps of
 * enterpriseId and companyName for SwitchCompanyActivity, together with the name and hashed
 * password, then finishes. A refusal clears the saved-password flag, so the next start shows the
 * form instead of retrying.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.MD5Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: checks the login name and password with the server and hands the user's companies to
 * SwitchCompanyActivity. With a saved password (the splash path) it logs in by itself.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText userNameEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userNameEdit = (EditText) findViewById(R.id.login_username_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);

		HXPreferenceUtils prefs = HXPreferenceUtils.getInstance();
		if (prefs.getUserName() != null) {
			userNameEdit.setText(prefs.getUserName());
		}
		if (prefs.isSavePassword()) {
			// The saved password is already the MD5 hash that the server expects.
			login(prefs.getUserName(), prefs.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both fields are trimmed, so spaces alone count as empty, and the trimmed password is
			// what gets hashed.
			String name = userNameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_SHORT).show();
				userNameEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
				passwordEdit.requestFocus();
				return;
			}
			// Only the hash is passed on, both to the server and later to SwitchCompanyActivity.
			login(name, MD5Util.getMD5String(password));
			break;
		case R.id.forget_password_tv:
			// The typed name, even when empty, goes along so the reset screen can show it.
			startActivity(new Intent(this, ForgetPassword.class).putExtra("userName",
					userNameEdit.getText().toString().trim()));
			break;
		default:
			break;
		}
	}

	private void login(final String name, final String pwd) {
		// Each reply path below closes this dialog before doing anything else.
		showDialog_y(this, getString(R.string.loading));
		try {
			ApiMethod.Login(this, ApiMethod.ACTION_LOGIN, name, pwd, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissDialog();
					if (response.optInt("rs") != 1) {
						HXPreferenceUtils.getInstance().setIsSavePassword(false);
						Toast.makeText(LoginActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					List<Map<String, Object>> companies = new ArrayList<Map<String, Object>>();
					JSONArray epList = response.optJSONArray("epList");
					// A missing epList gives an empty company list, which is still passed on.
					for (int i = 0; epList != null && i < epList.length(); i++) {
						JSONObject company = epList.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Missing fields read as 0 and an empty string.
						map.put("enterpriseId", company.optInt("enterpriseId"));
						map.put("companyName", company.optString("companyName"));
						companies.add(map);
					}
					Bundle bundle = new Bundle();
					// The list holds only HashMaps of Integer and String values, so it can travel
					// as one Serializable under "data".
					bundle.putSerializable("data", (Serializable) companies);
					// Nothing is chosen yet, whatever company the last login picked.
					SwitchCompanyActivity.qyId = 0;
					Intent intent = new Intent(LoginActivity.this, SwitchCompanyActivity.class);
					intent.putExtra("currentUsername", name);
					intent.putExtra("currentPassword", pwd);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing takes the login screen off the back stack, so back from company
					// selection does not return here.
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dismissDialog();
					Toast.makeText(LoginActivity.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dismissDialog();
					Toast.makeText(LoginActivity.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
