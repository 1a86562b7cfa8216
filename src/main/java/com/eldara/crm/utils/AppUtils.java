package com.eldara.crm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Name and version of the installed app, as the package manager reports them.
 */
public class AppUtils {

	/** The application label, or "" when the package cannot be read. */
	public static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			return String.valueOf(packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The versionName of the manifest, or "" when the package cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
