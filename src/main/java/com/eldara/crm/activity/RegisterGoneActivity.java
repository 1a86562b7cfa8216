/*
 * Shows a three-second countdown after registration, then opens LoginActivity and finishes. A
 * background thread posts what == 1 messages once a second with arg1 values 2, 1, 0, then after
 * one more second posts arg1 9. The main-thread handler shows each number and treats 9 as the
 * signal to navigate. onDestroy stops the thread and drops queued messages so nothing reaches a
 * closed screen.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

/**
 * @ClassName RegisterGoneActivity
 * @Description 注册成功界面
 * */

public class RegisterGoneActivity extends BaseActivity{
	private TitleView mTitleView;
	private TextView numberTv;
	private Thread mCountdownThread;
	/**
	 * Set in onDestroy and checked by the handler before it touches any view.
	 */
	private boolean mDestroyed;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(mDestroyed){
					break;
				}
				// 9 cannot be mistaken for a count, since the counter never exceeds 2.
				if(msg.arg1 != 9){
					numberTv.setText(msg.arg1+"");
				}else{
					Intent intent = new Intent(RegisterGoneActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_gone);
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		mTitleView.setTitle(0, "注册完成", 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(0, 0, 0, 0);
		numberTv = (TextView) findViewById(R.id.number_tv);
		numberTv.setText(3+"");
		mCountdownThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// i runs 3, 2, 1 and sends i - 1, so navigation comes about four seconds after
				// start.
				for(int i = 3;i!=0;i--){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy ends the thread without sending anything
						// more.
						return;
					}
					Message msg = new Message();
					msg.arg1 = i - 1;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				// 9 signals the end of the countdown
				Message msg = new Message();
				msg.arg1 = 9;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
		mCountdownThread.start();
	}

	@Override
	protected void onDestroy() {
		// The flag is set first because the thread may enqueue a message after
		// removeCallbacksAndMessages has run, and the handler then drops it.
		mDestroyed = true;
		mCountdownThread.interrupt();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
