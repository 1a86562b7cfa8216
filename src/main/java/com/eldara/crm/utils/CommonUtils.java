package com.eldara.crm.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: logging, input checks, number formatting and the private
 * text files that hold report drafts.
 */
public class CommonUtils {

	public static void LOGV(String tag, String msg) {
		Log.v(tag, msg);
	}

	/** True for an address like "name@host.com"; false for null. */
	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** True for an 11-digit mainland mobile number such as "13812345678". */
	public static boolean checkMobileNumber(String mobileNumber) {
		return mobileNumber != null && Pattern.matches("^1[3-9]\\d{9}$", mobileNumber);
	}

	/**
	 * True for a phone number: a mobile number, or a fixed line with its area code such as
	 * "010-12345678" or "01012345678".
	 */
	public static boolean checkNumber(String number) {
		return number != null && Pattern.matches("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$", number);
	}

	/** True when the whole value matches the regular expression. */
	public static boolean checkRegular(String value, String regular) {
		return Pattern.compile(regular).matcher(value).matches();
	}

	/** Two decimals with thousands separators, e.g. 1234.5 gives "1,234.50". */
	public static String formatFloatNumber(double value) {
		return new DecimalFormat("#,##0.00").format(value);
	}

	/** True when external storage is mounted for reading and writing. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Reads a file of the app's private files folder as UTF-8 text. A missing or unreadable file
	 * gives "".
	 */
	public static String readFile(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Writes the text as UTF-8 into a file of the app's private files folder, replacing what it
	 * held.
	 */
	public static void writeFile(Context context, String fileName, String content) {
		try {
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
