/*
 * Shows the signed-in user's profile tab. The tab holds the name, company and head image from the
 * HXPreferenceUtils user info, plus six rows that each open another activity. onCreateView only
 * inflates the layout. onActivityCreated then builds the image options and listener, finds the
 * views, styles the title and wires the clicks, in that order, because the views exist only after
 * inflation and the listeners need the fields already set. onResume reloads the text and image
 * each time the tab is shown, so changes made in the opened screens appear on return.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.widget.CircleImageView;
import com.eldara.crm.widget.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IndividualPageFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	private Intent mIntent;
	private TitleView titleView;
	private CrmApplication crmApp;

	private RelativeLayout individualLayout;// 个人详细资料
	private RelativeLayout changePwdLayout; // 修改密码
	private RelativeLayout securityLayout; // 安全中心
	private RelativeLayout setLayout; // 设置
	private RelativeLayout feedbackLayout; // 意见反馈
	private RelativeLayout helpCenterLayout; // 帮助中心
	
	private CircleImageView contactHead; // 头像
	private TextView userName; 
	private TextView companyName;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	public static final int UPDATE_IMAGE = 100; // 头像变化

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.crm_individual_page, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		crmApp = (CrmApplication) mActivity.getApplication();
		// Stub, empty-URI and failure cases all show the default head drawable, images are cached
		// in memory and on disc, and the displayer rounds corners with radius 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_head)
				.showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20)).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		initViews();
		setValues();
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		userName.setText(HXPreferenceUtils.getInstance().getUserInfo().getUserName());
		companyName.setText(HXPreferenceUtils.getInstance().getUserInfo().getCompanyName());
		// The URL is the Constant.imageUrl prefix followed by the stored person-image path, and
		// the shared listener fades the image in only on its first display.
		crmApp.getImageLoader().displayImage(
				Constant.imageUrl + HXPreferenceUtils.getInstance().getUserInfo().getPersonImage(), contactHead,
				options, animateFirstListener); 
	}

	private void setListeners() {
		// The title's first and fourth click slots route to this fragment's onClick as well; ids
		// not matched there fall to the default branch and do nothing.
		titleView.setListeners(this, null, null, this);
		individualLayout.setOnClickListener(this);
		changePwdLayout.setOnClickListener(this);
		securityLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpCenterLayout.setOnClickListener(this);
	}

	private void setValues() {
		titleView.setTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.white), 0,
				getResources().getColor(R.color.white));
		titleView.setBackground(0, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTitle(0, "个人", 0, 0);
	}

	private void initViews() {
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		titleView = (TitleView) getView().findViewById(R.id.id_crm_titleView);
		individualLayout = (RelativeLayout) getView().findViewById(
				R.id.individual_ll);
		changePwdLayout = (RelativeLayout) getView().findViewById(
				R.id.change_pwd_rl);
		securityLayout = (RelativeLayout) getView().findViewById(
				R.id.security_rl);
		setLayout = (RelativeLayout) getView().findViewById(R.id.id_set_layout);
		feedbackLayout = (RelativeLayout) getView().findViewById(
				R.id.feedback_rl);
		helpCenterLayout = (RelativeLayout) getView().findViewById(
				R.id.help_center_rl);
		contactHead = (CircleImageView) getView().findViewById(
				R.id.id_contact_head);
		userName = (TextView) getView().findViewById(R.id.id_name);
		companyName = (TextView) getView().findViewById(R.id.id_company_name);
		System.out.println("===" + Constant.imageUrl
				+ HXPreferenceUtils.getInstance().getUserInfo().getPersonImage());
	}

	@Override
	public void onClick(View view) {
		// Each matched row builds a fresh Intent with no extras and starts the target from the
		// host activity; mIntent keeps only the last one.
		switch (view.getId()) {
		case R.id.change_pwd_rl:
			mIntent = new Intent(mActivity, ChangePwdActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.security_rl:
			mIntent = new Intent(mActivity, SecurityActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.individual_ll:
			mIntent = new Intent(mActivity, IndividualDetailActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.id_set_layout:
			mIntent = new Intent(mActivity, SetActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.help_center_rl:
			mIntent = new Intent(mActivity, HelpFeedbackActivity.class);
			mActivity.startActivity(mIntent);
			break;
		case R.id.feedback_rl:
			mIntent = new Intent(mActivity, FeedBackActivity.class);
			mActivity.startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast means the fragment must be hosted by MainActivity, or a ClassCastException is
		// thrown. At most one flag is written: "isConflict" wins when both hold, and neither key
		// is added when both are false.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

	/**
	 * Image-loader callback that adds a 500 ms fade-in the first time a given URI is shown in any
	 * view.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every instance and fragment for the life of the
		 * process; the synchronized wrapper makes each contains and add call atomic on its own.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the fade and the recording, so a later successful load of
			// the same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
