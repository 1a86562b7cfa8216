/*
 * Part of the CRM server stand-in: the record form of the five record modules (its columns, the
 * duplicate-name check, adding and editing a record), the dictionary, the client list and detail,
 * and maintaining a record of any module (transfer to another owner, team, delete).
 *
 * Records are kept with snake_case field names, as the add form posts them and the lists read
 * them; the detail screens read them (and the edit form posts them back) in camelCase. Every
 * record has its id field, enterprise_id, personal_user_id (the owner's userId), depart_id,
 * create_user_id, create_date and last_modify_date (ms), responsibles and relateds (the team:
 * comma-separated userIds).
 *
 * Seed tables used here:
 *   customers    [{customer_id, customer_name, telephone, address, customer_level (1-3),
 *                  industry_id (0-11), ...}]                                      (module 2)
 *   contacts     [{contact_id, contact_name, customer_id, job, mobile_phone, ...}] (module 1)
 *   markets      [{market_activity_id, activity_name, state, activity_type, ...}]  (module 3)
 *   clues        [{clue_id, contact_name, company_name, followup_state, clue_source, ...}] (5)
 *   salesOppors  [{opportunity_id, opportunity_name, customer_id, sales_money, sales_stage, ...}] (7)
 *   opporContacts [{opportunity_id, contact_id, enterprise_id}]: contacts of an opportunity
 *   sheetColumns [{moduleId, columnId, columnName (snake_case), columnNameTitle, columnType
 *                  (1 text, 4 long text, 5 options, 6 text kept as text, 7 not sent on add,
 *                  9 part of the area), isNotnull, isUsage, orderNum, isCanEdit, isCanModify,
 *                  regularDictName, optionInfo [{value, key}] or dictTypeId}]
 *   dicts        [{dictTypeId, dictValue, dictName}]
 *   tasks        [{businessId, moduleId}], crmFiles [{moduleId, sourceId}]: only counted here.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClientRoutes {

	/** Per module id (Constant.moduleId): table, id field and name field of its records. */
	private static final String[][] MODULES = { null, { "contacts", "contact_id", "contact_name" },
			{ "customers", "customer_id", "customer_name" }, { "markets", "market_activity_id", "activity_name" },
			null, { "clues", "clue_id", "contact_name" }, null,
			{ "salesOppors", "opportunity_id", "opportunity_name" } };

	/** The name of the customer a contact or an opportunity is added for, sent with or instead of its id. */
	private static final List<String> LABELS = Arrays.asList("customerIdlabel", "customer_idlabel");

	/** Fields an edit never changes. */
	private static final List<String> FIXED = Arrays.asList("enterprise_id", "create_date", "create_user_id");

	static void register(final CrmServer server) {
		// API_METHOD[20]: the columns of a module's add form.
		server.route("api/sys/getAddColumns.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				return CrmServer.ok().put("columns", columns(server, request.intParam("moduleId", -1), false));
			}
		});
		// How many records of the module already have this name.
		server.route("api/sys/checkDateValue.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = module(request.intParam("moduleId", -1));
				if (module == null) {
					return CrmServer.refuse("未知的模块");
				}
				int count = 0;
				for (JSONObject record : records(server, request, module)) {
					if (record.optString(module[2]).trim().equals(request.param("name").trim())) {
						count++;
					}
				}
				return CrmServer.ok().put("count", count);
			}
		});
		server.route("api/sys/getDictValuesByTypeId.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				return CrmServer.ok().put("data", dict(server, request.param("dictTypeId")));
			}
		});

		add(server, "api/customer/insertCustomer", 2, "customer");
		add(server, "api/contact/insertContact", 1, "contact");
		add(server, "api/market/addMarket.json", 3, "addstr");
		add(server, "api/clue/addClue.json", 5, "addstr");
		add(server, "api/salesOppor/addSaleOppor", 7, "entity");
		// A contact added from an opportunity (salesOpporId in the JSON), and an opportunity
		// added from a contact (contactId): the new record is linked to the other.
		server.route("api/salesOppor/addContact.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject fields = request.params.containsKey("contact") ? new JSONObject(request.param("contact")) : null;
				String opporId = fields == null ? "" : String.valueOf(fields.remove("salesOpporId"));
				JSONObject reply = insert(server, request, 1, fields);
				if (reply.optInt("rs") == 1) {
					link(server, request, opporId, reply.optString("id"));
				}
				return reply;
			}
		});
		server.route("api/contact/addSaleOppor.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				JSONObject fields = request.params.containsKey("entity") ? new JSONObject(request.param("entity")) : null;
				JSONObject reply = insert(server, request, 7, fields);
				if (reply.optInt("rs") == 1) {
					link(server, request, reply.optString("id"), request.param("contactId"));
				}
				return reply;
			}
		});

		update(server, "api/customer/updateCustomer", 2, "customerId");
		update(server, "api/contact/updateContact", 1, "contactId");
		update(server, "api/market/updateMarket.json", 3, "marketActivityId");
		update(server, "api/clue/updateClue.json", 5, "clueId");
		update(server, "api/salesOppor/updateSaleOppor", 7, "opportunityId");

		delete(server, "api/customer/delCustomer.json", 2);
		delete(server, "api/contact/delContact", 1);
		delete(server, "api/market/delMarket.json", 3);
		delete(server, "api/clue/delClue.json", 5);
		delete(server, "api/salesOppor/delSalesOppor", 7);

		transfer(server, "api/customer/transferCustomer", 2, "customerId", "personalUserId");
		transfer(server, "api/contact/transferContact", 1, "ids", "personalUserId");
		transfer(server, "api/market/saveMove.json", 3, "ids", "userId");
		transfer(server, "api/clue/saveMove.json", 5, "ids", "userId");
		transfer(server, "api/salesOppor/transfer", 7, "salesOpporIds", "userId");

		// The team of a record (a contract's too): its responsible and its related people, replaced as posted.
		server.route("api/relationAttachme/addResponsibleAndRelated", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = module(request.intParam("moduleId", -1));
				JSONObject record = module == null ? null : record(server, request, module, request.param("sourceId"));
				if (request.intParam("moduleId", -1) == 6) {
					record = ContractRoutes.contract(server, request.session.enterpriseId, request.param("sourceId"));
				}
				if (record == null) {
					return CrmServer.refuse("该记录已不存在");
				}
				record.put("responsibles", request.param("responsible")).put("relateds", request.param("related"));
				return CrmServer.ok();
			}
		});

		// API_METHOD[13]: one page of clients in a scope (type 1 mine, 2 my subordinates', 3 all),
		// filtered and sorted as the list's filter bar sends; customer_name is a part of the
		// client's name (search) or the name of its owner (the filter's owner row).
		server.route("api/customer/queryCustomer", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				int type = request.intParam("type", 1);
				int me = request.session.user.optInt("userId");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long start = request.param("startDate").isEmpty() ? Long.MIN_VALUE : format.parse(request.param("startDate")).getTime();
				long end = request.param("endDate").isEmpty() ? Long.MAX_VALUE : format.parse(request.param("endDate")).getTime();
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject record : records(server, request, MODULES[2])) {
					int owner = record.optInt("personal_user_id");
					if ((type == 1 && owner != me) || (type == 2 && (owner == me || !below(server, request, owner)))
							|| !(record.optString("customer_name").contains(request.param("customer_name"))
									|| userName(server, owner).equals(request.param("customer_name")))
							|| (request.params.containsKey("customer_level")
									&& record.optInt("customer_level") != request.intParam("customer_level", 0))
							|| (request.params.containsKey("industry_id")
									&& record.optInt("industry_id") != request.intParam("industry_id", -1))
							|| record.optLong("create_date") < start || record.optLong("create_date") > end) {
						continue;
					}
					found.add(record);
				}
				final String field = request.param("sortdatafield").isEmpty() ? "create_date" : request.param("sortdatafield");
				final boolean asc = request.param("sortorder").equals("asc");
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						int order = Long.compare(a.optLong(field), b.optLong(field));
						return asc ? order : -order;
					}
				});
				int page = Math.max(1, request.intParam("pagenum", 1));
				int rows = Math.max(1, request.intParam("pagesize", 10));
				JSONArray data = new JSONArray();
				for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
					JSONObject record = found.get(i);
					data.put(new JSONObject().put("customer_id", record.optInt("customer_id"))
							.put("customer_name", record.optString("customer_name"))
							.put("telephone", record.optString("telephone"))
							.put("depart_name", departName(server, record.optInt("depart_id")))
							.put("persional_user_name", userName(server, record.optInt("personal_user_id")))
							.put("create_date", record.optLong("create_date"))
							.put("enterprise_id", record.optString("enterprise_id")));
				}
				return CrmServer.ok().put("data", new JSONObject().put("data", data)
						.put("hasNextPage", page * rows < found.size()).put("totalRows", found.size()));
			}
		});
		// API_METHOD[17]: one client with its form columns, counts, team and the caller's role.
		server.route("api/customer/getCustomerById", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject record = record(server, request, MODULES[2], request.param("customerId"));
				if (record == null) {
					return CrmServer.refuse("该客户已不存在");
				}
				String id = request.param("customerId");
				return CrmServer.ok().put("data", camel(record)).put("columns", columns(server, 2, true))
						.put("opporNum", count(server, request, "salesOppors", "customer_id", id))
						.put("contactNum", count(server, request, "contacts", "customer_id", id))
						.put("taskNum", linked(server, "tasks", "businessId", id, 2))
						.put("relationNum", linked(server, "crmFiles", "sourceId", id, 2))
						.put("responsibles", record.optString("responsibles"))
						.put("relateds", record.optString("relateds"))
						.put("roleType", roleType(server, request, record));
			}
		});
	}

	static boolean loggedOut(Request request) {
		return request.session == null || request.session.enterpriseId == -1;
	}

	static String[] module(int moduleId) {
		return moduleId > 0 && moduleId < MODULES.length ? MODULES[moduleId] : null;
	}

	/** The module's records of the session's company. */
	static List<JSONObject> records(CrmServer server, Request request, String[] module) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray table = server.table(module[0]);
		for (int i = 0; i < table.length(); i++) {
			if (table.optJSONObject(i).optInt("enterprise_id") == request.session.enterpriseId) {
				found.add(table.optJSONObject(i));
			}
		}
		return found;
	}

	static JSONObject record(CrmServer server, Request request, String[] module, String id) {
		for (JSONObject record : records(server, request, module)) {
			if (record.optString(module[1]).equals(id.trim())) {
				return record;
			}
		}
		return null;
	}

	/**
	 * The form columns of a module, options from the dictionary where a column names one; for a
	 * detail screen (and its edit form) the column names in camelCase.
	 */
	static JSONArray columns(CrmServer server, int moduleId, boolean camel) throws JSONException {
		JSONArray columns = new JSONArray();
		JSONArray table = server.table("sheetColumns");
		for (int i = 0; i < table.length(); i++) {
			JSONObject column = new JSONObject(table.getJSONObject(i).toString());
			if (column.optInt("moduleId") != moduleId) {
				continue;
			}
			if (column.has("dictTypeId")) {
				JSONArray options = new JSONArray();
				JSONArray dict = dict(server, column.optString("dictTypeId"));
				for (int j = 0; j < dict.length(); j++) {
					options.put(new JSONObject().put("value", dict.getJSONObject(j).optInt("dictValue"))
							.put("key", dict.getJSONObject(j).optString("dictName")));
				}
				column.put("optionInfo", options);
			}
			if (camel) {
				column.put("columnName", camel(column.optString("columnName")));
			}
			columns.put(column);
		}
		return columns;
	}

	private static JSONArray dict(CrmServer server, String dictTypeId) throws JSONException {
		JSONArray data = new JSONArray();
		JSONArray dicts = server.table("dicts");
		for (int i = 0; i < dicts.length(); i++) {
			JSONObject entry = dicts.getJSONObject(i);
			if (entry.optString("dictTypeId").equals(dictTypeId)) {
				data.put(new JSONObject().put("dictValue", entry.optInt("dictValue")).put("dictName", entry.optString("dictName")));
			}
		}
		return data;
	}

	/**
	 * A record with its field names in camelCase, as the detail screens read it; its creation and
	 * last change shown as dates.
	 */
	static JSONObject camel(JSONObject record) throws JSONException {
		JSONObject camel = new JSONObject();
		for (Iterator<String> keys = record.keys(); keys.hasNext();) {
			String key = keys.next();
			camel.put(camel(key), record.get(key));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String key : new String[] { "createDate", "lastModifyDate" }) {
			if (camel.has(key)) {
				camel.put(key, format.format(new Date(camel.optLong(key))));
			}
		}
		return camel;
	}

	private static String camel(String name) {
		StringBuilder camel = new StringBuilder();
		for (String part : name.split("_")) {
			camel.append(camel.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return camel.toString();
	}

	private static String snake(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	/** Stores the posted fields; an id field given as digits is kept as a number. */
	private static void store(JSONObject record, String key, Object value) throws JSONException {
		if (key.endsWith("_id") && value instanceof String && ((String) value).matches("\\d+")) {
			value = Integer.valueOf((String) value);
		}
		record.put(key, value);
	}

	private static void add(final CrmServer server, String path, final int moduleId, final String param) {
		server.route(path, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				return insert(server, request, moduleId,
						request.params.containsKey(param) ? new JSONObject(request.param(param)) : null);
			}
		});
	}

	/** Adds a record from the add form's JSON; the reply carries the new record's id. */
	static JSONObject insert(CrmServer server, Request request, int moduleId, JSONObject fields) throws JSONException {
		if (loggedOut(request)) {
			return CrmServer.refuse("请先登录");
		}
		String[] module = module(moduleId);
		if (fields == null || fields.optString(module[2]).trim().isEmpty()) {
			return CrmServer.refuse("名称不能为空");
		}
		int me = request.session.user.optInt("userId");
		long now = System.currentTimeMillis();
		int id = server.nextId(module[0], module[1]);
		JSONObject record = new JSONObject().put(module[1], id).put("enterprise_id", request.session.enterpriseId)
				.put("personal_user_id", me).put("create_user_id", me).put("create_date", now)
				.put("last_modify_date", now).put("responsibles", "").put("relateds", "");
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!FIXED.contains(key) && !key.equals(module[1]) && !LABELS.contains(key)) {
				store(record, snake(key), fields.get(key));
			}
		}
		// A customer given by name only (a scanned card, one typed on the form) is kept as that name.
		for (String label : LABELS) {
			if (fields.has(label) && !fields.has("customer_id")) {
				record.put("customer_name", fields.optString(label));
			}
		}
		if (!record.has("depart_id") || record.optString("depart_id").isEmpty()) {
			record.put("depart_id", departOf(server, request, record.optInt("personal_user_id")));
		}
		server.table(module[0]).put(record);
		return CrmServer.ok().put("id", id);
	}

	static void link(CrmServer server, Request request, String opporId, String contactId) throws JSONException {
		if (opporId.matches("\\d+") && contactId.matches("\\d+")) {
			server.table("opporContacts").put(new JSONObject().put("opportunity_id", Integer.parseInt(opporId))
					.put("contact_id", Integer.parseInt(contactId)).put("enterprise_id", request.session.enterpriseId));
		}
	}

	/** Applies the fields of editStr (camelCase, as the detail screen gave them) to the record. */
	private static void update(final CrmServer server, String path, final int moduleId, final String idKey) {
		server.route(path, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = MODULES[moduleId];
				JSONObject edit = new JSONObject(request.param("editStr"));
				JSONObject record = record(server, request, module, edit.optString(idKey));
				if (record == null) {
					return CrmServer.refuse("该记录已不存在");
				}
				if (edit.has(camel(module[2])) && edit.optString(camel(module[2])).trim().isEmpty()) {
					return CrmServer.refuse("名称不能为空");
				}
				for (Iterator<String> keys = edit.keys(); keys.hasNext();) {
					String key = keys.next();
					String field = snake(key);
					if (!key.equals(idKey) && !FIXED.contains(field)) {
						store(record, field, edit.isNull(key) ? "" : edit.get(key));
					}
				}
				record.put("last_modify_date", System.currentTimeMillis());
				return CrmServer.ok();
			}
		});
	}

	/** Deletes the records whose ids are listed (comma-separated) under "ids". */
	private static void delete(final CrmServer server, String path, final int moduleId) {
		server.route(path, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = MODULES[moduleId];
				List<String> ids = Arrays.asList(request.param("ids").split(","));
				JSONArray table = server.table(module[0]);
				for (int i = table.length() - 1; i >= 0; i--) {
					JSONObject record = table.getJSONObject(i);
					if (record.optInt("enterprise_id") == request.session.enterpriseId && ids.contains(record.optString(module[1]))) {
						table.remove(i);
					}
				}
				return CrmServer.ok();
			}
		});
	}

	/**
	 * Gives the listed records to another owner of the company. A client can take its contacts
	 * (iscontact) and its opportunities (issales) with it.
	 */
	private static void transfer(final CrmServer server, String path, final int moduleId, final String idsKey,
			final String userKey) {
		server.route(path, new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = MODULES[moduleId];
				int owner = request.intParam(userKey, -1);
				int depart = departOf(server, request, owner);
				if (depart == -1) {
					return CrmServer.refuse("该同事不存在");
				}
				for (String id : request.param(idsKey).split(",")) {
					JSONObject record = record(server, request, module, id);
					if (record == null) {
						return CrmServer.refuse("该记录已不存在");
					}
					record.put("personal_user_id", owner).put("depart_id", depart);
					for (JSONObject other : records(server, request, MODULES[1])) {
						if (moduleId == 2 && request.param("iscontact").equals("true") && other.optString("customer_id").equals(id)) {
							other.put("personal_user_id", owner).put("depart_id", depart);
						}
					}
					for (JSONObject other : records(server, request, MODULES[7])) {
						if (moduleId == 2 && request.param("issales").equals("true") && other.optString("customer_id").equals(id)) {
							other.put("personal_user_id", owner).put("depart_id", depart);
						}
					}
				}
				return CrmServer.ok();
			}
		});
	}

	/** The department of a colleague in the session's company, -1 for none. */
	static int departOf(CrmServer server, Request request, int userId) {
		JSONObject user = server.find("users", "userId", userId);
		JSONObject member = user == null ? null : AccountRoutes.membership(user, request.session.enterpriseId);
		return member == null ? -1 : member.optInt("departId");
	}

	/** Whether the colleague works in a department under the session user's department. */
	static boolean below(CrmServer server, Request request, int userId) {
		int mine = departOf(server, request, request.session.user.optInt("userId"));
		JSONObject depart = server.find("departments", "departId", departOf(server, request, userId));
		while (depart != null && depart.optInt("parentDepartId") != 0) {
			if (depart.optInt("parentDepartId") == mine) {
				return true;
			}
			depart = server.find("departments", "departId", depart.optInt("parentDepartId"));
		}
		return false;
	}

	/** 1 owner, 2 the owner's superior, 3 responsible, 4 related, 5 none of these. */
	static int roleType(CrmServer server, Request request, JSONObject record) {
		String me = request.session.user.optString("userId");
		if (record.optString("personal_user_id").equals(me)) {
			return 1;
		} else if (below(server, request, record.optInt("personal_user_id"))) {
			return 2;
		} else if (Arrays.asList(record.optString("responsibles").split(",")).contains(me)) {
			return 3;
		} else if (Arrays.asList(record.optString("relateds").split(",")).contains(me)) {
			return 4;
		}
		return 5;
	}

	static String userName(CrmServer server, int userId) {
		JSONObject user = server.find("users", "userId", userId);
		return user == null ? "" : user.optString("userName");
	}

	static String departName(CrmServer server, int departId) {
		JSONObject depart = server.find("departments", "departId", departId);
		return depart == null ? "" : depart.optString("departName");
	}

	static int count(CrmServer server, Request request, String table, String field, String value) {
		int count = 0;
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optInt("enterprise_id") == request.session.enterpriseId && row.optString(field).equals(value)) {
				count++;
			}
		}
		return count;
	}

	static int linked(CrmServer server, String table, String field, String value, int moduleId) {
		int count = 0;
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString(field).equals(value) && row.optInt("moduleId") == moduleId) {
				count++;
			}
		}
		return count;
	}
}
