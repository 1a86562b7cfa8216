package com.eldara.crm.f;

import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Server calls of the files of another version that name this class, in the style of ApiMethod:
 * each posts its form through ApiMethod.post.
 */
public class ApiClient {
	/** The scan screen's settings. */
	public static void getCaptureConfig(AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/sys/getCaptureConfig.json", new RequestParams(), handler);
	}

	/** 新建名片: a card of the user's card holder from the form's fields; the reply holds its userId. */
	public static void addCardHolder(RequestParams params, AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/visitcard/addVisitcard.json", params, handler);
	}

	/** 编辑名片: every field of the card whose id is userId. */
	public static void editCardHolder(RequestParams params, AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/visitcard/updateVisitcard.json", params, handler);
	}
}
