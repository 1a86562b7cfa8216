/*
 * Part of the CRM server stand-in: logging in, picking a company, the user's permissions, the
 * colleague list and the departments.
 *
 * Seed tables used here:
 *   companies   [{enterpriseId, companyName}]
 *   departments [{departId, departName, enterpriseId, parentDepartId, state, summary}]
 *   users       [{userId, loginName, password (plain text), userName, userNamePy, email,
 *                 mobileTel, tel, sex, job, description, personImage,
 *                 enterprises: [{enterpriseId, userInfoId, departId}],
 *                 menus: [menu codes], buttons: [button codes]}]
 * The app sends the MD5 of the password; a user's password is stored in plain text.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {

	/**
	 * Every route below except the two login routes refuses a request that has no session;
	 * getMailPanlListInfoApp also refuses one whose session has not entered a company
	 * (enterpriseId -1).
	 */
	static void register(final CrmServer server) {
		server.route("api/sys/login.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				// checkPassword gives null both for an unknown loginName and for a wrong pwd, so
				// the reply never says which of the two was wrong.
				JSONObject user = checkPassword(server, request);
				if (user == null) {
					return CrmServer.refuse("用户名或密码错误");
				}
				server.login(request, user);
				return CrmServer.ok().put("epList", companies(server, user));
			}
		});
		server.route("api/sys/loginByEpId", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject user = checkPassword(server, request);
				if (user == null) {
					return CrmServer.refuse("用户名或密码错误");
				}
				// enter on the next line reads request.session.user, so login must run before it.
				server.login(request, user);
				// A missing enterpriseId becomes -1, and enter then refuses it unless the user has
				// a membership with that id.
				return enter(server, request, request.intParam("enterpriseId", -1));
			}
		});
		server.route("api/sys/switchLogin", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				return enter(server, request, request.intParam("enterpriseId", -1));
			}
		});
		server.route("api/sys/getUserEpList.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				return CrmServer.ok().put("epList", companies(server, request.session.user));
			}
		});
		server.route("api/sys/getCrmWebPm.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				JSONArray menus = new JSONArray();
				// A user with no menus array gets an empty list; each code is also sent as its own
				// menuName, since users store only codes.
				JSONArray codes = request.session.user.optJSONArray("menus");
				for (int i = 0; codes != null && i < codes.length(); i++) {
					menus.put(new JSONObject().put("menuCode", codes.getString(i)).put("menuName", codes.getString(i)));
				}
				JSONArray buttons = request.session.user.optJSONArray("buttons");
				// Buttons go out as stored, or as an empty array when the user has none.
				return CrmServer.ok().put("menus", menus).put("buttons", buttons == null ? new JSONArray() : buttons);
			}
		});
		// API_METHOD[5]: the colleagues of the current company, of one department when departId is sent.
		server.route("api/sys/getMailPanlListInfoApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				// With departId left out (-1), every member of the session's company is listed;
				// with it, only the members in that department.
				int departId = request.intParam("departId", -1);
				JSONArray list = new JSONArray();
				JSONArray users = server.table("users");
				for (int i = 0; i < users.length(); i++) {
					JSONObject user = users.getJSONObject(i);
					JSONObject member = membership(user, request.session.enterpriseId);
					// Users without a membership in the session's company are skipped, so the list
					// never crosses companies.
					if (member == null || (departId != -1 && member.optInt("departId") != departId)) {
						continue;
					}
					// A membership whose department row is missing still appears, with depart_name
					// "".
					JSONObject depart = server.find("departments", "departId", member.optInt("departId"));
					list.put(new JSONObject().put("user_info_id", member.optInt("userInfoId"))
							.put("user_id", user.optInt("userId"))
							.put("depart_id", member.optInt("departId"))
							.put("depart_name", depart == null ? "" : depart.optString("departName"))
							.put("user_name", user.optString("userName"))
							.put("user_name_py", user.optString("userNamePy"))
							.put("person_image", user.optString("personImage")));
				}
				return CrmServer.ok().put("userInfoList", list).put("baseUrl", baseUrl(server));
			}
		});
		// API_METHOD[7]: the departments of a company.
		server.route("api/sys/getDeparts", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				// The company comes from the request, not the session, so any logged-in user can
				// list any company's departments; a missing enterpriseId gives -1 and an empty
				// list unless some row has enterpriseId -1.
				int enterpriseId = request.intParam("enterpriseId", -1);
				JSONArray list = new JSONArray();
				JSONArray departments = server.table("departments");
				for (int i = 0; i < departments.length(); i++) {
					if (departments.getJSONObject(i).optInt("enterpriseId") == enterpriseId) {
						// The table's row is put into the reply as it is, with all its seed
						// fields.
						list.put(departments.getJSONObject(i));
					}
				}
				return CrmServer.ok().put("data", list);
			}
		});
	}

	static String baseUrl(CrmServer server) {
		return "http://127.0.0.1:" + server.port() + "/";
	}

	private static JSONObject checkPassword(CrmServer server, Request request) {
		JSONObject user = server.find("users", "loginName", request.param("loginName"));
		// The stored plain password is hashed with CrmServer.md5 and compared as text with pwd, so
		// the app's hash must be written exactly as md5 writes it (same letter case, same length).
		if (user == null || !CrmServer.md5(user.optString("password")).equals(request.param("pwd"))) {
			return null;
		}
		return user;
	}

	/** The user's place in one company, or null when the user does not belong to it. */
	static JSONObject membership(JSONObject user, int enterpriseId) {
		JSONArray enterprises = user.optJSONArray("enterprises");
		// A user with no enterprises array belongs to no company; with two entries for one
		// company, the first one wins.
		for (int i = 0; enterprises != null && i < enterprises.length(); i++) {
			if (enterprises.optJSONObject(i).optInt("enterpriseId") == enterpriseId) {
				return enterprises.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray companies(CrmServer server, JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray enterprises = user.optJSONArray("enterprises");
		for (int i = 0; enterprises != null && i < enterprises.length(); i++) {
			// One entry per membership, in the user's order; a company missing from the companies
			// table still appears, with companyName "".
			int id = enterprises.getJSONObject(i).optInt("enterpriseId");
			JSONObject company = server.find("companies", "enterpriseId", id);
			list.put(new JSONObject().put("enterpriseId", id)
					.put("companyName", company == null ? "" : company.optString("companyName")));
		}
		return list;
	}

	/** Puts the session into the company and answers the user as SwitchCompanyActivity reads it. */
	private static JSONObject enter(CrmServer server, Request request, int enterpriseId) throws JSONException {
		JSONObject user = request.session.user;
		JSONObject member = membership(user, enterpriseId);
		if (member == null) {
			return CrmServer.refuse("您不是该公司的成员");
		}
		// The company is set only after the membership check, so a refused switch leaves the
		// session in the company it had before.
		request.session.enterpriseId = enterpriseId;
		JSONObject company = server.find("companies", "enterpriseId", enterpriseId);
		// User-wide fields are mixed with the membership's userInfoId and departId, so the same
		// user gets a different userInfoId per company; birthday and onBoardDate are 0 when the
		// seed lacks them, jobState is always 1 and selfIntroduction repeats description.
		JSONObject info = new JSONObject().put("userInfoId", member.optInt("userInfoId"))
				.put("userId", user.optInt("userId"))
				.put("loginName", user.optString("loginName"))
				.put("email", user.optString("email"))
				.put("mobileTel", user.optString("mobileTel"))
				.put("userName", user.optString("userName"))
				.put("userNamePy", user.optString("userNamePy"))
				.put("sex", user.optInt("sex"))
				.put("birthday", user.optLong("birthday"))
				.put("onBoardDate", user.optLong("onBoardDate"))
				.put("tel", user.optString("tel"))
				.put("job", user.optString("job"))
				.put("jobState", 1)
				.put("description", user.optString("description"))
				.put("departId", member.optInt("departId"))
				.put("enterpriseId", enterpriseId)
				.put("personImage", user.optString("personImage"))
				.put("selfIntroduction", user.optString("description"));
		// The reply carries the session's id, and companyName is "" when the company row is
		// missing.
		return CrmServer.ok().put("sessionId", request.session.id).put("baseUrl", baseUrl(server)).put("user", info)
				.put("companyName", company == null ? "" : company.optString("companyName"));
	}
}
