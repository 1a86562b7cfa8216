/*
 * Shows the feedback form under a title bar with red cancel and save texts on the first and fourth
 * items, a black title and no background images. Clicking the first item closes the screen.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
		findViews();
		setValues();
		setListeners();
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
	}

	private void setValues() {
		titleView.setTitle(R.string.button_cancel, R.string.feed_back, 0,
				R.string.button_save);
		titleView.setTextColor(getResources().getColor(R.color.red), getResources()
				.getColor(R.color.black), 0,getResources().getColor(R.color.red));
		titleView.setBackground(0, 0, 0, 0);
	}

	private void setListeners() {
		// Null leaves the two middle title items without a click handler.
		titleView.setListeners(this, null, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			finish();
			break;

		}
	}

	

}
