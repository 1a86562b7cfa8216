/*
 * Part of the CRM server stand-in: a colleague's profile (ContactsDetailActivity).
 *
 * Tables used here: users and departments (AccountRoutes). A user's job is shown as the role.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import org.json.JSONException;
import org.json.JSONObject;

class ColleagueRoutes {

	static void register(final CrmServer server) {
		// API_METHOD[28]: the app sends the colleague's user id under "userId". A user who is not in
		// the session's company gets a reply without userInfo.
		server.route("api/sys/getUserInfoDetail", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject user = server.find("users", "userId", request.param("userId"));
				JSONObject member = user == null ? null : AccountRoutes.membership(user, request.session.enterpriseId);
				if (member == null) {
					return CrmServer.ok();
				}
				JSONObject depart = server.find("departments", "departId", member.optInt("departId"));
				return CrmServer.ok().put("userInfo", new JSONObject().put("userName", user.optString("userName"))
						.put("mobileTel", user.optString("mobileTel")).put("email", user.optString("email"))
						.put("departName", depart == null ? "" : depart.optString("departName"))
						.put("roleName", user.optString("job")).put("description", user.optString("description"))
						.put("tel", user.optString("tel")).put("personImage", user.optString("personImage")));
			}
		});
	}
}
