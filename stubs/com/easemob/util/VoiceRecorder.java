// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): the voice recorder.
// There is no microphone here, so nothing is recorded: startRecording writes an AMR file holding only
// the AMR header (a recording of no sound) in the app's files folder, and stopRecoding answers the
// seconds between start and stop as the SDK does. No volume levels are posted to the handler.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {

	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

	private File file;
	private long startTime;

	public VoiceRecorder(Handler handler) {
	}

	/**
	 * Starts a recording for a chat with toChatUsername and answers the path of its file. Throws an
	 * unchecked exception when the file cannot be written.
	 */
	public String startRecording(String appKey, String toChatUsername, Context context) {
		File folder = new File(context.getFilesDir(), "voice");
		folder.mkdirs();
		file = new File(folder, getVoiceFileName(toChatUsername));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(AMR_HEADER);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
		startTime = SystemClock.elapsedRealtime();
		return file.getAbsolutePath();
	}

	/** Stops the recording and answers its length in whole seconds. */
	public int stopRecoding() {
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	/** Drops the recording and deletes its file. */
	public void discardRecording() {
		if (file != null) {
			file.delete();
			file = null;
		}
	}

	public String getVoiceFilePath() {
		return file.getAbsolutePath();
	}

	/** The file name of a recording for a chat with uid, made now: uid + yyyyMMddHHmmss + ".amr". */
	public String getVoiceFileName(String uid) {
		return uid + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".amr";
	}
}
