/*
 * Part of the CRM server stand-in: the "Me" tab. The logged-in user's profile, avatar and password,
 * binding an e-mail address or a mobile number with a check code, the app version check and the
 * company's details and relieving.
 *
 * Tables used here:
 *   users      the session's user (AccountRoutes): sex, tel, description (the self introduction),
 *              birthday, onBoardDate (ms of the yyyy-MM-dd day posted; 0: none), personImage,
 *              password, email and emailVerify, mobileTel and mobileVerify (1 once bound with a
 *              check code)
 *   checkCodes [{loginName (the address or number), purpose "bind", code}] the last code sent
 *              to each address or number (random digits; a real server would mail or text it)
 *   versions   [{platform, versionNo, url, notes}] the published app versions
 *   companies  (AccountRoutes) + companyCode (the number a user enters to join it), relieveState
 *              (the relieveType last asked for)
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MeRoutes {

	private static final Random random = new Random();

	/** A posted yyyy-MM-dd day in ms, as the app reads times; 0 when none is given. */
	private static long day(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static void register(final CrmServer server) {
		server.route("api/sysUserInfo/updateSysUserInfo.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				request.session.user.put("sex", request.intParam("sex", 0)).put("tel", request.param("tel"))
						.put("description", request.param("selfIntroduction"))
						.put("birthday", day(request.param("birthday"))).put("onBoardDate", day(request.param("onBoardDate")));
				return CrmServer.ok();
			}
		});
		server.route("api/sysUserInfo/updateSysUserInfoImage", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				if (!server.storedFiles.containsKey(request.param("personImage"))) {
					return CrmServer.refuse("图片没有上传");
				}
				request.session.user.put("personImage", request.param("personImage"));
				return CrmServer.ok();
			}
		});
		// The app sends the passwords as typed (the login sends their MD5).
		server.route("api/sysUserInfo/updatePmUserPwd", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				if (!request.session.user.optString("password").equals(request.param("pwd"))) {
					return CrmServer.refuse("旧密码错误");
				}
				if (request.param("newPwd").isEmpty() || !request.param("newPwd").equals(request.param("reNewPwd"))) {
					return CrmServer.refuse("两次输入新密码不一致!");
				}
				request.session.user.put("password", request.param("newPwd"));
				return CrmServer.ok();
			}
		});
		server.route("api/pm/getCurrentPmUser", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject user = request.session.user;
				return CrmServer.ok().put("data", new JSONObject().put("email", user.optString("email"))
						.put("emailVerify", user.optInt("emailVerify")).put("mobilePhone", user.optString("mobileTel"))
						.put("mobileVerify", user.optInt("mobileVerify")));
			}
		});
		registerBinding(server, "email", "email", "emailVerify", "api/sysUserInfo/emailIsRegistered.json",
				"api/sysUserInfo/generateCheckEmailCode.json", "api/sysUserInfo/checkEmailCode.json");
		registerBinding(server, "mobile", "mobileTel", "mobileVerify", "api/sysUserInfo/mobileIsRegistered.json",
				"api/sysUserInfo/generateCheckMobileCode.json", "api/sysUserInfo/checkMobileCode.json");
		// API_METHOD[1]: rs 1 with the newest version's url and notes when it is newer than version_no.
		server.route("update", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject newest = null;
				JSONArray versions = server.table("versions");
				for (int i = 0; i < versions.length(); i++) {
					JSONObject version = versions.getJSONObject(i);
					if (version.optString("platform").equals(request.param("platform"))
							&& compare(version.optString("versionNo"),
									newest == null ? request.param("version_no") : newest.optString("versionNo")) > 0) {
						newest = version;
					}
				}
				if (newest == null) {
					return CrmServer.refuse("已是最新版本");
				}
				return CrmServer.ok().put("url", newest.optString("url")).put("msg", newest.optString("notes"));
			}
		});
		server.route("api/sys/getEpDetail", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject company = memberCompany(server, request);
				if (company == null) {
					return CrmServer.refuse("您不是该公司的成员");
				}
				return CrmServer.ok().put("data", new JSONObject().put("enterpriseId", company.optInt("enterpriseId"))
						.put("companyName", company.optString("companyName"))
						.put("companyNumber", company.optString("companyCode")));
			}
		});
		server.route("api/sys/relieveEp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject company = memberCompany(server, request);
				if (company == null) {
					return CrmServer.refuse("您不是该公司的成员");
				}
				company.put("relieveState", request.intParam("relieveType", 0));
				return CrmServer.ok().put("msg", "已解除该公司");
			}
		});
	}

	/** The company named by enterpriseId when the session's user belongs to it, else null. */
	private static JSONObject memberCompany(CrmServer server, Request request) {
		int enterpriseId = request.intParam("enterpriseId", -1);
		if (request.session == null || AccountRoutes.membership(request.session.user, enterpriseId) == null) {
			return null;
		}
		return server.find("companies", "enterpriseId", enterpriseId);
	}

	/**
	 * Binding an address (kind "email") or a number (kind "mobile", the app's parameter name) to the
	 * session's user: whether another user has it (data 1) or not (data 0), sending a check code, and
	 * checking it, which binds it.
	 */
	private static void registerBinding(final CrmServer server, final String kind, final String field,
			final String verifyField, String registeredPath, String generatePath, String checkPath) {
		server.route(registeredPath, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject owner = server.find("users", field, request.param(kind));
				boolean taken = owner != null && owner.optInt("userId") != request.session.user.optInt("userId");
				return CrmServer.ok().put("data", taken ? 1 : 0);
			}
		});
		server.route(generatePath, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject code = findCode(server, request.param(kind));
				if (code == null) {
					code = new JSONObject().put("loginName", request.param(kind)).put("purpose", "bind");
					server.table("checkCodes").put(code);
				}
				code.put("code", String.format("%06d", random.nextInt(1000000)));
				return CrmServer.ok();
			}
		});
		server.route(checkPath, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject code = findCode(server, request.param(kind));
				if (code == null || !code.optString("code").equals(request.param("checkCode"))) {
					return CrmServer.refuse("验证码错误");
				}
				code.put("code", "");
				request.session.user.put(field, request.param(kind)).put(verifyField, 1);
				return CrmServer.ok();
			}
		});
	}

	/** The last binding code sent to the address or number, or null. */
	private static JSONObject findCode(CrmServer server, String loginName) {
		JSONArray codes = server.table("checkCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject code = codes.optJSONObject(i);
			if (code.optString("loginName").equals(loginName) && code.optString("purpose").equals("bind")) {
				return code;
			}
		}
		return null;
	}

	/** Compares dotted version numbers part by part: "1.10" is newer than "1.9". */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
