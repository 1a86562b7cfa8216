/*
 * Plays one recorded voice file for the clicked view and animates its icon while playing. The
 * constructor sets up audio routing and a player. setFilePath loads and prepares the file and
 * shows its length in whole seconds, playVoice starts it, and stopPlayVoice or completion releases
 * the player. The static isPlaying and currentPlayListener fields are shared by all instances, so
 * while anything plays, a click on any instance stops the current listener instead of starting
 * another.
 */
package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;

import java.io.File;

//播放语音适配器
public class CrmVoicePlayClickListener implements View.OnClickListener {
	/** static: true 正在播放   false 停止播放*/
	public static boolean isPlaying = false;
	/**
	 * Set in playVoice to the listener that last started playback, so that a click on any instance
	 * can stop it.
	 */
	public static CrmVoicePlayClickListener currentPlayListener = null;

	private String filePath;

	private AnimationDrawable voiceAnimation = null;
	private MediaPlayer mediaPlayer = null;
	private ImageView voiceIconView;
	private TextView txtVoiceDuration;
	private Activity activity;

	public CrmVoicePlayClickListener(ImageView v, TextView time, Activity act) {
		this.voiceIconView = v;
		this.txtVoiceDuration = time;
		this.activity = act;
		
		// Each new listener switches the audio mode to normal, turns the speakerphone on and
		// routes its player to the ring stream.
		AudioManager audioManager = (AudioManager) act
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		
	}

	public void setFilePath(String pathStr) {
		//文件地址
		this.filePath = pathStr;
		
		try {
			//设置音频源
			mediaPlayer.setDataSource(filePath);
			
			//准备播放
			mediaPlayer.prepare();
			// Duration is in milliseconds and integer division truncates it, so 4700 ms shows as
			// 4".
			String time = String.valueOf(mediaPlayer.getDuration() / 1000);
			//设置时间
			txtVoiceDuration.setText(time+"\"");
			CommonUtils.LOGV("samton", "Voice time = "+mediaPlayer.getDuration());
			
			// On completion the player is released and nulled before stopPlayVoice runs, so that
			// method skips its own stop and release, and the next playVoice builds a new player
			// and prepares the file again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				// 播放完成
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer = null;
					
					// 停止播放
					stopPlayVoice();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlayVoice() {
		voiceAnimation.stop();
		voiceIconView.setImageResource(R.drawable.feed_voice_3);
		
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		isPlaying = false;
	}

	public void playVoice() {
		
		CommonUtils.LOGV("samton", "filePath == "+filePath);
		// Playback starts only when a non-empty path is set and the file exists, otherwise the
		// click does nothing.
		if(filePath != null && !filePath.equals("") && new File(filePath).exists()){
			try {
				// A null player means the previous one was released, so a fresh one is created on
				// the ring stream and the same file is prepared again.
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					setFilePath(filePath);
				}
				isPlaying = true;
				currentPlayListener = this;
				mediaPlayer.start();
				showAnimation();
			} catch (Exception e) {
				isPlaying = false;
				e.printStackTrace();
			}
		}
	}

	private void showAnimation() {
		// voiceAnimation is taken from the icon after the animation resource is set, and
		// stopPlayVoice later stops it and restores the static icon.
		voiceIconView.setImageResource(R.anim.feed_voice_from_icon);

		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {//停止播放
			currentPlayListener.stopPlayVoice();
		} else {//开始播放
			playVoice();
		}
	}

}
