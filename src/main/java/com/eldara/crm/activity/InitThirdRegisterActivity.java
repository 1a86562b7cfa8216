/*
 * Registers or links an account that signed in through a third party. initData reads username,
 * openId, type and isHave from the intent, styles the title bar and sets its cancel and submit
 * listeners. It shows the extra company fields only when the number is not yet registered. submit
 * collects the form and calls ApiClient.registerThirdParty with a RegisterRequestCallback bound to
 * this activity. onCreate must call initViews before initData, because initData writes to the
 * views it finds.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.utils.ToastUtils;
import com.eldara.crm.widget.TitleView;

/**
 * 第三方登录账号的注册与关联;isHave为true时无需填写企业注册信息
 */
public class InitThirdRegisterActivity extends BaseActivity {
	private TitleView titleView;
	private TextView registerTipText;
	private TextView userNameText;
	private EditText companyEdit;
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText jobEdit;
	private EditText invitationEdit;

	private LinearLayout moreLayout;

	private String username;
	String openId;
	String loginType;
	private boolean isRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_third_register);
		initViews();
		initData();
	}

	private void initViews() {
		titleView = new TitleView(this);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		registerTipText = (TextView) findViewById(R.id.is_register_username_tv);
		userNameText = (TextView) findViewById(R.id.user_name_tv);
		companyEdit = (EditText) findViewById(R.id.company_name_et);
		nameEdit = (EditText) findViewById(R.id.name_et);
		passwordEdit = (EditText) findViewById(R.id.password_et);
		jobEdit = (EditText) findViewById(R.id.job_et);
		invitationEdit = (EditText) findViewById(R.id.invitation_code_et);
		moreLayout = (LinearLayout) findViewById(R.id.is_more_ll);
	}

	private void initData() {
		titleView.setTitleTexts(Integer.valueOf(R.string.cancel), "验证", Integer.valueOf(0),
				Integer.valueOf(R.string.submit_form));
		titleView.setDrawables(0, 0, 0,
				0);
		titleView.setTextColors(getResources().getColor(R.color.white), getResources()
				.getColor(R.color.white), 0, getResources()
				.getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setClickListeners(new RegisterBackListener(this),
				null, null, new RegisterRightListener(this));
		username = getIntent().getStringExtra("username");
		openId = getIntent().getStringExtra("openId");
		loginType = getIntent().getStringExtra("type");
		// isHave defaults to false, so without it the full registration form is shown and checked.
		isRegistered = getIntent().getBooleanExtra("isHave", false);

		if (isRegistered) {
			registerTipText.setText("该号码已注册使用！请确定是否关联该账号！");
			// INVISIBLE hides the extra fields but keeps their space in the layout.
			moreLayout.setVisibility(View.INVISIBLE);
		} else {
			registerTipText.setText("该号码尚未注册使用！请完善企业注册信息！");
			moreLayout.setVisibility(View.VISIBLE);
		}

		userNameText.setText(username);

	}

	final void submit() {
		// Every input is trimmed, so a field holding only spaces counts as empty.
		String company = companyEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String job = jobEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String invitation = invitationEdit.getText().toString().trim();
		// 判断是否需要填入信息
		if (!isRegistered) {
			// Fields are checked only for a new registration, in form order, stopping at the first
			// empty one and focusing it. For example, a filled company with an empty name shows
			// the name message. When already registered, blank fields are sent as empty strings.
			if (TextUtils.isEmpty(company)) {
				ToastUtils.show(this, "公司名称不能为空");
				companyEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(name)) {
				ToastUtils.show(this, "姓名不能为空");
				nameEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(job)) {
				ToastUtils.show(this,
						getResources().getString(R.string.Job_name_cannot_be_empty));
				jobEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtils.show(this, "密码不能为空");
				passwordEdit.requestFocus();
				return;
			}
		}
		// The invitation code is never checked, so it may be empty in either case.
		ApiClient.registerThirdParty(username, password, name, company, loginType, openId, job,
				invitation, new RegisterRequestCallback(this));
	}
}
