package com.eldara.crm.net;

import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Server calls of the files of another version that name this class, in the style of ApiMethod:
 * each posts its form through ApiMethod.post.
 */
public class ApiClient {

	/**
	 * A company's details: {"rs":1,"data":{enterpriseId, companyName, companyNumber}}. position is
	 * the caller's action index in the other version's table; ApiMethod.API_METHOD[28] is a user's
	 * detail, not a company's, so the company path is named here.
	 */
	public static void getDetail(int position, String enterpriseId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("enterpriseId", enterpriseId);
		ApiMethod.post("api/sys/getEpDetail", params, handler);
	}

	/** Relieves the user's company (relieveType as the caller gives it); the reply's msg tells the result. */
	public static void relieveCompany(int enterpriseId, int relieveType, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("enterpriseId", enterpriseId);
		params.put("relieveType", relieveType);
		ApiMethod.post("api/sys/relieveEp", params, handler);
	}
}
