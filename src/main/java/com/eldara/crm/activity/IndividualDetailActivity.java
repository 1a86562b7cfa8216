/*
 * Shows and edits the signed-in user's profile. onCreate loads the stored UserInfo from
 * HXPreferenceUtils and binds it to header and content views inflated by the HeaderActivity
 * callbacks, and onClick handles the clicks by view id. A tap on the right title text switches to
 * edit mode; a second tap checks the phone number and posts the fields through
 * ApiMethod.updateSysUserInfo, then saves them locally on success. A new avatar goes from the
 * camera or gallery through CropHelper to onPhotoCropped, then to a background upload thread, then
 * to ApiMethod.updateImage. The upload thread and the HTTP callbacks reach the UI only through
 * mHandler, and they share msgStr and attachmentPath with it.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.crop.util.BitmapUtil;
import com.eldara.crm.crop.util.CropHandler;
import com.eldara.crm.crop.util.CropHelper;
import com.eldara.crm.crop.util.CropParams;
import com.eldara.crm.domain.UserInfo;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.FadingActionBarHelper;
import com.eldara.crm.video.util.UploadUtil;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.DateTimePickDialogUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler so that CropHelper can start its intents through handleIntent, read
 * mCropParams and report the result through onPhotoCropped; one onClick handles every registered
 * view, chosen by view id.
 */
@SuppressLint("HandlerLeak")
public class IndividualDetailActivity extends HeaderActivity implements
		CropHandler, View.OnClickListener {

	private View headView, contentView;

	private TitleView titleView;
	private DateTimePickDialogUtil dateTimePicKDialog;
	/**
	 * 头像
	 */
	private ImageView contactHead;
	/**
	 * 联系电话
	 */
	private EditText contactMobileNum;
	
	/**
	 * 性别
	 */
	private TextView contactEmailNum;

	/**
	 * 自我介绍
	 */
	private EditText contactRemarkConent;
	/**
	 * 生日
	 */
	private TextView contactBrithdayConent;

	/**
	 * 入职日期
	 */
	private TextView contactDateTextConent;

	private ImageView contactCall;

	private ImageView conatctEmail;

	private ImageView contactMsg;

	private TextView contactName, departName, roleName;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	private Bitmap bitmap;
	
	private CropParams mCropParams;

	private CrmApplication crmApp;

	private ActionBar actionBar;

	private FadingActionBarHelper mFadingActionBarHelper;
	private FrameLayout mContentOverlay;

	private JSONObject userInfo;

	private String msgStr;

	private Date nowTime;

	private JSONObject requestObject;

	/**
	 * True from the 编辑 tap until a successful save; it decides whether a tap on the head opens
	 * ImgActivity or the camera/gallery sheet.
	 */
	private boolean isEdit = false;

	private int sex;
	
	String sexStr;

	private UserInfo userinfo;

	/**
	 * Message codes: 0 means the upload finished and the avatar path must now be registered, 1
	 * shows msgStr, 2 means the avatar was accepted, 3 means the profile was saved. The handler is
	 * built during construction on the main thread, so the upload thread and the network callbacks
	 * hand their UI work to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateImage();
				break;
			case 1:
				Toast.makeText(IndividualDetailActivity.this, msgStr,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(IndividualDetailActivity.this, "头像设置成功!",
						Toast.LENGTH_SHORT).show();
				// attachmentPath was set by the upload thread before message 0. The preference
				// copy, the app-wide contact image keyed by user id and the header image all
				// receive the same Constant.imageUrl-prefixed path.
				userinfo.setPersonImage(attachmentPath);
				HXPreferenceUtils.getInstance().saveUserInfo(userinfo);
				crmApp.setContactImage(String.valueOf(userinfo.getUserId()),
						Constant.imageUrl + attachmentPath);
				crmApp.getImageLoader().displayImage(
						Constant.imageUrl + attachmentPath, contactHead,
						options, animateFirstListener);
				break;
			case 3:
				// Ends edit mode after a successful save. The fields that the 编辑 branch of onClick
				// enabled are disabled again, and the right title text is restored so that the
				// next tap enters edit mode again.
				contactRemarkConent.setEnabled(false);
				contactBrithdayConent.setEnabled(false);
				contactDateTextConent.setEnabled(false);
				contactMobileNum.setEnabled(false);
				contactEmailNum.setEnabled(false);

				isEdit = false;
				titleView.setTitle(0, "个人信息", 0, "编辑");
				
			default:
				break;
			}
		}
	};

	/**
	 * birthday, onBoardDate, selfIntroduction and contactMobile are filled from the views in
	 * updateSysUserInfo and are read again in its success callback.
	 */
	private String birthday = "";

	private String onBoardDate = "";

	private String selfIntroduction = "";

	private String contactMobile="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getActionBar();
		// mCropParams must exist before any crop intent is built; both picture pickers refresh its
		// Uri before each use.
		mCropParams=new CropParams(this); 
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customNav = inflater.inflate(R.layout.crm_title_page, null);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customNav, lp);
		}
		mFadingActionBarHelper = new FadingActionBarHelper(actionBar,
				getResources().getDrawable(R.drawable.actionbar_bg));

		crmApp = (CrmApplication) getApplication();

		// The default head image shows while loading, for an empty URI and on failure; corners are
		// drawn rounded with radius 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_head)
				.showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(20))
				.build();
		animateFirstListener = new IndividualPageFragment.AnimateFirstDisplayListener();
		nowTime = new Date(System.currentTimeMillis());// 获取当前时间

		// The date picker starts at the time the screen was created.
		dateTimePicKDialog = new DateTimePickDialogUtil(this, nowTime);
		userinfo = HXPreferenceUtils.getInstance().getUserInfo();
		// The order matters: setValues reads the views found here and the userinfo loaded above,
		// and setListeners attaches to those same views.
		findViews();
		setValues();
		setListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		// contactHead is looked up in headView, not in the activity's own tree, so
		// onCreateHeaderView must already have run; otherwise this throws a NullPointerException.
		contactHead = (ImageView) headView.findViewById(R.id.id_contact_head);
		contactMobileNum = (EditText) findViewById(R.id.id_contact_mobile_num);
		contactEmailNum = (TextView) findViewById(R.id.id_contact_email_num);
		contactRemarkConent = (EditText) findViewById(R.id.id_contact_remark_conent);
		contactBrithdayConent = (TextView) findViewById(R.id.id_contact_brithday_conent);
		contactDateTextConent = (TextView) findViewById(R.id.id_contact_date_text_conent);
		contactCall = (ImageView) findViewById(R.id.id_contact_call);
		// The call, email and message icons start disabled.
		contactCall.setEnabled(false);
		conatctEmail = (ImageView) findViewById(R.id.id_contact_email_image);
		conatctEmail.setEnabled(false);
		contactMsg = (ImageView) findViewById(R.id.id_contact_msg);
		contactMsg.setEnabled(false);
		contactName = (TextView) findViewById(R.id.id_contact_name);
		departName = (TextView) findViewById(R.id.id_depart_name);
		roleName = (TextView) findViewById(R.id.id_role_name);
	}

	private void setValues() {
		setHeaderBackgroundScrollMode(1);
		titleView.setTitle(0, "个人信息", 0, "编辑");
		titleView.setTextColor(0, getResources()
				.getColor(R.color.white), 0, getResources()
				.getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(
				R.color.market_main_color));
	

		contactName.setText(userinfo.getUserName());
		// The department name is looked up by the application from the numeric id converted to a
		// String.
		departName.setText(crmApp.getDepartName(userinfo.getDepartId() + ""));
		roleName.setText(userinfo.getJob());
		
		sex = userinfo.getSex();

		contactMobileNum.setText(userinfo.getTel());
		contactMobileNum.setEnabled(false);
		contactEmailNum.setText(setSex(sex));
		contactEmailNum.setEnabled(false);
		contactRemarkConent.setText(userinfo.getSelfIntroduction());
		contactRemarkConent.setEnabled(false);
		// A stored value of 0 or less means no birthday and leaves the field blank; any other
		// value is formatted by DateUtils.getStrTime_ymd. The onboarding date below follows the
		// same rule.
		if (userinfo.getBirthday()>0) {
			contactBrithdayConent.setText(DateUtils.getStrTime_ymd(userinfo.getBirthday()));
		}else {
			contactBrithdayConent.setText("");
			
		}
		contactBrithdayConent.setEnabled(false);
		if (userinfo.getOnBoardDate()>0) {
			contactDateTextConent.setText(DateUtils.getStrTime_ymd(userinfo.getOnBoardDate()));
		}else {
			contactDateTextConent.setText("");
			
		}
		contactDateTextConent.setEnabled(false);
		
		// The image URL is Constant.imageUrl plus the stored relative path, the same form that
		// handler case 2 uses after an upload.
		crmApp.getImageLoader().displayImage(
				Constant.imageUrl + userinfo.getPersonImage(), contactHead,
				options, animateFirstListener);
	}

	

	private void setListeners() {
		setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener() {
			@Override
			public void onHeaderScrollChanged(float progress,
					int headerHeight, int scrollY) {
				// The fade completes once the page has scrolled by the header height minus the
				// action bar height. Example: header 600 and bar 100 give 500; scrollY 250 gives
				// ratio 0.5, cos(π/2) is 0, so alpha is 0.5×255, which truncates to 127; a scrollY
				// of 500 or more clamps the ratio to 1 and gives alpha 255.
				final int headerHeight2 = headerHeight
						- actionBar.getHeight();
				float ratio = (float) scrollY / headerHeight2;
				ratio = ratio > 1 ? 1 : ratio;
				// setActionBarAlpha: 0~255 opacity
				// Formula: (1 - cos(ratio * PI)) / 2
				getFadingActionBarHelper()
						.setActionBarAlpha(
								(int) ((1 - (float) Math.cos(ratio
										* Math.PI)) * 0.5f * 255));

			}
		});

		contactHead.setOnClickListener(this);
		titleView.setListeners(this, null, null, this);

		contactBrithdayConent.setOnClickListener(this);
		contactDateTextConent.setOnClickListener(this);
		contactCall.setOnClickListener(this);
		conatctEmail.setOnClickListener(this);
		contactMsg.setOnClickListener(this);
		contactEmailNum.setOnClickListener(this);
		
	}

	@Override
	public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		headView = inflater.inflate(R.layout.fragment_header, container, false);
		return headView;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		contentView = inflater.inflate(R.layout.activity_individual, container,
				false);
		return contentView;
	}

	@Override
	public View onCreateContentOverlayView(LayoutInflater inflater,
			ViewGroup container) {
		mContentOverlay = new FrameLayout(this);
		return mContentOverlay;
	}

	public FadingActionBarHelper getFadingActionBarHelper() {
		return mFadingActionBarHelper;
	}

	//拍照上传图片 
	public void selectPicFromCamera() { 
		// Each capture gets a fresh Uri. The flags are set before buildCameraIntent receives
		// mCropParams. Request code 128 comes back through onActivityResult to
		// CropHelper.handleResult.
		mCropParams.refreshUri(); 
		mCropParams.enable=true;
		mCropParams.compress=false;
			Intent intent = CropHelper.buildCameraIntent(mCropParams); 
			startActivityForResult(intent, 128); 
	} 
	
	//从相册上传图片  
		public void selectPicFromLocal() {  
			// Same setup as the camera path, but with the gallery intent and request code 127.
			mCropParams.refreshUri(); 
			mCropParams.enable=true;
			mCropParams.compress=false;
				Intent intent = CropHelper.buildGalleryIntent(mCropParams); 
				startActivityForResult(intent,127);
		} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the sex picker started in onClick; its "state" extra carries the chosen
		// code, or -1 if it is absent, and setSex(-1) leaves the label unchanged. Every other
		// result, including 127, 128 and a cancelled 100, goes to CropHelper.handleResult with
		// this activity as the CropHandler.
		if (resultCode==RESULT_OK&&requestCode==100) {
			sex=data.getIntExtra("state", -1);
			contactEmailNum.setText(setSex(sex));
		}else {
			CropHelper.handleResult(this, requestCode, resultCode, data);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This view shows the sex label. It opens ModifyActiveStateActivity with crm=10,
		// isConver=true and the stored sex, not the unsaved sex field, so a second change before
		// saving starts from the stored value.
		case R.id.id_contact_email_num:
			Intent mIntent = new Intent(IndividualDetailActivity.this,ModifyActiveStateActivity.class);
			mIntent.putExtra("crm", 10);
			mIntent.putExtra("state", userinfo.getSex());
			mIntent.putExtra("isConver", true);
			startActivityForResult(mIntent,100);
			break;
		case R.id.id_contact_email_image:
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(
							getResources().getString(R.string.menu_cancel))
					.setOtherButtonTitles(getResources().getStringArray(R.array.contact_dialog))
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Only the first sheet entry does anything. The address must be
							// non-null and pass CommonUtils.checkEmail before a mailto intent is
							// started.
							if (index == 0) {
								if (userinfo.getEmail() != null
										&& CommonUtils.checkEmail(userinfo.getEmail())) {
									startSendEmailIntent(userinfo.getEmail());
								} else {
									Toast.makeText(IndividualDetailActivity.this,
											"邮箱地址不存在或不正确", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}
					}).show();
			break;
		case R.id.id_contact_msg:
			// The chat target is the user id and enterprise id joined by an underscore; for
			// example, 42 and 7 give "42_7".
			startActivity(new Intent(IndividualDetailActivity.this, ChatActivity.class)
					.putExtra("userId", userinfo.getUserId() + "_" + userinfo.getEnterpriseId()));
			break;
		case R.id.id_contact_head:
			// Outside edit mode, a tap only opens ImgActivity; the camera/gallery sheet appears
			// only after 编辑 has been tapped.
			if (!isEdit) {
				Intent mIntents = new Intent(IndividualDetailActivity.this,
						ImgActivity.class);
				startActivity(mIntents);
				return;
			}
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(
							getResources().getString(R.string.menu_cancel))
					.setOtherButtonTitles("拍照", "图片")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Index 0 goes to the camera, and any other index goes to the gallery.
							if (index == 0) { // 拍照
								selectPicFromCamera();
							} else { // 从图片库选择
								selectPicFromLocal();
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}
					}).show();
			break;
		case R.id.id_contact_brithday_conent:
			// Both date fields share one picker, which writes the chosen date into the tapped
			// TextView; updateSysUserInfo later reads that text back.
			dateTimePicKDialog.datePickerDialog((TextView)v);
			break;
		case R.id.id_contact_date_text_conent:
			dateTimePicKDialog.datePickerDialog((TextView)v);
			break;
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:
			// The button's text serves as the mode flag: 编辑 enters edit mode, and any other text
			// (确定) submits. Only handler case 3 puts 编辑 back, after a successful save, so a failed
			// save leaves the form editable for another try.
			if (((TextView)v).getText().toString().equals("编辑")) {
				contactRemarkConent.setEnabled(true);
				contactBrithdayConent.setEnabled(true);
				contactDateTextConent.setEnabled(true);
				contactMobileNum.setEnabled(true);
				contactEmailNum.setEnabled(true);
				((TextView)v).setText("确定");
				isEdit = true;
			} else {
				updateSysUserInfo();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Maps 1 to 男 and 2 to 女 by storing the label in the field sexStr; any other code returns
	 * whatever sexStr last held, which is null if nothing has matched yet.
	 */
	private String setSex(int sex) {
		switch (sex) {
		case 1:
			sexStr = "男";
			break;
		case 2:
			sexStr = "女";
			break;
		}
		return sexStr;
	}
	
	

	/**
	 * 上传图片到服务器
	 * 
	 * @param path
	 */
	private void uploadImage(String path,ByteArrayOutputStream baos) {
		final File file = new File(path);

		if (file != null) {
			// The upload runs on a new thread. When rs is 1, the first result entry's
			// attachmentPath is stored and message 0 triggers updateImage; if result is missing,
			// attachmentPath keeps its earlier value but message 0 is still sent. A null reply
			// returns with no message; any other rs, or JSON that fails to parse, sets msgStr for
			// message 1.
			new Thread() {
				public void run() {
					// 上传头像
					String filePath = UploadUtil.uploadFile(file,baos,Constant.url
							+ "servlet/fileServlet");
					try {
						if (filePath == null) {
							return;
						}
						requestObject = new JSONObject(filePath);

						if (requestObject.optInt("rs") == 1) {
							JSONArray list = requestObject
									.optJSONArray("result");
							if (list != null) {
								JSONObject object = list.optJSONObject(0);
								attachmentPath = object.optString(
										"attachmentPath");
							}
							mHandler.sendEmptyMessage(0);
						} else {
							if (requestObject != null) {
								msgStr = requestObject.optString("msg");
							} else {
								msgStr = "上传头像失败!";
							}
							mHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msgStr = "上传头像失败!";
						mHandler.sendEmptyMessage(1);
					}
				};
			}.start();
		}

	}

	/**
	 * The server-relative path of the latest upload; the upload thread writes it, and updateImage
	 * and handler case 2 read it.
	 */
	private  String attachmentPath;
	
	private void updateImage() {
		try {
			// Registers the uploaded path as the user's avatar. An rs of 1 leads to message 2; a
			// failure or any other rs shows msgStr through message 1, and if the response is null,
			// msgStr keeps its earlier text.
			ApiMethod.updateImage(attachmentPath,new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					msgStr = responseString;
					mHandler.sendEmptyMessage(1);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					System.out.println("==========" + response);
					if (response != null && response.optInt("rs") == 1) {
						mHandler.sendEmptyMessage(2);
					} else {
						if (response != null) {
							msgStr = response.optString("msg");
						}
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateSysUserInfo() {
		RequestParams params = new RequestParams();
		// The four field values are read once here and are reused by the success callback below.
		birthday = contactBrithdayConent.getText() == null ? "" : contactBrithdayConent.getText().toString();
		onBoardDate = contactDateTextConent.getText() == null ? "" : contactDateTextConent.getText().toString();
		selfIntroduction = contactRemarkConent.getText() == null ? "" : contactRemarkConent.getText().toString();
		contactMobile = contactMobileNum.getText() == null ? "" : contactMobileNum.getText().toString();
		// An empty phone number is accepted; a non-empty one must pass CommonUtils.checkNumber,
		// otherwise only a toast appears and nothing is sent.
		if (contactMobile.equals("") || CommonUtils.checkNumber(contactMobile)) {
			// sex may hold the code chosen in the picker rather than the stored one. The dates are
			// sent as the text shown on screen.
			params.put("sex", sex);
			params.put("birthday",birthday);
			params.put("onBoardDate", onBoardDate);
			params.put("selfIntroduction", selfIntroduction);
			params.put("tel", contactMobileNum.getText() == null ? "" : contactMobileNum.getText().toString());
			params.put("userId", userinfo.getUserId());
			params.put("userInfoId", userinfo.getUserInfoId());
			params.put("userName", userinfo.getUserName());
			params.put("userNamePy", userinfo.getUserNamePy());
			try {
				ApiMethod.updateSysUserInfo(params,new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msgStr = responseString;
						mHandler.sendEmptyMessage(1);
					}

					// The failure overload that receives a JSON body shows a fixed message instead
					// of server text.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						msgStr = "个人信息编辑不成功!";
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
					
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(IndividualDetailActivity.this,
									"个人信息编辑成功!", Toast.LENGTH_SHORT).show();
							System.out.println(birthday.equals("")?"0":birthday+"**********"
									+DateUtils.getYmdTime(birthday.equals("")?"0":birthday));
							// Dates are converted back to a long through DateUtils.getYmdTime only
							// when the text is non-empty, so an empty field leaves the stored
							// value unchanged.
							if(!birthday.equals(""))
							userinfo.setBirthday(Long.valueOf(DateUtils.getYmdTime(birthday.equals("")?"0":birthday)));
							if (!onBoardDate.equals("")) {
							
							userinfo.setOnBoardDate(Long.valueOf(DateUtils.getYmdTime(onBoardDate.equals("")?"0":onBoardDate)));
							}
							userinfo.setSelfIntroduction(selfIntroduction);
							userinfo.setTel(contactMobile);
							userinfo.setSex(sex);;
							// The new values are written to preferences before message 3, so the
							// screen shows them when it is opened again.
							HXPreferenceUtils.getInstance().saveUserInfo(userinfo);
							mHandler.sendEmptyMessage(3);
						} else {
							if (response != null) {
								msgStr = response.optString("msg");
							} else {
								msgStr = "个人信息编辑不成功!";
							}
							mHandler.sendEmptyMessage(1);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
		}
	
	
	}
	
	
	private void startSendEmailIntent(String registerEmail) {  
	    // ACTION_SENDTO with a mailto: Uri limits the choice to apps that handle email; the
	    // subject and body start empty.
	    Intent data=new Intent(Intent.ACTION_SENDTO);  
	    data.setData(Uri.parse("mailto:"+registerEmail));  
	    data.putExtra(Intent.EXTRA_SUBJECT,"");  
	    data.putExtra(Intent.EXTRA_TEXT, "");  
	    startActivity(data);  
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d("test", "onPhotoCropped Uri in path: " + uri.getPath());
		// The cropped image is decoded and re-encoded in memory as PNG at quality 100, then passed
		// to uploadImage with the file path; if decoding fails or the Uri has no path, nothing is
		// uploaded.
		bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
		String filepath=uri.getPath();
		if (bitmap != null&&filepath!=null) {
			 ByteArrayOutputStream baos=new ByteArrayOutputStream();
		      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			uploadImage(filepath,baos);
		}
	}

	@Override
	public void onCompressed(Uri uri) {
		Log.d("test", "onCompressed Uri in path: " + uri.getPath());
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onFailed(String message) {
		
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// CropHelper starts its intents through here, so their results return to this activity's
		// onActivityResult.
		startActivityForResult(intent, requestCode); 
	}

	@Override
	public CropParams getCropParams() {
		// Returns the same instance that the picture pickers configured, so CropHelper sees its
		// current Uri and flags.
		return mCropParams; 
	}

}
