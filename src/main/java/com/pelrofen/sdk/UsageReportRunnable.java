// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): sends the recognition usage
// report (JSON) to the SDK's servers. No such server is known here, so nothing is sent and the
// records stay in the preferences.
package com.pelrofen.sdk;

final class UsageReportRunnable implements Runnable {

	UsageReportRunnable(BcrPreferences prefs, String json) {
	}

	@Override
	public void run() {
	}
}
