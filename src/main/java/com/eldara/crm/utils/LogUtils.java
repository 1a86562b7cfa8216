package com.eldara.crm.utils;

import android.content.Context;
import android.location.LocationManager;

/** The other version's names for CommonUtils.LOGV. */
public class LogUtils {

	public static void log(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}

	public static void debug(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}

	/** Whether satellite positioning is switched on. */
	public static boolean isGpsEnabled(Context context) {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
