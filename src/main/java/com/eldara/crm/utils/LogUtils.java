package com.eldara.crm.utils;

/** The other version's names for CommonUtils.LOGV. */
public class LogUtils {

	public static void log(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}

	public static void debug(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}
}
