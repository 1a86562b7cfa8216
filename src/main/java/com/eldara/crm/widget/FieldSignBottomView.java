/*
 * Bottom bar for field sign-in: a camera button, a voice button and a hold-to-talk button in a
 * panel the voice button toggles. Photo requests and finished recordings go to an
 * OnFieldBottomClickListener; touch states and the recorder's handler messages go to a
 * VoiceCallbackListener. Both are called without null checks, so set them before the bar is used.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.util.VoiceRecorder;
import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;

public class FieldSignBottomView extends LinearLayout {

	private ImageView signCameraView;
	private ImageView signVoiceView;
	private ImageView playVoiceView;
	RelativeLayout playVoiceController;
	OnFieldBottomClickListener onBottomClickListener;
	PowerManager.WakeLock wakeLock;
	VoiceRecorder voiceRecorder;

	Context context;
	/**
	 * A field initializer runs before the constructor body, so the recorder gets this handler; its
	 * implicit Handler() binds to the constructing thread's looper.
	 */
	private Handler handler = new FieldSignHandler(this);
	VoiceCallbackListener voiceCallbackListener;

	public FieldSignBottomView(Context context) {
		super(context);
		// This constructor inflates nothing, leaving the views, recorder and wake lock null for
		// every later method.
		this.context = context;
	}

	public FieldSignBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		bindListeners();
	}

	private void initViews() {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.fieldsign_bottom_layout, this);
		signCameraView = (ImageView) rootView
				.findViewById(R.id.imgSignCamera);
		signVoiceView = (ImageView) rootView.findViewById(R.id.imgSignVoice);
		playVoiceView = (ImageView) rootView.findViewById(R.id.imgPlayVoice);
		playVoiceController = (RelativeLayout) rootView
				.findViewById(R.id.rl_playVoice);
		voiceRecorder = new VoiceRecorder(handler);
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, from a press until the touch ends or recording fails.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
	}

	private void bindListeners() {
		signCameraView.setOnClickListener(clickListener);
		signVoiceView.setOnClickListener(clickListener);
		playVoiceView.setOnTouchListener(playVoiceTouchListener);
	}

	/**
	 * Initialized before the constructor body runs, like playVoiceTouchListener, so bindListeners
	 * sees both despite their later declaration.
	 */
	OnClickListener clickListener = new SignClickListener(this);

	public void hidePlayVoiceController() {
		playVoiceController.setVisibility(View.GONE);
	}

	public boolean isPlayVoiceControllerShown() {
		// Only VISIBLE counts, so an INVISIBLE panel toggles to VISIBLE.
		if (playVoiceController.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void setOnFieldBottomClickListener(
			OnFieldBottomClickListener onBottomClickListener) {
		this.onBottomClickListener = onBottomClickListener;
	}

	OnTouchListener playVoiceTouchListener = new PlayVoiceTouchListener(this);

	public void setPlayVoiceControllerVisible(int visible) {
		playVoiceController.setVisibility(visible);
	}

	public void setVoiceCallbackListener(VoiceCallbackListener callbackListener) {
		this.voiceCallbackListener = callbackListener;
	}

	/** What the bar asks of the sign-in screen. */
	public interface OnFieldBottomClickListener {
		void takePhoto();

		void sendVoiceRecord(String filePath, String fileName);
	}

	/** Passes the recorder's volume levels to the voice UI callback. */
	static class FieldSignHandler extends Handler {
		private final FieldSignBottomView view;

		FieldSignHandler(FieldSignBottomView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is forwarded as is, on the looper this handler was built on.
			view.voiceCallbackListener.actionVoiceUI(msg.what);
		}
	}

	/** The camera button takes a photo; the voice button shows or hides the hold-to-talk button. */
	static class SignClickListener implements OnClickListener {
		private final FieldSignBottomView view;

		SignClickListener(FieldSignBottomView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgSignCamera) {
				view.onBottomClickListener.takePhoto();
			} else {
				// Any id but the camera's toggles the panel; only the two sign buttons carry this
				// listener.
				view.setPlayVoiceControllerVisible(view.isPlayVoiceControllerShown() ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Hold to talk, as in RecordBottomView: pressing starts a recording, releasing hands it to the
	 * screen, releasing above the button drops it.
	 */
	static class PlayVoiceTouchListener implements OnTouchListener {
		private final FieldSignBottomView view;

		PlayVoiceTouchListener(FieldSignBottomView view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					v.setPressed(true);
					view.wakeLock.acquire();
					if (CrmVoicePlayClickListener.isPlaying) {
						// Stops any clip playing through CrmVoicePlayClickListener before
						// recording starts.
						CrmVoicePlayClickListener.currentPlayListener.stopPlayVoice();
					}
					view.voiceCallbackListener.actionTouchDownUI();
					// If any step throws, the catch undoes press, wake lock, recording and UI,
					// toasts the failure and returns false, leaving the touch unconsumed.
					view.voiceRecorder.startRecording(null, "fieldsign", view.context);
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (view.wakeLock.isHeld()) {
						view.wakeLock.release();
					}
					view.voiceRecorder.discardRecording();
					view.voiceCallbackListener.actionTouchUpUI();
					Toast.makeText(view.context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// getY is relative to the button, so a negative value means the finger is above
				// it.
				view.voiceCallbackListener.actionTouchMoveUI(event.getY());
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				view.voiceCallbackListener.actionTouchUpUI();
				if (view.wakeLock.isHeld()) {
					view.wakeLock.release();
				}
				if (event.getY() < 0) {
					view.voiceRecorder.discardRecording();
				} else if (view.voiceRecorder.stopRecoding() > 0) {
					view.onBottomClickListener.sendVoiceRecord(view.voiceRecorder.getVoiceFilePath(),
							view.voiceRecorder.getVoiceFileName("fieldsign"));
				} else {
					Toast.makeText(view.context, R.string.The_recording_time_is_too_short, Toast.LENGTH_SHORT).show();
				}
				return true;
			default:
				// Any other action, such as ACTION_CANCEL, tears down and discards the recording
				// as a failure does.
				v.setPressed(false);
				view.voiceCallbackListener.actionTouchUpUI();
				if (view.wakeLock.isHeld()) {
					view.wakeLock.release();
				}
				view.voiceRecorder.discardRecording();
				return false;
			}
		}
	}
}
