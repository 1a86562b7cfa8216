/*
 * A CountDownTimer that disables a button and shows the remaining seconds on each tick. When it
 * finishes, it restores the button's text, clickability and background.
 */
package com.eldara.crm.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.eldara.crm.R;

/*
 * Sign Up Verification Code
 */
public class TimeCountUtil extends CountDownTimer{

	private Activity mActivity;
	private Button btn;
	public TimeCountUtil(Activity activity,long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = activity;
		this.btn = btn;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false); 
		// Integer division floors the time, so 59,999 ms shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
		btn.setBackgroundResource(R.drawable.btn_login_pressed);
		Spannable span = new SpannableString(btn.getText().toString());
		// Colors the first two characters red: "59秒后重发" highlights 59, while at 9 seconds it
		// highlights 9 and the character after it.
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
	}
	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		 btn.setText("重新获取");
         btn.setClickable(true);
         btn.setBackgroundResource(R.drawable.button_login_bg);
	}
}
