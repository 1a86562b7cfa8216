/*
 * Part of the CRM server stand-in: tasks and schedules of the Office tab (CrmTaskActivity,
 * NewTaskActivity, TaskDetailsActivity, MyScheduleActivity, NewScheduleActivity,
 * OfficeScheduleDetailActivity).
 *
 * Seed tables used here:
 *   tasks        as WorkRoutes keeps them; a task is "passed" once its endDate is over.
 *   taskReplies  [{replyId, taskId, userId, userName, replyContent, createDate (ms)}]
 *   schedules    [{scheduleId, enterpriseId, personalUserId (the creator), content (the name),
 *                 scheduleType (1 meeting, 2 visit, 3 other), isaday (1 all day), stime, etime (ms),
 *                 note, ids (user ids copied in, "2,3"), createDate (ms)}]
 *   A schedule belongs to its creator and to the users it names in ids.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskRoutes {

	/** Where a task's linked record is named, by moduleId: table, id field, name field. */
	private static final String[][] RECORDS = { {}, { "contacts", "contact_id", "contact_name" },
			{ "customers", "customer_id", "customer_name" }, {}, {}, { "clues", "clue_id", "contact_name" }, {},
			{ "salesOppors", "opportunity_id", "opportunity_name" } };

	/** A route for a logged-in user with a company picked. */
	private abstract static class SessionRoute implements Route {
		public JSONObject handle(Request request) throws Exception {
			if (request.session == null || request.session.enterpriseId == -1) {
				return CrmServer.refuse("请先登录");
			}
			return answer(request, request.session.user.optInt("userId"));
		}

		abstract JSONObject answer(Request request, int userId) throws Exception;
	}

	static void register(final CrmServer server) {
		// API_METHOD[70]: the user's tasks (leader or participant) by past, finished and open.
		server.route("api/task/getAllTasksMap", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject task : tasks(server, request)) {
					if (WorkRoutes.involves(task, userId)) {
						found.add(task);
					}
				}
				return CrmServer.ok().put("tasks", byState(found));
			}
		});
		// The tasks of one record (a detail screen's tasks).
		server.route("api/task/getModBusinessTasks.json", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject task : tasks(server, request)) {
					if (task.optInt("moduleId") == request.intParam("moduleId", -1)
							&& task.optString("businessId").equals(request.param("businessId"))) {
						found.add(task);
					}
				}
				return CrmServer.ok().put("tasks", byState(found));
			}
		});
		// API_METHOD[71]: the tasks the user created for others, one group per leader.
		server.route("api/task/getLeaderTasks", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONArray groups = new JSONArray();
				for (JSONObject task : tasks(server, request)) {
					if (task.optInt("createUserId") != userId || task.optInt("leaderUserId") == userId) {
						continue;
					}
					JSONObject group = null;
					for (int i = 0; i < groups.length(); i++) {
						if (groups.getJSONObject(i).getInt("leaderUserId") == task.optInt("leaderUserId")) {
							group = groups.getJSONObject(i);
						}
					}
					if (group == null) {
						group = new JSONObject().put("leaderUserId", task.optInt("leaderUserId"))
								.put("leaderUserName", task.optString("leaderUserName")).put("tasks", new JSONArray());
						groups.put(group);
					}
					group.getJSONArray("tasks").put(shown(task));
				}
				return CrmServer.ok().put("tasks", groups);
			}
		});
		// API_METHOD[78]: a new task; the leader, participants (joinIds "2,3") and linked record
		// are named from what the stand-in holds.
		server.route("api/task/addTask", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject task = new JSONObject().put("taskId", server.nextId("tasks", "taskId"))
						.put("enterpriseId", request.session.enterpriseId).put("taskType", 1).put("state", 1)
						.put("createUserId", userId).put("createUserName", request.session.user.optString("userName"))
						.put("createDate", System.currentTimeMillis()).put("attachment", "").put("taskUserVos", new JSONArray());
				JSONObject reply = edit(server, task, request);
				if (reply.getInt("rs") == 1) {
					server.table("tasks").put(task);
				}
				return reply;
			}
		});
		server.route("api/task/getTaskDetail", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject task = task(server, request);
				return task == null ? CrmServer.refuse("该任务已不存在")
						: CrmServer.ok().put("taskDetail", shown(task));
			}
		});
		// UPDATE_TASK / DELETE_TASK: state 0 alone deletes the task (its creator only); otherwise
		// the fields sent replace the task's (its creator or leader).
		server.route("api/task/updateTask", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject task = task(server, request);
				if (task == null) {
					return CrmServer.refuse("该任务已不存在");
				}
				boolean delete = request.intParam("state", -1) == 0 && !request.params.containsKey("taskName");
				if (task.optInt("createUserId") != userId && (delete || task.optInt("leaderUserId") != userId)) {
					return CrmServer.refuse("只有任务的创建人或负责人可以修改");
				}
				if (delete) {
					remove(server.table("tasks"), task);
					return CrmServer.ok();
				}
				JSONObject reply = edit(server, task, request);
				if (reply.getInt("rs") == 1) {
					task.put("state", request.intParam("state", 1));
				}
				return reply;
			}
		});
		// Replies to a task, newest first, page by page.
		server.route("api/task/getTaskReplys", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				if (task(server, request) == null) {
					return CrmServer.refuse("该任务已不存在");
				}
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray replies = server.table("taskReplies");
				for (int i = 0; i < replies.length(); i++) {
					if (replies.getJSONObject(i).optInt("taskId") == request.intParam("taskId", -1)) {
						found.add(replies.getJSONObject(i));
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("createDate"), a.optLong("createDate"));
					}
				});
				return CrmServer.ok().put("replys", page(request, found));
			}
		});
		server.route("api/task/addTaskReply", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				if (task(server, request) == null) {
					return CrmServer.refuse("该任务已不存在");
				}
				if (request.param("replyContent").trim().isEmpty()) {
					return CrmServer.refuse("请输入回复内容");
				}
				server.table("taskReplies").put(new JSONObject().put("replyId", server.nextId("taskReplies", "replyId"))
						.put("taskId", request.intParam("taskId", -1)).put("userId", userId)
						.put("userName", request.session.user.optString("userName"))
						.put("replyContent", request.param("replyContent")).put("createDate", System.currentTimeMillis()));
				return CrmServer.ok();
			}
		});
		// DELETE_TASK_REPLY: state 0 deletes the reply, its author only.
		server.route("api/task/updateTaskReply", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject reply = server.find("taskReplies", "replyId", request.intParam("replyId", -1));
				if (reply == null || reply.optInt("userId") != userId) {
					return CrmServer.refuse("只有回复人可以删除");
				}
				remove(server.table("taskReplies"), reply);
				return CrmServer.ok();
			}
		});

		// A user's schedules on one day (scheduleTime yyyy-MM-dd) of the types asked (scheduleType
		// "1,2,3"), soonest first, page by page.
		server.route("api/schedule/getSchedulesByUserId", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws Exception {
				long day = new SimpleDateFormat("yyyy-MM-dd").parse(request.param("scheduleTime")).getTime();
				List<String> types = Arrays.asList(request.param("scheduleType").split(","));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject schedule : schedules(server, request, day, day + 24L * 60 * 60 * 1000)) {
					if (types.contains(schedule.optString("scheduleType"))) {
						found.add(new JSONObject().put("scheduleId", schedule.getInt("scheduleId"))
								.put("scheduleRemark", schedule.optString("content")).put("scheduleType", schedule.optInt("scheduleType"))
								.put("startTime", schedule.optLong("stime")).put("endTime", schedule.optLong("etime"))
								.put("personalUserId", schedule.optInt("personalUserId")).put("remark", schedule.optString("note"))
								.put("enterpriseId", schedule.optInt("enterpriseId")).put("isAllday", schedule.optInt("isaday")));
					}
				}
				return CrmServer.ok().put("data", page(request, found));
			}
		});
		// The calendar's marks: for each day from startTime to endTime (yyyy-MM-dd), "1" when the
		// user has a schedule on it, else "0", comma-separated.
		server.route("api/schedule/getSchedulesFlag", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws Exception {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Calendar day = java.util.Calendar.getInstance();
				day.setTime(format.parse(request.param("startTime")));
				long end = format.parse(request.param("endTime")).getTime();
				StringBuilder flag = new StringBuilder();
				while (day.getTimeInMillis() <= end) {
					long start = day.getTimeInMillis();
					day.add(java.util.Calendar.DAY_OF_MONTH, 1);
					flag.append(flag.length() > 0 ? "," : "").append(schedules(server, request, start, day.getTimeInMillis()).isEmpty() ? 0 : 1);
				}
				return CrmServer.ok().put("flag", flag.toString());
			}
		});
		server.route("api/schedule/addSchedule", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject schedule = new JSONObject().put("scheduleId", server.nextId("schedules", "scheduleId"))
						.put("enterpriseId", request.session.enterpriseId).put("personalUserId", userId)
						.put("createDate", System.currentTimeMillis());
				JSONObject refused = editSchedule(schedule, request);
				if (refused == null) {
					server.table("schedules").put(schedule);
				}
				return refused != null ? refused : CrmServer.ok();
			}
		});
		server.route("api/schedule/toScheduleDetail", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject schedule = schedule(server, request);
				return schedule == null ? CrmServer.refuse("该日程已不存在") : CrmServer.ok().put("data", schedule);
			}
		});
		server.route("api/schedule/updateSchedule", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject schedule = schedule(server, request);
				if (schedule == null || schedule.optInt("personalUserId") != userId) {
					return CrmServer.refuse("只有日程的创建人可以修改");
				}
				JSONObject changed = new JSONObject(schedule.toString());
				JSONObject refused = editSchedule(changed, request);
				if (refused == null) {
					remove(server.table("schedules"), schedule);
					server.table("schedules").put(changed);
				}
				return refused != null ? refused : CrmServer.ok();
			}
		});
		server.route("api/schedule/delSchedule", new SessionRoute() {
			JSONObject answer(Request request, int userId) throws JSONException {
				JSONObject schedule = schedule(server, request);
				if (schedule == null || schedule.optInt("personalUserId") != userId) {
					return CrmServer.refuse("只有日程的创建人可以删除");
				}
				remove(server.table("schedules"), schedule);
				return CrmServer.ok();
			}
		});
	}

	/** The company's tasks, soonest deadline first. */
	private static List<JSONObject> tasks(CrmServer server, Request request) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray tasks = server.table("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.optJSONObject(i).optInt("enterpriseId") == request.session.enterpriseId) {
				found.add(tasks.optJSONObject(i));
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("endDate"), b.optLong("endDate"));
			}
		});
		return found;
	}

	/** The company's task named by the taskId parameter, or null. */
	private static JSONObject task(CrmServer server, Request request) {
		JSONObject task = server.find("tasks", "taskId", request.intParam("taskId", -1));
		return task != null && task.optInt("enterpriseId") == request.session.enterpriseId ? task : null;
	}

	private static JSONObject shown(JSONObject task) throws JSONException {
		return new JSONObject(task.toString()).put("passed", WorkRoutes.passed(task));
	}

	/** Finished (state 2), past (open, deadline over) and other open tasks, as the list shows them. */
	private static JSONObject byState(List<JSONObject> tasks) throws JSONException {
		JSONArray past = new JSONArray(), finish = new JSONArray(), unfinish = new JSONArray();
		for (JSONObject task : tasks) {
			(task.optInt("state") == 2 ? finish : WorkRoutes.passed(task) ? past : unfinish).put(shown(task));
		}
		return new JSONObject().put("past", past).put("finish", finish).put("unfinish", unfinish);
	}

	/**
	 * Stores the fields a new or edited task sends (refused without a name or with an unusable
	 * deadline): name, deadline, leader, participants (joinIds; absent keeps them), reminder,
	 * description and the linked record, named from its table.
	 */
	private static JSONObject edit(CrmServer server, JSONObject task, Request request) throws JSONException {
		if (request.param("taskName").trim().isEmpty()) {
			return CrmServer.refuse("请填写任务名称");
		}
		try {
			task.put("endDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request.param("endDate")).getTime());
		} catch (ParseException e) {
			return CrmServer.refuse("截止时间不正确");
		}
		JSONObject leader = server.find("users", "userId", request.intParam("leaderUserId", -1));
		task.put("taskName", request.param("taskName")).put("leaderUserId", request.intParam("leaderUserId", -1))
				.put("leaderUserName", leader == null ? "" : leader.optString("userName"))
				.put("timerRemind", request.intParam("timerRemind", 0)).put("description", request.param("description"))
				.put("moduleId", request.intParam("moduleId", 0)).put("businessId", request.param("businessId"))
				.put("lastModifyDate", System.currentTimeMillis());
		int moduleId = task.getInt("moduleId");
		JSONObject record = moduleId > 0 && moduleId < RECORDS.length && RECORDS[moduleId].length > 0
				? server.find(RECORDS[moduleId][0], RECORDS[moduleId][1], task.getString("businessId")) : null;
		task.put("businessName", record == null ? "" : record.optString(RECORDS[moduleId][2]));
		if (request.params.containsKey("joinIds")) {
			JSONArray users = new JSONArray();
			for (String id : request.param("joinIds").split(",")) {
				if (!id.trim().isEmpty()) {
					users.put(new JSONObject().put("receiveUserId", Integer.parseInt(id.trim())));
				}
			}
			task.put("taskUserVos", users);
		}
		return CrmServer.ok();
	}

	/** The company's schedules of the personalUserId parameter that overlap [from, to). */
	private static List<JSONObject> schedules(CrmServer server, Request request, long from, long to) {
		String user = request.param("personalUserId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray schedules = server.table("schedules");
		for (int i = 0; i < schedules.length(); i++) {
			JSONObject schedule = schedules.optJSONObject(i);
			if (schedule.optInt("enterpriseId") == request.session.enterpriseId
					&& (schedule.optString("personalUserId").equals(user) || Arrays.asList(schedule.optString("ids").split(",")).contains(user))
					&& schedule.optLong("stime") < to && schedule.optLong("etime") >= from) {
				found.add(schedule);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("stime"), b.optLong("stime"));
			}
		});
		return found;
	}

	private static JSONObject schedule(CrmServer server, Request request) {
		JSONObject schedule = server.find("schedules", "scheduleId", request.intParam("id", -1));
		return schedule != null && schedule.optInt("enterpriseId") == request.session.enterpriseId ? schedule : null;
	}

	/**
	 * Copies the posted fields into the schedule; a refusal when its times are not whole
	 * "yyyy-MM-dd HH:mm:ss" texts (nothing before or after), else null.
	 */
	private static JSONObject editSchedule(JSONObject schedule, Request request) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			schedule.put("stime", format.parse(request.param("stime")).getTime()).put("etime", format.parse(request.param("etime")).getTime());
		} catch (ParseException e) {
			return CrmServer.refuse("日程时间不正确");
		}
		if (!format.format(schedule.get("stime")).equals(request.param("stime")) || !format.format(schedule.get("etime")).equals(request.param("etime"))) {
			return CrmServer.refuse("日程时间不正确");
		}
		schedule.put("content", request.param("content")).put("isaday", request.intParam("isaday", 0))
				.put("ids", request.param("ids")).put("note", request.param("note"))
				.put("scheduleType", request.intParam("scheduleType", 3));
		return null;
	}

	/** The requested page of the rows: {page, totalPages, data}. */
	private static JSONObject page(Request request, List<JSONObject> found) throws JSONException {
		int page = Math.max(1, request.intParam("page", 1));
		int rows = Math.max(1, request.intParam("rows", 10));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
			data.put(found.get(i));
		}
		return new JSONObject().put("page", page).put("totalPages", (found.size() + rows - 1) / rows).put("data", data);
	}

	private static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.opt(i) == row) {
				table.remove(i);
				return;
			}
		}
	}
}
