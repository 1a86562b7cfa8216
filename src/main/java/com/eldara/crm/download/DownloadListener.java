/*
 * Callback contract for one download's life cycle: start, resume, retry, progress, pause, cancel,
 * success and failure. Each call is passed the DownloadTask concerned.
 */
package com.eldara.crm.download;

/**
 * 下载状态回调接口，具体的实现类通过实现这个接口来处理对应的下载结果
 */
public interface DownloadListener {
	public void onDownloadStart(DownloadTask downloadTask);

	public void onDownloadResumed(DownloadTask downloadTask);

	public void onDownloadRetry(DownloadTask downloadTask);

	/**
	 * Progress carries the length downloaded so far and the total length.
	 */
	public void onDownloadUpdated(DownloadTask downloadTask, long downloadLength, long totalLength);

	public void onDownloadPaused(DownloadTask downloadTask);

	public void onDownloadCanceled(DownloadTask downloadTask);

	public void onDownloadSuccessed(DownloadTask downloadTask);

	public void onDownloadFailed(DownloadTask downloadTask);

}
