/*
 * Part of the CRM server stand-in: the follow-ups ("dynamic") of a CRM record, listed on the
 * record's detail screens (CrmDynamicFragment) and published from them (CrmFollowPublishActivity,
 * the record bar).
 *
 * Seed tables used here:
 *   follows       [{activityId, enterpriseId, moduleId, sourceId, sourceName, activityType
 *                   (1 visit, 2 call, 4 record), activityContent, createUserId, createUserName,
 *                   createDate (ms), geoPositionDesc, latitude, precisions (longitude),
 *                   attachmes: [{attachmeType (1 picture, 2 voice), attachmentName,
 *                   attachmentPath, attachmentSuffix, attachmentSize}]}]
 *                   (geoPositionDesc, latitude and precisions only when a place was picked)
 *   followReplies [{activityReplyId, enterpriseId, activityId, replyContent, createUserId,
 *                   createUserName, createDate (ms)}]: the replies on a follow-up
 *                   (CrmFollowDetailActivity), counted as its replyCount in the list.
 * The activity records (ContactRecordActivity) are the company's follow-ups of every record.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowRoutes {

	/** Module names by module id, as the app names them (Constant.moduleId). */
	private static final String[] MODULE_NAMES = { "", "联系人", "客户", "市场活动", "", "销售线索", "合同", "销售机会" };

	static void register(final CrmServer server) {
		// API_METHOD[57]: one page of the follow-ups of moduleId + sourceId, newest first.
		server.route("api/activity/selectActivityInfoApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				int moduleId = request.intParam("moduleId", -1);
				List<JSONObject> found = rows(server, "follows", "sourceId", request.intParam("sourceId", -1),
						request.session.enterpriseId);
				for (int i = found.size() - 1; i >= 0; i--) {
					if (found.get(i).optInt("moduleId") != moduleId) {
						found.remove(i);
					}
				}
				JSONObject page = page(found, request.intParam("page", 1), request.intParam("rows", 10));
				JSONArray data = page.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = new JSONObject(data.getJSONObject(i).toString());
					item.put("moduleName", moduleName(moduleId));
					item.put("replyCount", rows(server, "followReplies", "activityId", item.optInt("activityId"),
							request.session.enterpriseId).size());
					data.put(i, item);
				}
				return CrmServer.ok().put("pagination", page);
			}
		});
		// API_METHOD[58]: stores a follow-up of moduleId + sourceId by the session's user.
		server.route("api/activity/insertActivityInfoApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				String content = request.param("activityContent");
				String attachmes = request.param("attachmes");
				if (content.trim().isEmpty() && attachmes.isEmpty()) {
					return CrmServer.refuse("动态内容不能为空");
				}
				JSONObject user = request.session.user;
				JSONObject follow = new JSONObject()
						.put("activityId", server.nextId("follows", "activityId"))
						.put("enterpriseId", request.session.enterpriseId)
						.put("moduleId", request.intParam("moduleId", -1))
						.put("sourceId", request.intParam("sourceId", -1))
						.put("sourceName", request.params.containsKey("sourceDes")
								? new JSONObject(request.param("sourceDes")).optString("sourceName") : "")
						.put("activityType", request.intParam("activityType", 4))
						.put("activityContent", content)
						.put("createUserId", user.optInt("userId"))
						.put("createUserName", user.optString("userName"))
						.put("createDate", System.currentTimeMillis());
				JSONArray attachments = new JSONArray();
				JSONArray posted = attachmes.isEmpty() ? new JSONArray() : new JSONArray(attachmes);
				for (int i = 0; i < posted.length(); i++) {
					JSONObject a = posted.getJSONObject(i);
					attachments.put(new JSONObject().put("attachmeType", a.optInt("attachmeType"))
							.put("attachmentName", a.optString("attachmentName"))
							.put("attachmentPath", a.optString("attachmentPath"))
							.put("attachmentSuffix", a.optString("attachmentSuffix"))
							.put("attachmentSize", a.optInt("attachmentSize")));
				}
				follow.put("attachmes", attachments);
				if (request.params.containsKey("geoPositionDesc")) {
					follow.put("geoPositionDesc", request.param("geoPositionDesc"));
				}
				if (request.params.containsKey("latitude")) {
					follow.put("latitude", Double.parseDouble(request.param("latitude")));
				}
				if (request.params.containsKey("precisions")) {
					follow.put("precisions", Double.parseDouble(request.param("precisions")));
				}
				server.table("follows").put(follow);
				return CrmServer.ok();
			}
		});
		// API_METHOD[59]: one page of a follow-up's replies, oldest first.
		server.route("api/activityReply/selectActivityReplyApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				List<JSONObject> found = rows(server, "followReplies", "activityId", request.intParam("activityId", -1),
						request.session.enterpriseId);
				Collections.reverse(found);
				return CrmServer.ok().put("pagination", page(found, request.intParam("page", 1), request.intParam("rows", 8)));
			}
		});
		// API_METHOD[60]: a reply by the session's user on a follow-up of the company.
		server.route("api/activityReply/insertActivityReply", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject follow = own(server, "follows", "activityId", request.intParam("activityId", -1), request, false);
				if (follow == null) {
					return CrmServer.refuse("该动态已不存在");
				}
				if (request.param("replyContent").trim().isEmpty()) {
					return CrmServer.refuse("回复内容不能为空");
				}
				server.table("followReplies").put(new JSONObject()
						.put("activityReplyId", server.nextId("followReplies", "activityReplyId"))
						.put("enterpriseId", request.session.enterpriseId)
						.put("activityId", follow.optInt("activityId"))
						.put("replyContent", request.param("replyContent"))
						.put("createUserId", request.session.user.optInt("userId"))
						.put("createUserName", request.session.user.optString("userName"))
						.put("createDate", System.currentTimeMillis()));
				return CrmServer.ok();
			}
		});
		// API_METHOD[61]: deletes a reply of the session's user.
		server.route("api/activityReply/deleteActivityReply.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject reply = own(server, "followReplies", "activityReplyId", request.intParam("activityReplyId", -1),
						request, true);
				if (reply == null) {
					return CrmServer.refuse("只能删除自己的回复");
				}
				remove(server.table("followReplies"), reply);
				return CrmServer.ok();
			}
		});
		// API_METHOD[62]: deletes a follow-up of the session's user, with its replies.
		server.route("api/activity/deleteActivity.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject follow = own(server, "follows", "activityId", request.intParam("activityId", -1), request, true);
				if (follow == null) {
					return CrmServer.refuse("只能删除自己的动态");
				}
				remove(server.table("follows"), follow);
				for (JSONObject reply : rows(server, "followReplies", "activityId", follow.optInt("activityId"),
						request.session.enterpriseId)) {
					remove(server.table("followReplies"), reply);
				}
				return CrmServer.ok();
			}
		});
		// ApiMethod.ACTION_GET_CONTACT_RECORD_LIST: one page of the company's follow-ups of every
		// record, newest first, in the server's other field style:
		// {"rs":1,"data":{"data":[{create_date "yyyy-MM-dd HH:mm:ss", module_name, activity_type,
		// source_des: {"value": the sourceDes JSON the follow-up was posted with}}],
		// "hasNextPage", "totalRows"}}.
		server.route("api/activity/queryActivityListApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				List<JSONObject> found = rows(server, "follows", "enterpriseId", request.session.enterpriseId,
						request.session.enterpriseId);
				JSONObject page = page(found, request.intParam("page", 1), request.intParam("rows", 10));
				JSONArray data = new JSONArray();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (int i = 0; i < page.getJSONArray("data").length(); i++) {
					JSONObject follow = page.getJSONArray("data").getJSONObject(i);
					String sourceDes = new JSONObject().put("sourceName", follow.optString("sourceName"))
							.put("sourceId", follow.optInt("sourceId")).toString();
					data.put(new JSONObject().put("create_date", format.format(new Date(follow.optLong("createDate"))))
							.put("module_name", moduleName(follow.optInt("moduleId")))
							.put("activity_type", follow.optInt("activityType"))
							.put("source_des", new JSONObject().put("value", sourceDes)));
				}
				return CrmServer.ok().put("data", new JSONObject().put("data", data)
						.put("hasNextPage", page.getInt("page") < page.getInt("totalPages")).put("totalRows", found.size()));
			}
		});
	}

	/** The company's rows of the table whose field has the value, newest first. */
	private static List<JSONObject> rows(CrmServer server, String table, String field, int value, int enterpriseId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = server.table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.optJSONObject(i);
			if (row.optInt("enterpriseId") == enterpriseId && row.optInt(field) == value) {
				found.add(row);
			}
		}
		sortNewestFirst(found);
		return found;
	}

	/** The company's row with this id; with mine, only when the session's user created it. */
	private static JSONObject own(CrmServer server, String table, String idField, int id, Request request, boolean mine) {
		JSONObject row = server.find(table, idField, id);
		if (row == null || row.optInt("enterpriseId") != request.session.enterpriseId
				|| (mine && row.optInt("createUserId") != request.session.user.optInt("userId"))) {
			return null;
		}
		return row;
	}

	private static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.opt(i) == row) {
				table.remove(i);
				return;
			}
		}
	}

	/** {page, totalPages, data: that page of the rows}. */
	private static JSONObject page(List<JSONObject> found, int page, int rows) throws JSONException {
		page = Math.max(1, page);
		rows = Math.max(1, rows);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
			data.put(found.get(i));
		}
		return new JSONObject().put("page", page).put("totalPages", (found.size() + rows - 1) / rows).put("data", data);
	}

	/** Newest createDate first; of equal dates the one stored last first. */
	private static void sortNewestFirst(List<JSONObject> found) {
		Collections.reverse(found);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createDate"), a.optLong("createDate"));
			}
		});
	}

	private static String moduleName(int moduleId) {
		return moduleId > 0 && moduleId < MODULE_NAMES.length ? MODULE_NAMES[moduleId] : "";
	}
}
