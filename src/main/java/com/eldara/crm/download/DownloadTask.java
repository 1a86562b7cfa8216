package com.eldara.crm.download;

/**
 * One file to download: its url and name, and, once DownloadManager has taken it, its id, the
 * path it is saved to, its status and how far it got.
 */
public class DownloadTask {

	/** Waiting for a download thread. */
	public static final int STATUS_PENDING = 1;
	/** Downloading. */
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_CANCELED = 8;
	public static final int STATUS_FINISHED = 16;
	public static final int STATUS_FAILED = 32;

	String id;
	String name;
	String url;
	String downloadSavePath;
	volatile int status;
	volatile long downloadFinishedSize;
	volatile long downloadTotalSize;

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadSavePath() {
		return downloadSavePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloadFinishedSize() {
		return downloadFinishedSize;
	}

	/** 0 until the server has told the length. */
	public long getDownloadTotalSize() {
		return downloadTotalSize;
	}
}
