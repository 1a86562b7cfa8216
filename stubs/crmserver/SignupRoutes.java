/*
 * Part of the CRM server stand-in: signing up a company, resetting a forgotten password, signing
 * up through a third-party account and applying to join a company, with the check codes they
 * send.
 *
 * Tables used here:
 *   checkCodes       [{loginName, purpose (register, password or join), code}]: the last code
 *                    "sent" to each account for each purpose (random digits; tests read them here)
 *   companies        + companyCode (the number a user enters to join it), adminUserId
 *   users            + openId, openIdType (a linked third-party account), invCode
 *   joinApplications [{applicationId, loginName, enterpriseId, userName, job}]
 * Passwords arrive in plain text here and are stored so, as AccountRoutes expects.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignupRoutes {

	private static final Random random = new Random();

	static void register(final CrmServer server) {
		// API_METHOD[3]: a sign-up code; an account already registered gets none.
		server.route("api/pm/generateCheckCode.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (server.find("users", "loginName", request.param("loginName")) != null) {
					return CrmServer.refuse("该帐号已被注册!");
				}
				return sendCode(server, request.param("loginName"), "register");
			}
		});
		// API_METHOD[4]
		server.route("api/pm/registerCheck.json", checkCode(server, "register"));
		// API_METHOD[6]: a new company with one department and its first user.
		server.route("api/sys/registerUser.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (server.find("users", "loginName", request.param("loginName")) != null) {
					return CrmServer.refuse("该帐号已被注册!");
				}
				newCompanyAndUser(server, request);
				return CrmServer.ok();
			}
		});
		// API_METHOD[8]: a code for resetting the password of an existing account.
		server.route("api/pm/generatePwdCheckCode.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (server.find("users", "loginName", request.param("loginName")) == null) {
					return CrmServer.refuse("该用户不存在!");
				}
				return sendCode(server, request.param("loginName"), "password");
			}
		});
		// API_METHOD[10]
		server.route("api/pm/retrievePwdCheck", checkCode(server, "password"));
		// API_METHOD[9]
		server.route("api/pm/retrievePwd.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject user = server.find("users", "loginName", request.param("loginName"));
				if (user == null) {
					return CrmServer.refuse("该用户不存在!");
				}
				user.put("password", request.param("pwd"));
				return CrmServer.ok();
			}
		});
		// ApiClient.registerThirdParty: links the third-party account to the user of this login
		// name, or signs up a new company for it.
		server.route("api/sys/registerThirdParty.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject user = server.find("users", "loginName", request.param("loginName"));
				if (user == null) {
					user = newCompanyAndUser(server, request);
				}
				user.put("openId", request.param("openId")).put("openIdType", request.param("type"));
				return CrmServer.ok();
			}
		});
		// ApiClient.queryCompany
		server.route("api/pm/queryCompany.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject company = server.find("companies", "companyCode", request.param("companyCode"));
				if (company == null) {
					return CrmServer.refuse("该公司编号不存在");
				}
				JSONObject admin = server.find("users", "userId", company.optInt("adminUserId"));
				return CrmServer.ok().put("data", new JSONObject().put("companyName", company.optString("companyName"))
						.put("adminName", admin == null ? "" : admin.optString("userName")));
			}
		});
		// ApiClient.sendCheckCode: a member of the company gets none.
		server.route("api/pm/generateJoinCheckCode.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject company = server.find("companies", "companyCode", request.param("companyCode"));
				if (company == null) {
					return CrmServer.refuse("该公司编号不存在");
				}
				JSONObject user = server.find("users", "loginName", request.param("loginName"));
				if (user != null && AccountRoutes.membership(user, company.optInt("enterpriseId")) != null) {
					return CrmServer.refuse("您已经是该公司的成员");
				}
				return sendCode(server, request.param("loginName"), "join");
			}
		});
		// ApiClient.verifyCheckCode
		server.route("api/pm/joinCheck.json", checkCode(server, "join"));
		// ApiClient.joinCompany: state 0 for a new application, 1 when this account has already
		// applied to the company.
		server.route("api/pm/joinCompany.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject company = server.find("companies", "companyCode", request.param("companyCode"));
				if (company == null) {
					return CrmServer.refuse("该公司编号不存在");
				}
				int enterpriseId = company.optInt("enterpriseId");
				JSONArray applications = server.table("joinApplications");
				for (int i = 0; i < applications.length(); i++) {
					JSONObject application = applications.getJSONObject(i);
					if (application.optString("loginName").equals(request.param("loginName"))
							&& application.optInt("enterpriseId") == enterpriseId) {
						return CrmServer.ok().put("state", 1);
					}
				}
				applications.put(new JSONObject().put("applicationId", server.nextId("joinApplications", "applicationId"))
						.put("loginName", request.param("loginName")).put("enterpriseId", enterpriseId)
						.put("userName", request.param("userName")).put("job", request.param("job")));
				return CrmServer.ok().put("state", 0);
			}
		});
	}

	/** The last code of this purpose sent to the account, or null. */
	private static JSONObject codeOf(CrmServer server, String loginName, String purpose) {
		JSONArray codes = server.table("checkCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject code = codes.optJSONObject(i);
			if (code.optString("loginName").equals(loginName) && code.optString("purpose").equals(purpose)) {
				return code;
			}
		}
		return null;
	}

	private static JSONObject sendCode(CrmServer server, String loginName, String purpose) throws JSONException {
		JSONObject code = codeOf(server, loginName, purpose);
		if (code == null) {
			code = new JSONObject().put("loginName", loginName).put("purpose", purpose);
			server.table("checkCodes").put(code);
		}
		code.put("code", String.format("%06d", random.nextInt(1000000)));
		return CrmServer.ok();
	}

	private static Route checkCode(final CrmServer server, final String purpose) {
		return new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject code = codeOf(server, request.param("loginName"), purpose);
				if (code == null || !code.optString("code").equals(request.param("checkCode"))) {
					return CrmServer.refuse("验证码错误");
				}
				return CrmServer.ok();
			}
		};
	}

	/**
	 * Stores a new company, its one department and its first user (its administrator, with the
	 * rights of the first company's administrator).
	 */
	private static JSONObject newCompanyAndUser(CrmServer server, Request request) throws JSONException {
		int enterpriseId = server.nextId("companies", "enterpriseId");
		int departId = server.nextId("departments", "departId");
		int userId = server.nextId("users", "userId");
		int userInfoId = 0;
		JSONArray users = server.table("users");
		for (int i = 0; i < users.length(); i++) {
			JSONArray enterprises = users.getJSONObject(i).optJSONArray("enterprises");
			for (int j = 0; enterprises != null && j < enterprises.length(); j++) {
				userInfoId = Math.max(userInfoId, enterprises.getJSONObject(j).optInt("userInfoId"));
			}
		}
		JSONObject admin = server.find("users", "userId",
				server.table("companies").optJSONObject(0).optInt("adminUserId"));
		JSONObject rights = new JSONObject(admin == null ? "{\"menus\":[],\"buttons\":[]}" : admin.toString());
		String loginName = request.param("loginName");
		boolean email = loginName.contains("@");
		server.table("companies").put(new JSONObject().put("enterpriseId", enterpriseId)
				.put("companyName", request.param("companyName"))
				.put("companyCode", String.valueOf(800000 + enterpriseId)).put("adminUserId", userId));
		server.table("departments").put(new JSONObject().put("departId", departId)
				.put("departName", request.param("companyName")).put("enterpriseId", enterpriseId)
				.put("parentDepartId", 0).put("state", 1).put("summary", ""));
		JSONObject user = new JSONObject().put("userId", userId).put("loginName", loginName)
				.put("password", request.param("pwd")).put("userName", request.param("userName"))
				.put("userNamePy", "").put("email", email ? loginName : "").put("mobileTel", email ? "" : loginName)
				.put("tel", "").put("sex", 0).put("job", request.param("job")).put("description", "")
				.put("personImage", "").put("invCode", request.param("invCode"))
				.put("enterprises", new JSONArray().put(new JSONObject().put("enterpriseId", enterpriseId)
						.put("userInfoId", userInfoId + 1).put("departId", departId)))
				.put("menus", rights.getJSONArray("menus")).put("buttons", rights.getJSONArray("buttons"));
		users.put(user);
		return user;
	}
}
