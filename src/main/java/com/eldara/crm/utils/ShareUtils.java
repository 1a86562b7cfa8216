/*
 * Builds an ACTION_SEND plain-text intent and lets the user choose the app through a chooser
 * titled with title. The subject is the title, and the body is the description, a newline, then
 * the url. getInstance creates a single instance on first use.
 */
package com.eldara.crm.utils;

import android.app.Activity;
import android.content.Intent;

/** Shares a link through the apps the system offers for text. */
public class ShareUtils {
	private static ShareUtils instance;

	public static ShareUtils getInstance() {
		if (instance == null) {
			instance = new ShareUtils();
		}
		return instance;
	}

	public void share(Activity activity, String url, String title, String description) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, description + "\n" + url);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
