package com.eldara.crm.api;

import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Server calls of the screens from the app's other version. Each one posts its form through
 * ApiMethod.post, the app's one client, which adds sdkVersion and platType.
 */
public class ApiClient {

	/**
	 * 排名: one page of the company's people (scope 0) or of the user's department (scope 1),
	 * ranked by the statistic targetId between two times (ms).
	 */
	public static void getRankList(int scope, int page, int pageSize, int targetId, long startDate, long endDate,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("scope", scope);
		params.put("page", page);
		params.put("rows", pageSize);
		params.put("targetId", targetId);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		ApiMethod.post("api/stat/getRankList.json", params, handler);
	}

	/** 今日签单: one page of today's signed contracts. */
	public static void getSigningToday(int pageNo, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("page", pageNo);
		params.put("rows", pageSize);
		ApiMethod.post("api/stat/getSigningToday.json", params, handler);
	}

	/** 新建销售计划 from its JSON text. */
	public static void addSalesPlan(String json, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("jsonStr", json);
		ApiMethod.post("api/salesAssistant/addPlan.json", params, handler);
	}

	/** 工作简报: the company's statistics between two times (ms), with their leaders. */
	public static void getWorkBrief(long startDate, long endDate, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		ApiMethod.post("api/stat/getWorkBrief.json", params, handler);
	}
}
