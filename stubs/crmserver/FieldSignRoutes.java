/*
 * Part of the CRM server stand-in: field sign-ins ("errand check-ins"): made on FieldSignActivity,
 * listed on FieldSignListActivity, shown and commented on FieldSignDetailsActivity, counted on
 * FieldOfStatisticsActivity.
 *
 * Seed tables used here:
 *   errandCheckins     [{checkinId, enterpriseId, createUserId, createUserName, createDate (ms),
 *                        checkinContent, address, geoPositionDesc, latitude, precisions (longitude),
 *                        customerId, customerName, contactId, contactName (0 and "" when none),
 *                        receiveUserIds: [userId], attachments: [{attachmentType (1 photo, 2 voice),
 *                        attachmentName, attachmentPath, attachmentSuffix, attachmentSize}]}]
 *   errandCheckinComms [{commId, checkinId, createUserId, createUserName, commentContent, createDate}]
 *   customers, contacts (see WorkRoutes): only their names are read, for the ids a sign-in names.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FieldSignRoutes {

	static void register(final CrmServer server) {
		// Saves a sign-in of the session user; the attachment fields are comma-joined lists, entry i
		// of each describing the same uploaded file.
		server.route("api/errandCheckin/addErrandCheckin", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				if (request.param("receiveUserIds").trim().isEmpty()) {
					return CrmServer.refuse("请选择发送范围！");
				}
				int company = request.session.enterpriseId;
				JSONObject user = request.session.user;
				JSONArray receivers = new JSONArray();
				for (String id : request.param("receiveUserIds").split(",")) {
					receivers.put(Integer.parseInt(id.trim()));
				}
				JSONArray attachments = new JSONArray();
				String[] paths = request.param("attachmentPath").split(",", -1);
				for (int i = 0; !request.param("attachmentPath").isEmpty() && i < paths.length; i++) {
					attachments.put(new JSONObject().put("attachmentPath", paths[i])
							.put("attachmentName", item(request, "attachmentName", i))
							.put("attachmentSuffix", item(request, "attachmentSuffix", i))
							.put("attachmentType", Integer.parseInt(item(request, "attachmentType", i)))
							.put("attachmentSize", item(request, "attachmentSize", i)));
				}
				int customerId = request.intParam("customerId", 0);
				int contactId = request.intParam("contactId", 0);
				int checkinId = server.nextId("errandCheckins", "checkinId");
				server.table("errandCheckins").put(new JSONObject().put("checkinId", checkinId).put("enterpriseId", company)
						.put("createUserId", user.optInt("userId")).put("createUserName", user.optString("userName"))
						.put("createDate", System.currentTimeMillis()).put("checkinContent", request.param("checkinContent"))
						.put("address", request.param("address")).put("geoPositionDesc", request.param("geoPositionDesc"))
						.put("latitude", Double.parseDouble(request.param("latitude")))
						.put("precisions", Double.parseDouble(request.param("precisions")))
						.put("customerId", customerId).put("customerName", name(server, "customers", "customer", customerId, company))
						.put("contactId", contactId).put("contactName", name(server, "contacts", "contact", contactId, company))
						.put("receiveUserIds", receivers).put("attachments", attachments));
				return CrmServer.ok().put("checkinId", checkinId);
			}
		});
		// One page (pageIndex from 1) of the sign-ins the session user made (filterType 1) or was
		// sent (2), newest first: {"rs":1,"total":n,"data":[...]}.
		server.route("api/errandCheckin/getErrandCheckins", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				int me = request.session.user.optInt("userId");
				boolean sentToMe = request.intParam("filterType", 1) == 2;
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject checkin : company(server, request.session.enterpriseId)) {
					if (sentToMe ? receives(checkin, me) : checkin.optInt("createUserId") == me) {
						found.add(checkin);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("createDate"), a.optLong("createDate"));
					}
				});
				int size = Math.max(1, request.intParam("pageSize", 10));
				int from = (Math.max(1, request.intParam("pageIndex", 1)) - 1) * size;
				JSONArray page = new JSONArray();
				for (int i = from; i < found.size() && i < from + size; i++) {
					JSONObject row = listed(server, found.get(i));
					for (String field : new String[] { "address", "customerId", "customerName", "contactId", "contactName",
							"checkinContent", "createDate", "geoPositionDesc", "latitude", "precisions" }) {
						row.put(field, found.get(i).opt(field));
					}
					page.put(row.put("commCount", comments(server, found.get(i).optInt("checkinId")).length()).put("liveTime", 0));
				}
				return CrmServer.ok().put("total", found.size()).put("data", page);
			}
		});
		// Only the one who made a sign-in deletes it (with its comments).
		server.route("api/errandCheckin/delErrandCheckin", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject checkin = visible(server, request);
				if (checkin == null) {
					return CrmServer.refuse("该签到已不存在");
				}
				if (checkin.optInt("createUserId") != request.session.user.optInt("userId")) {
					return CrmServer.refuse("只有签到人可以删除签到");
				}
				remove(server.table("errandCheckins"), "checkinId", checkin.optInt("checkinId"));
				remove(server.table("errandCheckinComms"), "checkinId", checkin.optInt("checkinId"));
				return CrmServer.ok();
			}
		});
		// A sign-in its author or a receiver opens: {"rs":1,"data":{errandCheckin, errandCheckinComms,
		// checkinReciveUsers, checkinAttachments}}.
		server.route("api/errandCheckin/getErrandCheckinById", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject checkin = visible(server, request);
				if (checkin == null) {
					return CrmServer.refuse("该签到已不存在");
				}
				JSONObject data = listed(server, checkin);
				JSONObject shown = new JSONObject();
				for (String field : new String[] { "checkinId", "createUserId", "createUserName", "createDate", "checkinContent",
						"address", "customerName", "contactName" }) {
					shown.put(field, checkin.opt(field));
				}
				data.put("errandCheckin", shown).put("errandCheckinComms", comments(server, checkin.optInt("checkinId")));
				return CrmServer.ok().put("data", data);
			}
		});
		server.route("api/errandCheckin/addCheckinComm", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject checkin = visible(server, request);
				if (checkin == null) {
					return CrmServer.refuse("该签到已不存在");
				}
				if (request.param("commentContent").trim().isEmpty()) {
					return CrmServer.refuse("评论内容不能为空");
				}
				JSONObject user = request.session.user;
				server.table("errandCheckinComms").put(new JSONObject().put("commId", server.nextId("errandCheckinComms", "commId"))
						.put("checkinId", checkin.optInt("checkinId")).put("createUserId", user.optInt("userId"))
						.put("createUserName", user.optString("userName")).put("commentContent", request.param("commentContent"))
						.put("createDate", System.currentTimeMillis()).put("replyType", 0));
				return CrmServer.ok();
			}
		});
		server.route("api/errandCheckin/getCheckinComms", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject checkin = visible(server, request);
				if (checkin == null) {
					return CrmServer.refuse("该签到已不存在");
				}
				return CrmServer.ok().put("data",
						new JSONObject().put("errandCheckinComms", comments(server, checkin.optInt("checkinId"))));
			}
		});
		// Per colleague of the company (only the userIds given, else only those of the deptIds
		// given): the sign-ins made between startTime and endTime, and how many of them named a
		// client (visits).
		server.route("api/errandCheckin/getCheckinStat", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long start;
				long end;
				try {
					start = format.parse(request.param("startTime")).getTime();
					end = format.parse(request.param("endTime")).getTime();
				} catch (ParseException e) {
					return CrmServer.refuse("请选择日期");
				}
				int company = request.session.enterpriseId;
				List<String> userIds = ids(request, "userIds");
				List<String> deptIds = ids(request, "deptIds");
				JSONArray data = new JSONArray();
				JSONArray users = server.table("users");
				for (int i = 0; i < users.length(); i++) {
					JSONObject user = users.getJSONObject(i);
					JSONObject member = AccountRoutes.membership(user, company);
					if (member == null || !userIds.isEmpty() && !userIds.contains(user.optString("userId"))
							|| userIds.isEmpty() && !deptIds.isEmpty() && !deptIds.contains(member.optString("departId"))) {
						continue;
					}
					int count = 0;
					int visits = 0;
					for (JSONObject checkin : company(server, company)) {
						long date = checkin.optLong("createDate");
						if (checkin.optInt("createUserId") == user.optInt("userId") && date >= start && date <= end) {
							count++;
							visits += checkin.optInt("customerId") != 0 ? 1 : 0;
						}
					}
					JSONObject depart = server.find("departments", "departId", member.optInt("departId"));
					data.put(new JSONObject().put("userId", user.optInt("userId")).put("userName", user.optString("userName"))
							.put("departName", depart == null ? "" : depart.optString("departName"))
							.put("checkinCount", count).put("visitCount", visits));
				}
				return CrmServer.ok().put("data", data);
			}
		});
	}

	private static String item(Request request, String list, int i) {
		String[] items = request.param(list).split(",", -1);
		return i < items.length ? items[i] : "";
	}

	private static List<String> ids(Request request, String name) {
		List<String> ids = new ArrayList<String>();
		for (String id : request.param(name).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** The name of the company's customer or contact with that id, "" for none. */
	private static String name(CrmServer server, String table, String prefix, int id, int company) {
		JSONObject row = server.find(table, prefix + "_id", id);
		return row == null || row.optInt("enterprise_id") != company ? "" : row.optString(prefix + "_name");
	}

	private static List<JSONObject> company(CrmServer server, int company) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray checkins = server.table("errandCheckins");
		for (int i = 0; i < checkins.length(); i++) {
			if (checkins.getJSONObject(i).optInt("enterpriseId") == company) {
				found.add(checkins.getJSONObject(i));
			}
		}
		return found;
	}

	private static boolean receives(JSONObject checkin, int userId) {
		JSONArray receivers = checkin.optJSONArray("receiveUserIds");
		for (int i = 0; receivers != null && i < receivers.length(); i++) {
			if (receivers.optInt(i) == userId) {
				return true;
			}
		}
		return false;
	}

	/** The sign-in named by checkinId, when the session user made it or was sent it. */
	private static JSONObject visible(CrmServer server, Request request) throws JSONException {
		if (request.session == null || request.session.enterpriseId == -1) {
			return null;
		}
		JSONObject checkin = server.find("errandCheckins", "checkinId", request.intParam("checkinId", -1));
		int me = request.session.user.optInt("userId");
		return checkin == null || checkin.optInt("enterpriseId") != request.session.enterpriseId
				|| checkin.optInt("createUserId") != me && !receives(checkin, me) ? null : checkin;
	}

	/** A sign-in's receivers and attachments in the shape the list and the detail read. */
	private static JSONObject listed(CrmServer server, JSONObject checkin) throws JSONException {
		JSONArray receivers = new JSONArray();
		JSONArray ids = checkin.optJSONArray("receiveUserIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			receivers.put(new JSONObject().put("receiveUserId", ids.optInt(i)).put("createUserId", checkin.optInt("createUserId")));
		}
		JSONArray attachments = new JSONArray();
		JSONArray files = checkin.optJSONArray("attachments");
		for (int i = 0; files != null && i < files.length(); i++) {
			attachments.put(new JSONObject(files.getJSONObject(i).toString()).put("createUserName", checkin.optString("createUserName")));
		}
		return new JSONObject().put("checkinId", checkin.optInt("checkinId")).put("checkinReciveUsers", receivers)
				.put("checkinAttachments", attachments);
	}

	/** The comments of a sign-in, oldest first. */
	private static JSONArray comments(CrmServer server, int checkinId) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray comments = server.table("errandCheckinComms");
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).optInt("checkinId") == checkinId) {
				found.put(comments.getJSONObject(i));
			}
		}
		return found;
	}

	private static void remove(JSONArray table, String field, int id) {
		for (int i = table.length() - 1; i >= 0; i--) {
			if (table.optJSONObject(i).optInt(field) == id) {
				table.remove(i);
			}
		}
	}
}
