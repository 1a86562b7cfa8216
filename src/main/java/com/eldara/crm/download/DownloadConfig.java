/*
 * Fixed after build(): the private constructor copies the Builder's three values into final
 * package-private fields that DownloadManager reads directly.
 */
package com.eldara.crm.download;

import android.content.Context;

/**
 * Settings of DownloadManager: the folder files are saved in, how many files download at once,
 * and how task ids are made from tasks.
 */
public class DownloadConfig {

	final String downloadSavePath;
	final int maxDownloadThread;
	final DownloadTaskIDCreator downloadTaskIDCreator;

	private DownloadConfig(Builder builder) {
		downloadSavePath = builder.downloadSavePath;
		maxDownloadThread = builder.maxDownloadThread;
		downloadTaskIDCreator = builder.downloadTaskIDCreator;
	}

	public static class Builder {

		private String downloadSavePath;
		/**
		 * Defaults to 1, so downloads run one at a time unless raised; DownloadManager hands it to
		 * a fixed thread pool, which rejects values below 1.
		 */
		private int maxDownloadThread = 1;
		/**
		 * Stays null unless set; DownloadManager calls it for each task added without an id, so a
		 * config lacking one fails there.
		 */
		private DownloadTaskIDCreator downloadTaskIDCreator;

		public Builder(Context context) {
			// The default save folder is the app's internal files directory.
			downloadSavePath = context.getFilesDir().getAbsolutePath();
		}

		public Builder setDownloadSavePath(String downloadSavePath) {
			this.downloadSavePath = downloadSavePath;
			return this;
		}

		public Builder setMaxDownloadThread(int maxDownloadThread) {
			this.maxDownloadThread = maxDownloadThread;
			return this;
		}

		public Builder setDownloadTaskIDCreator(DownloadTaskIDCreator downloadTaskIDCreator) {
			this.downloadTaskIDCreator = downloadTaskIDCreator;
			return this;
		}

		public DownloadConfig build() {
			return new DownloadConfig(this);
		}
	}
}
