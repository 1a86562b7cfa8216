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
	 * 第三方账号注册或关联: links the third-party account (type, openId) to the login name, or
	 * registers a new company for it.
	 */
	public static void registerThirdParty(String loginName, String pwd, String userName,
			String companyName, String type, String openId, String job, String invCode,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("pwd", pwd);
		params.put("userName", userName);
		params.put("companyName", companyName);
		params.put("type", type);
		params.put("openId", openId);
		params.put("job", job);
		params.put("invCode", invCode);
		ApiMethod.post("api/sys/registerThirdParty.json", params, handler);
	}

	/** 按企业编号查询公司: its name and the name of its administrator. */
	public static void queryCompany(String companyCode, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("companyCode", companyCode);
		ApiMethod.post("api/pm/queryCompany.json", params, handler);
	}

	/** 发送加入公司的验证码 */
	public static void sendCheckCode(String loginName, String companyCode,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("companyCode", companyCode);
		ApiMethod.post("api/pm/generateJoinCheckCode.json", params, handler);
	}

	/** 校验加入公司的验证码 */
	public static void verifyCheckCode(String loginName, String checkCode,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("checkCode", checkCode);
		ApiMethod.post("api/pm/joinCheck.json", params, handler);
	}

	/** 提交加入公司的申请 */
	public static void joinCompany(String loginName, String companyCode, String userName,
			String job, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("companyCode", companyCode);
		params.put("userName", userName);
		params.put("job", job);
		ApiMethod.post("api/pm/joinCompany.json", params, handler);
	}
}
