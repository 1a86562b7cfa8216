/*
 * Runs the update check as a chain of callbacks. The server reply in checkUpdate opens the notice
 * dialog, its positive button starts the download, and the download listener's success callback
 * launches the installer. The only state is the Context given at construction. It is used for
 * every toast, the dialog and both activity starts, so it must be able to host an AlertDialog
 * window, as an Activity can.
 */
package com.eldara.crm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the server whether a newer version exists (the "update" call with this version's name) and,
 * when it answers rs 1 with the package address in "url" and the notes in "msg", offers to
 * download it. The package is fetched through DownloadManager into the app's download folder and
 * handed to the system installer when it is complete.
 */
public class UpdateManager {

	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		ApiMethod.updateVersion(context, 1, "1", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply with rs 1 but an empty url takes the else branch and only shows msg as a
				// toast. A null response shows nothing at all.
				if (response != null && response.optInt("rs") == 1 && !response.optString("url").equals("")) {
					showNoticeDialog(response.optString("msg"), response.optString("url"));
				} else if (response != null) {
					// optString returns "" when msg is absent, so this toast can be empty.
					Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showNoticeDialog(String notes, final String url) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(notes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// url is final so this anonymous listener can capture it from
						// showNoticeDialog's parameter.
						downloadPackage(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadPackage(String url) {
		// This toast is the only sign the download started, because onDownloadUpdated below does
		// nothing.
		Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		DownloadTask task = new DownloadTask();
		task.setUrl(url);
		DownloadManager.getInstance().addDownloadTask(task, new DownloadListener() {
			@Override
			public void onDownloadSuccessed(DownloadTask downloadTask) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The save path comes from the finished task, so the installer opens the file
				// DownloadManager actually wrote.
				intent.setDataAndType(Uri.fromFile(new File(downloadTask.getDownloadSavePath())),
						"application/vnd.android.package-archive");
				// Required because the Context may not be an Activity, and starting an activity
				// from a non-Activity context without this flag throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onDownloadFailed(DownloadTask downloadTask) {
				Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
			}

			// The remaining callbacks are left empty, so only success and failure reach the user.
			@Override
			public void onDownloadStart(DownloadTask downloadTask) {
			}

			@Override
			public void onDownloadResumed(DownloadTask downloadTask) {
			}

			@Override
			public void onDownloadRetry(DownloadTask downloadTask) {
			}

			@Override
			public void onDownloadUpdated(DownloadTask downloadTask, long downloadLength, long totalLength) {
			}

			@Override
			public void onDownloadPaused(DownloadTask downloadTask) {
			}

			@Override
			public void onDownloadCanceled(DownloadTask downloadTask) {
			}
		});
	}
}
