package com.eldara.crm.net;

import android.content.Context;

import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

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

	/** 仪表盘列表: one page of the company's dashboards. */
	public static void getDashboards(int page, int rows, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("rows", rows);
		ApiMethod.post("app/dashboard/getDashboards.json", params, handler);
	}

	/**
	 * 仪表盘图表数据, at the scene's own url: a year (dates empty) or a yyyyMMdd range (year -1),
	 * for people (objectType 1, user ids) or a department (objectType 2, its id).
	 */
	public static void requestChartData(String url, String endDate, String startDate, int year, int objectType,
			String objectIds, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("year", year);
		params.put("objectType", objectType);
		params.put("objectIds", objectIds);
		ApiMethod.post(url, params, handler);
	}

	/** 仪表盘列表数据: one page (from 0) of the records behind the chart. */
	public static void requestGridData(String url, int pageIndex, int pageSize, String startDate, String endDate,
			int year, int objectType, String objectIds, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("year", year);
		params.put("objectType", objectType);
		params.put("objectIds", objectIds);
		ApiMethod.post(url, params, handler);
	}

	/** 销售助手: the contacts a plan of this type can go to. */
	public static void getAssistantContacts(int assistType, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("assistType", assistType);
		ApiMethod.post("api/salesAssistant/getContacts.json", params, handler);
	}

	/** 删除销售计划 */
	public static void deletePlan(String planId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("planId", planId);
		ApiMethod.post("api/salesAssistant/deletePlan.json", params, handler);
	}

	/** 销售计划详情, for one of its contacts. */
	public static void getPlanDetails(String planId, String contactId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("planId", planId);
		params.put("contactId", contactId);
		ApiMethod.post("api/salesAssistant/getPlanDetails.json", params, handler);
	}

	/** 修改执行状态 of a plan. */
	public static void updateExecState(String planId, String execState, String remark,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("planId", planId);
		params.put("execState", execState);
		params.put("remark", remark);
		ApiMethod.post("api/salesAssistant/updateExecState.json", params, handler);
	}

	/** 销售计划列表 between two "yyyy-MM-dd HH:mm:ss" times, grouped today/tomorrow/after/before. */
	public static void getPlanList(String startTime, String endTime, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		ApiMethod.post("api/salesAssistant/getPlanList.json", params, handler);
	}

	/** The customers (contacts) of a plan. */
	public static void getPlanCustomers(String planId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("planId", planId);
		ApiMethod.post("api/salesAssistant/getPlanCustomers.json", params, handler);
	}

	public static void getPlanCustomersOfType(String planId, String planTypeId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("planId", planId);
		params.put("planTypeId", planTypeId);
		ApiMethod.post("api/salesAssistant/getPlanCustomers.json", params, handler);
	}

	/** 销售计划模板: the company's public templates (type 0) or the user's own (type 1). */
	public static void getPlanTemplates(int type, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		ApiMethod.post("api/salesAssistant/getTemplates.json", params, handler);
	}

	/** 外勤签到: the field sign-in's rights are the user's rights (ApiMethod's permission path). */
	public static void fetchGridSettings(AsyncHttpResponseHandler handler) {
		ApiMethod.getUserAuthorInfo(handler);
	}

	/**
	 * Saves a field sign-in. The attachment lists are comma-joined, entry i of each describing the
	 * same uploaded file (type 1 photo, 2 voice); receiveUserIds are the colleagues it is sent to.
	 */
	public static void submitFieldSign(String precisions, String latitude, String address, String geoPositionDesc,
			String customerId, String contactId, String checkinContent, String receiveUserIds, String attachmentPath,
			String attachmentName, String attachmentSuffix, String attachmentType, String attachmentSize,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("precisions", precisions);
		params.put("latitude", latitude);
		params.put("address", address);
		params.put("geoPositionDesc", geoPositionDesc);
		params.put("customerId", customerId);
		params.put("contactId", contactId);
		params.put("checkinContent", checkinContent);
		params.put("receiveUserIds", receiveUserIds);
		params.put("attachmentPath", attachmentPath);
		params.put("attachmentName", attachmentName);
		params.put("attachmentSuffix", attachmentSuffix);
		params.put("attachmentType", attachmentType);
		params.put("attachmentSize", attachmentSize);
		ApiMethod.post("api/errandCheckin/addErrandCheckin", params, handler);
	}

	/** One page (from 1) of field sign-ins: filterType 1 the user's own, 2 those sent to the user. */
	public static void getFieldSignList(int pageSize, int pageIndex, int filterType, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageIndex);
		params.put("filterType", filterType);
		ApiMethod.post("api/errandCheckin/getErrandCheckins", params, handler);
	}

	public static void deleteFieldSign(long checkinId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("checkinId", String.valueOf(checkinId));
		ApiMethod.post("api/errandCheckin/delErrandCheckin", params, handler);
	}

	/** A field sign-in with its comments, receivers and attachments. */
	public static void getFieldSignDetail(int checkinId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("checkinId", checkinId);
		ApiMethod.post("api/errandCheckin/getErrandCheckinById", params, handler);
	}

	public static void addFieldSignComment(int checkinId, String commentContent, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("checkinId", checkinId);
		params.put("commentContent", commentContent);
		ApiMethod.post("api/errandCheckin/addCheckinComm", params, handler);
	}

	public static void getFieldSignComments(int checkinId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("checkinId", checkinId);
		ApiMethod.post("api/errandCheckin/getCheckinComms", params, handler);
	}

	/** position is ApiMethod's action index: the call of that shape, ApiMethod.deleteFollowComment. */
	public static void processRequest(int position, int id, AsyncHttpResponseHandler handler) throws JSONException {
		ApiMethod.deleteFollowComment(position, id, handler);
	}

	/**
	 * 外勤统计 between two "yyyy-MM-dd HH:mm:ss" times, per person: of the given users, else of the
	 * given departments, else of the whole company.
	 */
	public static void fetchFieldStatistics(String startTime, String endTime, String userIds, String deptIds,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("userIds", userIds);
		params.put("deptIds", deptIds);
		ApiMethod.post("api/errandCheckin/getCheckinStat", params, handler);
	}

	/** position is ApiMethod's action index: 7, a company's departments (ApiMethod.getDepartList). */
	public static void fetchPersonList(int position, Context context, int enterpriseId, AsyncHttpResponseHandler handler) {
		ApiMethod.getDepartList(position, context, enterpriseId, handler);
	}

	/** position is ApiMethod's action index: 5, the colleagues of a department (ApiMethod.getContacetList). */
	public static void fetchStatisticsDetail(int position, Context context, int departId,
			AsyncHttpResponseHandler handler) {
		ApiMethod.getContacetList(position, context, departId, handler);
	}

	/** 关联CRM: links the card to the CRM contact of this id. */
	public static void relateCard(int cardId, int contactId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", cardId);
		params.put("contactId", contactId);
		ApiMethod.post("api/visitcard/relateVisitcard.json", params, handler);
	}

	/** 名片详情: {"rs":1,"data":{card, groupName}}. */
	public static void getCardDetail(int cardId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", cardId);
		ApiMethod.post("api/visitcard/getVisitcardDetail.json", params, handler);
	}

	/** 名片分组: the user's groups with their card counts: {"rs":1,"data":[{groupId, groupName, count}]}. */
	public static void getCardGroups(AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/visitcard/getGroups.json", new RequestParams(), handler);
	}

	/** Puts the card into the group. */
	public static void moveCardToGroup(int cardId, int groupId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", cardId);
		params.put("groupId", groupId);
		ApiMethod.post("api/visitcard/moveToGroup.json", params, handler);
	}

	/** Adds a group (groupName), or renames the group of groupId. */
	public static void updateCardGroup(RequestParams params, AsyncHttpResponseHandler handler) {
		ApiMethod.post("api/visitcard/saveGroup.json", params, handler);
	}
}
