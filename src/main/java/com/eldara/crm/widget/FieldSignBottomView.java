package com.eldara.crm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.util.VoiceRecorder;
import com.eldara.crm.R;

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
	 * Field initializers run before the constructor body, so this handler already exists when
	 * initViews passes it to VoiceRecorder.
	 */
	private Handler handler = new FieldSignHandler(this);
	VoiceCallbackListener voiceCallbackListener;

	/**
	 * Only the attribute constructor inflates the layout. After this one the child views stay
	 * null, and the visibility methods would throw.
	 */
	public FieldSignBottomView(Context context) {
		super(context);
		this.context = context;
	}

	public FieldSignBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		// Must run after initViews, because it uses the child views. The listener fields it reads
		// are already set by their initializers.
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
		// Only created here, not acquired.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
	}

	private void bindListeners() {
		signCameraView.setOnClickListener(clickListener);
		signVoiceView.setOnClickListener(clickListener);
		playVoiceView.setOnTouchListener(playVoiceTouchListener);
	}

	OnClickListener clickListener = new SignClickListener(this);

	public void hidePlayVoiceController() {
		playVoiceController.setVisibility(View.GONE);
	}

	public boolean isPlayVoiceControllerShown() {
		// Both INVISIBLE and GONE count as not shown.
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
}
