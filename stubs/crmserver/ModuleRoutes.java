/*
 * Part of the CRM server stand-in: the lists and detail screens of contacts, campaigns, leads and
 * opportunities, converting a lead into a client, an opportunity's products, and the product
 * catalogue with its categories. The record forms, delete, transfer and team of these modules are
 * in ClientRoutes, whose tables and helpers this file reads.
 *
 * Seed tables used here (besides ClientRoutes' contacts, markets, clues, salesOppors, opporContacts):
 *   productCates [{id, enterprise_id, name, parentid (0 for a top category)}]
 *   products     [{product_id, enterprise_id, product_name, product_category_id, standard_price
 *                  (absent: no price), unit, personal_user_id, product_picture, remark, state, create_date}]
 *                  A price needs cents (129.5, not 120): org.json writes 120.0 as 120, which the app
 *                  reads back as an Integer where ProductDetailsToAddActivity casts it to Double.
 *   soProducts   [{id, enterprise_id, opportunity_id, product_id, product_name, unit, standard_price,
 *                  unit_price, amount, discount (percent), total_money}]: the products of an opportunity
 * A campaign's start_date and end_date are kept in ms (a date typed on the form as yyyy-MM-dd is
 * read as that day), as the campaign screens read them.
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ModuleRoutes {

	static void register(final CrmServer server) {
		// The module lists (DataListActivity pages 4, 1, 2, 5): one page of the scope asked
		// (searchType 1 mine, 2 my subordinates', 3 all), filtered and sorted as the filter bar sends;
		// the name parameter is a part of the record's name (search) or its owner's name (the lead
		// page's owner row sends it so).
		server.route("api/contact/queryContact", list(server, 1, "create_date_start", "create_date_end", "customer_id"));
		server.route("api/market/queryMarketActivity.json", list(server, 3, "begin_date", "stop_date", "state", "activity_type"));
		server.route("api/clue/queryClue.json", list(server, 5, "create_date_start", "create_date_end", "followup_state",
				"clue_source", "market_activity_id"));
		server.route("api/salesOppor/querySalesOppors.json", list(server, 7, "create_date_start", "create_date_end",
				"sales_stage", "customer_id"));

		// The contacts of a client, the contacts and the opportunities of an opportunity or a contact.
		server.route("api/contact/queryContactApp", new Route() {
			public JSONObject handle(Request request) throws Exception {
				return linkedPage(server, request, 1, "customer_id", null);
			}
		});
		server.route("api/salesOppor/querySalesOpporsApp.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				return linkedPage(server, request, 7, "customer_id", null);
			}
		});
		server.route("api/salesOppor/getSalesOpporContactApp.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				return linkedPage(server, request, 1, "opportunity_id", request.param("opportunityId"));
			}
		});
		// The opportunities of a contact, in camelCase under salesOppList.
		server.route("api/contact/getContactSaleOpporsApp.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				JSONObject reply = linkedPage(server, request, 7, "contact_id", request.param("contactId"));
				JSONObject page = reply.optJSONObject("data");
				if (page != null) {
					JSONArray rows = page.getJSONArray("data");
					for (int i = 0; i < rows.length(); i++) {
						rows.put(i, ClientRoutes.camel(rows.getJSONObject(i)));
					}
					reply.remove("data");
					reply.put("salesOppList", page);
				}
				return reply;
			}
		});

		// API_METHOD[64]: one contact with its columns and counts.
		server.route("api/contact/getContactById", new Route() {
			public JSONObject handle(Request request) throws Exception {
				String id = request.param("contactId");
				JSONObject reply = detail(server, request, 1, id);
				return reply.optInt("rs") != 1 ? reply
						: reply.put("salesCount", ClientRoutes.count(server, request, "opporContacts", "contact_id", id))
								.put("taskCount", ClientRoutes.linked(server, "tasks", "businessId", id, 1));
			}
		});
		// API_METHOD[14]: one campaign.
		server.route("api/market/getMarketById.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				String id = request.param("marketId");
				JSONObject reply = detail(server, request, 3, id);
				return reply.optInt("rs") != 1 ? reply
						: reply.put("taskNum", ClientRoutes.linked(server, "tasks", "businessId", id, 3))
								.put("relationNum", ClientRoutes.linked(server, "crmFiles", "sourceId", id, 3))
								.put("clueNum", ClientRoutes.count(server, request, "clues", "market_activity_id", id));
			}
		});
		// API_METHOD[44]: one lead.
		server.route("api/clue/getClueById.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				String id = request.param("clueId");
				JSONObject reply = detail(server, request, 5, id);
				return reply.optInt("rs") != 1 ? reply : reply.put("taskNum", ClientRoutes.linked(server, "tasks", "businessId", id, 5));
			}
		});
		// API_METHOD[51]: one opportunity.
		server.route("api/salesOppor/getSalesOpporById", new Route() {
			public JSONObject handle(Request request) throws Exception {
				String id = request.param("id");
				JSONObject reply = detail(server, request, 7, id);
				return reply.optInt("rs") != 1 ? reply
						: reply.put("taskCount", ClientRoutes.linked(server, "tasks", "businessId", id, 7))
								.put("productCount", ClientRoutes.count(server, request, "soProducts", "opportunity_id", id))
								.put("relationCount", ClientRoutes.linked(server, "crmFiles", "sourceId", id, 7))
								.put("contactCount", ClientRoutes.count(server, request, "opporContacts", "opportunity_id", id));
			}
		});

		// API_METHOD[48]: a lead becomes a client named after its company, with the lead's person as
		// its contact and, when checked, a new opportunity. rs -1: a client of that name exists.
		server.route("api/clue/saveAppCustomer.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject clue = ClientRoutes.record(server, request, ClientRoutes.module(5), request.param("clueId"));
				String name = request.param("companyName").trim();
				boolean oppor = request.param("checked").equals("true");
				if (clue == null) {
					return CrmServer.refuse("该销售线索已不存在");
				} else if (name.isEmpty()) {
					return CrmServer.refuse("该销售线索没有公司名称");
				} else if (oppor && request.param("opportunityName").trim().isEmpty()) {
					return CrmServer.refuse("机会名称不能为空!");
				}
				for (JSONObject customer : ClientRoutes.records(server, request, ClientRoutes.module(2))) {
					if (customer.optString("customer_name").equals(name)) {
						return new JSONObject().put("rs", -1).put("msg", "客户名称已存在!");
					}
				}
				String customerId = ClientRoutes.insert(server, request, 2, new JSONObject().put("customer_name", name)).optString("id");
				String contactId = ClientRoutes.insert(server, request, 1, new JSONObject().put("contact_name", clue.optString("contact_name"))
						.put("customer_id", customerId).put("mobile_phone", clue.optString("mobile_phone"))).optString("id");
				if (oppor) {
					String opporId = ClientRoutes.insert(server, request, 7, new JSONObject()
							.put("opportunity_name", request.param("opportunityName")).put("customer_id", customerId)
							.put("sales_money", request.param("salesMoney")).put("sales_stage", request.intParam("salesStage", 0))
							.put("order_date", request.param("orderDate"))).optString("id");
					ClientRoutes.link(server, request, opporId, contactId);
				}
				return CrmServer.ok().put("customerId", Integer.parseInt(customerId));
			}
		});

		// An opportunity's products, and the whole list replaced as edited.
		server.route("api/salesOppor/getSalesProducts", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONArray lines = new JSONArray();
				for (JSONObject line : rows(server, request, "soProducts")) {
					if (line.optString("opportunity_id").equals(request.param("salesOpporId"))) {
						JSONObject product = product(server, request, line.optString("product_id"));
						lines.put(new JSONObject(line.toString()).put("product_picture",
								product == null ? "" : product.optString("product_picture")));
					}
				}
				return CrmServer.ok().put("path", AccountRoutes.baseUrl(server)).put("data", lines);
			}
		});
		server.route("api/salesOppor/editSoProduts", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject edit = new JSONObject(request.param("products"));
				String opporId = edit.optString("salesOpporId");
				if (ClientRoutes.record(server, request, ClientRoutes.module(7), opporId) == null) {
					return CrmServer.refuse("该销售机会已不存在");
				}
				JSONArray table = server.table("soProducts");
				for (int i = table.length() - 1; i >= 0; i--) {
					JSONObject line = table.getJSONObject(i);
					if (line.optInt("enterprise_id") == request.session.enterpriseId && line.optString("opportunity_id").equals(opporId)) {
						table.remove(i);
					}
				}
				JSONArray products = edit.optJSONArray("products");
				for (int i = 0; products != null && i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					table.put(new JSONObject().put("id", server.nextId("soProducts", "id")).put("enterprise_id", request.session.enterpriseId)
							.put("opportunity_id", Integer.parseInt(opporId)).put("product_id", p.optInt("id"))
							.put("product_name", p.optString("name")).put("unit", p.optString("unit"))
							.put("standard_price", p.optDouble("standard_price")).put("unit_price", p.optDouble("unit_price"))
							.put("amount", p.optInt("amount")).put("discount", p.optInt("discount"))
							.put("total_money", p.optDouble("total_money")));
				}
				return CrmServer.ok();
			}
		});

		// API_METHOD[39], [40], [41]: the categories, a page of the catalogue, one product.
		server.route("api/product/getProductCates", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONArray cates = new JSONArray();
				for (JSONObject cate : rows(server, request, "productCates")) {
					cates.put(new JSONObject().put("id", cate.optInt("id")).put("name", cate.optString("name"))
							.put("parentid", cate.optInt("parentid")));
				}
				return CrmServer.ok().put("data", cates);
			}
		});
		server.route("api/product/getProductsData.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				List<JSONObject> products = rows(server, request, "products");
				int page = Math.max(1, request.intParam("pagenum", 1));
				int size = Math.max(1, request.intParam("pagesize", 20));
				JSONArray data = new JSONArray();
				for (int i = (page - 1) * size; i < Math.min(products.size(), page * size); i++) {
					data.put(products.get(i));
				}
				return CrmServer.ok().put("path", AccountRoutes.baseUrl(server)).put("data",
						new JSONObject().put("data", data).put("hasNextPage", page * size < products.size()));
			}
		});
		server.route("api/product/getProduct.json", new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				JSONObject product = product(server, request, request.param("productId"));
				if (product == null) {
					return CrmServer.refuse("该产品已不存在");
				}
				JSONObject cate = server.find("productCates", "id", product.optInt("product_category_id"));
				JSONObject owner = server.find("users", "userId", product.optInt("personal_user_id"));
				return CrmServer.ok().put("path", AccountRoutes.baseUrl(server)).put("personBasicPath", AccountRoutes.baseUrl(server))
						.put("data", new JSONObject(product.toString()).put("category_name", cate == null ? "" : cate.optString("name"))
								.put("user_name", owner == null ? "" : owner.optString("userName"))
								.put("person_image", owner == null ? "" : owner.optString("personImage")));
			}
		});
	}

	/** One page of a module's list in the reply's {"data":{"data":[rows],"hasNextPage"}}. */
	private static Route list(final CrmServer server, final int moduleId, final String startKey, final String endKey,
			final String... equal) {
		return new Route() {
			public JSONObject handle(Request request) throws Exception {
				if (ClientRoutes.loggedOut(request)) {
					return CrmServer.refuse("请先登录");
				}
				String[] module = ClientRoutes.module(moduleId);
				// The list of one client's or campaign's records shows all of them, as its count does.
				boolean ofRecord = request.params.containsKey("customer_id") || request.params.containsKey("market_activity_id");
				int scope = ofRecord ? 3 : request.intParam("searchType", 1);
				int me = request.session.user.optInt("userId");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long start = request.param(startKey).isEmpty() ? Long.MIN_VALUE : format.parse(request.param(startKey)).getTime();
				long end = request.param(endKey).isEmpty() ? Long.MAX_VALUE : format.parse(request.param(endKey)).getTime();
				double min = request.param("min_sales_money").isEmpty() ? -Double.MAX_VALUE : Double.parseDouble(request.param("min_sales_money"));
				double max = request.param("max_sales_money").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(request.param("max_sales_money"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject record : ClientRoutes.records(server, request, module)) {
					int owner = record.optInt("personal_user_id");
					boolean keep = !((scope == 1 && owner != me) || (scope == 2 && (owner == me || !ClientRoutes.below(server, request, owner)))
							|| !(record.optString(module[2]).contains(request.param(module[2]))
									|| ClientRoutes.userName(server, owner).equals(request.param(module[2])))
							|| (request.params.containsKey("personal_user_name")
									&& !ClientRoutes.userName(server, owner).equals(request.param("personal_user_name")))
							|| record.optLong("create_date") < start || record.optLong("create_date") > end
							|| (moduleId == 7 && (record.optDouble("sales_money", 0) < min || record.optDouble("sales_money", 0) > max)));
					for (String key : equal) {
						keep &= !request.params.containsKey(key) || record.optString(key).equals(request.param(key));
					}
					if (keep) {
						found.add(record);
					}
				}
				sort(found, request.param("sortdatafield").isEmpty() ? "create_date" : request.param("sortdatafield"),
						request.param("sortorder").equals("asc"));
				return CrmServer.ok().put("data", page(server, found, request.intParam("pagenum", 1), request.intParam("pagesize", 10)));
			}
		};
	}

	/**
	 * The page (page, rows) of a module's records linked to another record: those whose field
	 * equals the id sent under that field's name, or, for a link table's field (value given), those
	 * linked through opporContacts; newest first.
	 */
	private static JSONObject linkedPage(CrmServer server, Request request, int moduleId, String field, String value)
			throws JSONException {
		if (ClientRoutes.loggedOut(request)) {
			return CrmServer.refuse("请先登录");
		}
		String[] module = ClientRoutes.module(moduleId);
		List<String> linked = new ArrayList<String>();
		for (JSONObject link : rows(server, request, "opporContacts")) {
			if (value != null && link.optString(field).equals(value)) {
				linked.add(link.optString(module[1]));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : ClientRoutes.records(server, request, module)) {
			if (value == null ? record.optString(field).equals(request.param(field)) : linked.contains(record.optString(module[1]))) {
				found.add(record);
			}
		}
		sort(found, "create_date", false);
		return CrmServer.ok().put("data", page(server, found, request.intParam("page", 1), request.intParam("rows", 10)));
	}

	private static void sort(List<JSONObject> found, final String field, final boolean asc) {
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int order = Long.compare(a.optLong(field), b.optLong(field));
				return asc ? order : -order;
			}
		});
	}

	/** One page of records as the lists read them: their own fields with the names of their owner, department and client. */
	private static JSONObject page(CrmServer server, List<JSONObject> found, int page, int rows) throws JSONException {
		page = Math.max(1, page);
		rows = Math.max(1, rows);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
			JSONObject record = found.get(i);
			JSONObject row = dated(new JSONObject(record.toString()))
					.put("depart_name", ClientRoutes.departName(server, record.optInt("depart_id")))
					.put("personal_user_name", ClientRoutes.userName(server, record.optInt("personal_user_id")));
			JSONObject customer = record.has("customer_id") ? server.find("customers", "customer_id", record.opt("customer_id")) : null;
			if (customer != null) {
				row.put("customer_name", customer.optString("customer_name"));
			}
			data.put(row);
		}
		return new JSONObject().put("data", data).put("hasNextPage", page * rows < found.size()).put("totalRows", found.size());
	}

	/** One record in camelCase with its form columns, team and the caller's role. */
	private static JSONObject detail(CrmServer server, Request request, int moduleId, String id) throws JSONException {
		if (ClientRoutes.loggedOut(request)) {
			return CrmServer.refuse("请先登录");
		}
		JSONObject record = ClientRoutes.record(server, request, ClientRoutes.module(moduleId), id);
		if (record == null) {
			return CrmServer.refuse("该记录已不存在");
		}
		JSONObject data = ClientRoutes.camel(dated(new JSONObject(record.toString())));
		JSONObject customer = record.has("customer_id") ? server.find("customers", "customer_id", record.opt("customer_id")) : null;
		if (customer != null) {
			data.put("customerName", customer.optString("customer_name"));
		}
		return CrmServer.ok().put("data", data).put("columns", ClientRoutes.columns(server, moduleId, true))
				.put("responsibles", record.optString("responsibles")).put("relateds", record.optString("relateds"))
				.put("roleType", ClientRoutes.roleType(server, request, record));
	}

	/** A campaign's dates in ms, whether stored so or typed as yyyy-MM-dd (0 for none). */
	private static JSONObject dated(JSONObject record) throws JSONException {
		for (String key : new String[] { "start_date", "end_date" }) {
			if (record.has(key) && !String.valueOf(record.get(key)).matches("\\d+")) {
				try {
					record.put(key, new SimpleDateFormat("yyyy-MM-dd").parse(record.getString(key)).getTime());
				} catch (ParseException e) {
					record.put(key, 0);
				}
			}
		}
		return record;
	}

	/** The rows of a table that belong to the session's company, in their order. */
	private static List<JSONObject> rows(CrmServer server, Request request, String table) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optInt("enterprise_id") == request.session.enterpriseId) {
				found.add(rows.optJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject product(CrmServer server, Request request, String id) {
		for (JSONObject product : rows(server, request, "products")) {
			if (product.optString("product_id").equals(id)) {
				return product;
			}
		}
		return null;
	}
}
