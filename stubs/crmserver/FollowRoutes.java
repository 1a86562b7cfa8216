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
 *   followReplies [{activityReplyId, activityId, ...}]: only counted here, as a follow-up's
 *                   replyCount.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
					return CrmServer.refuse("Please log in");
				}
				int moduleId = request.intParam("moduleId", -1);
				int sourceId = request.intParam("sourceId", -1);
				int page = Math.max(1, request.intParam("page", 1));
				int rows = Math.max(1, request.intParam("rows", 10));
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray follows = server.table("follows");
				for (int i = 0; i < follows.length(); i++) {
					JSONObject follow = follows.getJSONObject(i);
					if (follow.optInt("enterpriseId") == request.session.enterpriseId
							&& follow.optInt("moduleId") == moduleId && follow.optInt("sourceId") == sourceId) {
						found.add(follow);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						int byDate = Long.compare(b.optLong("createDate"), a.optLong("createDate"));
						return byDate != 0 ? byDate : b.optInt("activityId") - a.optInt("activityId");
					}
				});
				JSONArray data = new JSONArray();
				for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
					JSONObject item = new JSONObject(found.get(i).toString());
					item.put("moduleName", moduleName(moduleId));
					item.put("replyCount", replyCount(server, item.optInt("activityId")));
					data.put(item);
				}
				int totalPages = (found.size() + rows - 1) / rows;
				return CrmServer.ok().put("pagination",
						new JSONObject().put("page", page).put("totalPages", totalPages).put("data", data));
			}
		});
		// API_METHOD[58]: stores a follow-up of moduleId + sourceId by the session's user.
		server.route("api/activity/insertActivityInfoApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("Please log in");
				}
				String content = request.param("activityContent");
				String attachmes = request.param("attachmes");
				if (content.trim().isEmpty() && attachmes.isEmpty()) {
					return CrmServer.refuse("The follow-up is empty");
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
	}

	private static String moduleName(int moduleId) {
		return moduleId > 0 && moduleId < MODULE_NAMES.length ? MODULE_NAMES[moduleId] : "";
	}

	private static int replyCount(CrmServer server, int activityId) {
		int count = 0;
		JSONArray replies = server.table("followReplies");
		for (int i = 0; i < replies.length(); i++) {
			if (replies.optJSONObject(i).optInt("activityId") == activityId) {
				count++;
			}
		}
		return count;
	}
}
