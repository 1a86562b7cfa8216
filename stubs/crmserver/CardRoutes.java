/*
 * Part of the CRM server stand-in: the business-card holder (CardHolderListActivity, the card's
 * detail and form, its groups, its link to a CRM contact) and logging the web client in by QR code
 * (LoginWebActivity).
 * Cards and groups are the session user's own, in the session's company.
 *
 * Seed tables used here:
 *   cardHolders [{userId (the card's id), enterpriseId, createUserId, userName, mobileTel, tel, email,
 *                 job, companyName, address, postcode, webSite, visitcardIco (an uploaded file's path),
 *                 groupId (0: none), contactId (-1: linked to no CRM contact), createDate (ms)}]
 *   cardGroups  [{groupId, enterpriseId, createUserId, groupName}]
 *   webLogins   [{sid, userId (0 until a phone confirms), enterpriseId}]: the QR codes the web
 *                client's login page shows, {"sid":..,"eocQrCode":"samtonEocCrm"}
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardRoutes {

	/** Cards of a page of the card holder. */
	private static final int PAGE_SIZE = 20;

	/** The fields of a card the form sends (the list and the detail read them under these names). */
	private static final String[] FIELDS = { "userName", "mobileTel", "tel", "email", "job", "companyName", "address",
			"postcode", "webSite" };

	static void register(final CrmServer server) {
		// Page pageNum (from 0) of the user's cards, oldest first: {"rs":1,"data":[card]}.
		server.route("api/visitcard/getVisitcards.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				List<JSONObject> cards = mine(server, request, "cardHolders");
				JSONArray page = new JSONArray();
				int from = Math.max(0, request.intParam("pageNum", 0)) * PAGE_SIZE;
				for (int i = from; i < cards.size() && i < from + PAGE_SIZE; i++) {
					page.put(cards.get(i));
				}
				return CrmServer.ok().put("data", page);
			}
		});
		server.route("api/visitcard/getGroupVisitcards.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONArray found = new JSONArray();
				for (JSONObject card : mine(server, request, "cardHolders")) {
					if (card.optInt("groupId") == request.intParam("groupId", -1)) {
						found.put(card);
					}
				}
				return CrmServer.ok().put("data", found);
			}
		});
		// The fields sent, only the non-empty ones; the group, when given, must be the user's.
		server.route("api/visitcard/addVisitcard.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				if (request.param("userName").trim().isEmpty()) {
					return CrmServer.refuse("请输入名片上的姓名");
				}
				int groupId = request.intParam("groupId", 0);
				if (groupId != 0 && own(server, request, "cardGroups", "groupId", groupId) == null) {
					return CrmServer.refuse("该分组不存在");
				}
				JSONObject card = new JSONObject().put("userId", server.nextId("cardHolders", "userId"))
						.put("enterpriseId", request.session.enterpriseId).put("createUserId", request.session.user.optInt("userId"))
						.put("visitcardIco", request.param("visitcardIco")).put("groupId", groupId).put("contactId", -1)
						.put("createDate", System.currentTimeMillis());
				for (String field : FIELDS) {
					card.put(field, request.param(field));
				}
				server.table("cardHolders").put(card);
				return CrmServer.ok().put("userId", card.getInt("userId"));
			}
		});
		server.route("api/visitcard/updateVisitcard.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject card = card(server, request);
				if (card == null) {
					return CrmServer.refuse("该名片已不存在");
				}
				if (request.param("userName").trim().isEmpty()) {
					return CrmServer.refuse("请输入名片上的姓名");
				}
				for (String field : FIELDS) {
					card.put(field, request.param(field));
				}
				return CrmServer.ok();
			}
		});
		// The card of userId linked to the CRM contact of contactId (made from it).
		server.route("api/visitcard/relateVisitcard.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject card = card(server, request);
				if (card == null) {
					return CrmServer.refuse("该名片已不存在");
				}
				if (ClientRoutes.record(server, request, ClientRoutes.module(1), request.param("contactId")) == null) {
					return CrmServer.refuse("该联系人不存在");
				}
				card.put("contactId", request.intParam("contactId", -1));
				return CrmServer.ok().put("msg", "关联成功");
			}
		});
		// {"rs":1,"data":{card, groupName}}.
		server.route("api/visitcard/getVisitcardDetail.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject card = card(server, request);
				if (card == null) {
					return CrmServer.refuse("该名片已不存在");
				}
				JSONObject group = own(server, request, "cardGroups", "groupId", card.optInt("groupId"));
				return CrmServer.ok().put("data",
						new JSONObject(card.toString()).put("groupName", group == null ? "" : group.optString("groupName")));
			}
		});
		// The user's groups, each with how many of the user's cards it holds.
		server.route("api/visitcard/getGroups.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONArray groups = new JSONArray();
				for (JSONObject group : mine(server, request, "cardGroups")) {
					int count = 0;
					for (JSONObject card : mine(server, request, "cardHolders")) {
						count += card.optInt("groupId") == group.optInt("groupId") ? 1 : 0;
					}
					groups.put(new JSONObject().put("groupId", group.optInt("groupId"))
							.put("groupName", group.optString("groupName")).put("count", count));
				}
				return CrmServer.ok().put("data", groups);
			}
		});
		server.route("api/visitcard/moveToGroup.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject card = card(server, request);
				if (card == null) {
					return CrmServer.refuse("该名片已不存在");
				}
				if (own(server, request, "cardGroups", "groupId", request.intParam("groupId", -1)) == null) {
					return CrmServer.refuse("该分组不存在");
				}
				card.put("groupId", request.intParam("groupId", -1));
				return CrmServer.ok();
			}
		});
		// A new group named groupName, or the group of groupId renamed; names are the user's own and distinct.
		server.route("api/visitcard/saveGroup.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String name = request.param("groupName").trim();
				if (name.isEmpty()) {
					return CrmServer.refuse("请输入分组名称");
				}
				if (own(server, request, "cardGroups", "groupName", name) != null) {
					return CrmServer.refuse("已存在同名分组");
				}
				if (!request.param("groupId").isEmpty()) {
					JSONObject group = own(server, request, "cardGroups", "groupId", request.intParam("groupId", -1));
					if (group == null) {
						return CrmServer.refuse("该分组不存在");
					}
					group.put("groupName", name);
				} else {
					server.table("cardGroups").put(new JSONObject().put("groupId", server.nextId("cardGroups", "groupId"))
							.put("enterpriseId", request.session.enterpriseId)
							.put("createUserId", request.session.user.optInt("userId")).put("groupName", name));
				}
				return CrmServer.ok();
			}
		});
		// The phone confirms the QR code sid: the browser that shows it is logged in as the session's user.
		server.route("api/sys/loginWeb.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject login = server.find("webLogins", "sid", request.param("sid"));
				if (login == null || login.optInt("userId") != 0) {
					return CrmServer.refuse("二维码已失效，请扫描浏览器上当前显示的二维码");
				}
				login.put("userId", request.session.user.optInt("userId")).put("enterpriseId", request.session.enterpriseId);
				return CrmServer.ok();
			}
		});
	}

	/** The rows of the table the session's user made in the session's company, in table order. */
	private static List<JSONObject> mine(CrmServer server, Request request, String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = server.table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.optJSONObject(i);
			if (row.optInt("enterpriseId") == request.session.enterpriseId
					&& row.optInt("createUserId") == request.session.user.optInt("userId")) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The user's row whose field equals the value (compared as text), or null. */
	private static JSONObject own(CrmServer server, Request request, String table, String field, Object value) {
		for (JSONObject row : mine(server, request, table)) {
			if (String.valueOf(value).equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** The user's card of the userId sent, or null (also when logged out). */
	private static JSONObject card(CrmServer server, Request request) {
		return ClientRoutes.loggedOut(request) ? null : own(server, request, "cardHolders", "userId", request.param("userId"));
	}
}
