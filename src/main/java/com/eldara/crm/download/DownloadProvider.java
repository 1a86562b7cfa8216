/*
 * Storage contract for DownloadTask records: lookup by id or by query pieces, listing, saving,
 * updating and announcing status changes.
 */
package com.eldara.crm.download;

import java.util.List;

public interface DownloadProvider {

	/**
	 * 根据id查找下载任务
	 */
	public DownloadTask findDownloadTaskById(String id);
	
	/**
	 * 查找所有下载任务
	 */
	List<DownloadTask> getAllDownloadTask();
	public void updateDownloadTask(DownloadTask downloadTask);
	
	/**
	 * Query pieces: columns, a where clause with its arguments, grouping, having and order.
	 */
	public DownloadTask findDownloadTask(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy);
	public void saveDownloadTask(DownloadTask downloadTask) ;
	
	/**
	 * 通知下载状态发生变化
	 * 
	 * @param downloadTask
	 */
	public void notifyDownloadStatusChanged(DownloadTask downloadTask);

}
