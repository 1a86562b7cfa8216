/*
 * Shows the help screen under a title bar. Its left text closes the screen and its right text
 * opens FeedBackActivity, and the activity itself handles clicks on both.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class HelpFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleView titleView;
	private Intent feedbackIntent; // 用户反馈页面跳转

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		initViews();
		initTitle();
		initListeners();
	}

	// 初始化主视图
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
	}

	// 初始化Titlle
	private void initTitle() {
		titleView.setTitleTexts(Integer.valueOf(0), Integer.valueOf(R.string.help),
				Integer.valueOf(0), Integer.valueOf(R.string.feed_back));
		titleView.setTextColors(0,
				getResources().getColor(R.color.white), 0,
				getResources().getColor(R.color.white));
		titleView.setDrawables(R.drawable.crm_back_btn,
				0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}

	// 初始化事件
	private void initListeners() {
		// Passing this in the first and fourth slots sends both title texts to onClick, which
		// tells them apart by view id.
		titleView.setClickListeners(this, null, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text: // 返回
			finish();
			break;
		case R.id.id_right_text: // 转到反馈页面
			// A new Intent is created on each tap, so the field only holds the latest one.
			feedbackIntent = new Intent(this, FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		}
	}
}
