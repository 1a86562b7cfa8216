/*
 * Gives each download task its URL as its ID, so tasks with equal URLs share one ID.
 */
package com.eldara.crm.utils;

import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.download.DownloadTaskIDCreator;

public class IDCreator implements DownloadTaskIDCreator {
	@Override
	public String createId(DownloadTask task) {
		return task.getUrl();
	}
}
