/*
 * Single-callback contract told when a DownloadTask's status changes.
 */
package com.eldara.crm.download;

public interface DownloadObserver {
	/**
	 * 当文件的下载状态发发生变化的时候回调此方法
	 * 
	 * @param downloadTask
	 */
	public void onDownloadTaskStatusChanged(DownloadTask downloadTask);
}
