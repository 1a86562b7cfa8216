/*
 * Runs the camera for one of two scans, chosen by the scanType extra: 1 (the default) scans a
 * business card in landscape, and any other value scans a QR code in portrait. The camera opens
 * once the surface exists, through surfaceCreated or, if the surface is already there, through
 * onResume; onPause quits the scan helper and closes the driver. A card photo goes through
 * pictureCallback to saveAndDecode, which writes it to a file and hands it to BCRSDKHelper. The
 * result comes back through decodeCallback and handler and opens CardBussinessCreateActivity. A QR
 * result arrives in onScanResult.
 */
package com.eldara.crm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.camera.CameraManager;
import com.eldara.crm.camera.CardScanHelper;
import com.eldara.crm.camera.QrScanHelper;
import com.eldara.crm.f.ApiClient;
import com.eldara.crm.photo.util.WatermarkUtil;
import com.eldara.crm.utils.BCRSDKHelper;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.widget.CameraAutoScanView;
import com.eldara.crm.widget.CameraScanDecodeView;
import com.eldara.crm.widget.PromptDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraScanActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private boolean surfaceReady;
	private ImageView decodeBackView;
	private ImageView scanBackView;
	private SurfaceView surfaceView;
	private TextView scanTitleView;

	int page;
	String crmId;
	String crmName = "";
	int moduleFromId = -1;
	String customerId = "";
	int personalUserId = -1;
	int scanMode = -1;
	int groupId;
	String groupName;
	int scanType;

	CardScanHelper cardScanner;
	QrScanHelper qrScanner;

	private final int cameraRequestCode = 110;
	private final int photoRequestCode = 111;
	Intent resultIntent;

	private CameraAutoScanView autoScanView;
	private CameraScanDecodeView decodeView;
	private TextView toastView;

	public Camera.ShutterCallback shutterCallback = new ScanShutterCallback(this);
	public Camera.PictureCallback pictureCallback = new ScanPictureCallback(this);

	/**
	 * If the driver fails to open with an I/O or runtime error, the method returns before creating
	 * any helper, so nothing scans. Helpers are created only when null, so a repeated call keeps a
	 * running helper, and only the one matching scanType is made.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (cardScanner == null && scanType == 1) {
			cardScanner = new CardScanHelper(this);
		}
		if (qrScanner == null && scanType == 2) {
			qrScanner = new QrScanHelper(this);
		}
	}

	private void showBackDialog(String str) {
		// Both helpers are stopped and dropped before asking, so scanning pauses while the prompt
		// is up. The cancel listener then calls openCamera, which builds a new helper because
		// these fields are null.
		if (cardScanner != null) {
			cardScanner.quit();
			cardScanner = null;
		}
		if (qrScanner != null) {
			qrScanner.quit();
			qrScanner = null;
		}
		new PromptDialog(this).builder()
				.setTitle(getResources().getString(R.string.dialog_prompt_title))
				.setMessage(String.format(getResources().getString(R.string.scan_back_dialog), str))
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.dialog_cancel),
						new BackDialogCancelListener(this)).show();
	}

	private void showResultDialog(String str, boolean withBtn) {
		String message = "以下内容非Acme应用提供 :" + str + ",是否打开？";
		PromptDialog mDialog = new PromptDialog(this).builder();
		mDialog.setTitle(getResources().getString(R.string.dialog_prompt_title));
		mDialog.setMessage(message);
		// With withBtn, the raw text is offered as a URI to ACTION_VIEW, so a scanned web address
		// opens in whichever app handles it. Without it, the message is replaced by a
		// newline-separated form and only the cancel button is added.
		if (withBtn) {
			mDialog.setPositiveButton(getResources().getString(R.string.dialog_open),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri
									.parse(str));
							// Plain text or an unknown scheme may have no app to handle it; that
							// exception is caught and the dialog does nothing more.
							try {
								startActivity(in);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});

		}else{
			mDialog.setMessage(message = "以下内容非Acme应用提供 \n" + str);
		}
		mDialog.setNegativeButton(getResources().getString(R.string.dialog_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

					}
				}).show();
	}

	private void findViews() {
		autoScanView = (CameraAutoScanView) findViewById(R.id.my_scanview);
		decodeView = (CameraScanDecodeView) findViewById(R.id.my_scan_decode_view);
		toastView = (TextView) findViewById(R.id.scan_view_toast);
		scanBackView = (ImageView) findViewById(R.id.imgScanBack);
		decodeBackView = (ImageView) findViewById(R.id.imgDecodeBack);
		scanTitleView = (TextView) findViewById(R.id.scan_title);
		surfaceView = (SurfaceView) findViewById(R.id.my_surfaceView);

		// Each mode hides the other mode's overlay and back icon, and in QR mode the remaining
		// back icon is turned 90 degrees.
		if (scanType == 1) {// 名片

			decodeView.setVisibility(View.GONE);
			decodeBackView.setVisibility(View.GONE);
			scanTitleView.setVisibility(View.GONE);
		} else {// 二维码
			autoScanView.setVisibility(View.GONE);
			toastView.setVisibility(View.GONE);
			scanBackView.setVisibility(View.GONE);
			decodeBackView.setRotation(90.0f);
		}

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
	}

	private void readIntentExtras() {
		page = getIntent().getIntExtra("page", -1);
		crmId = getIntent().getStringExtra("crmId");
		crmName = getIntent().getStringExtra("crmName");
		moduleFromId = getIntent().getIntExtra("moduleFromId", -1);
		customerId = getIntent().getStringExtra("customerId");
		personalUserId = getIntent().getIntExtra("personalUserId", -1);
		scanMode = getIntent().getIntExtra("scanMode", -1);
		groupId = getIntent().getIntExtra("groupId", -1);
		groupName = getIntent().getStringExtra("groupName");

		// surfaceReady starts false. surfaceCreated and surfaceDestroyed keep it in step with the
		// surface, and onResume reads it to choose between opening the camera now and waiting for
		// the surface.
		surfaceReady = false;
	}

	private void setListeners() {
		// Only card scans register for recognition results.
		if (scanType == 1) {
			BCRSDKHelper.getInstance(getApplicationContext()).setIBCRSDKCallbackListener(
					decodeCallback);
		}

		scanBackView.setOnClickListener(clickListener);
		decodeBackView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgScanBack:
			case R.id.imgDecodeBack:
				showBackDialog(scanType == 1 ? "名片" : "二维码");
				break;

			default:
				break;
			}
		}
	};

	BCRSDKHelper.IBCRSDKCallback decodeCallback = new ScanRecognitionCallback(this);

	/**
	 * The handler is created with the activity, so its messages run on the main thread, where
	 * views and startActivity can be used.
	 */
	Handler handler = new ScanResultHandler(this);

	private String photoFileName;

	File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_scan);
		// A missing scanType extra falls back to 1, the card scan.
		scanType = getIntent().getExtras().getInt("scanType", 1);

		if (scanType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// CameraManager must be initialised before findViews registers the surface callback,
		// because that callback opens the driver through CameraManager.getInstance().
		CameraManager.init(this, scanType);

		findViews();
		readIntentExtras();
		setListeners();
	}

	final void loadCaptureConfig() {
		try {
			ApiClient.getCaptureConfig(new CaptureConfigResponseHandler(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Handler getHandler() {
		return qrScanner;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into the confirm prompt instead of closing at once; any
		// other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scanType == 1) {
				showBackDialog("名片");
			} else {
				showBackDialog("二维码");
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Helpers are stopped before the driver closes and set to null, so openCamera makes fresh
		// ones on resume.
		if (cardScanner != null) {
			cardScanner.quit();
			cardScanner = null;
		}
		if (qrScanner != null) {
			qrScanner.quit();
			qrScanner = null;
		}

		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface survived the pause, surfaceCreated will not fire again, so the camera is
		// opened directly. Otherwise the callback is registered and opening waits for
		// surfaceCreated.
		if (surfaceReady) {
			openCamera(surfaceView.getHolder());
		} else {
			surfaceView.getHolder().addCallback(this);
			surfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// A new random name is picked on each resume, so each visit's photo goes to its own file
		// in WatermarkUtil.baseDir.
		photoFileName = UUID.randomUUID().toString() + ".jpg";
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!surfaceReady) {
			surfaceReady = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	public void onScanResult(String result, Bitmap barcode) {
		// An empty result shows a toast and closes the screen. JSON with a non-empty sid and the
		// expected eocQrCode marker opens LoginWebActivity with that sid and closes this screen.
		// Any other JSON does nothing, and text that is not JSON is offered to the user through
		// showResultDialog.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String sid = json.optString("sid", "");
				String eocQrCode = json.optString("eocQrCode", "");

				if (!TextUtils.isEmpty(sid)
						&& eocQrCode.equals("samtonEocCrm")) {// 扫描二维码通过验证
					Intent loginIntent = new Intent(this,
							LoginWebActivity.class);
					loginIntent.putExtra("sid", sid);
					startActivity(loginIntent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showResultDialog(result, true);
			}

		} else {
			// 解析出错，提示出错
			Toast.makeText(this, "二维码不识别", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void saveAndDecode(byte[] data) {
		LogUtils.log("acme", "1111111111111");
		// The progress dialog stays up until ScanResultHandler dismisses it after recognition, or
		// until the else branch below if the file could not be written.
		showProgressDialog(this, "正在识别中...");
		FileOutputStream fos = null;
		try {

			if (!WatermarkUtil.hasDirectory(""))
				WatermarkUtil.createDirectory("");

			photoFile = new File(WatermarkUtil.baseDir, photoFileName);
			if (photoFile.exists()) {
				photoFile.delete();
			}

			fos = new FileOutputStream(photoFile);
			LogUtils.log("acme", "横屏拍照==========");
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure (creating the directory, opening or writing the file) sets photoFile to
			// null, which skips recognition below and dismisses the progress dialog.
			photoFile = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		if (photoFile != null) {

			LogUtils.log("acme", "KeyFileName = " + photoFile.getAbsolutePath());
			// The photo path, the page extra and 0 go to the recognizer, and its result returns
			// through decodeCallback. photoFile must stay set until then, because
			// ScanResultHandler passes its path on.
			BCRSDKHelper.getInstance(getApplicationContext()).recognize(
					photoFile.getAbsolutePath(), page, 0);
		} else {
			dismissProgressDialog();
		}
	}

	/** Giving the camera a shutter callback makes it sound the shutter; nothing else is done here. */
	static class ScanShutterCallback implements Camera.ShutterCallback {
		ScanShutterCallback(CameraScanActivity activity) {
		}

		@Override
		public void onShutter() {
		}
	}

	/** The card's picture: saved and recognised. */
	static class ScanPictureCallback implements Camera.PictureCallback {
		private final CameraScanActivity activity;

		ScanPictureCallback(CameraScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			activity.saveAndDecode(data);
		}
	}

	/** Cancel on the back prompt: scanning goes on. */
	static class BackDialogCancelListener implements View.OnClickListener {
		private final CameraScanActivity activity;

		BackDialogCancelListener(CameraScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// openCamera rebuilds the helper that showBackDialog quit, using the surface that is
			// still attached.
			activity.openCamera(activity.surfaceView.getHolder());
		}
	}

	/** The recognised card, handed from the recognition thread to the main thread. */
	static class ScanRecognitionCallback implements BCRSDKHelper.IBCRSDKCallback {
		private final CameraScanActivity activity;

		ScanRecognitionCallback(CameraScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void cardScanResult(JSONObject data) {
			// The JSON result is sent as message 0 with the JSON as obj. It goes through the
			// main-thread handler, so the callback itself never touches views.
			activity.handler.obtainMessage(0, data).sendToTarget();
		}

		/** BCRSDKHelper hands the processed picture to its internal listener only. */
		@Override
		public void cardScanPicture(Bitmap picture) {
		}
	}

	/** A recognised card: the form of a new card, filled from it, with its photo; the scan screen closes. */
	static class ScanResultHandler extends Handler {
		private final CameraScanActivity activity;

		ScanResultHandler(CameraScanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissProgressDialog();
			Intent intent = new Intent(activity, CardBussinessCreateActivity.class);
			intent.putExtra("fromWay", 1);
			// The result JSON travels as a string and is parsed again in fillFromScanResult, and
			// fromWay 1 tells that screen it is a new card.
			intent.putExtra("resultValueObj", msg.obj.toString());
			intent.putExtra("cardPhoto", activity.photoFile.getAbsolutePath());
			intent.putExtra("groupId", activity.groupId);
			intent.putExtra("groupName", activity.groupName);
			activity.startActivity(intent);
			// Finishing here means that going back from the form returns to the screen that opened
			// the scan, not to the camera.
			activity.finish();
		}
	}

	/** The reply to getCaptureConfig; nothing in the program asks for it (loadCaptureConfig has no caller). */
	static class CaptureConfigResponseHandler extends JsonHttpResponseHandler {
		CaptureConfigResponseHandler(CameraScanActivity activity) {
		}
	}
}
