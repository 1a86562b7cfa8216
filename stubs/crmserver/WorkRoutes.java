/*
 * Part of the CRM server stand-in: the Work tab (today's tasks and what a user does with them, the
 * period statistics) and the search across all records (CrmWorkFragment, SearchListFragment,
 * SearchMoreFragment).
 *
 * Seed tables used here:
 *   tasks  [{taskId, enterpriseId, taskName, description, taskType, state (1 open, 2 done),
 *           endDate (ms), timerRemind, moduleId, businessId, businessName, leaderUserId,
 *           leaderUserName, createUserId, createUserName, createDate (ms), lastModifyDate (ms),
 *           attachment, taskUserVos: [{receiveUserId}]}]
 *           A task is "passed" (answered, not stored) once its endDate is over; a deleted task is
 *           removed.
 *   customers   [{customer_id, customer_name, enterprise_id, personal_user_id (the owner's userId), create_date (ms)}]
 *   contacts    [{contact_id, contact_name, customer_id, enterprise_id, personal_user_id, create_date}]
 *   clues       [{clue_id, contact_name, company_name, enterprise_id, personal_user_id, create_date}]
 *   salesOppors [{opportunity_id, opportunity_name, enterprise_id, personal_user_id, create_date}]
 *   (only the fields read here are listed; the record screens keep more, see ClientRoutes)
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkRoutes {

	/** The searched tables: reply section, table, name fields matched, fields answered. */
	private static final String[][] SEARCHED = {
			{ "salesOpportunity", "salesOppors", "opportunity_name", "opportunity_id,opportunity_name,create_date,personal_user_name" },
			{ "clue", "clues", "contact_name,company_name", "clue_id,contact_name,company_name,personal_user_name" },
			{ "customer", "customers", "customer_name", "customer_id,customer_name,create_date,personal_user_name" },
			{ "contact", "contacts", "contact_name", "contact_id,contact_name,customer_name,create_date" } };

	static void register(final CrmServer server) {
		// API_METHOD[11]: the session user's tasks (leader or participant) due today, and open ones
		// left over from earlier days, soonest first.
		server.route("api/task/toadyTask.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				int userId = request.session.user.optInt("userId");
				long dayStart = periodStart(1);
				long dayEnd = dayStart + 24L * 60 * 60 * 1000;
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray tasks = server.table("tasks");
				for (int i = 0; i < tasks.length(); i++) {
					JSONObject task = tasks.getJSONObject(i);
					long endDate = task.optLong("endDate");
					int state = task.optInt("state");
					if (task.optInt("enterpriseId") == request.session.enterpriseId && involves(task, userId)
							&& (endDate >= dayStart && endDate < dayEnd || state == 1 && endDate < dayStart)) {
						found.add(task);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("endDate"), b.optLong("endDate"));
					}
				});
				JSONArray todayTask = new JSONArray();
				for (JSONObject task : found) {
					todayTask.put(new JSONObject(task.toString()).put("passed", passed(task)));
				}
				return CrmServer.ok().put("todayTask", todayTask);
			}
		});
		// API_METHOD[12]: state 0 deletes the task, 1 or 2 reopens or completes it (rs 2 once its
		// deadline is over); with endDate the task is rescheduled.
		server.route("api/task/updateTask.json", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject task = server.find("tasks", "taskId", request.intParam("taskId", -1));
				if (task == null || task.optInt("enterpriseId") != request.session.enterpriseId) {
					return CrmServer.refuse("该任务已不存在");
				}
				int userId = request.session.user.optInt("userId");
				if (task.optInt("leaderUserId") != userId && task.optInt("createUserId") != userId) {
					return CrmServer.refuse("只有任务的创建人或负责人可以修改");
				}
				int state = request.intParam("state", -1);
				if (request.params.containsKey("endDate")) {
					try {
						task.put("endDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request.param("endDate")).getTime());
					} catch (ParseException e) {
						return CrmServer.refuse("截止时间不正确");
					}
				} else if (state == 0) {
					JSONArray tasks = server.table("tasks");
					for (int i = 0; i < tasks.length(); i++) {
						if (tasks.getJSONObject(i) == task) {
							tasks.remove(i);
							break;
						}
					}
					return CrmServer.ok();
				} else if (state != 1 && state != 2) {
					return CrmServer.refuse("任务状态不正确");
				} else if (passed(task)) {
					return new JSONObject().put("rs", 2).put("msg", "该任务已超过截止时间");
				} else {
					task.put("state", state);
				}
				task.put("lastModifyDate", System.currentTimeMillis());
				return CrmServer.ok();
			}
		});
		// API_METHOD[79]: how many leads, customers, contacts and opportunities the user created
		// today (type 1), this week (2) or this month (3). The app shows salesContractCountSum on
		// its leads badge, so that key counts leads.
		server.route("api/stat/newCount", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				long since = periodStart(request.intParam("type", 1));
				int userId = request.intParam("userId", -1);
				int enterpriseId = request.intParam("enterpriseId", -1);
				return CrmServer.ok().put("result", new JSONObject()
						.put("salesContractCountSum", countNew(server, "clues", enterpriseId, userId, since))
						.put("customerCountSum", countNew(server, "customers", enterpriseId, userId, since))
						.put("contactCountSum", countNew(server, "contacts", enterpriseId, userId, since))
						.put("salesOpportunityCountSum", countNew(server, "salesOppors", enterpriseId, userId, since)));
			}
		});
		// The search across all records: the first page of each type with the four totals.
		server.route("api/search/searchAllApp", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.session == null || request.session.enterpriseId == -1) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject reply = CrmServer.ok();
				String[] countKeys = { "opperNum", "clueNum", "customerNum", "contactNum" };
				for (int i = 0; i < SEARCHED.length; i++) {
					List<JSONObject> found = search(server, request, SEARCHED[i]);
					reply.put(countKeys[i], found.size());
					reply.put(SEARCHED[i][0], new JSONObject().put("data", page(server, request, found, SEARCHED[i])));
				}
				return reply;
			}
		});
		// One type's matches, page by page ("see more").
		String[] morePaths = { "api/salesOppor/getOpporsBySearch", "api/clue/getClueBySearch",
				"api/customer/getCustomerBySearch", "api/contact/getContactBySearch" };
		for (int i = 0; i < morePaths.length; i++) {
			final String[] searched = SEARCHED[i];
			server.route(morePaths[i], new Route() {
				public JSONObject handle(Request request) throws JSONException {
					if (request.session == null || request.session.enterpriseId == -1) {
						return CrmServer.refuse("请先登录");
					}
					List<JSONObject> found = search(server, request, searched);
					int page = Math.max(1, request.intParam("page", 1));
					int rows = Math.max(1, request.intParam("rows", 10));
					return CrmServer.ok().put("data", new JSONObject().put("hasNextPage", page * rows < found.size())
							.put("data", page(server, request, found, searched)));
				}
			});
		}
	}

	static boolean passed(JSONObject task) {
		return task.optLong("endDate") < System.currentTimeMillis();
	}

	static boolean involves(JSONObject task, int userId) {
		if (task.optInt("leaderUserId") == userId) {
			return true;
		}
		JSONArray users = task.optJSONArray("taskUserVos");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.optJSONObject(i).optInt("receiveUserId") == userId) {
				return true;
			}
		}
		return false;
	}

	/** Start of today (type 1), of this week from Monday (2) or of this month (3). */
	private static long periodStart(int type) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (type == 2) {
			calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		} else if (type == 3) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	private static int countNew(CrmServer server, String table, int enterpriseId, int userId, long since) {
		int count = 0;
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optInt("enterprise_id") == enterpriseId && row.optInt("personal_user_id") == userId
					&& row.optLong("create_date") >= since && row.optLong("create_date") <= System.currentTimeMillis()) {
				count++;
			}
		}
		return count;
	}

	/** The company's records of one type whose name fields hold the keyword, newest first. */
	private static List<JSONObject> search(CrmServer server, Request request, String[] searched) {
		String keyword = request.param("content").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = server.table(searched[1]);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optInt("enterprise_id") != request.session.enterpriseId) {
				continue;
			}
			for (String field : searched[2].split(",")) {
				if (row.optString(field).toLowerCase().contains(keyword)) {
					found.add(row);
					break;
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("create_date"), a.optLong("create_date"));
			}
		});
		return found;
	}

	/**
	 * The requested page of the matches, with the fields the result rows show: the owner's name
	 * from users, a contact's customer name from its customer.
	 */
	private static JSONArray page(CrmServer server, Request request, List<JSONObject> found, String[] searched) throws JSONException {
		int page = Math.max(1, request.intParam("page", 1));
		int rows = Math.max(1, request.intParam("rows", 10));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
			JSONObject row = found.get(i);
			JSONObject item = new JSONObject();
			for (String field : searched[3].split(",")) {
				Object value = row.opt(field);
				if (field.equals("personal_user_name")) {
					JSONObject owner = server.find("users", "userId", row.optInt("personal_user_id"));
					value = owner == null ? "" : owner.optString("userName");
				} else if (value == null && field.equals("customer_name")) {
					JSONObject customer = server.find("customers", "customer_id", row.optInt("customer_id"));
					value = customer == null ? "" : customer.optString("customer_name");
				}
				item.put(field, value);
			}
			data.put(item);
		}
		return data;
	}
}
