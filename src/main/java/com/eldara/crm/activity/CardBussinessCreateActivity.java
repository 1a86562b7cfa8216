/*
 * A business card form that either creates a card from a scan result or edits an existing card,
 * chosen by the fromWay extra: 1 is a new card from a scan, and otherwise the default 2 edits the
 * CardHolder passed in. onCreate binds the fields, fills them in initTitle, and then wires the
 * title bar, whose right text saves. A new card first has its photo uploaded on
 * CardPhotoUploadThread and is then posted with addCardHolder; an edit is posted straight away
 * with editCardHolder. Replies go through the response handlers to handler, which dismisses the
 * progress dialog in every case and closes the form only on success.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.domain.CardHolder;
import com.eldara.crm.f.ApiClient;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.video.util.UploadUtil;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;

import org.json.JSONObject;

public class CardBussinessCreateActivity extends BaseActivity {
	private TitleView titleView;

	Context context;
	EditText nameEdit;
	private EditText phoneEdit;
	private EditText telephoneEdit;
	private EditText emailEdit;
	private EditText jobEdit;
	private EditText companyEdit;
	private EditText addressEdit;
	private EditText postCodeEdit;
	private EditText webEdit;
	private EditText groupEdit;
	private ImageView cardImageView;

	Intent intent;

	int fromWay;
	private JSONObject resultJson;

	private CardHolder cardHolder;

	private int cardHolderId;

	private final int requestCode = 1;

	private SimpleImageLoadingListener imageLoadingListener;
	private DisplayImageOptions displayOptions;

	/**
	 * The upload thread sets this only when the photo upload returns an attachmentPath. Otherwise
	 * it stays null, and the card is posted without a photo.
	 */
	Map attachments;
	String cardPhotoPath;
	private int groupId;

	private String groupName;

	private void bindViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		nameEdit = (EditText) findViewById(R.id.editNameValue);
		phoneEdit = (EditText) findViewById(R.id.editPhoneValue);
		telephoneEdit = (EditText) findViewById(R.id.editTelephoneValue);
		emailEdit = (EditText) findViewById(R.id.editEmailValue);
		jobEdit = (EditText) findViewById(R.id.editBussinessPosValue);
		companyEdit = (EditText) findViewById(R.id.editCompanyValue);
		addressEdit = (EditText) findViewById(R.id.editAddressValue);
		postCodeEdit = (EditText) findViewById(R.id.editPostCodeValue);
		webEdit = (EditText) findViewById(R.id.editWebValue);
		cardImageView = (ImageView) findViewById(R.id.imgCardPhoto);
		groupEdit = (EditText) findViewById(R.id.editGroupCardValue);
	}

	private void initTitle() {
		// 1.扫描结果新建，2.编辑已有名片
		fromWay = getIntent().getIntExtra("fromWay", 2);
		titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources()
				.getColor(R.color.white));
		titleView.setButtonImages(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		if (fromWay == 1) {

			titleView.setTexts(0, getResources().getString(R.string.createCardBusiness),
					0, getResources().getString(R.string.save));

			fillFromScanResult();
		} else if (fromWay == 2) {

			titleView.setTexts(0, getResources().getString(R.string.editCardBusiness),
					0, getResources().getString(R.string.save));

			fillCardHolder();
		}
	}

	private void fillCardHolder() {
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_no_img_data)
				.showImageForEmptyUri(R.drawable.icon_no_img_data)
				.showImageOnFail(R.drawable.icon_no_img_data).cacheInMemory().cacheOnDisc().build();

		imageLoadingListener = new SimpleImageLoadingListener();

		cardHolder = (CardHolder) getIntent().getSerializableExtra(
				"CardHolderBean");

		cardHolderId = cardHolder.getUserId();

		nameEdit.setText(cardHolder.getName());
		phoneEdit.setText(cardHolder.getMobile());
		telephoneEdit.setText(cardHolder.getTelephone());
		emailEdit.setText(cardHolder.getEmail());
		companyEdit.setText(cardHolder.getCompanyName());
		jobEdit.setText(cardHolder.getJob());
		addressEdit.setText(cardHolder.getAddress());
		postCodeEdit.setText(cardHolder.getPostcode());
		webEdit.setText(cardHolder.getWebsite());

		String photoPath = cardHolder.getPhotoPath();

		// The stored path is appended to Constant.imageUrl. With no path, the loader is given an
		// empty URI, so the placeholder set by showImageForEmptyUri is shown.
		if (photoPath != null && !photoPath.equals("")) {

			String photoSmallUrl = Constant.imageUrl + photoPath;
			((CrmApplication) (context.getApplicationContext())).getImageLoader()
					.displayImage(photoSmallUrl, cardImageView, displayOptions,
							imageLoadingListener);
		} else {

			((CrmApplication) (context.getApplicationContext())).getImageLoader()
					.displayImage("", cardImageView, displayOptions,
							imageLoadingListener);
		}

	}

	private void fillFromScanResult() {

		try {
			// A missing or malformed result falls back to an empty object, so every field below
			// starts blank instead of the screen failing.
			resultJson = new JSONObject(getIntent().getStringExtra(
					"resultValueObj"));
		} catch (Exception e) {
			e.printStackTrace();
			resultJson = new JSONObject();
		}

		// cardPhoto is a local file path from the scan; it is shown here and later read by
		// CardPhotoUploadThread for upload.
		cardPhotoPath = getIntent().getStringExtra("cardPhoto");
		if (cardPhotoPath != null)
			cardImageView.setBackgroundDrawable(new BitmapDrawable(LogUtils
					.loadImage(cardPhotoPath)));

		groupId = getIntent().getIntExtra("groupId", -1);
		groupName = getIntent().getStringExtra("groupName");

		// 此处填充结果...

		nameEdit.setText(resultJson.optString("contact_name", ""));
		// Each key fills one field, and a missing key gives an empty string through optString's
		// default.
		phoneEdit.setText(resultJson.optString("mobile_phone", ""));
		telephoneEdit.setText(resultJson.optString("telephone", ""));
		emailEdit.setText(resultJson.optString("email", ""));
		jobEdit.setText(resultJson.optString("job", ""));
		companyEdit.setText(resultJson.optString("customerName", ""));
		addressEdit.setText(resultJson.optString("address", ""));
		postCodeEdit.setText(resultJson.optString("postcode", ""));
		webEdit.setText(resultJson.optString("web_url", ""));

		// The group field is filled only when a group name came with the scan; uploadCard sends
		// only the id.
		if (groupName != null && !groupName.equals(""))
			groupEdit.setText(groupName);
	}

	private void setTitleListeners() {
		// The listener goes to the left button and the right text, and the other two slots get
		// null.
		titleView.setOnClickListeners(clickListener, null, null, clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.id_right_text:
				// 保存
				if (fromWay == 1) {
					// 1.扫描跳转过来的，判断是创建还是修改
					submitCreate();
				} else {
					// Every fromWay other than 1 saves as an edit of cardHolder.
					updateCard();
				}
				break;
			case R.id.id_left_button:

				finish();
				break;
			case R.id.id_left_text:

				finish();
				break;

			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the server accepted the card, so the form closes. Any other value
			// only removes the progress dialog, so the user can correct the form and save again.
			switch (msg.what) {
			case 0:

				dismissProgressDialog();
				CardBussinessCreateActivity.this.finish();
				break;

			default:
				dismissProgressDialog();
				break;
			}

		}

	};

	final void submitCreate() {
		// The progress dialog stays up across the upload thread and the post, until handler
		// receives the reply.
		showProgressDialog(context, "处理中...");

		startUploadThread();

	}

	private void startUploadThread() {
		new CardPhotoUploadThread(this).start();

	}

	/**
	 * Runs on the main thread, posted by CardPhotoUploadThread after the photo upload has finished
	 * or been skipped.
	 */
	final void uploadCard() {

		RequestParams params = new RequestParams();
		// Empty fields are left out of a new card. updateCard sends every field, so clearing a
		// field during an edit sends an empty value.
		if (!nameEdit.getText().toString().equals(""))
			params.put("userName", nameEdit.getText().toString());
		if (!phoneEdit.getText().toString().equals(""))
			params.put("mobileTel", phoneEdit.getText().toString());
		if (!telephoneEdit.getText().toString().equals(""))
			params.put("tel", telephoneEdit.getText().toString());
		if (!emailEdit.getText().toString().equals(""))
			params.put("email", emailEdit.getText().toString());
		if (!jobEdit.getText().toString().equals(""))
			params.put("job", jobEdit.getText().toString());
		if (!companyEdit.getText().toString().equals(""))
			params.put("companyName", companyEdit.getText().toString());
		if (!addressEdit.getText().toString().equals(""))
			params.put("address", addressEdit.getText().toString());
		if (!postCodeEdit.getText().toString().equals(""))
			params.put("postcode", postCodeEdit.getText().toString());
		if (!webEdit.getText().toString().equals(""))
			params.put("webSite", webEdit.getText().toString());

		if (attachments != null && attachments.get("attachmentPath") != null)
			params.put("visitcardIco", (String) attachments.get("attachmentPath"));

		// Both -1 (no group passed) and 0 mean no group, so neither is sent; a groupId of 5 sends
		// groupId=5.
		if (groupId != -1 && groupId != 0)
			params.put("groupId", groupId);

		try {
			ApiClient.addCardHolder(params, new CardCreateResponseHandler(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	final void updateCard() {
		showProgressDialog(context, "处理中...");

		RequestParams params = new RequestParams();

		// The card is identified by the userId of the CardHolder the screen was opened with.
		params.put("userId", cardHolder.getUserId());
		params.put("userName", nameEdit.getText().toString());
		params.put("mobileTel", phoneEdit.getText().toString());
		params.put("tel", telephoneEdit.getText().toString());
		params.put("email", emailEdit.getText().toString());
		params.put("job", jobEdit.getText().toString());
		params.put("companyName", companyEdit.getText().toString());
		params.put("address", addressEdit.getText().toString());
		params.put("postcode", postCodeEdit.getText().toString());
		params.put("webSite", webEdit.getText().toString());

		LogUtils.log("acme", "params == " + params.toString());

		try {
			ApiClient.editCardHolder(params, new CardUpdateResponseHandler(this));
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussiness_card_edit);
		context = this;
		bindViews();
		initTitle();
		// context must be set before initTitle, because fillCardHolder loads the photo through
		// context.getApplicationContext().
		setTitleListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Uploads the card's photo, when there is one, then posts the card (with the photo's path when it arrived). */
	static class CardPhotoUploadThread extends Thread {
		private final CardBussinessCreateActivity activity;

		CardPhotoUploadThread(CardBussinessCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Without a photo path, nothing is uploaded and the card is posted straight away.
			if (activity.cardPhotoPath != null) {
				try {
					File photo = new File(activity.cardPhotoPath);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					FileInputStream in = new FileInputStream(photo);
					// The whole file is read into memory in 8 KB chunks before UploadUtil sends it
					// along with the File.
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						data.write(buffer, 0, n);
					}
					in.close();
					String response = UploadUtil.uploadFile(photo, data, Constant.url + "servlet/fileServlet");
					// The reply must hold a result array whose first object has attachmentPath. A
					// missing key, an empty array or a network error lands in the catch and leaves
					// attachments null.
					JSONArray result = new JSONObject(response).getJSONArray("result");
					activity.attachments = new HashMap();
					activity.attachments.put("attachmentPath", result.getJSONObject(0).getString("attachmentPath"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The card is posted from the main thread, where the reply is handled.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.uploadCard();
				}
			});
		}
	}

	/** Closes the form once the card is added; a refusal is shown and the form stays. */
	static class CardCreateResponseHandler extends JsonHttpResponseHandler {
		final CardBussinessCreateActivity activity;

		CardCreateResponseHandler(CardBussinessCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Success is rs equal to 1. optInt gives 0 when rs is missing, so a reply without rs
			// counts as a refusal.
			if (response.optInt("rs") == 1) {
				activity.handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				activity.handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// A network or HTTP failure does nothing beyond dismissing the progress dialog.
			activity.handler.sendEmptyMessage(1);
		}
	}

	/** Closes the form once the card is saved, telling the detail to load it again; a refusal is shown. */
	static class CardUpdateResponseHandler extends CardCreateResponseHandler {
		CardUpdateResponseHandler(CardBussinessCreateActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response.optInt("rs") == 1) {
				// The result is set before super.onSuccess sends message 0, so it is in place when
				// handler finishes the activity.
				activity.setResult(RESULT_OK, new Intent().putExtra("isRefresh", true));
			}
			super.onSuccess(statusCode, headers, response);
		}
	}
}
