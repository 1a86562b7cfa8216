/*
 * Shows one knowledge-base document and lets the user download, pause, resume, cancel or open its
 * attachment, and favourite, unfavourite or delete it from a title-bar action sheet. onCreate
 * reads the bean, crmId, base path and parent id from the intent. With a non-empty crmId the
 * attachment fields come straight from the bean; otherwise getKnowledgeDetail fetches them from
 * the server. Both routes end in handler message 0, which fills the header and reattaches this
 * activity as listener of an existing download whose URL is path plus attachmentPath. Download
 * events then arrive through the DownloadListener callbacks, which swap between the button row and
 * the progress row.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.domain.RepositoryBean;
import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RepositoryDetailActivity extends BaseActivity implements
		View.OnClickListener, DownloadListener {
	/**
	 * The download for this attachment: null until message 0 matches an existing task or the user
	 * confirms the download dialog. onClick uses its nullness to choose between starting a new
	 * download and driving the existing one.
	 */
	private DownloadTask task = null;
	/**
	 * The listener the manager last reported for task; it is compared with this activity before a
	 * pause, resume or cancel so that the callbacks for that action reach this screen.
	 */
	private DownloadListener downloadListener;
	private RepositoryBean repositoryBean;
	private String crmId;

	private TitleView titleView;
	private ImageView fileImage;
	private TextView fileName;
	private TextView downloadSatue;
	private LinearLayout btnLayout;
	private LinearLayout btnProgress;
	private Button onlineDownload;
	private ProgressBar fileUpdateProgress;

	/**
	 * Base URL; path plus attachmentPath is the task URL that identifies this download in the
	 * manager. It comes from the intent and is replaced by the value in the detail response.
	 */
	private String path;
	private String attachmentName = "";
	private String attachmentPath;
	private String attachmentSuffix;
	private String docDesc;
	private String readCount;
	private String downloadCount;
	private String commentCount;
	private int ifDownload;
	/**
	 * 0 means not favourited: the title-bar menu then offers favouriting, and any other value
	 * offers cancelling it.
	 */
	private int ifFavoliten;
	private JSONObject knowledgeInfo;
	/**
	 * -1 when the intent lacks it; a value of 3 makes a successful unfavourite close the screen
	 * with RESULT_OK.
	 */
	private int myParentId;
	private List<DownloadTask> taskList;
	private String[] titleString;
	private int readPrivilege;
	private int downloadPrivilege;
	/**
	 * Text shown by handler message 1; each callback writes it before sending that message.
	 */
	private String msgStr = "";
	private Intent mIntent;
	/**
	 * Network callbacks route view updates through this handler. Message 0 refreshes the header
	 * and reconnects any download, and message 1 toasts msgStr.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fileName.setText(attachmentName);
				titleView.setTitle(0, attachmentName, 0, 0);
				// The icon follows the first of these substrings found anywhere in the name, so
				// "report.docx" gets the doc icon and a name holding both "xls" and "pdf" gets the
				// xls icon.
				if (attachmentName.contains("xls")) {
					fileImage.setImageResource(R.drawable.file_xls);
				} else if (attachmentName.contains("pdf")) {
					fileImage.setImageResource(R.drawable.file_pdf);
				} else if (attachmentName.contains("doc")) {
					fileImage.setImageResource(R.drawable.file_doc);
				} else if (attachmentName.contains("ppt")) {
					fileImage.setImageResource(R.drawable.file_ppt);
				} else {
					fileImage.setImageResource(R.drawable.file_normal);
				}
				// Without both parts no task URL can be built, so only the buttons are shown.
				if (path == null || attachmentPath == null) {
					btnProgress.setVisibility(View.GONE);
					btnLayout.setVisibility(View.VISIBLE);
				} else {
					taskList = DownloadManager.getInstance().getAllDownloadTask();
					for (int i = 0; i < taskList.size(); i++) {
						DownloadTask task = taskList.get(i);
						// Matches on the full URL; the loop does not break, so if several tasks
						// share it, the last one becomes this.task.
						if (task.getUrl().equals(path + attachmentPath)) {
							System.out.println("===========16");
							// 16为已完成状态
							if (task.getStatus() != DownloadTask.STATUS_FINISHED) {
								DownloadManager.getInstance().updateDownloadTaskListener(task, RepositoryDetailActivity.this);
								if (task.getStatus() == DownloadTask.STATUS_PENDING || task.getStatus() == DownloadTask.STATUS_RUNNING) {
									btnProgress.setVisibility(View.VISIBLE);
									btnLayout.setVisibility(View.GONE);
								}
							} else {
								// A finished download relabels the button so that tapping it
								// reaches clickStatueBtn and opens the file.
								onlineDownload.setText(getResources().getString(R.string.look_over));
							}
							RepositoryDetailActivity.this.task = task;
						}
					}
				}
				break;
			case 1:
				Toast.makeText(RepositoryDetailActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_repository_detail);
		repositoryBean = (RepositoryBean) getIntent().getSerializableExtra("repositoryBean");
		crmId = getIntent().getStringExtra("crmId");
		path = getIntent().getStringExtra("path");
		myParentId = getIntent().getIntExtra("myParentId", -1);
		findViews();
		setValues();
		setListeners();
		// A non-empty crmId means the bean already holds the name and attachment path, so no
		// detail request is made and message 0 is posted at once.
		if (crmId != null && !crmId.equals("")) {
			attachmentPath = repositoryBean.getAttachmentPath();
			attachmentName = repositoryBean.getRepositoryName();
			titleView.setIsShow(0, 0, 0, 8);
			mHandler.sendEmptyMessage(0);
		} else {
			getKnowledgeDetail();
		}
	}

	/**
	 * Does nothing without a bean or knowledge id. When rs is 1 it copies path from the top level
	 * and the rest from knowledgeInfo, then posts message 0. Otherwise it toasts the server's msg,
	 * or the generic error when the response is null. It runs again after a favourite change so
	 * that ifFavoliten is refreshed.
	 */
	private void getKnowledgeDetail() {
		if (repositoryBean != null && repositoryBean.getKnowledgeId() != null) {
			try {
				ApiMethod.getKnowledgeDetail(ApiMethod.ACTION_GET_KNOWLEDGEDETAIL,
						repositoryBean.getKnowledgeId(), new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, JSONObject errorResponse) {
								msgStr = "系统异常";
								mHandler.sendEmptyMessage(1);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								msgStr = "系统异常";
								mHandler.sendEmptyMessage(1);
							}
		
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								System.out.println("=======>" + response);
								if (response != null && response.optInt("rs") == 1) {
									knowledgeInfo = response.optJSONObject("knowledgeInfo");
									path = response.optString("path");
									attachmentPath = knowledgeInfo.optString("attachmentPath");
									attachmentSuffix = knowledgeInfo.optString("attachmentSuffix");
									docDesc = knowledgeInfo.optString("docDesc");
									readCount = knowledgeInfo.optString("readCount");
									downloadCount = knowledgeInfo.optString("downloadCount");
									commentCount = knowledgeInfo.optString("commentCount");
									attachmentName = knowledgeInfo.optString("attachmentName");
									ifDownload = knowledgeInfo.optInt("ifDownload");
									ifFavoliten = knowledgeInfo.optInt("ifFavoliten");
									readPrivilege = knowledgeInfo.optInt("readPrivilege");
									downloadPrivilege = knowledgeInfo.optInt("downloadPrivilege");
									mHandler.sendEmptyMessage(0);
								} else {
									if (response != null) {
										msgStr = response.optString("msg");
									} else {
										msgStr = "系统异常";
									}
									mHandler.sendEmptyMessage(1);
								}
							}
					});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must run before setValues, setListeners and any handler message, since they all use these
	 * view fields.
	 */
	private void findViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		fileImage = (ImageView) findViewById(R.id.id_file_image);
		fileName = (TextView) findViewById(R.id.id_file_name);
		downloadSatue = (TextView) findViewById(R.id.id_download_satue);
		btnLayout = (LinearLayout) findViewById(R.id.id_btn_layout);
		btnProgress = (LinearLayout) findViewById(R.id.id_btn_progress);
		onlineDownload = (Button) findViewById(R.id.id_online_download);
		fileUpdateProgress = (ProgressBar) findViewById(R.id.id_file_update_progress);
	}

	private void setValues() {
		titleView.setTitle(0, "文件详情", 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}

	private void setListeners() {
		onlineDownload.setOnClickListener(this);
		downloadSatue.setOnClickListener(this);
		// The title bar's left and right items send their clicks to onClick, where they arrive as
		// id_left_text and id_right_text.
		titleView.setListeners(this, null, null, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_online_download:
			// With no task yet, a confirm dialog creates one named after the attachment, with URL
			// path plus attachmentPath, and registers it with this activity as listener. With an
			// existing task, clickStatueBtn acts on its status.
			if (task == null && attachmentPath != null) {
				new AlertSheetDialog(this)
						.builder()
						.setTitle("是否下载")
						.setMsg("是否下载" + attachmentName)
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
						.setPositiveButton(getResources().getString(R.string.dialog_ok) , new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								task = new DownloadTask();
								task.setName(attachmentName);
								task.setUrl(path + attachmentPath);
								DownloadManager.getInstance().addDownloadTask(task, RepositoryDetailActivity.this);
							}
						}).show();
			} else {
				clickStatueBtn();
			}
			break;
		case R.id.id_download_satue:
			// Takes the manager's current copy of the task. With no listener the task is added
			// again; otherwise this activity takes over as listener before cancelling, so
			// onDownloadCanceled resets this screen.
			task = DownloadManager.getInstance().findDownloadTaskById(task.getId());
			downloadListener = DownloadManager.getInstance().getDownloadListenerForTask(task);
			if (downloadListener == null) {
				DownloadManager.getInstance().addDownloadTask(task, RepositoryDetailActivity.this);
			} else {
				if (!downloadListener.equals(RepositoryDetailActivity.this)) {
					DownloadManager.getInstance().updateDownloadTaskListener(task, RepositoryDetailActivity.this);
				}
				DownloadManager.getInstance().cancelDownload(task);
			}
			break;
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:
			// The menu depends on the favourite state: index 0 toggles the favourite, and any
			// other index deletes the document.
			if (ifFavoliten == 0) {
				titleString = getResources().getStringArray(R.array.knowledge_dialog);
			} else {
				titleString = getResources().getStringArray(R.array.cancel_knowledge_dialog);
			}
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(
					RepositoryDetailActivity.this,
					getSupportFragmentManager())
					.setCancelButtonTitle(getResources().getString(R.string.menu_cancel))
					.setOtherButtonTitles(titleString)
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							try {
								if (index == 0) {
									if (ifFavoliten == 0) {
										ApiMethod.collectKnowledge(ApiMethod.ACTION_COLLECT_KNOWLEDGE, repositoryBean.getKnowledgeId(), new JsonHttpResponseHandler() {
											@Override
											public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
												System.out.println("==========" + errorResponse);
											}

											@Override
											public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
												System.out.println("==========" + response);
												if (response != null && response.optInt("rs") == 1) {
													Toast.makeText(RepositoryDetailActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
													// Reloads the detail so ifFavoliten changes and the
													// menu offers the opposite action next time.
													getKnowledgeDetail();
												} else {
													if (response != null) {
														msgStr = response.optString("msg");
													} else {
														msgStr = "系统异常";
													}
													mHandler.sendEmptyMessage(1);
												}
											}
										});
									} else {
										ApiMethod.collectKnowledge(ApiMethod.ACTION_CANCEL_COLLECT_KNOWLEDGE, repositoryBean.getKnowledgeId(), new JsonHttpResponseHandler() {
											@Override
											public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
												msgStr = "系统异常";
												mHandler.sendEmptyMessage(1);
											}

											@Override
											public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
												System.out.println("==========" + response);
												if (response != null && response.optInt("rs") == 1) {
													Toast.makeText(RepositoryDetailActivity.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
													getKnowledgeDetail();
													// When opened with parent id 3, a successful
													// unfavourite returns RESULT_OK and closes this
													// screen.
													if (myParentId == 3) {
														setResult(Activity.RESULT_OK);
														finish();
													}
												} else {
													if (response != null) {
														msgStr = response.optString("msg");
													} else {
														msgStr = "系统异常";
													}
													mHandler.sendEmptyMessage(1);
												}
											}
										});
									}
								} else {
									ApiMethod.deleteKnowledge(ApiMethod.ACTION_DELETE_KNOWLEDGE, repositoryBean.getKnowledgeId(), new JsonHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
											msgStr = "系统异常";
											mHandler.sendEmptyMessage(1);
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											if (response != null && response.optInt("rs") == 1) {
												Toast.makeText(RepositoryDetailActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
												// A successful delete returns RESULT_OK to the
												// caller and closes, since the document no longer
												// exists.
												setResult(Activity.RESULT_OK);
												finish();
											} else {
												if (response != null) {
													msgStr = response.optString("msg");
												} else {
													msgStr = "系统异常";
												}
												mHandler.sendEmptyMessage(1);
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}
					}).show();
			break;
		}
	}

	/**
	 * Needs a non-null task. Status 1 adds the task again, 2 pauses it, 16 opens the saved file,
	 * and any other status resumes it. Before a pause or resume it takes the manager's copy and
	 * either re-adds the task when it has no listener or makes this activity its listener.
	 */
	private void clickStatueBtn() {
		switch (task.getStatus()) {
		case 1:
			DownloadManager.getInstance().addDownloadTask(task, RepositoryDetailActivity.this);
			break;
		case 2:
			task = DownloadManager.getInstance().findDownloadTaskById(
					task.getId());
			downloadListener = DownloadManager.getInstance()
					.getDownloadListenerForTask(task);
			if (downloadListener == null) {
				DownloadManager.getInstance().addDownloadTask(task,
						RepositoryDetailActivity.this);
			} else {
				downloadListener = DownloadManager.getInstance()
						.getDownloadListenerForTask(task);
				if (!downloadListener.equals(RepositoryDetailActivity.this)) {
					DownloadManager.getInstance().updateDownloadTaskListener(
							task, RepositoryDetailActivity.this);
				}
				DownloadManager.getInstance().pauseDownload(task);
			}
			break;
		case 16:// 已完成状态
			// This local path shadows the base-URL field; it is the file's location on the device.
			String path = task.getDownloadSavePath();
			openFile(new File(path));
			break;
		default:
			task = DownloadManager.getInstance().findDownloadTaskById(
					task.getId());
			downloadListener = DownloadManager.getInstance()
					.getDownloadListenerForTask(task);
			if (downloadListener == null) {
				DownloadManager.getInstance().addDownloadTask(task,
						RepositoryDetailActivity.this);
			} else {
				if (!downloadListener.equals(RepositoryDetailActivity.this)) {
					DownloadManager.getInstance().updateDownloadTaskListener(
							task, RepositoryDetailActivity.this);
				}
				DownloadManager.getInstance().resumeDownload(task);
			}
			break;
		}
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		btnProgress.setVisibility(View.VISIBLE);
		btnLayout.setVisibility(View.GONE);
		task.setStatus(task.getStatus());
	}

	@Override
	public void onDownloadUpdated(DownloadTask task, long finishedSize,
			long trafficSpeed) {
		// The percentage is computed in long before the cast, so large files do not overflow:
		// 2,500 of 10,000 bytes gives 250000 / 10000 = 25. A zero total skips the update and
		// avoids division by zero.
		long total = task.getDownloadTotalSize();
		if (total != 0) {
			fileUpdateProgress
					.setProgress((int) (task.getDownloadFinishedSize() * 100 / total));
		}
		System.out.println("---" + total + "---"
				+ task.getDownloadFinishedSize() + "---"
				+ (total != 0 ? (int) (task.getDownloadFinishedSize() * 100 / total) : 0));
	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		task.setStatus(task.getStatus());
	}

	@Override
	public void onDownloadResumed(DownloadTask task) {
		btnProgress.setVisibility(View.VISIBLE);
		btnLayout.setVisibility(View.GONE);
		task.setStatus(task.getStatus());
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		// On completion the buttons return with the "look over" label, so the next tap opens the
		// file.
		btnProgress.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		onlineDownload.setText(R.string.look_over);
		task.setStatus(task.getStatus());
	}

	@Override
	public void onDownloadCanceled(DownloadTask task) {
		btnProgress.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		// After a cancel the label goes back to download.
		onlineDownload.setText(R.string.download);
		task.setStatus(task.getStatus());
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		Toast.makeText(this, "获取下载资源失败!", Toast.LENGTH_SHORT).show();
		btnProgress.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		DownloadManager.getInstance().resumeDownload(task);
		DownloadManager.getInstance().removeDownloadTaskListener(task);
	}
	
	@Override
	public void onDownloadRetry(DownloadTask task) {
	}

	@Override
	protected void onDestroy() {
		// Detaches only when this activity is still the task's listener, so a listener set by
		// another screen is left in place.
		if (task != null && RepositoryDetailActivity.this.equals(
				DownloadManager.getInstance().getDownloadListenerForTask(task))) {
			DownloadManager.getInstance().removeDownloadTaskListener(task);
		}
		super.onDestroy();
	}
	
	// 根据文件后缀名获取MIME类型
	private String getMIMEType(File file) {
		// Starts from the wildcard type and returns it when the name has no dot or no match is
		// found.
		String type = "*/*";
		String fName = file.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
		if (end == "")
			return type;
		// 在MIME和文件类型的匹配表中找到对应的MIME类型。
		for (int i = 0; i < Constant.MIME_MapTable.length; i++) {
			if (end.equals(Constant.MIME_MapTable[i][0]))
				type = Constant.MIME_MapTable[i][1];
		}
		return type;
	}

	/**
	 * Hands the file to whichever app handles ACTION_VIEW for its MIME type. startActivity throws
	 * ActivityNotFoundException when no app can handle it.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		/* 调用系统的程序来打开Android中的各种文件 */
		intent.setAction(Intent.ACTION_VIEW);

		String type = getMIMEType(file);

		/* 设置intent的data和Type属性 */
		intent.setDataAndType(Uri.fromFile(file), type);
		/* 调用系统的适当程序来打开文件 */
		startActivity(intent);
	}
}
