// Stand-in for the JPush SDK (cn.jpush.android.api, not served by any registry): push messaging.
// There is no push service here; both calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
