/*
 * Last step of joining a company: the user enters a name and a job title. submit sends them
 * through ApiClient.joinCompany, along with the login name and company code received from the
 * previous screen. JoinCompanyCallback gets this activity to handle the reply. onActivityResult
 * turns a RESULT_OK for request code 0 into this screen's own RESULT_OK and closes, the same relay
 * the check-code screen uses.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.utils.ToastUtils;
import com.eldara.crm.widget.TitleView;

/**
 * 提交申请信息
 */
public class JoinCompanySubmitApplicationActivity extends BaseActivity {

	private TitleView titleView;
	private EditText nameEdit;
	private EditText jobEdit;
	private String loginName;
	private String companyCode;

	private void joinCompany(String loginName, String companyCode,
			String userName, String job) {
		ApiClient.joinCompany(loginName, companyCode, userName, job, new JoinCompanyCallback(this));
	}

	/**
	 * TextUtils.isEmpty covers both null and empty text. Each failing field gets a toast and
	 * focus, and the method returns before the dialog or request.
	 */
	final void submit() {
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(this, "请输入姓名");
			nameEdit.requestFocus();
			return;
		}
		String job = jobEdit.getText().toString().trim();
		if (TextUtils.isEmpty(job)) {
			ToastUtils.show(this, "请输入职位");
			jobEdit.requestFocus();
			return;
		}
		showLoadingDialog(this, "加载中...");
		// loginName and companyCode are taken from the intent as they are; this method checks only
		// the two typed fields.
		joinCompany(loginName, companyCode, name, job);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_application);
		titleView = new TitleView(this);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTexts("上一步", "提交申请信息", 0, "提交");
		titleView.setIcons(0, 0, 0, 0);
		titleView.setTextColors(getResources().getColor(R.color.white), getResources()
				.getColor(R.color.white), 0, getResources().getColor(
				R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));

		OnClickListener backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.id_left_text) {
					finish();
				} else if (v.getId() == R.id.id_right_text) {
					finish();
				}
			}
		};
		titleView.setClickListeners(backListener, null, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_left_text:
					finish();
					break;
				case R.id.id_right_text:
					submit();
					break;
				default:
					break;
				}
			}
		});
		nameEdit = (EditText) findViewById(R.id.name_et);
		jobEdit = (EditText) findViewById(R.id.job_et);
		// Both extras are read once here and kept in fields for submit.
		loginName = getIntent().getStringExtra("loginName");
		companyCode = getIntent().getStringExtra("companyCode");
	}
}
