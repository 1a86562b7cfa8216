package com.eldara.crm.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the screens from the app's other version.
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
