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

	/** 客户池: one customer of the company's pool, with its columns. */
	public static void queryPoolCustomerDetail(int customerId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		ApiMethod.post("api/customerPool/getCustomerDetail.json", params, handler);
	}

	/** 认领: the pool customer becomes the user's. */
	public static void claimPoolCustomer(int customerId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		ApiMethod.post("api/customerPool/claimCustomer.json", params, handler);
	}

	/** 分配: the pool customer becomes userId's. */
	public static void distributePoolCustomer(int customerId, int userId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		params.put("userId", userId);
		ApiMethod.post("api/customerPool/distributeCustomer.json", params, handler);
	}

	/** 合同详情, with its team and the user's role. */
	public static void getContractDetail(String contractId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		ApiMethod.post("api/contract/getContractDetail.json", params, handler);
	}

	/** 转让合同 to userId. */
	public static void transferContract(String contractId, String userId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		params.put("userId", userId);
		ApiMethod.post("api/contract/transferContract.json", params, handler);
	}

	/** 编辑合同: editStr holds contractId and the edit form's fields. */
	public static void updateContract(String editStr, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		ApiMethod.post("api/contract/updateContract.json", params, handler);
	}

	/** The columns of the contract's record form. */
	public static void getContractRecords(String contractId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		ApiMethod.post("api/contract/getContractRecords.json", params, handler);
	}

	/** 回款: the contract's payment stages with what was paid and invoiced in each. */
	public static void getPaymentStages(int contractId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		ApiMethod.post("api/contract/getPaymentStages.json", params, handler);
	}

	/** The payments and invoices of one stage. */
	public static void getPaymentRecords(int contractId, int stageId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		params.put("stageId", stageId);
		ApiMethod.post("api/contract/getPaymentRecords.json", params, handler);
	}

	/**
	 * Saves one entry of a stage: type 1 its plan (amount and date), 2 a payment, 3 an invoice.
	 */
	public static void savePayment(int contractId, int stageId, int type, String amount, String date,
			String remark, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		params.put("stageId", stageId);
		params.put("type", type);
		params.put("amount", amount);
		params.put("date", date);
		params.put("remark", remark);
		ApiMethod.post("api/contract/savePayment.json", params, handler);
	}

	/** 流量红包: the packages each carrier sells. */
	public static void requestFlowProducts(AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/flow/getFlowProducts.json", new RequestParams(), handler);
	}

	/**
	 * 流量红包订单: items is a JSON array of {productId, count}; the server prices the order.
	 */
	public static void createFlowOrder(String orderCode, String orderName, String orderRemark, String items,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderCode", orderCode);
		params.put("orderName", orderName);
		params.put("orderRemark", orderRemark);
		params.put("items", items);
		ApiMethod.post("api/flow/createFlowOrder.json", params, handler);
	}

	/** 红包记录: one page of the user's orders, newest first. */
	public static void requestFlowRedRecords(int pageNo, int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("page", pageNo);
		params.put("rows", pageSize);
		ApiMethod.post("api/flow/getFlowOrders.json", params, handler);
	}

	/** 红包详情: one order with its packages. */
	public static void requestFlowRedDetail(String orderId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		ApiMethod.post("api/flow/getFlowOrderDetail.json", params, handler);
	}

	/** 心跳: tells the server the user is online. */
	public static void sendHeartbeat(AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/sys/heartbeat.json", new RequestParams(), handler);
	}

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

	/** 名片夹: one page (pageNum from 0) of the user's cards: {"rs":1,"data":[card]}. */
	public static void queryCardHolders(int pageNum, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		ApiMethod.post("api/visitcard/getVisitcards.json", params, handler);
	}

	/** 分组名片: the user's cards in the group, as queryCardHolders. */
	public static void queryGroupCardHolders(int groupId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		ApiMethod.post("api/visitcard/getGroupVisitcards.json", params, handler);
	}

	/** 网页版登录: logs the browser that shows the QR code of sid in as the user. */
	public static void loginWeb(AsyncHttpResponseHandler handler, String sid) {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		ApiMethod.post("api/sys/loginWeb.json", params, handler);
	}
}
