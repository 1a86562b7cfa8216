/*
 * Shows one contact's profile on a scrolling page whose action bar fades in as the header scrolls
 * away. onCreate finds the user id, binds the views and fills them with empty strings, wires the
 * listeners and then asks the server for the details. The network callback copies the fields of
 * "userInfo" into this activity's String fields and posts a message to mHandler, which writes them
 * into the views and loads the avatar. The contact buttons then use those same fields to start
 * email, open a chat or show the full-size avatar.
 */
package com.eldara.crm.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.FadingActionBarHelper;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.CircleImageView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @描述:详细资料页面
 * 
 */
public class ContactsDetailActivity extends HeaderActivity implements View.OnClickListener {

	/**
	 * Fades the avatar in the first time each image URI is shown. It is created in setValues and
	 * passed to the image loader in mHandler.
	 */
	private ImageLoadingListener animateFirstListener;
	private String userName = "";
	private String mobileTel = "";
	private String email = "";
	private String departName = "";
	private String roleName = "";
	private String description = "";
	private String tel = "";
	private TextView contactName, departNameText, roleNameText, contactRemark, contactEmail, contactMobile, contactTel;
	private ImageView contactCall, conatctEmail, contactMsg;
	private CircleImageView contactHead;
	private TitleView titleView;
	private ActionBar actionBar;
	private DisplayImageOptions options;
	private ContactBean contactBean;
	/**
	 * Relative path of the avatar, always prefixed with Constant.imageUrl when used. It stays ""
	 * until the details arrive, so tapping the avatar earlier opens ImgActivity with the bare
	 * prefix.
	 */
	private String imageUrl = "";
	private JSONObject userInfo;
	/**
	 * Stays null when neither the "userId" extra nor a ContactBean is supplied; then no request is
	 * sent and the message button does nothing.
	 */
	private String userInfoId = "";
	private FrameLayout mContentOverlay;
	private FadingActionBarHelper mFadingActionBarHelper;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an action bar exists, its logo and title are replaced by the crm_title_page layout,
		// stretched to fill the bar.
		actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.crm_title_page, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}

		// The scroll listener in setListeners changes the alpha of this helper's background
		// drawable.
		mFadingActionBarHelper = new FadingActionBarHelper(actionBar, getResources().getDrawable(R.drawable.actionbar_bg));
		 
		contactBean = (ContactBean) getIntent().getSerializableExtra("contactBean");
		userInfoId = getIntent().getStringExtra("userId");
		// An explicit "userId" extra wins; the bean's id is used only when that extra is absent.
		if(userInfoId == null && contactBean!=null){
			userInfoId = contactBean.getUserId();
		}

		// findViews must run after userInfoId is known, because it disables the contact buttons on
		// one's own profile. It must also run before setValues and setListeners, which use the
		// views. The request goes last so the views, options and listener exist before mHandler
		// touches them.
		findViews();
		setValues();
		setListeners();
		getContactDetail();
	}
	
	/**
	 * 接口 获取详细资料
	 */
	private void getContactDetail() {
		if (userInfoId != null) {
			ApiMethod.getContactDetail(ApiMethod.ACTION_GET_CONTACTDETAIL, userInfoId, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					System.out.println("====>" +response);
					// Only rs == 1 is acted on; any other rs, and onFailure, leave the page
					// showing empty fields with no message.
					if (response != null && response.optInt("rs") == 1) {
						userInfo = response.optJSONObject("userInfo");
						if(userInfo==null){
							// A reply with no "userInfo" object means the user was not found;
							// message 1 shows that as a toast.
							mHandler.sendEmptyMessage(1);
						}else{
							// optString gives "" for a missing key, so absent fields show as blank
							// rather than failing.
							userName = userInfo.optString("userName");
							mobileTel = userInfo.optString("mobileTel");
							email = userInfo.optString("email");
							departName = userInfo.optString("departName");
							roleName = userInfo.optString("roleName");
							description = userInfo.optString("description");
							tel = userInfo.optString("tel");
							imageUrl = userInfo.optString("personImage");
							// Message 0 hands the view updates to mHandler, which belongs to the
							// thread that built this activity.
							mHandler.sendEmptyMessage(0);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				}

			});
		}
	}

	private void findViews() {

		contactMobile = (TextView) findViewById(R.id.id_contact_mobile_num);
		contactTel = (TextView) findViewById(R.id.id_contact_tel_num);
		contactEmail = (TextView) findViewById(R.id.id_contact_email_num);
		contactRemark = (TextView) findViewById(R.id.id_contact_remark_conent);
		contactName = (TextView) findViewById(R.id.id_contact_name);
		departNameText = (TextView) findViewById(R.id.id_depart_name);
		roleNameText = (TextView) findViewById(R.id.id_role_name);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		contactCall = (ImageView) findViewById(R.id.id_contact_call);
		conatctEmail = (ImageView) findViewById(R.id.id_contact_email_image);
		contactMsg = (ImageView) findViewById(R.id.id_contact_msg);
			// 查看自己的资料时禁用联系按钮
			if((HXPreferenceUtils.getInstance().getUserInfo().getUserId()+"").equals(userInfoId)){
				// getUserId() is turned into a string with +"" so it compares equal to the String
				// id from the intent, which may be missing.
				contactCall.setEnabled(false);
				conatctEmail.setEnabled(false);
				contactMsg.setEnabled(false);
			}
		contactHead = (CircleImageView) findViewById(R.id.id_contact_head);
		
	}

	private void setValues() {
 
		titleView.setTitle(0, "详细资料", 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);

		// These are still the empty defaults here; they clear any text from the layout until
		// mHandler refills them.
		contactName.setText(userName);
		departNameText.setText(departName);
		roleNameText.setText(roleName);
		contactRemark.setText(description);
		contactEmail.setText(email);
		contactMobile.setText(mobileTel);
		contactTel.setText(tel);
		// The stub, empty-URI and failure images are all the default head, drawn with a corner
		// radius of 20.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_default_head)//
				.showImageForEmptyUri(R.drawable.icon_default_head)//
				.showImageOnFail(R.drawable.icon_default_head)//
				.cacheInMemory().cacheOnDisc()//
				.displayer(new RoundedBitmapDisplayer(20))//
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();

	}

	private void setListeners() {
		contactCall.setOnClickListener(this);
		conatctEmail.setOnClickListener(this);
		contactMsg.setOnClickListener(this);
		
		setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener() {
			@Override
			public void onHeaderScrollChanged(float percentage, int alpha, int scrollY) {
				// The third argument is used as the scroll distance. Example: alpha 600, bar
				// height 100, scrollY 250 gives 250 / 500 = 0.5, so the bar is half faded.
				float interpolation = (float) scrollY / (alpha - actionBar.getHeight());
				if (interpolation > 1f){ 
					interpolation = 1f; 
				}
				// The incoming percentage is replaced by a cosine ease: 0.5 maps to (1 -
				// cos(0.5π)) * 0.5 = 0.5, giving an alpha of 127. Capped input 1 gives 255, fully
				// opaque.
				percentage = (1 - (float) Math.cos(interpolation * Math.PI)) * 0.5f;
				getFadingActionBarHelper().setActionBarAlpha((int) (percentage * 0xFF));
			}
		});
		titleView.setListeners(this, null, null, null);
		contactHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The title view's left text acts as the back button; it is registered by
		// titleView.setListeners.
		case R.id.id_left_text: // 返回
			finish();
			break;
		case R.id.id_contact_email_image: // 邮箱
			// The theme is set before the sheet is built so the sheet takes the
			// ActionSheetStyleiOS7 style.
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(ContactsDetailActivity.this, getSupportFragmentManager())//
					.setCancelButtonTitle(getResources().getString(R.string.menu_cancel))//
					.setOtherButtonTitles(getResources().getStringArray(R.array.contact_dialog))//
					.setCancelableOnTouchOutside(true)//
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

						}

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							// Only the first entry of contact_dialog is handled; the other buttons
							// just close the sheet.
							if (index == 0) { // 邮箱
								// The address is the one fetched with the details.
								if (CommonUtils.checkEmail(email)) {
									startSendEmailIntent(email);
								} else {
									Toast.makeText(ContactsDetailActivity.this, "邮箱地址不存在或不正确", Toast.LENGTH_SHORT).show();
								}
							}

						}
					}).show();
			break;

		case R.id.id_contact_msg:
			
			if (userInfoId!=null) {
				// The chat id joins the contact's id and the current user's enterprise id with
				// "_", for example "42_7".
				startActivity(new Intent(this, ChatActivity.class).putExtra("userId", userInfoId+"_"+HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId()));
			}
			break;
		case R.id.id_contact_head:
			Intent mIntent = new Intent(this, ImgActivity.class);
			mIntent.putExtra("imgUrl", Constant.imageUrl+imageUrl);
			startActivity(mIntent);
			break;
		}

	}

	private void startSendEmailIntent(String email) {
		// ACTION_SENDTO with a mailto URI sends the user to email apps, with an empty subject and
		// body.
		Intent it = new Intent(Intent.ACTION_SENDTO);
		it.setData(Uri.parse("mailto:" + email));
		it.putExtra(Intent.EXTRA_SUBJECT, "");
		it.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(it);
	}
	/**  
     * 获取头部view的内容 (告诉父类你想创建一个什么头部)  
     * @param inflater  
     * @param parent  
     * @return  
     */ 
    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent) {  
        // HeaderActivity places this view above the scrolling content.
        return inflater.inflate(R.layout.fragment_header, parent, false);  
    }  
  
    /**  
     * 创建需要滑动的内容view  
     * @param inflater  
     * @param parent  
     * @return  
     */ 
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {  
        return inflater.inflate(R.layout.activity_contact_contant, parent, false);  
    }  
  
    /**  
     * 创建一个可能浮在头部view上的View  
     * @param inflater  
     * @param parent  
     * @return  
     */ 
    @Override
    public View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup parent) {  
        // The overlay is an empty FrameLayout, kept in mContentOverlay.
        mContentOverlay = new FrameLayout(this);  
        return mContentOverlay;  
    }  
    
    /**
     * Handler messages: 0 shows the fetched details and avatar, 1 shows a "user does not exist"
     * toast.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				contactName.setText(userName);
				departNameText.setText(departName);
				roleNameText.setText(roleName);
				contactRemark.setText(description);
				contactEmail.setText(email);
				contactMobile.setText(mobileTel);
				contactTel.setText(tel);
				// The same options and fade listener from setValues are used, so a missing or
				// failed image shows the default head.
				crmApp.getImageLoader().displayImage(Constant.imageUrl + imageUrl, contactHead, options, animateFirstListener);
				break;
			case 1:
				Toast.makeText(ContactsDetailActivity.this, "该用户不存在!", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
	public FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;
    }
 
	/**
	 * displayedImages is static, so it is shared by every instance of this page. An image fades in
	 * only the first time its URI loads in the process, and the list keeps growing with each new
	 * URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
