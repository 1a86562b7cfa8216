/*
 * Mirrors the record bar's touch states onto SalesContractDetailActivity's recording overlay:
 * pressing shows it, releasing hides it, and moving switches the cancel hint.
 */
package com.eldara.crm.activity;

import android.graphics.Color;
import android.view.View;

import com.eldara.crm.R;
import com.eldara.crm.widget.VoiceRecordCallback;

/** The recording overlay of SalesContractDetailActivity's record bar (as MarketDetailActivity's). */
class ContractVoiceCallback implements VoiceRecordCallback {
	private final SalesContractDetailActivity activity;

	ContractVoiceCallback(SalesContractDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void actionVoiceUI(int what) {
		// what indexes micImages directly, so it must stay within 0 to micImages.length - 1.
		activity.micImage.setImageDrawable(activity.micImages[what]);
	}

	@Override
	public void actionTouchUpUI() {
		activity.recordingContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void actionTouchDownUI() {
		activity.recordingContainer.setVisibility(View.VISIBLE);
		activity.recordingHint.setText(activity.getString(R.string.move_up_to_cancel));
		activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void actionTouchMoveUI(float positionY) {
		// A negative positionY switches to the release-to-cancel hint on its highlighted
		// background. Zero or above restores the move-up hint on a transparent background, the
		// same state actionTouchDownUI sets.
		if (positionY < 0) {
			activity.recordingHint.setText(activity.getString(R.string.release_to_cancel));
			activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
		} else {
			activity.recordingHint.setText(activity.getString(R.string.move_up_to_cancel));
			activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
