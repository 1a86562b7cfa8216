/*
 * Entry screen that chooses between a short splash and the introductory pager. When the
 * saved-password preference is set, it builds a full-screen image in code, then after one second
 * opens the login screen and finishes. Otherwise it inflates the guide layout, binds six drawables
 * to the pager and circle indicator, and wires the login and free-use buttons. The delayed
 * runnable is posted on mHandler so that onDestroy can cancel it.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.StartPageadapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.widget.CirclePageIndicator;

/**
 * 引导页启动页面
 * 
 */
public class StartPageActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	private StartPageadapter vpAdapter;

	private ImageView[] points;

	private int currentIndex;

	private Button mFree;
	private TextView mLogin;

	private final Handler mHandler = new Handler();

	/**
	 * Guide images in display order; their count also bounds the page and dot indexes checked
	 * below.
	 */
	private static final int[] pics = { R.drawable.sp1, R.drawable.sp2,
			R.drawable.sp3, R.drawable.sp4, R.drawable.sp5, R.drawable.sp6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HXPreferenceUtils.getInstance().isSavePassword()) {// 判断登录标识，真则为为登陆过，走splash页面
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView view = new ImageView(this);
			view.setLayoutParams(mParams);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setBackgroundResource(R.drawable.sp_load);
			setContentView(view);
			// The delay is in milliseconds. The runnable finishes this activity, so back from the
			// login screen does not return to the splash.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(StartPageActivity.this,
							LoginActivity.class));
					finish();
				}
			}, 1000);
		} else {// 如果是未登录，则进入引导页面
			setContentView(R.layout.activity_start_page);
			initView();
			initData();
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the pending splash runnable, so a destroyed activity does not start the login
		// screen a second later.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new StartPageadapter(pics, this);
		mFree = (Button) findViewById(R.id.free_use);
		mFree.setOnClickListener(this);
		mLogin = (TextView) findViewById(R.id.click_login);
		mLogin.setOnClickListener(this);
		// Underlines the login text and turns on anti-aliasing for its paint.
		mLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mLogin.getPaint().setAntiAlias(true);
	}

	private void initData() {
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		pageIndicator.setViewPager(viewPager);
	}

	private void initPoint() {
		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * 设置当前页
	 * 
	 * @param position
	 */
	@SuppressWarnings("unused")
	private void setCurView(int position) {
		// Out-of-range positions are ignored. For example, 6 is rejected with six images, since
		// valid pages run from 0 to 5.
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);

	}

	/**
	 * 设置当前的小点
	 * 
	 * @param positon
	 */
	@SuppressWarnings("unused")
	private void setCurDot(int positon) {
		// Returns early for an out-of-range index or when that dot is already current. Otherwise
		// the new dot is disabled and the old one re-enabled, so the selected dot is marked by its
		// disabled state.
		if (positon < 0 || positon > pics.length - 1
				|| currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_login:
			startActivity(new Intent(StartPageActivity.this, LoginActivity.class));
			break;
		case R.id.free_use:
			startActivity(new Intent(StartPageActivity.this, RegisterActivity.class));
			break;

		default:
			break;
		}
	}

}
