/*
 * Keeps SDK state in a private SharedPreferences file, including a cached device identifier and
 * the last update-check time. Construction reads the stored lists of successful and failed
 * recognition timestamps. When either list exists, it builds a JSON usage report and sends it from
 * a UsageReportRunnable thread. getDeviceId falls back from the telephony ID to the system serial,
 * then ANDROID_ID, then the current time, and stores the first usable value.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public final class BcrPreferences {
	private Context context;
	SharedPreferences sharedPrefs;

	public BcrPreferences(Context context, String vendor) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("BCREngnie",Context.MODE_PRIVATE);

		String json = buildReport(vendor);
		if (json != null) {
			new Thread(new UsageReportRunnable(this, json)).start();
		}
	}

	private String buildReport(String vendor) {
		// Both lists are semicolon-separated timestamps. Successful entries become items with ret
		// "0" and failed ones ret "1"; for example, "a;b" in RECORD_OK gives two items with ret
		// "0".
		String okList = sharedPrefs.getString("RECORD_OK", null);
		String failList = sharedPrefs.getString("RECORD_FAILED", null);
		String json = null;
		if (okList == null && failList == null) {
			return null;
		}
		try {
			JSONArray recognizes = new JSONArray();
			JSONObject item;
			if (okList != null) {
				for (String time : okList.split(";")) {
					item = new JSONObject();
					item.put("ts", time);
					item.put("ret", "0");
					recognizes.put(item);
				}
			}
			if (failList != null) {
				for (String time : failList.split(";")) {
					item = new JSONObject();
					item.put("ts", time);
					item.put("ret", "1");
					recognizes.put(item);
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("app_id", context.getPackageName());
			// Calling getDeviceId here caches a device ID even before BCRSDK asks for one.
			obj.put("device_id", getDeviceId(context));
			obj.put("vend_id", vendor);
			obj.put("module", Build.MODEL);
			obj.put("recognize", recognizes);
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	final String getDeviceId(Context context) {
		String deviceId = sharedPrefs.getString(KEY_DEVICEID, null);
		if (deviceId != null) return deviceId;

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; any exception
			// leaves deviceId null and moves on to the fallbacks.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 兼容get imei null
		boolean ch = true;
		if (!TextUtils.isEmpty(deviceId)) {
			if (deviceId != null) {
				int count = 0;
				for (char c : deviceId.toCharArray()) {
					if (c == '0')
						count++;
				}
				// An empty ID, or one containing more than ten '0' characters, is replaced by the
				// ro.serialno property read through reflection; for example, fifteen zeros count
				// 15 and are replaced.
				ch = count > 10;
			}
		}
		if (ch) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				String serial = (String) get.invoke(c, "ro.serialno");
				deviceId = serial;
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = System.currentTimeMillis() + "";
		}

		// Stores whichever value was chosen, so every later call returns it from the first line.
		sharedPrefs.edit().putString(KEY_DEVICEID, deviceId).commit();
		return deviceId;
	}

	private static final String KEY_DEVICEID = "KEY_DEVICEID";
	static final String KEY_LAST_CHECK_UPDATE_TIME = "KEY_LAST_CHECK_UPDATE_TIME";
	/**
	 * One week in milliseconds: 7*24*3600*1000 = 604800000, which fits in an int before widening
	 * to long.
	 */
	static final long CHECK_UPDATE_INTERVAL = 7 * 24 * 3600 * 1000;// ms
}
