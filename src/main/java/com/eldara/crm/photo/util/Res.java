package com.eldara.crm.photo.util;

import android.content.Context;

/**
 * Looks up resource ids of the photo-picker screens by name. CrmApplication calls init once at
 * start.
 */
public class Res {

	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	/** The id of the layout with this name, or 0 when there is none. */
	public static int getLayoutID(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
