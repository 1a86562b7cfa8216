/*
 * Part of the CRM server stand-in: work reports and their comments (ReportFragment,
 * OfficeCreateReportActivity, OfficeReportDetailActivity), the knowledge base and a record's
 * documents (Repository*Activity), reminders (ToRemindActivity) and company notices
 * (NoticeActivity, NoticeDetailsActivity). Every path needs a session with a company picked;
 * records are the company's, "me" is the session's user. Dates in the seed are "yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm" texts and go out as milliseconds.
 *
 * Seed tables used here:
 *   reports        [{reportId, enterpriseId, createUserId, reportType (1 daily, 2 weekly, 3 monthly),
 *                  reportStartDate, reportEndDate, reportSummary, reportPlan, approveUserId (0 none),
 *                  receiveUserId ("id,id" CC), submitState (0 draft, 1 submitted), approveState
 *                  (0, 1 approved), approveDate, approveMemo, writeDate, modifyDate}]
 *   reportReplies  [{replyId, reportId, userId, replyContent, createDate}]
 *   knowledgeTypes [{knowledgeTypeId, enterpriseId, parentTypeId, knowledgeTypeName}]: folders; the
 *                  app's own top folders are 1 and 2, and 3 lists my favourites.
 *   knowledge      [{knowledgeId, enterpriseId, knowledgeTypeId, attachmentName, attachmentPath,
 *                  docDesc, createUserId, createDate, readCount, favouriteOf: [userId], content}]
 *   recordFiles    [{relationAttachmeId, enterpriseId, moduleId, sourceId, typeId (0 none),
 *                  typeName, attachmentName, attachmentPath, createUserId, createDate, content}]
 *   reminds        [{remindId, enterpriseId, userId (to whom), createUserId, createDate, moduleId,
 *                  ifRead, controllerName (task, report, customer...), primaryId, remindText}]
 *   notices        [{noticeId, enterpriseId, noticeType, departId (0 whole company), noticeTitle,
 *                  content (HTML), publishDate, readBy: [userId]}]
 * A document's content (knowledge, recordFiles) is served as its file, on GET at attachmentPath
 * after the base address the replies give as "path" (storeDocuments, at each reset).
 */
package crmserver;

import crmserver.ContractRoutes.CompanyRoute;
import crmserver.CrmServer.Request;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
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

class ReportRoutes {

	static void register(final CrmServer server) {
		// API_METHOD[18]: listType 1 the reports I wrote (drafts too), 2 the submitted ones I
		// approve or am copied on; filtered by reportType, approveState and a start date range.
		server.route("api/report/getReportListInfoApp", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				int listType = request.intParam("listType", 1);
				int reportType = request.intParam("reportType", 0);
				int approveState = request.intParam("approveState", -1);
				long from = request.params.containsKey("reportStartDate") ? millis(request.param("reportStartDate")) : Long.MIN_VALUE;
				long to = request.params.containsKey("reportEndDate") ? millis(request.param("reportEndDate")) : Long.MAX_VALUE;
				final String sortField = request.param("sortdatafield").equals("last_modify_date") ? "modifyDate" : "writeDate";
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject report : rows(server, "reports", company)) {
					boolean listed = listType == 2 ? report.optInt("submitState") == 1 && (report.optInt("approveUserId") == me
							|| has(report.optString("receiveUserId"), me)) : report.optInt("createUserId") == me;
					long start = millis(report.optString("reportStartDate"));
					if (listed && (reportType == 0 || report.optInt("reportType") == reportType)
							&& (approveState == -1 || report.optInt("approveState") == approveState) && start >= from && start <= to) {
						found.add(report);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(date(b, sortField), date(a, sortField));
					}
				});
				JSONArray data = new JSONArray();
				for (JSONObject report : found) {
					data.put(reportInfo(server, report).put("writeDate", millis(report.optString("writeDate"))));
				}
				return page(request, data).put("rs", 1);
			}
		});
		// API_METHOD[26]: a new report, a draft (submitState 0) or submitted.
		server.route("api/report/addReportInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = new JSONObject().put("reportId", server.nextId("reports", "reportId"))
						.put("enterpriseId", company).put("createUserId", me).put("approveState", 0)
						.put("writeDate", now());
				JSONObject refusal = fill(server, request, company, report);
				if (refusal != null) {
					return refusal;
				}
				server.table("reports").put(report);
				return CrmServer.ok();
			}
		});
		// API_METHOD[77]: changes a draft of mine; submitState 1 submits it.
		server.route("api/report/editorReportInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = report(server, company, request.param("reportId"));
				if (report == null || report.optInt("createUserId") != me || report.optInt("submitState") != 0) {
					return CrmServer.refuse("只能编辑自己的草稿");
				}
				JSONObject changed = new JSONObject(report.toString());
				JSONObject refusal = fill(server, request, company, changed.put("modifyDate", now()));
				if (refusal != null) {
					return refusal;
				}
				for (Iterator<String> keys = changed.keys(); keys.hasNext();) {
					String key = keys.next();
					report.put(key, changed.get(key));
				}
				return CrmServer.ok();
			}
		});
		// API_METHOD[27]
		server.route("api/report/getReportDetailInfoApp", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = visibleReport(server, company, me, request.param("reportId"));
				if (report == null) {
					return CrmServer.refuse("该报告不存在");
				}
				return CrmServer.ok().put("reportInfo", reportInfo(server, report));
			}
		});
		// ApiMethod.ACTION_DELETE_REPORT: the writer's own report while it is not approved.
		server.route("api/report/deleteReportInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = report(server, company, request.param("reportId"));
				if (report == null || report.optInt("createUserId") != me || report.optInt("approveState") != 0) {
					return CrmServer.refuse("只有撰写人可以删除未批阅的报告");
				}
				remove(server.table("reports"), "reportId", report.optInt("reportId"));
				remove(server.table("reportReplies"), "reportId", report.optInt("reportId"));
				return CrmServer.ok();
			}
		});
		// API_METHOD[33]: the comments of a report, oldest first.
		server.route("api/report/getReportReplyInfoList", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = visibleReport(server, company, me, request.param("reportId"));
				if (report == null) {
					return CrmServer.refuse("该报告不存在");
				}
				JSONArray data = new JSONArray();
				JSONArray replies = server.table("reportReplies");
				for (int i = 0; i < replies.length(); i++) {
					JSONObject reply = replies.getJSONObject(i);
					if (reply.optInt("reportId") == report.optInt("reportId")) {
						data.put(new JSONObject().put("replyId", reply.optInt("replyId")).put("userId", reply.optInt("userId"))
								.put("createUserName", userName(server, reply.optInt("userId")))
								.put("replyContent", reply.optString("replyContent"))
								.put("createDate", millis(reply.optString("createDate"))));
					}
				}
				return page(request, data).put("rs", 1);
			}
		});
		// API_METHOD[34]
		server.route("api/report/addReplyInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = visibleReport(server, company, me, request.param("reportId"));
				if (report == null) {
					return CrmServer.refuse("该报告不存在");
				}
				if (request.param("replyContent").trim().isEmpty()) {
					return CrmServer.refuse("评论内容不能为空");
				}
				int replyId = server.nextId("reportReplies", "replyId");
				String date = now();
				server.table("reportReplies").put(new JSONObject().put("replyId", replyId)
						.put("reportId", report.optInt("reportId")).put("userId", me)
						.put("replyContent", request.param("replyContent")).put("createDate", date));
				return CrmServer.ok().put("replyId", replyId).put("replyDate", millis(date));
			}
		});
		// API_METHOD[35]: my own comment.
		server.route("api/report/deleteReplyInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject reply = server.find("reportReplies", "replyId", request.param("replyId"));
				if (reply == null || reply.optInt("userId") != me || !reply.optString("reportId").equals(request.param("reportId"))
						|| report(server, company, request.param("reportId")) == null) {
					return CrmServer.refuse("只能删除自己的评论");
				}
				remove(server.table("reportReplies"), "replyId", reply.optInt("replyId"));
				return CrmServer.ok();
			}
		});
		// API_METHOD[56]: the approver marks a submitted report read, with approveMemo.
		server.route("api/report/approveReport", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject report = report(server, company, request.param("reportId"));
				if (report == null || report.optInt("submitState") != 1 || report.optInt("approveUserId") != me) {
					return CrmServer.refuse("只有批阅人可以批阅该报告");
				}
				if (report.optInt("approveState") == 1) {
					return CrmServer.refuse("该报告已批阅");
				}
				String date = now();
				report.put("approveState", 1).put("approveDate", date).put("approveMemo", request.param("approveMemo"));
				return CrmServer.ok().put("approveDate", millis(date));
			}
		});

		// API_METHOD[22]: the folders and documents in folder parentId; folder 3 is my favourites.
		server.route("api/knowledge/getKnowledgeTypeByParentType.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				int parentId = request.intParam("parentId", 0);
				JSONArray types = new JSONArray();
				for (JSONObject type : rows(server, "knowledgeTypes", company)) {
					if (type.optInt("parentTypeId") == parentId && parentId != 3) {
						int count = 0;
						for (JSONObject doc : rows(server, "knowledge", company)) {
							count += doc.optInt("knowledgeTypeId") == type.optInt("knowledgeTypeId") ? 1 : 0;
						}
						types.put(new JSONObject(type.toString()).put("typeCount", count));
					}
				}
				JSONArray docs = new JSONArray();
				for (JSONObject doc : rows(server, "knowledge", company)) {
					if (parentId == 3 ? favourite(doc, me) : doc.optInt("knowledgeTypeId") == parentId) {
						docs.put(knowledgeItem(server, doc));
					}
				}
				return CrmServer.ok().put("typeListInfo", types).put("knowledgeListInfo", docs)
						.put("path", AccountRoutes.baseUrl(server));
			}
		});
		// API_METHOD[65]: the documents whose name holds the text.
		server.route("api/knowledge/searchKnowledgeApp", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				String text = request.param("search").trim().toLowerCase();
				JSONArray docs = new JSONArray();
				for (JSONObject doc : rows(server, "knowledge", company)) {
					if (doc.optString("attachmentName").toLowerCase().contains(text)) {
						docs.put(knowledgeItem(server, doc));
					}
				}
				return CrmServer.ok().put("knowledgeListInfo", docs).put("path", AccountRoutes.baseUrl(server));
			}
		});
		// API_METHOD[29]: one document; each look counts as a read.
		server.route("api/knowledge/getKnowledgeInfoByPrimaryKey", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject doc = document(server, company, request.param("knowledgeId"));
				if (doc == null) {
					return CrmServer.refuse("该文档不存在");
				}
				doc.put("readCount", doc.optInt("readCount") + 1);
				String name = doc.optString("attachmentName");
				JSONObject info = knowledgeItem(server, doc).put("attachmentSuffix", name.substring(name.lastIndexOf('.') + 1))
						.put("docDesc", doc.optString("docDesc")).put("readCount", doc.optInt("readCount"))
						.put("downloadCount", 0).put("commentCount", 0).put("ifDownload", 1)
						.put("ifFavoliten", favourite(doc, me) ? 1 : 0);
				return CrmServer.ok().put("knowledgeInfo", info).put("path", AccountRoutes.baseUrl(server));
			}
		});
		// API_METHOD[30] and [32]
		server.route("api/knowledge/addFavolitenKnowledge", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject doc = document(server, company, request.param("knowledgeId"));
				if (doc == null || favourite(doc, me)) {
					return CrmServer.refuse(doc == null ? "该文档不存在" : "已在您的收藏中");
				}
				doc.append("favouriteOf", me);
				return CrmServer.ok();
			}
		});
		server.route("api/knowledge/cancelFavolitenKnowledge", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject doc = document(server, company, request.param("knowledgeId"));
				if (doc == null || !favourite(doc, me)) {
					return CrmServer.refuse("不在您的收藏中");
				}
				JSONArray users = doc.getJSONArray("favouriteOf");
				for (int i = users.length() - 1; i >= 0; i--) {
					if (users.optInt(i) == me) {
						users.remove(i);
					}
				}
				return CrmServer.ok();
			}
		});
		// API_METHOD[31]: the uploader's own document.
		server.route("api/knowledge/deleteKnowledgeInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject doc = document(server, company, request.param("knowledgeId"));
				if (doc == null || doc.optInt("createUserId") != me) {
					return CrmServer.refuse("只有上传人可以删除该文档");
				}
				remove(server.table("knowledge"), "knowledgeId", doc.optInt("knowledgeId"));
				return CrmServer.ok();
			}
		});
		// API_METHOD[76]: the documents of record sourceId of module moduleId; at the top
		// (parentAttachmeTypeId 0) their types as folders and the untyped ones, else those of
		// type relationAttachmeTypeId.
		server.route("api/relationAttachme/selectAttachmeTypeApp.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				int typeId = request.intParam("relationAttachmeTypeId", 0);
				JSONArray types = new JSONArray();
				List<Integer> typeIds = new ArrayList<Integer>();
				JSONArray files = new JSONArray();
				for (JSONObject file : rows(server, "recordFiles", company)) {
					if (!file.optString("moduleId").equals(request.param("moduleId"))
							|| !file.optString("sourceId").equals(request.param("sourceId"))) {
						continue;
					}
					int type = file.optInt("typeId");
					if (type == typeId) {
						files.put(new JSONObject().put("relationAttachmeId", file.optInt("relationAttachmeId"))
								.put("attachmentName", file.optString("attachmentName"))
								.put("attachmentPath", file.optString("attachmentPath"))
								.put("createUserName", userName(server, file.optInt("createUserId")))
								.put("createDate", millis(file.optString("createDate"))));
					} else if (typeId == 0 && !typeIds.contains(type)) {
						typeIds.add(type);
						types.put(new JSONObject().put("relationAttachmeTypeId", type).put("attachmeTypeName", file.optString("typeName")));
					}
				}
				return CrmServer.ok().put("types", types).put("attachme", files).put("path", AccountRoutes.baseUrl(server));
			}
		});

		// API_METHOD[16]: my reminders, infoType 0 the unread ones, 1 all; newest first.
		server.route("api/remind/getRemindInfoListApp", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				boolean unreadOnly = request.intParam("infoType", 0) == 0;
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject remind : rows(server, "reminds", company)) {
					if (remind.optInt("userId") == me && !(unreadOnly && remind.optInt("ifRead") == 1)) {
						found.add(remind);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(date(b, "createDate"), date(a, "createDate"));
					}
				});
				JSONArray data = new JSONArray();
				for (JSONObject remind : found) {
					JSONObject value = new JSONObject().put("primaryId", remind.optInt("primaryId"))
							.put("modifyDate", millis(remind.optString("createDate")))
							.put("remindText", remind.optString("remindText"))
							.put("controllerName", remind.optString("controllerName"));
					data.put(new JSONObject().put("remindId", remind.optInt("remindId"))
							.put("createUserId", remind.optInt("createUserId"))
							.put("createUserName", userName(server, remind.optInt("createUserId")))
							.put("createDate", millis(remind.optString("createDate")))
							.put("moduleId", remind.optInt("moduleId")).put("ifRead", remind.optInt("ifRead"))
							.put("content", new JSONObject().put("type", remind.optInt("moduleId"))
									.put("value", new JSONArray().put(value))));
				}
				return page(request, data).put("rs", 1);
			}
		});
		// API_METHOD[19]
		server.route("api/remind/addReadRemindInfo", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject remind = server.find("reminds", "remindId", request.param("remindId"));
				if (remind == null || remind.optInt("enterpriseId") != company || remind.optInt("userId") != me) {
					return CrmServer.refuse("该提醒不存在");
				}
				remind.put("ifRead", 1);
				return CrmServer.ok();
			}
		});

		// API_METHOD[23]: the notices to the whole company and to my department, newest first;
		// noticeType and a title text narrow them.
		server.route("api/notice/getNoticeInfoListApp", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject notice : rows(server, "notices", company)) {
					if (visible(request, company, notice)
							&& (!request.params.containsKey("noticeType") || notice.optString("noticeType").equals(request.param("noticeType")))
							&& notice.optString("noticeTitle").toLowerCase().contains(request.param("noticeTitle").toLowerCase())) {
						found.add(notice);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(date(b, "publishDate"), date(a, "publishDate"));
					}
				});
				JSONArray data = new JSONArray();
				for (JSONObject notice : found) {
					data.put(noticeInfo(server, notice).put("noticeType", notice.optInt("noticeType"))
							.put("ifRead", has(notice.optJSONArray("readBy"), me) ? 1 : 0));
				}
				return page(request, data).put("rs", 1);
			}
		});
		// API_METHOD[25]: one notice, read by me from now on.
		server.route("api/notice/getNoticeInfo.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int me) throws JSONException {
				JSONObject notice = server.find("notices", "noticeId", request.param("noticeId"));
				if (notice == null || notice.optInt("enterpriseId") != company || !visible(request, company, notice)) {
					return CrmServer.refuse("该公告不存在");
				}
				if (!has(notice.optJSONArray("readBy"), me)) {
					notice.append("readBy", me);
				}
				return CrmServer.ok().put("noticeInfo", noticeInfo(server, notice).put("content", notice.optString("content")));
			}
		});
	}

	/** Stores the content of every seeded document as its file (called at each reset). */
	static void storeDocuments(CrmServer server) {
		for (String table : new String[] { "knowledge", "recordFiles" }) {
			JSONArray rows = server.table(table);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				if (row.has("content")) {
					server.storedFiles.put(row.optString("attachmentPath"), row.optString("content").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}

	/**
	 * Takes a report's fields from the request into the report; a submitted one needs a summary
	 * and an approver of the company. Returns the refusal, or null.
	 */
	private static JSONObject fill(CrmServer server, Request request, int company, JSONObject report) throws JSONException {
		int type = request.intParam("reportType", 0);
		long start = millis(request.param("reportStartDate"));
		long end = millis(request.param("reportEndDate"));
		if (type < 1 || type > 3 || start == 0 || end < start) {
			return CrmServer.refuse("请选择报告日期");
		}
		int approver = request.intParam("approveUserId", 0);
		int submit = request.intParam("submitState", 0);
		if (submit == 1 && request.param("ReportSummary").trim().isEmpty()) {
			return CrmServer.refuse("总结不能为空");
		}
		if (submit == 1 && AccountRoutes.membership(server.find("users", "userId", approver), company) == null) {
			return CrmServer.refuse("请选择本公司的批阅人");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		report.put("reportType", type).put("reportStartDate", day.format(new Date(start)))
				.put("reportEndDate", day.format(new Date(end))).put("approveUserId", approver)
				.put("receiveUserId", request.param("receiveUserId")).put("submitState", submit)
				.put("reportSummary", request.param("ReportSummary")).put("reportPlan", request.param("ReportPlan"));
		return null;
	}

	/** A report as the list and the detail screens read it. */
	private static JSONObject reportInfo(CrmServer server, JSONObject report) throws JSONException {
		return new JSONObject().put("reportId", report.optInt("reportId")).put("createUserId", report.optInt("createUserId"))
				.put("createUserName", userName(server, report.optInt("createUserId")))
				.put("reportType", report.optInt("reportType"))
				.put("reportStartDate", millis(report.optString("reportStartDate")))
				.put("reportEndDate", millis(report.optString("reportEndDate")))
				.put("reportSummary", report.optString("reportSummary")).put("reportPlan", report.optString("reportPlan"))
				.put("submitState", report.optInt("submitState")).put("approveState", report.optInt("approveState"))
				.put("approveDate", millis(report.optString("approveDate"))).put("approveUserId", report.optInt("approveUserId"))
				.put("receiveUserId", report.optString("receiveUserId"));
	}

	private static JSONObject knowledgeItem(CrmServer server, JSONObject doc) throws JSONException {
		return new JSONObject().put("knowledgeId", doc.optInt("knowledgeId")).put("knowledgeTypeId", doc.optInt("knowledgeTypeId"))
				.put("attachmentName", doc.optString("attachmentName")).put("attachmentPath", doc.optString("attachmentPath"))
				.put("createUserName", userName(server, doc.optInt("createUserId")))
				.put("createDate", millis(doc.optString("createDate"))).put("readPrivilege", 1).put("downloadPrivilege", 1);
	}

	private static JSONObject noticeInfo(CrmServer server, JSONObject notice) throws JSONException {
		JSONObject depart = server.find("departments", "departId", notice.optInt("departId"));
		JSONObject company = server.find("companies", "enterpriseId", notice.optInt("enterpriseId"));
		return new JSONObject().put("noticeId", notice.optInt("noticeId")).put("noticeTitle", notice.optString("noticeTitle"))
				.put("deptName", depart != null ? depart.optString("departName") : company.optString("companyName"))
				.put("publishDate", millis(notice.optString("publishDate")));
	}

	/** A notice to the whole company (departId 0) or to the session user's department. */
	private static boolean visible(Request request, int company, JSONObject notice) {
		JSONObject member = AccountRoutes.membership(request.session.user, company);
		return notice.optInt("departId") == 0 || member != null && member.optInt("departId") == notice.optInt("departId");
	}

	private static JSONObject report(CrmServer server, int company, String id) {
		JSONObject report = server.find("reports", "reportId", id);
		return report != null && report.optInt("enterpriseId") == company ? report : null;
	}

	/** A report of the company that I wrote, or that was submitted to me as approver or CC. */
	private static JSONObject visibleReport(CrmServer server, int company, int me, String id) {
		JSONObject report = report(server, company, id);
		return report != null && (report.optInt("createUserId") == me || report.optInt("submitState") == 1
				&& (report.optInt("approveUserId") == me || has(report.optString("receiveUserId"), me))) ? report : null;
	}

	private static JSONObject document(CrmServer server, int company, String id) {
		JSONObject doc = server.find("knowledge", "knowledgeId", id);
		return doc != null && doc.optInt("enterpriseId") == company ? doc : null;
	}

	private static boolean favourite(JSONObject doc, int me) {
		return has(doc.optJSONArray("favouriteOf"), me);
	}

	private static List<JSONObject> rows(CrmServer server, String table, int company) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = server.table(table);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optInt("enterpriseId") == company) {
				rows.add(all.optJSONObject(i));
			}
		}
		return rows;
	}

	/** One page (page, rows) of the list as {"pagination": {page, totalPages, hasNextPage, data}}. */
	private static JSONObject page(Request request, JSONArray all) throws JSONException {
		int page = Math.max(1, request.intParam("page", 1));
		int rows = Math.max(1, request.intParam("rows", 10));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(all.length(), page * rows); i++) {
			data.put(all.get(i));
		}
		int totalPages = (all.length() + rows - 1) / rows;
		return new JSONObject().put("msg", "").put("pagination", new JSONObject().put("page", page)
				.put("totalPages", totalPages).put("hasNextPage", page < totalPages).put("data", data));
	}

	private static String userName(CrmServer server, int userId) {
		JSONObject user = server.find("users", "userId", userId);
		return user == null ? "" : user.optString("userName");
	}

	private static boolean has(String ids, int userId) {
		return Arrays.asList(ids.split(",")).contains(String.valueOf(userId));
	}

	private static boolean has(JSONArray ids, int userId) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) == userId) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray table, String field, int value) {
		for (int i = table.length() - 1; i >= 0; i--) {
			if (table.optJSONObject(i).optInt(field) == value) {
				table.remove(i);
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long date(JSONObject row, String field) {
		return millis(row.has(field) ? row.optString(field) : row.optString("writeDate"));
	}

	/** Milliseconds of a "y-M-d", "y-M-d H:m" or "y-M-d H:m:s" text; 0 for none. */
	static long millis(String text) {
		for (String pattern : new String[] { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d" }) {
			try {
				return new SimpleDateFormat(pattern).parse(text.trim()).getTime();
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return 0;
	}
}
