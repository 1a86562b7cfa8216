/*
 * Shows the result of a request to join a company, chosen by the "state" extra, and returns
 * RESULT_OK when the user goes back.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.crm.R;

/**
 * 申请加入公司后的状态提示页面
 */
public class JoinCompanyGoneActivity extends BaseActivity {
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_company_gone);
		stateText = (TextView) findViewById(R.id.state_tv);
		int state = getIntent().getIntExtra("state", -1);
		// state defaults to -1, and any value other than 0 or 1 leaves the layout's own text.
		if (state == 1)
			stateText.setText("已经申请了,无需重复提交");
		else if (state == 0)
			stateText.setText("申请完成，待公司管理员通过后将短信或邮件提醒您");
	}

	@Override
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
