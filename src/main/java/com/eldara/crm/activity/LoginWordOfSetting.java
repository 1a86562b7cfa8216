/*
 * Password step of registration: the user enters a password. next runs from the title's Next text
 * and passes the password to InitRegisterActivity, together with the username and company name
 * received from the previous screen. An empty password shows a toast and puts focus back on the
 * field. This screen does not finish after starting the next one, so it stays underneath it.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

/**
 * 设置密码
 */
public class LoginWordOfSetting extends BaseActivity {

	private EditText passwordEdit;
	private TitleView titleView;
	private String password;
	private String username;
	private String companyName;

	final void next() {
		// The trimmed value is stored in the field and checked only for emptiness. Leading and
		// trailing spaces are therefore dropped before the password is passed on.
		password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
		} else {
			Intent intent = new Intent(this, InitRegisterActivity.class);
			// username and company_name reuse the keys this screen reads in onCreate. The password
			// travels under pass_word.
			intent.putExtra("username", username);
			intent.putExtra("company_name", companyName);
			intent.putExtra("pass_word", password);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_word_of_setting);
		passwordEdit = (EditText) findViewById(R.id.pass_word_et);
		titleView = new TitleView(this);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTexts(R.string.cancel, "设置密码", 0, R.string.next);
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
					next();
					break;
				default:
					break;
				}
			}
		});
		// The two extras are read at the end of onCreate. next depends on them, and it can only
		// run after the user taps the title.
		username = getIntent().getStringExtra("username");
		companyName = getIntent().getStringExtra("company_name");
	}
}
