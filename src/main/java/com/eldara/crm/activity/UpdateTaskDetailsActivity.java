/*
 * Edits one text value for a task. The caller passes titleName and content extras; the title shows
 * the name with a confirm label, and the field starts with the old content. Confirm returns the
 * trimmed text under "content" with RESULT_OK. The back button finishes without setting a result,
 * which Android reports to the caller as RESULT_CANCELED.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

/**
 * 修改任务详情
 * */
public class UpdateTaskDetailsActivity extends BaseActivity {

	private TitleView mTitleView;
	private EditText update_content_et;
	private String content;
	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_task_details);
		titleName = getIntent().getStringExtra("titleName");
		content = getIntent().getStringExtra("content");
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		update_content_et = (EditText) findViewById(R.id.update_content_et);
		mTitleView.setTitle(0, titleName, 0, "确定");
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0,
				getResources().getColor(R.color.white));

		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(
				R.color.titleBackground));
		mTitleView.setListeners(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null, null, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, new Intent().putExtra("content",
						update_content_et.getText().toString().trim()));
				finish();
			}
		});
		// The text is set after the listeners are attached, and a missing content extra leaves the
		// field empty.
		update_content_et.setText(content);
	}

}
