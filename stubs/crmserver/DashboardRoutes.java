/*
 * Part of the CRM server stand-in: the dashboards (CrmDaugeActivity, CrmDaugeDetailActivity), the
 * work brief with its rankings and today's signed contracts (WorkBriefActivity, RankActivity,
 * SigningTodayActivity), and the sales assistant's plans (SalesAssistant*Activity). Everything
 * is in the session's company; figures are computed from the records below.
 *
 * Seed tables used here:
 *   dashboards    [{dashboardId (scene 1..10, see CrmDaugeDetailActivity.resolveChartUrl),
 *                   enterpriseId, dashboardName, showTypes: [{typeName}], badge, memo}]
 *   customers, salesOppors, contacts: the clients' records (ClientRoutes, snake_case fields):
 *                   new customers and opportunities (sales_stage 1..6, sales_money) are counted
 *                   by create_user_id and create_date; a plan's contacts are contacts.
 *   signings      [{signingId, enterpriseId, userId, userName, customerName, money, signDate (ms)}]
 *   targets       [{enterpriseId, userId, amount}]: sales targets, for the target dashboard
 *   follows       (FollowRoutes): visits (activityType 1) and calls (2) are counted
 *   plans         [{planId, enterpriseId, userId, createUserName, title, content, planTypeId,
 *                   typeName, executionTime ("yyyy-MM-dd HH:mm"), createDate, state}]
 *   planCustomers [{planRCustomerId, planId, contactId (a contact_id), execState ("0", "1" once done), remark}]
 *   planTemplates [{templateId, enterpriseId, userId (0 for the company's public ones), title, content}]
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DashboardRoutes {

	/** The dashboards' scenes 1..10, as their chart and grid paths name them. */
	private static final String[] SCENES = { "XZKH", "XSJH", "HTHK", "XSLD", "LXJL", "MBFX", "BFPH", "QYKH", "JXSJ", "DHPH" };
	/** The work brief's statistics, by target id 1..4. */
	private static final String[] STATS = { "签单金额", "签单数", "跟进次数", "新增客户" };
	/** The sales plans' types 1..4 (SalesAssistantSelectTypeActivity.typeNames). */
	private static final String[] PLAN_TYPES = { "QQ", "邮件", "电话", "短信" };
	/** The sales stages 1..6 (res/values/arrays.xml sales_op_array). */
	private static final String[] STAGES = { "初步接洽", "需求确定", "方案/报价", "谈判审核", "赢单", "输单" };

	static void register(final CrmServer server) {
		Route route = new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				return answer(server, request);
			}
		};
		for (int i = 0; i < SCENES.length; i++) {
			server.route("app/dashboard/getChartData_" + SCENES[i] + ".json", route);
			// Scene 4 (the funnel) lists its records at scene 2's grid path.
			if (i != 3) {
				server.route("app/dashboard/getGridData_" + SCENES[i] + ".json", route);
			}
		}
		for (String path : new String[] { "app/dashboard/getDashboards.json", "api/stat/getRankList.json",
				"api/stat/getSigningToday.json", "api/stat/getWorkBrief.json", "api/salesAssistant/getContacts.json",
				"api/salesAssistant/addPlan.json", "api/salesAssistant/getPlanList.json",
				"api/salesAssistant/deletePlan.json", "api/salesAssistant/getPlanDetails.json",
				"api/salesAssistant/updateExecState.json", "api/salesAssistant/getPlanCustomers.json",
				"api/salesAssistant/getTemplates.json" }) {
			server.route(path, route);
		}
	}

	private static JSONObject answer(CrmServer server, Request r) throws Exception {
		int company = r.session.enterpriseId;
		int userId = r.session.user.optInt("userId");
		if (r.path.startsWith("app/dashboard/get")) {
			String code = r.path.substring(r.path.indexOf('_') + 1, r.path.indexOf(".json"));
			int scene = Arrays.asList(SCENES).indexOf(code) + 1;
			return r.path.startsWith("app/dashboard/getChartData_") ? chart(server, r, scene)
					: r.path.startsWith("app/dashboard/getGridData_") ? grid(server, r, scene) : dashboards(server, r);
		}
		if (r.path.equals("api/stat/getRankList.json")) {
			return ranks(server, r);
		}
		if (r.path.equals("api/stat/getSigningToday.json")) {
			List<JSONObject> today = between(own(server, "signings", company), "signDate", startOfDay(0), startOfDay(1));
			JSONArray data = new JSONArray();
			for (JSONObject signing : newestFirst(today, "signDate")) {
				data.put(new JSONObject().put("customerName", signing.optString("customerName"))
						.put("userName", signing.optString("userName")).put("money", signing.optDouble("money")));
			}
			return page(data, r.intParam("page", 1) - 1, r.intParam("rows", 10));
		}
		if (r.path.equals("api/stat/getWorkBrief.json")) {
			return brief(server, r);
		}
		if (r.path.equals("api/salesAssistant/getContacts.json")) {
			// The channel the plan's type needs: 1 QQ, 2 e-mail, 3 a telephone, 4 a mobile (text messages).
			int type = r.intParam("assistType", -1);
			JSONArray data = new JSONArray();
			for (JSONObject contact : own(server, "contacts", company)) {
				String channel = type == 1 ? contact.optString("qq") : type == 2 ? contact.optString("email")
						: type == 3 ? contact.optString("tel") + contact.optString("mobile_phone") : contact.optString("mobile_phone");
				if (!channel.isEmpty()) {
					data.put(new JSONObject().put("contactId", contact.optInt("contact_id")).put("contactName", contact.optString("contact_name"))
							.put("customerName", customerName(server, contact)));
				}
			}
			return CrmServer.ok().put("data", data);
		}
		if (r.path.equals("api/salesAssistant/addPlan.json")) {
			return addPlan(server, r);
		}
		if (r.path.equals("api/salesAssistant/getPlanList.json")) {
			return planList(server, r);
		}
		if (r.path.equals("api/salesAssistant/getTemplates.json")) {
			int owner = r.intParam("type", 0) == 1 ? userId : 0;
			JSONArray data = new JSONArray();
			for (JSONObject template : own(server, "planTemplates", company)) {
				if (template.optInt("userId") == owner) {
					data.put(template);
				}
			}
			return CrmServer.ok().put("data", data);
		}
		// The rest are about one plan of the user's.
		JSONObject plan = server.find("plans", "planId", r.param("planId"));
		if (plan == null || plan.optInt("enterpriseId") != company || plan.optInt("userId") != userId) {
			return CrmServer.refuse("计划不存在");
		}
		List<JSONObject> customers = planCustomers(server, plan.optInt("planId"));
		if (r.path.equals("api/salesAssistant/deletePlan.json")) {
			remove(server.table("plans"), Collections.singletonList(plan));
			remove(server.table("planCustomers"), customers);
			return CrmServer.ok();
		}
		if (r.path.equals("api/salesAssistant/updateExecState.json")) {
			plan.put("state", r.intParam("execState", 0));
			for (JSONObject customer : customers) {
				customer.put("execState", r.param("execState")).put("remark", r.param("remark"));
			}
			return CrmServer.ok();
		}
		JSONArray data = new JSONArray();
		for (JSONObject customer : customers) {
			JSONObject contact = server.find("contacts", "contact_id", customer.optInt("contactId"));
			data.put(new JSONObject().put("planRCustomerId", customer.optInt("planRCustomerId")).put("enterpriseId", company)
					.put("planId", plan.optInt("planId")).put("planTypeId", plan.optInt("planTypeId"))
					.put("contactId", String.valueOf(customer.optInt("contactId"))).put("contactName", contact.optString("contact_name"))
					.put("customerName", customerName(server, contact)).put("mobilePhone", contact.optString("mobile_phone"))
					.put("tel", contact.optString("tel")).put("qq", contact.optString("qq")).put("email", contact.optString("email"))
					.put("execState", customer.optString("execState")).put("title", plan.optString("title"))
					.put("content", plan.optString("content")).put("executionTime", plan.optString("executionTime")));
		}
		if (r.path.equals("api/salesAssistant/getPlanDetails.json")) {
			for (int i = 0; i < data.length(); i++) {
				if (data.getJSONObject(i).optString("contactId").equals(r.param("contactId"))) {
					return CrmServer.ok().put("data", data.getJSONObject(i).put("typeName", plan.optString("typeName")));
				}
			}
			return CrmServer.refuse("联系人不在计划中");
		}
		// getPlanCustomers: a planTypeId other than the plan's leaves none.
		if (r.params.containsKey("planTypeId") && r.intParam("planTypeId", -1) != plan.optInt("planTypeId")) {
			data = new JSONArray();
		}
		return CrmServer.ok().put("data", data);
	}

	private static JSONObject dashboards(CrmServer server, Request r) throws JSONException {
		List<JSONObject> list = own(server, "dashboards", r.session.enterpriseId);
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("dashboardId") - b.optInt("dashboardId");
			}
		});
		int rows = r.intParam("rows", 10);
		JSONArray data = new JSONArray();
		for (int i = (r.intParam("page", 1) - 1) * rows; i < Math.min(list.size(), r.intParam("page", 1) * rows); i++) {
			JSONObject d = list.get(i);
			data.put(new JSONObject().put("dashboardId", d.optInt("dashboardId")).put("dashboardName", d.optString("dashboardName"))
					.put("showTypes", String.valueOf(d.optJSONArray("showTypes"))).put("badge", d.optString("badge"))
					.put("memo", d.optString("memo")));
		}
		return CrmServer.ok().put("data", data);
	}

	/** The chart's figures of the asked range and people, in the shape the scene's renderer reads. */
	private static JSONObject chart(CrmServer server, Request r, int scene) throws Exception {
		boolean byMonth = r.intParam("year", -1) != -1;
		JSONArray data = new JSONArray();
		switch (scene) {
		case 1:
			return CrmServer.ok().put("chartData", perKey(sums(asked(server, r, "customers", "create_date", "create_user_id"), null, "create_date", byMonth, null), "xLine", "customerCount"));
		case 2:
			return CrmServer.ok().put("chartData", perKey(sums(asked(server, r, "salesOppors", "create_date", "create_user_id"), null, "create_date", byMonth, null), "xLine", "salesOpportunityCount"));
		case 3:
			return CrmServer.ok().put("chartData", perKey(sums(asked(server, r, "signings", "signDate", "userId"), "customerName", null, false, "money"), "xLine", "contractPayment"));
		case 4:
			List<JSONObject> opportunities = asked(server, r, "salesOppors", "create_date", "create_user_id");
			TreeMap<String, Double> counts = sums(opportunities, "sales_stage", null, false, null);
			TreeMap<String, Double> amounts = sums(opportunities, "sales_stage", null, false, "sales_money");
			for (String stage : counts.keySet()) {
				data.put(new JSONObject().put("xLine", STAGES[Integer.parseInt(stage) - 1]).put("salesOpportunityCount", counts.get(stage).intValue())
						.put("salesAmount", amounts.get(stage)));
			}
			return CrmServer.ok().put("chartData", data);
		case 5:
			// One line per person, each over the same days (or months).
			List<JSONObject> follows = asked(server, r, "follows", "createDate", "createUserId");
			Set<String> lines = sums(follows, null, "createDate", byMonth, null).keySet();
			for (String person : sums(follows, "createUserId", null, false, null).keySet()) {
				TreeMap<String, Double> his = sums(ofField(follows, "createUserId", person), null, "createDate", byMonth, null);
				JSONArray list = new JSONArray();
				for (String line : lines) {
					list.put(new JSONObject().put("xLine", Integer.parseInt(line)).put("contactCount", his.containsKey(line) ? his.get(line).intValue() : 0));
				}
				data.put(new JSONObject().put("name", userName(server, person)).put("list", list));
			}
			return CrmServer.ok().put("chartData", data);
		case 6:
			double target = total(asked(server, r, "targets", null, "userId"), "amount");
			double amount = total(asked(server, r, "signings", "signDate", "userId"), "money");
			return CrmServer.ok().put("chartData", new JSONObject().put("target", target).put("targetAmount", amount)
					.put("targetAmountRatio", target > 0 ? Math.round(amount * 10000 / target) / 100.0 : 0));
		case 7:
			return CrmServer.ok().put("chartData", top(server, sums(ofField(asked(server, r, "follows", "createDate", "createUserId"), "activityType", "1"), "createUserId", null, false, null)));
		case 8:
			return CrmServer.ok().put("chartData", top(server, sums(asked(server, r, "signings", "signDate", "userId"), "userId", null, false, "money")));
		case 9:
			return CrmServer.ok().put("chartData", top(server, sums(asked(server, r, "salesOppors", "create_date", "create_user_id"), "create_user_id", null, false, "sales_money")));
		default:
			return CrmServer.ok().put("chartData", top(server, sums(ofField(asked(server, r, "follows", "createDate", "createUserId"), "activityType", "2"), "createUserId", null, false, null)));
		}
	}

	/** The records behind the scene's chart, newest first, one page (from 0) in the shape its grid reader reads. */
	private static JSONObject grid(CrmServer server, Request r, int scene) throws Exception {
		JSONArray data = new JSONArray();
		if (scene == 1) {
			for (JSONObject c : newestFirst(asked(server, r, "customers", "create_date", "create_user_id"), "create_date")) {
				data.put(new JSONObject().put("customer_name", c.optString("customer_name"))
						.put("create_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.optLong("create_date")))));
			}
		} else if (scene == 2 || scene == 9) {
			for (JSONObject o : newestFirst(asked(server, r, "salesOppors", "create_date", "create_user_id"), "create_date")) {
				data.put(scene == 2 ? new JSONObject().put("opportunity_name", o.optString("opportunity_name")).put("sales_money", o.optDouble("sales_money"))
						: new JSONObject().put("lastModifyDate", o.optLong("last_modify_date")).put("moduleName", "销售机会")
								.put("sourceDes", new JSONObject().put("value", new JSONObject().put("sourceName", o.optString("opportunity_name")).toString())));
			}
		} else if (scene == 3 || scene == 6 || scene == 8) {
			for (JSONObject s : newestFirst(asked(server, r, "signings", "signDate", "userId"), "signDate")) {
				data.put(scene == 8 ? new JSONObject().put("create_user_name", s.optString("userName")).put("customer_name", s.optString("customerName"))
						: new JSONObject().put("opportunity_name", s.optString("customerName")).put("sales_money", s.optDouble("money")));
			}
		} else {
			List<JSONObject> follows = asked(server, r, "follows", "createDate", "createUserId");
			for (JSONObject f : newestFirst(scene == 5 ? follows : ofField(follows, "activityType", scene == 7 ? "1" : "2"), "createDate")) {
				data.put(scene == 5 ? new JSONObject().put("customer_name", f.optString("sourceName")).put("create_user_name", f.optString("createUserName"))
						: new JSONObject().put("createUserName", f.optString("createUserName")).put("activityContent", f.optString("activityContent")));
			}
		}
		JSONObject paged = page(data, r.intParam("pageIndex", 0), r.intParam("pageSize", 20));
		return CrmServer.ok().put("data", new JSONObject().put("hasNextPage", paged.get("hasNextPage")).put("data", paged.get("data")));
	}

	/** The company's people (scope 1: of the user's department) ranked by one statistic, one page (from 1). */
	private static JSONObject ranks(CrmServer server, Request r) throws JSONException {
		int company = r.session.enterpriseId;
		int depart = AccountRoutes.membership(r.session.user, company).optInt("departId");
		final Map<JSONObject, Integer> values = new java.util.HashMap<JSONObject, Integer>();
		List<JSONObject> people = new ArrayList<JSONObject>();
		for (JSONObject user : members(server, company)) {
			if (r.intParam("scope", 0) != 1 || AccountRoutes.membership(user, company).optInt("departId") == depart) {
				people.add(user);
				values.put(user, stat(server, company, r.intParam("targetId", 1), user.optInt("userId"),
						Long.parseLong(r.param("startDate")), Long.parseLong(r.param("endDate"))));
			}
		}
		Collections.sort(people, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return values.get(b) - values.get(a);
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < people.size(); i++) {
			data.put(new JSONObject().put("stat_id", people.get(i).optInt("userId")).put("stat_name", people.get(i).optString("userName"))
					.put("stat_value", values.get(people.get(i))).put("stat_rank", i + 1));
		}
		return page(data, r.intParam("page", 1) - 1, r.intParam("rows", 20));
	}

	/** Each statistic's company total and its leaders in the range, and today's signed amount. */
	private static JSONObject brief(CrmServer server, Request r) throws JSONException {
		int company = r.session.enterpriseId;
		long from = Long.parseLong(r.param("startDate")), to = Long.parseLong(r.param("endDate"));
		JSONArray data = new JSONArray();
		for (int target = 1; target <= STATS.length; target++) {
			int sum = 0, best = 0;
			String ids = "", names = "";
			for (JSONObject user : members(server, company)) {
				int value = stat(server, company, target, user.optInt("userId"), from, to);
				sum += value;
				if (value > best) {
					best = value;
					ids = "";
					names = "";
				}
				if (value == best && value > 0) {
					ids += (ids.isEmpty() ? "" : ",") + user.optInt("userId");
					names += (names.isEmpty() ? "" : ",") + user.optString("userName");
				}
			}
			data.put(new JSONObject().put("stat_id", target).put("stat_name", STATS[target - 1]).put("stat_value", sum)
					.put("leaderIds", ids).put("leaderNames", names));
		}
		double today = total(between(own(server, "signings", company), "signDate", startOfDay(0), startOfDay(1)), "money");
		return CrmServer.ok().put("data", data).put("signingMoney", today);
	}

	/** One person's figure of a statistic between two times (ms, inclusive; -1 leaves that end open). */
	private static int stat(CrmServer server, int company, int target, int userId, long from, long to) {
		long end = to == -1 ? Long.MAX_VALUE : to + 1;
		if (target == 1 || target == 2) {
			List<JSONObject> signings = between(ofField(own(server, "signings", company), "userId", "" + userId), "signDate", from, end);
			return target == 1 ? (int) total(signings, "money") : signings.size();
		}
		if (target == 3) {
			return between(ofField(own(server, "follows", company), "createUserId", "" + userId), "createDate", from, end).size();
		}
		return between(ofField(own(server, "customers", company), "create_user_id", "" + userId), "create_date", from, end).size();
	}

	/** Stores a plan from the form's JSON; its contacts are the company's contacts named in remind_person. */
	private static JSONObject addPlan(CrmServer server, Request r) throws JSONException {
		JSONObject form = new JSONObject(r.param("jsonStr"));
		int type = form.optInt("super_type");
		if (form.optString("plan_name").isEmpty() || type < 1 || type > PLAN_TYPES.length) {
			return CrmServer.refuse("计划不完整");
		}
		int planId = server.nextId("plans", "planId");
		server.table("plans").put(new JSONObject().put("planId", planId).put("enterpriseId", r.session.enterpriseId)
				.put("userId", r.session.user.optInt("userId")).put("createUserName", r.session.user.optString("userName"))
				.put("title", form.optString("plan_name")).put("content", form.optString("plan_content"))
				.put("planTypeId", type).put("typeName", PLAN_TYPES[type - 1])
				.put("executionTime", form.optString("deadline")).put("state", 0)
				.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		// The form sends the names it shows: at most three, then "...等N位联系人".
		String names = form.optString("remind_person").replaceFirst("\\.\\.\\.等\\d+位联系人$", "");
		for (String name : names.split(",")) {
			List<JSONObject> named = ofField(own(server, "contacts", r.session.enterpriseId), "contact_name", name);
			if (!named.isEmpty()) {
				server.table("planCustomers").put(new JSONObject().put("planRCustomerId", server.nextId("planCustomers", "planRCustomerId"))
						.put("planId", planId).put("contactId", named.get(0).optInt("contact_id")).put("execState", "0"));
			}
		}
		return CrmServer.ok();
	}

	/** The user's plans due between the two times, grouped by their day against today. */
	private static JSONObject planList(CrmServer server, Request r) throws JSONException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date(startOfDay(0)));
		String tomorrow = day.format(new Date(startOfDay(1)));
		JSONArray todays = new JSONArray(), tomorrows = new JSONArray(), afters = new JSONArray(), befores = new JSONArray();
		for (JSONObject plan : ofField(own(server, "plans", r.session.enterpriseId), "userId", r.session.user.optString("userId"))) {
			String time = plan.optString("executionTime");
			if (time.compareTo(r.param("startTime")) < 0 || time.compareTo(r.param("endTime")) > 0) {
				continue;
			}
			String ids = "", contactNames = "", customerNames = "", states = "";
			for (JSONObject customer : planCustomers(server, plan.optInt("planId"))) {
				JSONObject contact = server.find("contacts", "contact_id", customer.optInt("contactId"));
				String comma = ids.isEmpty() ? "" : ",";
				ids += comma + contact.optInt("contact_id");
				contactNames += comma + contact.optString("contact_name");
				customerNames += comma + customerName(server, contact);
				states += comma + customer.optString("execState");
			}
			JSONObject item = new JSONObject(plan.toString()).put("planDesc", contactNames).put("taskState", plan.optInt("state"))
					.put("contactIds", ids).put("contactNames", contactNames).put("customerNames", customerNames).put("execStates", states);
			String date = time.length() >= 10 ? time.substring(0, 10) : time;
			(date.equals(today) ? todays : date.equals(tomorrow) ? tomorrows : date.compareTo(today) > 0 ? afters : befores).put(item);
		}
		return CrmServer.ok().put("data", new JSONObject().put("today", new JSONObject().put("data", todays))
				.put("tomorrow", new JSONObject().put("data", tomorrows)).put("after", new JSONObject().put("data", afters))
				.put("before", new JSONObject().put("data", befores)));
	}

	/* Helpers */

	/** The company's rows; the clients' tables name the company enterprise_id. */
	private static List<JSONObject> own(CrmServer server, String table, int company) {
		String field = Arrays.asList("customers", "contacts", "salesOppors").contains(table) ? "enterprise_id" : "enterpriseId";
		return ofField(rows(server.table(table)), field, "" + company);
	}

	private static String userName(CrmServer server, Object userId) {
		JSONObject user = server.find("users", "userId", userId);
		return user == null ? "" : user.optString("userName");
	}

	private static String customerName(CrmServer server, JSONObject contact) {
		JSONObject customer = server.find("customers", "customer_id", contact.optInt("customer_id"));
		return customer == null ? "" : customer.optString("customer_name");
	}

	private static List<JSONObject> rows(JSONArray table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			list.add(table.optJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> ofField(List<JSONObject> rows, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(field).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	private static List<JSONObject> between(List<JSONObject> rows, String dateField, long from, long to) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optLong(dateField) >= from && row.optLong(dateField) < to) {
				found.add(row);
			}
		}
		return found;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows, final String dateField) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(dateField), a.optLong(dateField));
			}
		});
		return rows;
	}

	/**
	 * A dashboard's records: the company's, in the asked year (or yyyyMMdd range, both days in), of
	 * the asked people (objectType 1: user ids; 2: a department's members). dateField null: undated.
	 */
	private static List<JSONObject> asked(CrmServer server, Request r, String table, String dateField, String userField) throws ParseException {
		int company = r.session.enterpriseId;
		List<JSONObject> found = own(server, table, company);
		if (dateField != null) {
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
			int year = r.intParam("year", -1);
			long from = year != -1 ? day.parse(year + "0101").getTime() : day.parse(r.param("startDate")).getTime();
			long to = year != -1 ? day.parse((year + 1) + "0101").getTime() : day.parse(r.param("endDate")).getTime() + 24 * 3600 * 1000L;
			found = between(found, dateField, from, to);
		}
		Set<String> people = new HashSet<String>(Arrays.asList(r.param("objectIds").split(",")));
		if (r.intParam("objectType", 0) == 2) {
			people.clear();
			for (JSONObject user : members(server, company)) {
				if (AccountRoutes.membership(user, company).optString("departId").equals(r.param("objectIds"))) {
					people.add(user.optString("userId"));
				}
			}
		}
		List<JSONObject> theirs = new ArrayList<JSONObject>();
		for (JSONObject row : found) {
			if (people.contains(row.optString(userField))) {
				theirs.add(row);
			}
		}
		return theirs;
	}

	/** Sums of sumField (or counts when null) per keyField's text, or per day/month of dateField when keyField is null. */
	private static TreeMap<String, Double> sums(List<JSONObject> rows, String keyField, String dateField, boolean byMonth, String sumField) {
		TreeMap<String, Double> sums = new TreeMap<String, Double>();
		for (JSONObject row : rows) {
			String key = keyField != null ? row.optString(keyField)
					: new SimpleDateFormat(byMonth ? "yyyyMM" : "yyyyMMdd").format(new Date(row.optLong(dateField)));
			double value = sumField == null ? 1 : row.optDouble(sumField, 0);
			sums.put(key, sums.containsKey(key) ? sums.get(key) + value : value);
		}
		return sums;
	}

	/** [{xLine (the day or month as a number), valueName}] in order. */
	private static JSONArray perKey(TreeMap<String, Double> sums, String keyName, String valueName) throws JSONException {
		JSONArray data = new JSONArray();
		for (String key : sums.keySet()) {
			Object value = sums.get(key) % 1 == 0 ? (Object) sums.get(key).longValue() : sums.get(key);
			data.put(new JSONObject().put(keyName, key.matches("\\d+") ? (Object) Integer.parseInt(key) : key).put(valueName, value));
		}
		return data;
	}

	/** A ranking of people (sums per user id): [{objectName, topValue}], highest first. */
	private static JSONArray top(CrmServer server, TreeMap<String, Double> sums) throws JSONException {
		List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(sums.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
			public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
				return Double.compare(b.getValue(), a.getValue());
			}
		});
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Double> entry : entries) {
			data.put(new JSONObject().put("objectName", userName(server, entry.getKey())).put("topValue", entry.getValue().longValue()));
		}
		return data;
	}

	private static double total(List<JSONObject> rows, String field) {
		double sum = 0;
		for (JSONObject row : rows) {
			sum += row.optDouble(field, 0);
		}
		return sum;
	}

	/** {"rs":1,"data":[page],"hasNextPage"}: the page'th (from 0) slice of rows. */
	private static JSONObject page(JSONArray all, int page, int rows) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = page * rows; i < Math.min(all.length(), (page + 1) * rows); i++) {
			data.put(all.get(i));
		}
		return CrmServer.ok().put("data", data).put("hasNextPage", (page + 1) * rows < all.length());
	}

	private static List<JSONObject> members(CrmServer server, int company) {
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (JSONObject user : rows(server.table("users"))) {
			if (AccountRoutes.membership(user, company) != null) {
				members.add(user);
			}
		}
		return members;
	}

	private static List<JSONObject> planCustomers(CrmServer server, int planId) {
		return ofField(rows(server.table("planCustomers")), "planId", "" + planId);
	}

	private static void remove(JSONArray table, List<JSONObject> gone) {
		for (int i = table.length() - 1; i >= 0; i--) {
			if (gone.contains(table.opt(i))) {
				table.remove(i);
			}
		}
	}

	/** 00:00 of today plus days. */
	private static long startOfDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}
}
