// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): its start-up call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The map stand-in has no engine, key or native library to set up. */
	public static void initialize(Context context) {
	}
}
