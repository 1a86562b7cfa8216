/*
 * Background task that BCRSDK.InitEngine starts when the weekly check is due. It calls
 * queryUpdates and records the check time. It then downloads the engine library to a .part file
 * that is renamed to libBCREngine.so, and writes the data file directly to tmp.dat, both in
 * dataDir. The update callback fires only when the library was downloaded and renamed.
 */
package com.pelrofen.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class UpdateDownloader implements Runnable {
	private final long checkTime;
	private BCRSDK sdk;

	UpdateDownloader(BCRSDK sdk, final long when) {
		this.sdk = sdk;
		checkTime = when;
	}

	@Override
	public final void run() {
		try {
			final String[] urls = sdk.queryUpdates();
			// Saved right after the query succeeds and before any download, so a failed download
			// still waits for the next interval.
			sdk.prefs.sharedPrefs.edit().putLong(BcrPreferences.KEY_LAST_CHECK_UPDATE_TIME, checkTime).commit();
			String libPath = null;
			String tmpPath = null;

			if (urls[0] != null) {
				libPath = sdk.dataDir.getAbsolutePath() + "/libBCREngine.so";
				// Writing to a .part file and renaming it keeps an interrupted download from
				// sitting under the library's name.
				final File partFile = new File(libPath + ".part");
				FileOutputStream fos0 = new FileOutputStream(partFile);
				sdk.operation(urls[0], new FileDownloadHandler(sdk, fos0), -1);
				if (!partFile.renameTo(new File(libPath))) {
					libPath = null;
				}
			}
			if (urls[1] != null) {
				tmpPath = sdk.dataDir.getAbsolutePath() + "/tmp.dat";
				// The data-file path is passed to the callback even if this download does not
				// succeed.
				FileOutputStream fos1 = new FileOutputStream(new File(tmpPath));
				sdk.operation(urls[1], new FileDownloadHandler(sdk, fos1), -1);
			}
			if (libPath != null && sdk.updateCallback != null) {
				sdk.updateCallback.onEngineUpdate(libPath, tmpPath);
			}
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
