/*
 * Part of the CRM server stand-in: the client pool (ClientPoolDetailActivity), sales contracts and
 * their payments (SalesContractDetailActivity, PaymentActivity), mobile-data red packets
 * (FlowRed*Activity, FlowOrderActivity, FlowPaymentActivity) and the heartbeat (HeartbeatService).
 * Every path needs a session with a company picked; records are the company's.
 *
 * Seed tables used here:
 *   poolCustomers [{customer_id, enterprise_id, customer_name, mobile_phone, address, ...}]: customers
 *                 nobody owns. Claimed or assigned, one moves to customers with its owner
 *                 (personal_user_id).
 *   sheetColumns  [{moduleId, columnId, columnName, columnNameTitle, ...}]: the form columns of a
 *                 module (2 customer, 6 contract), sent with a pool customer and a contract.
 *   contracts     [{contractId, enterpriseId, contractName, stageName, totalMoney, personalUserId,
 *                 responsibles, relateds ("id,id")}]
 *   paymentStages [{stageId, contractId, period, amount, planDate, remark}]: a contract's payment plan.
 *   payments      [{paymentId, contractId, stageId, type (2 payment, 3 invoice), amount, date, remark}]
 *   flowProducts  [{productId, ispType (1 China Mobile, 2 Unicom, 3 Telecom), flowSize ("500M"),
 *                 flowPrice (yuan)}]
 *   flowOrders    [{orderId, orderCode, enterpriseId, userId, ... status (0 not paid)}]: written here.
 *   heartbeats    [{userId, enterpriseId, time}]: written here.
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

class ContractRoutes {

	/** A route that needs a session with a company picked. */
	abstract static class CompanyRoute implements Route {
		public JSONObject handle(Request request) throws Exception {
			if (request.session == null || request.session.enterpriseId == -1) {
				return CrmServer.refuse("请先登录");
			}
			return handle(request, request.session.enterpriseId, request.session.user.optInt("userId"));
		}

		abstract JSONObject handle(Request request, int company, int userId) throws Exception;
	}

	static void register(final CrmServer server) {
		server.route("api/customerPool/getCustomerDetail.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject customer = poolCustomer(server, company, request.intParam("customerId", -1));
				if (customer == null) {
					return CrmServer.refuse("该客户已不在客户池中");
				}
				int id = customer.optInt("customer_id");
				return CrmServer.ok().put("data", customer).put("columns", columns(server, 2))
						.put("contactNum", count(server.table("contacts"), "customer_id", id))
						.put("opporNum", count(server.table("salesOppors"), "customer_id", id));
			}
		});
		server.route("api/customerPool/claimCustomer.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				return takeFromPool(server, company, request.intParam("customerId", -1), userId);
			}
		});
		server.route("api/customerPool/distributeCustomer.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				int target = request.intParam("userId", -1);
				if (!inCompany(server.find("users", "userId", target), company)) {
					return CrmServer.refuse("该公司没有这位同事");
				}
				return takeFromPool(server, company, request.intParam("customerId", -1), target);
			}
		});
		// API_METHOD[66] (ApiMethod.deleteClientInfo), also the pool's delete: the customers ids
		// (one id) of the company, from the pool or the owned customers.
		server.route("api/customer/delCustomer.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				int id = request.intParam("ids", -1);
				boolean deleted = remove(server.table("poolCustomers"), "customer_id", id, "enterprise_id", company)
						| remove(server.table("customers"), "customer_id", id, "enterprise_id", company);
				return deleted ? CrmServer.ok() : CrmServer.refuse("该客户不存在");
			}
		});

		server.route("api/contract/getContractDetail.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject contract = contract(server, company, request.param("contractId"));
				if (contract == null) {
					return CrmServer.refuse("该合同不存在");
				}
				JSONObject data = new JSONObject(contract.toString());
				double paid = sum(server, contract.optInt("contractId"), -1, 2);
				data.put("notCollected", contract.optDouble("totalMoney") - paid);
				int roleType = contract.optInt("personalUserId") == userId ? 1
						: has(contract.optString("responsibles"), userId) ? 2
								: has(contract.optString("relateds"), userId) ? 3 : 4;
				return CrmServer.ok().put("data", data).put("responsibles", contract.optString("responsibles"))
						.put("relateds", contract.optString("relateds")).put("roleType", roleType);
			}
		});
		server.route("api/contract/transferContract.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject contract = contract(server, company, request.param("contractId"));
				if (contract == null) {
					return CrmServer.refuse("该合同不存在");
				}
				int target = request.intParam("userId", -1);
				if (!inCompany(server.find("users", "userId", target), company)) {
					return CrmServer.refuse("该公司没有这位同事");
				}
				contract.put("personalUserId", target);
				return CrmServer.ok();
			}
		});
		// The edit form's fields (editStr, with contractId); the company and owner stay.
		server.route("api/contract/updateContract.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject edit = new JSONObject(request.param("editStr"));
				JSONObject contract = contract(server, company, edit.optString("contractId"));
				if (contract == null) {
					return CrmServer.refuse("该合同不存在");
				}
				edit.remove("contractId");
				edit.remove("enterpriseId");
				edit.remove("personalUserId");
				for (Iterator<String> keys = edit.keys(); keys.hasNext();) {
					String key = keys.next();
					contract.put(key, edit.get(key));
				}
				return CrmServer.ok();
			}
		});
		server.route("api/contract/getContractRecords.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				if (contract(server, company, request.param("contractId")) == null) {
					return CrmServer.refuse("该合同不存在");
				}
				return CrmServer.ok().put("columns", columns(server, 6));
			}
		});
		server.route("api/contract/getPaymentStages.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject contract = contract(server, company, request.param("contractId"));
				if (contract == null) {
					return CrmServer.refuse("该合同不存在");
				}
				int contractId = contract.optInt("contractId");
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray all = server.table("paymentStages");
				for (int i = 0; i < all.length(); i++) {
					JSONObject stage = all.getJSONObject(i);
					if (stage.optInt("contractId") == contractId) {
						int stageId = stage.optInt("stageId");
						found.add(new JSONObject(stage.toString()).put("paid", sum(server, contractId, stageId, 2))
								.put("invoiced", sum(server, contractId, stageId, 3)));
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return a.optInt("period") - b.optInt("period");
					}
				});
				JSONArray stages = new JSONArray(found);
				return CrmServer.ok().put("data", new JSONObject().put("totalMoney", contract.optDouble("totalMoney"))
						.put("paidMoney", sum(server, contractId, -1, 2)).put("stages", stages));
			}
		});
		server.route("api/contract/getPaymentRecords.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject stage = stage(server, company, request.param("contractId"), request.intParam("stageId", -1));
				if (stage == null) {
					return CrmServer.refuse("该回款期次不存在");
				}
				JSONArray records = new JSONArray();
				JSONArray payments = server.table("payments");
				for (int i = 0; i < payments.length(); i++) {
					if (payments.getJSONObject(i).optInt("stageId") == stage.optInt("stageId")) {
						records.put(payments.getJSONObject(i));
					}
				}
				return CrmServer.ok().put("data", new JSONObject().put("plan", stage).put("records", records));
			}
		});
		server.route("api/contract/savePayment.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject stage = stage(server, company, request.param("contractId"), request.intParam("stageId", -1));
				if (stage == null) {
					return CrmServer.refuse("该回款期次不存在");
				}
				double amount;
				try {
					amount = Double.parseDouble(request.param("amount"));
				} catch (NumberFormatException e) {
					amount = 0;
				}
				if (amount <= 0) {
					return CrmServer.refuse("请输入大于0的金额");
				}
				// Whole amounts are kept whole, as the seed has them.
				Object number = amount == Math.floor(amount) ? (Object) (long) amount : (Object) amount;
				int type = request.intParam("type", -1);
				if (type == 1) {
					stage.put("amount", number).put("planDate", request.param("date")).put("remark", request.param("remark"));
				} else if (type == 2 || type == 3) {
					server.table("payments").put(new JSONObject().put("paymentId", server.nextId("payments", "paymentId"))
							.put("contractId", stage.optInt("contractId")).put("stageId", stage.optInt("stageId"))
							.put("type", type).put("amount", number).put("date", request.param("date"))
							.put("remark", request.param("remark")));
				} else {
					return CrmServer.refuse("未知的回款条目");
				}
				return CrmServer.ok();
			}
		});

		server.route("api/flow/getFlowProducts.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				return CrmServer.ok().put("data", server.table("flowProducts"));
			}
		});
		// An order code already placed (paying again) answers that order.
		server.route("api/flow/createFlowOrder.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				String code = request.param("orderCode");
				JSONObject placed = server.find("flowOrders", "orderCode", code);
				if (placed != null) {
					return CrmServer.ok().put("data",
							new JSONObject().put("orderId", placed.optInt("orderId")).put("prepayId", "wx" + code));
				}
				JSONArray posted = new JSONArray(request.param("items").isEmpty() ? "[]" : request.param("items"));
				JSONArray items = new JSONArray();
				int count = 0;
				double total = 0;
				for (int i = 0; i < posted.length(); i++) {
					JSONObject product = server.find("flowProducts", "productId", posted.getJSONObject(i).optString("productId"));
					int n = posted.getJSONObject(i).optInt("count");
					if (product == null || n < 1) {
						return CrmServer.refuse("该套餐不存在");
					}
					items.put(new JSONObject(product.toString()).put("count", n));
					count += n;
					total += n * product.optDouble("flowPrice");
				}
				if (count == 0) {
					return CrmServer.refuse("请至少选择一个套餐");
				}
				JSONObject user = request.session.user;
				int orderId = server.nextId("flowOrders", "orderId");
				server.table("flowOrders").put(new JSONObject().put("orderId", orderId).put("orderCode", code)
						.put("enterpriseId", company).put("userId", userId).put("userName", user.optString("userName"))
						.put("salePhone", user.optString("mobileTel")).put("orderName", request.param("orderName"))
						.put("orderRemark", request.param("orderRemark")).put("orderCount", count).put("totalAmount", total)
						.put("items", items).put("status", 0)
						.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
						.put("shareUrl", "https://flow.example.com/red/" + code));
				return CrmServer.ok().put("data", new JSONObject().put("orderId", orderId).put("prepayId", "wx" + code));
			}
		});
		server.route("api/flow/getFlowOrders.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				int page = Math.max(1, request.intParam("page", 1));
				int rows = Math.max(1, request.intParam("rows", 10));
				JSONArray mine = new JSONArray();
				JSONArray orders = server.table("flowOrders");
				for (int i = orders.length() - 1; i >= 0; i--) {
					JSONObject order = orders.getJSONObject(i);
					if (order.optInt("enterpriseId") == company && order.optInt("userId") == userId) {
						mine.put(order);
					}
				}
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * rows; i < Math.min(mine.length(), page * rows); i++) {
					list.put(mine.get(i));
				}
				return CrmServer.ok().put("data",
						new JSONObject().put("list", list).put("totalPage", (mine.length() + rows - 1) / rows));
			}
		});
		server.route("api/flow/getFlowOrderDetail.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				JSONObject order = server.find("flowOrders", "orderId", request.param("orderId"));
				if (order == null || order.optInt("enterpriseId") != company || order.optInt("userId") != userId) {
					return CrmServer.refuse("该订单不存在");
				}
				return CrmServer.ok().put("data", order);
			}
		});

		server.route("api/sys/heartbeat.json", new CompanyRoute() {
			JSONObject handle(Request request, int company, int userId) throws JSONException {
				server.table("heartbeats").put(new JSONObject().put("userId", userId).put("enterpriseId", company)
						.put("time", System.currentTimeMillis()));
				return CrmServer.ok();
			}
		});
	}

	private static JSONObject poolCustomer(CrmServer server, int company, int id) {
		JSONObject customer = server.find("poolCustomers", "customer_id", id);
		return customer != null && customer.optInt("enterprise_id") == company ? customer : null;
	}

	/** Moves a pool customer to the owned customers, as owner's. */
	private static JSONObject takeFromPool(CrmServer server, int company, int id, int owner) throws JSONException {
		JSONObject customer = poolCustomer(server, company, id);
		if (customer == null) {
			return CrmServer.refuse("该客户已不在客户池中");
		}
		remove(server.table("poolCustomers"), "customer_id", id, "enterprise_id", company);
		server.table("customers").put(customer.put("personal_user_id", owner).put("responsibles", "").put("relateds", "")
				.put("last_modify_date", System.currentTimeMillis()));
		return CrmServer.ok();
	}

	static JSONObject contract(CrmServer server, int company, String id) {
		JSONObject contract = server.find("contracts", "contractId", id);
		return contract != null && contract.optInt("enterpriseId") == company ? contract : null;
	}

	private static JSONObject stage(CrmServer server, int company, String contractId, int stageId) {
		JSONObject stage = server.find("paymentStages", "stageId", stageId);
		return stage != null && contract(server, company, contractId) != null
				&& stage.optString("contractId").equals(contractId) ? stage : null;
	}

	/** The amounts of one type (2 paid, 3 invoiced) of a contract, of one stage or (-1) all. */
	private static double sum(CrmServer server, int contractId, int stageId, int type) {
		double sum = 0;
		JSONArray payments = server.table("payments");
		for (int i = 0; i < payments.length(); i++) {
			JSONObject p = payments.optJSONObject(i);
			if (p.optInt("contractId") == contractId && p.optInt("type") == type
					&& (stageId == -1 || p.optInt("stageId") == stageId)) {
				sum += p.optDouble("amount");
			}
		}
		return sum;
	}

	private static JSONArray columns(CrmServer server, int moduleId) {
		JSONArray columns = new JSONArray();
		JSONArray all = server.table("sheetColumns");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optInt("moduleId") == moduleId) {
				columns.put(all.optJSONObject(i));
			}
		}
		return columns;
	}

	private static int count(JSONArray table, String field, int value) {
		int n = 0;
		for (int i = 0; i < table.length(); i++) {
			if (table.optJSONObject(i).optInt(field) == value) {
				n++;
			}
		}
		return n;
	}

	/** Removes the rows whose field is value and whose companyField is company; true if any. */
	private static boolean remove(JSONArray table, String field, int value, String companyField, int company) {
		boolean removed = false;
		for (int i = table.length() - 1; i >= 0; i--) {
			JSONObject row = table.optJSONObject(i);
			if (row.optInt(field) == value && row.optInt(companyField) == company) {
				table.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	private static boolean has(String ids, int userId) {
		return Arrays.asList(ids.split(",")).contains(String.valueOf(userId));
	}

	private static boolean inCompany(JSONObject user, int company) {
		JSONArray enterprises = user == null ? null : user.optJSONArray("enterprises");
		for (int i = 0; enterprises != null && i < enterprises.length(); i++) {
			if (enterprises.optJSONObject(i).optInt("enterpriseId") == company) {
				return true;
			}
		}
		return false;
	}
}
