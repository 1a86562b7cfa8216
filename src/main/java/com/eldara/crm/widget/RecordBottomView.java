/*
 * A chat-style input bar that switches between a text field and a hold-to-talk label and reports
 * user actions through two callback interfaces. Clicks on the type, photo and send buttons go to
 * OnRecordBottomClickCallback. The touch listener on the speak label drives a VoiceRecorder and
 * pushes recording UI updates to OnVoiceUICallback. When the text field is empty, the send button
 * toggles the mode, and commentType records which input is showing. Both callbacks are called
 * without null checks, so the host must set them before the user touches the bar.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.VoiceRecorder;
import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;
import com.eldara.crm.utils.CommonUtils;

public class RecordBottomView extends LinearLayout {
	private EditText commentEdit;
	private TextView speakEdit;
	private ImageView recordTypeImgView, uploadImgView, sendCommentImgView;
	private Context mContext;
	private OnRecordBottomClickCallback mListenerCallback;
	private OnVoiceUICallback mVoiceListenerCallback;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	private final int WRITEMODE = 0;// 写字模式
	private final int VOICEMODE = 1;// 语音模式
	/**
	 * Starts in write mode; only a send-button click on an empty field changes it.
	 */
	private int commentType = WRITEMODE;

	/**
	 * 录音界面显示管理的handler
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is passed to the VoiceRecorder in initViews, and each message it
			// receives is forwarded to the voice UI callback by its what code alone.
			mVoiceListenerCallback.actionVoiceUI(msg.what);
		}
	};

	/**
	 * Only stores the context; unlike the attribute constructor it does not inflate the layout or
	 * attach listeners.
	 */
	public RecordBottomView(Context context) {
		super(context);
		mContext = context;
	}

	public RecordBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
		setListener();
	}

	private void initViews() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.record_bottom_layout, this);
		commentEdit = (EditText) view.findViewById(R.id.ed_comment);
		speakEdit = (TextView) view.findViewById(R.id.ed_speak);
		recordTypeImgView = (ImageView) view.findViewById(R.id.img_type);
		uploadImgView = (ImageView) view.findViewById(R.id.img_send_photo);
		sendCommentImgView = (ImageView) view.findViewById(R.id.send_comment);

		voiceRecorder = new VoiceRecorder(micImageHandler);
		// A screen-dim wake lock keeps the screen on while the user holds the speak label; it is
		// acquired on touch down and released on up, cancel or failure.
		wakeLock = ((PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
	}

	private void setListener() {
		commentEdit.addTextChangedListener(textWatcher);
		recordTypeImgView.setOnClickListener(onClickListener);
		uploadImgView.setOnClickListener(onClickListener);
		sendCommentImgView.setOnClickListener(onClickListener);
		speakEdit.setOnTouchListener(onTouchListener);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Only non-empty text updates the send button icon; clearing the field, as happens
			// after sending, leaves the icon as it was.
			if (!arg0.toString().equals("")) {
				sendCommentImgView.setBackgroundResource(R.drawable.object_keyboard_normal);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * 按住说话listener
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// With no SD card, recording is refused before anything is acquired; returning
				// false on DOWN means the rest of this gesture is not delivered to the listener.
				if (!CommonUtils.isExitsSdcard()) {
					String needSdcardMsg = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					Toast.makeText(mContext, needSdcardMsg, Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					if (CrmVoicePlayClickListener.isPlaying)
						CrmVoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					mVoiceListenerCallback.actionTouchDownUI();
					voiceRecorder.startRecording(null, "activity", mContext);
				} catch (Exception e) {
					// Undoes each step that may have run before the failure: the pressed state,
					// the wake lock, the partial recording and the recording UI.
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (null != voiceRecorder)
						voiceRecorder.discardRecording();
					mVoiceListenerCallback.actionTouchUpUI();
					Toast.makeText(mContext, R.string.recoding_fail,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE:
				// Y is relative to the label, so a negative value means the finger is above it,
				// the same test UP uses to decide whether to discard.
				mVoiceListenerCallback.actionTouchMoveUI(event.getY());
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mVoiceListenerCallback.actionTouchUpUI();
				if (wakeLock.isHeld())
					wakeLock.release();
				// Releasing with the finger above the label's top edge (negative Y, e.g. -40)
				// cancels the recording instead of sending it.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();
				} else {
					// stop recording and send voice file
					String noPermissionMsg = getResources().getString(
							R.string.Recording_without_permission);
					String tooShortMsg = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String sendFailedMsg = getResources().getString(
							R.string.send_failure_please);
					try {
						int length = voiceRecorder.stopRecoding();
						// Only a positive length sends the file path and name to the host; -1011
						// and every other non-positive value just show a toast.
						if (length > 0) {
							mListenerCallback.sendVoiceRecord(
									voiceRecorder.getVoiceFilePath(),
									voiceRecorder.getVoiceFileName("activity"));
						} else if (length == -1011) {
							// recording failed for lack of permission
							Toast.makeText(mContext, noPermissionMsg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, tooShortMsg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(mContext, sendFailedMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				return true;
			default:
				// Other actions, such as a cancelled gesture, end the recording like a failed
				// start: reset the pressed state, release the lock, restore the UI and discard the
				// audio.
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				mVoiceListenerCallback.actionTouchUpUI();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	};

	/**
	 * 添加type、上传图片、发送内容
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_type:
				mListenerCallback.activityTypeCallback();
				break;
			case R.id.img_send_photo:
				mListenerCallback.uploadPhotoCallback();
				break;
			case R.id.send_comment:
				// An empty field turns the send button into a mode toggle; in write mode with
				// voice disabled, the click does nothing.
				if (commentEdit.getText().toString().equals("")) {
					if (commentType == WRITEMODE && enableVoice) {
						commentEdit.setVisibility(View.GONE);
						speakEdit.setVisibility(View.VISIBLE);
						commentType = VOICEMODE;
						sendCommentImgView
								.setBackgroundResource(R.drawable.object_keyboard_normal);
					} else if (commentType == VOICEMODE) {
						commentEdit.setVisibility(View.VISIBLE);
						speakEdit.setVisibility(View.GONE);
						commentType = WRITEMODE;
						sendCommentImgView
								.setBackgroundResource(R.drawable.object_mike_normal);
					}
				} else {
					// Text is sent untrimmed, so whitespace-only input is sent too; the field is
					// then cleared for the next entry.
					mListenerCallback.sendRecordContentCallback(commentEdit
							.getText().toString());
					commentEdit.setText("");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送文字、语音回调
	 */
	public interface OnRecordBottomClickCallback {
		public void uploadPhotoCallback();

		public void activityTypeCallback();

		public void sendRecordContentCallback(String content);

		public void sendVoiceRecord(String filePath, String fileName);
	}

	public void setCallbackListener(OnRecordBottomClickCallback callbacklistener) {
		this.mListenerCallback = callbacklistener;
	}

	public void setVoiceCallbackListener(OnVoiceUICallback listener) {
		this.mVoiceListenerCallback = listener;
	}

	public interface OnVoiceUICallback {
		public void actionVoiceUI(int what);

		public void actionTouchUpUI();

		public void actionTouchDownUI();

		public void actionTouchMoveUI(float positionY);
	}

	/**
	 * Checked only when switching from write to voice, so disabling it while in voice mode still
	 * lets the user switch back.
	 */
	private boolean enableVoice = true;

	/** false keeps the bar in write mode: the send button no longer switches to voice. */
	public void setEnableVoice(boolean enable) {
		enableVoice = enable;
	}

	/** Visibility of the follow-type button. */
	public void setVisibleFollowType(int visibility) {
		recordTypeImgView.setVisibility(visibility);
	}

	/** Visibility of the photo button. */
	public void setVisibleUploadImgView(int visibility) {
		uploadImgView.setVisibility(visibility);
	}
}
