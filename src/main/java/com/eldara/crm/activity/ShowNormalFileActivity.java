/*
 * Downloads the file referenced by a chat file message body passed in the intent under "msgbody",
 * and shows the download progress in a bar. The download writes straight to the body's local path,
 * which the file field also points at, so success can open that file and failure can delete what
 * was written. Every callback moves to the UI thread through runOnUiThread before touching views,
 * and the screen finishes on both success and error.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.eldara.crm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载其他类型文件
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {
	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		final FileMessageBody msgbody = (FileMessageBody) getIntent()
				.getParcelableExtra("msgbody");

		file = new File(msgbody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret entry is added only when the body carries a non-empty secret; otherwise
		// the download call gets an empty map.
		if (!TextUtils.isEmpty(msgbody.getSecret())) {
			maps.put("share-secret", msgbody.getSecret());
		}

		EMChatManager.getInstance().downloadFile(msgbody.getRemoteUrl(),
				msgbody.getLocalUrl(), maps, new EMCallBack() {

					@Override
					public void onSuccess() {
						ShowNormalFileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								FileUtils.openFile(file,
										ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						ShowNormalFileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int code, final String message) {
						ShowNormalFileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Deletes whatever was written at the local path before the
								// failure, then appends the server message to the localized
								// failure text.
								if (file != null && file.exists() && file.isFile()) {
									file.delete();
								}
								String downloadFailedMsg = getResources().getString(
										R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this,
										downloadFailedMsg + message, Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
					}
				});
	}

}
