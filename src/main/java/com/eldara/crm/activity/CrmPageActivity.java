/*
 * Builds a home screen with a two-page ViewPager, a row of dots that marks the selected page, and
 * a segmented radio group that switches between two tabs of a TabHost, and it sends a login
 * request in the background. Each tab loads its content from an intent that starts
 * CrmDynamicFragment. onCreate calls findViews, setValues and setListeners in that order, because
 * each step uses views or adapters that the step before it set up. The field positon is shared by
 * setValues and changePointView, and it holds the index of the highlighted dot.
 */
package com.eldara.crm.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.SegmentedGroup;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 描述: 主页
 */

public class CrmPageActivity extends ActivityGroup implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * The page index of this pager controls which dot in pointLayout is highlighted, through
	 * changePointView.
	 */
	private ViewPager topViewPage;
	private  LinearLayout pointLayout;
	private ClassifyInfoView crmLayout;
	private RadioButton radioButtonLeft, radioButtonRight;
	private TabHost th;

	private SegmentedGroup segmentedGroup;

	private List<View> mListViews;
	private LayoutInflater mInflater;
	private ViewPagerAdapter awesomeAdapter;

	/**
	 * Index of the highlighted dot. It starts at 0 to match the dot that setValues draws as
	 * current, and only changePointView updates it.
	 */
	int positon = 0;
	/**
	 * Set to the number of pager pages (2), and one dot is created for each page.
	 */
	int pointCount;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.crm_page );

		// findViews must run first, because setValues and setListeners both use topViewPage,
		// pointLayout and segmentedGroup.
		findViews ();
		setValues ();
		setListeners ();

		httpAsk ();
	}

	/**
	 * Sends a login request with the saved account and password. Both callbacks only log, so nothing on screen
	 * depends on the result. An exception thrown while starting the call is printed and not
	 * rethrown.
	 */
	private void httpAsk () {
		try {
			// The account and password are read from the saved preferences at the time of the
			// call, and the handler below receives the response later.
			ApiMethod.Login ( this, 0, HXPreferenceUtils.getInstance ().getUserName (),
					HXPreferenceUtils.getInstance ().getPassword (), new JsonHttpResponseHandler () {

				@Override
				public void onFailure ( int statusCode, Header[] headers,
										String responseString, Throwable throwable ) {
					super.onFailure ( statusCode, headers, responseString, throwable );
					Log.v ( "samton", "errorcode === " + statusCode );
				}

				@Override
				public void onSuccess ( int statusCode, Header[] headers, JSONObject response ) {
					super.onSuccess ( statusCode, headers, response );
					Log.v ( "samton", "statusCode === " + statusCode );
					Log.v ( "samton", "reponse === " + response.toString () );
				}

			} );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
	}

	private void findViews () {
		topViewPage = ( ViewPager ) findViewById ( R.id.id_view_page );
		pointLayout = ( LinearLayout ) findViewById ( R.id.id_point_layout );
		crmLayout = ( ClassifyInfoView ) findViewById ( R.id.id_crm_layout );
		radioButtonLeft = ( RadioButton ) findViewById ( R.id.id_radio_button_left );
		// This runs before setListeners attaches the checked-change listener, so the left option
		// starts checked without calling onCheckedChanged.
		radioButtonLeft.performClick ();
		radioButtonRight = ( RadioButton ) findViewById ( R.id.id_radio_button_right );

		segmentedGroup = ( SegmentedGroup ) findViewById ( R.id.segmented );
		segmentedGroup.setTintColor ( Color.GRAY );
	}

	private void setValues () {
		mListViews = new ArrayList<View> ();
		mInflater = getLayoutInflater ();
		// Both pages inflate the same layout. They have no parent, so the pager's own layout
		// params are used in place of the root attributes from the XML.
		mListViews.add ( mInflater.inflate ( R.layout.customer_name, null ) );
		mListViews.add ( mInflater.inflate ( R.layout.customer_name, null ) );

		awesomeAdapter = new ViewPagerAdapter ( mListViews );
		topViewPage.setAdapter ( awesomeAdapter );

		pointCount = mListViews.size ();
		// With two pages, dot 0 gets the current drawable and dot 1 gets the plain one, which
		// matches positon = 0.
		for ( int i = 0; i < pointCount; i++ ) {
			ImageView pointView = new ImageView ( this );

			if ( i == 0 ) {
				pointView.setBackgroundResource ( R.drawable.feature_point_cur );
			} else {
				pointView.setBackgroundResource ( R.drawable.feature_point );
			}
			pointLayout.addView ( pointView );
		}

		// Both tabs start the same activity class. The tags "tab1" and "tab2" must match the tags
		// that onCheckedChanged switches to.
		th.addTab ( th.newTabSpec ( "tab1" ).setIndicator ( "tab1", null ).setContent ( new Intent ( this, CrmDynamicFragment.class ) ) );
		th.addTab ( th.newTabSpec ( "tab2" ).setIndicator ( "tab2", null ).setContent ( new Intent ( this, CrmDynamicFragment.class ) ) );
		getFocus ();
	}

	private void setListeners () {
		topViewPage.setOnPageChangeListener ( new ViewPager.OnPageChangeListener () {

			@Override
			public void onPageSelected ( int position ) {
				// For example, swiping from page 0 to page 1 sets dot 0 back to plain, highlights
				// dot 1 and sets positon to 1.
				changePointView ( position );
			}

			@Override
			public void onPageScrolled ( int arg0, float arg1, int arg2 ) {

			}

			@Override
			public void onPageScrollStateChanged ( int arg0 ) {

			}
		} );

		segmentedGroup.setOnCheckedChangeListener ( this );
	}

	/**
	 * Swaps the drawables of the previous dot and the new one. If cur equals positon, the same dot
	 * is first set to plain and then back to current, so it stays highlighted.
	 */
	public void changePointView ( int cur ) {
		// This looks the dot row up again by the same id, not through the pointLayout field.
		LinearLayout pointLinear = ( LinearLayout ) findViewById ( R.id.id_point_layout );
		View view = pointLinear.getChildAt ( positon );
		View curView = pointLinear.getChildAt ( cur );
		if ( view == null || curView  == null ) {	// 防止越界引起空指针
			return;
		}
		ImageView pointView = ( ImageView ) view;
		ImageView curPointView = ( ImageView ) curView;
		pointView.setBackgroundResource ( R.drawable.feature_point );
		curPointView.setBackgroundResource ( R.drawable.feature_point_cur );
		// positon changes only after both dots are found, so an index out of range leaves the
		// highlight and the state as they were.
		positon = cur;
	}

	@Override
	public void onClick ( View v ) {
		int id = v.getId ();
	}

	@Override
	public void onCheckedChanged ( RadioGroup group, int checkedId ) {
		// Each radio id maps to one tab tag, and any other id is ignored. After each switch, focus
		// moves back to the pager.
		switch ( checkedId ) {
			case R.id.id_radio_button_left:
				th.setCurrentTabByTag ( "tab1" );
				getFocus ();
				break;
			case R.id.id_radio_button_right:
				th.setCurrentTabByTag ( "tab2" );
				getFocus ();
				break;
		}
	}

	private void getFocus () {
		// Making the pager focusable in touch mode is needed, because requestFocus fails on a view
		// that is not focusable in touch mode while the screen is in touch mode.
		topViewPage.setFocusable ( true );
		topViewPage.setFocusableInTouchMode ( true );
		topViewPage.requestFocus ();
		topViewPage.requestFocusFromTouch ();
	}
}
