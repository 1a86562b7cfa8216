/*
 * Runs on a worker thread started by BCRSDK.startPreciseQuery and asks the server to recognize the
 * scaled image. It builds a key from the current seconds and BCRSDK.toMD516 and sends the request
 * through the SDK's operation method. PreciseResultHandler is handed a one-element array for the
 * VCF reply, which is parsed into a ContactInfo. The callback gets a single
 * onReceivePrecisedResult call, with -1 and null info on any failure.
 */
package com.pelrofen.sdk;

import android.text.TextUtils;

final class PreciseResultTask implements Runnable {
	private final String imagePath;
	private final BCRSDK.ResultCallback callback;
	private BCRSDK sdk;

	PreciseResultTask(BCRSDK sdk, String imagePath, BCRSDK.ResultCallback callback) {
		this.sdk = sdk;
		this.imagePath = imagePath;
		this.callback = callback;
	}

	@Override
	public final void run() {
		ContactInfo info = null;
		int retVal = 0;

		try {
			final String ts = "" + System.currentTimeMillis() / 1000L;
			final String str = ts + "-[API_SALT]";
			// The key has the form seconds-digest, with the same seconds value in both parts.
			final String key = ts + "-" + BCRSDK.toMD516(str);
			final String path = "/BCR_VCF3?account=pelrofen" + "&key="
					+ BCRSDK.encodeUrl(key) + "&client_id="
					+ BCRSDK.encodeUrl(sdk.deviceId) + "&client_app="
					+ BCRSDK.encodeUrl("CamCardSDK@1.0.0.20150508")
					+ "&vendor_id=" + BCRSDK.encodeUrl(sdk.vendor) + "&dps=1";

			// send request
			final String[] ret = new String[1];
			sdk.operation(path, new PreciseResultHandler(sdk, ret, imagePath), 1, 3000);

			// An empty or missing reply counts as failure with retVal -1.
			if (!TextUtils.isEmpty(ret[0])) {
				info = new ContactInfo.Builder().appendVcf(ret[0]).create();
			} else {
				retVal = -1;
			}
		} catch (BaseException e) {
			e.printStackTrace();
			retVal = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retVal = -1;
		}

		callback.onReceivePrecisedResult(retVal, info);
	}
}
