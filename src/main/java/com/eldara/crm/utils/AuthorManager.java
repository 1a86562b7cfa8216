/*
 * Keeps menu and per-module button permission flags in one shared instance reached through
 * getInstance. init parses a JSON reply, walking the "menus" array by each object's menuCode and
 * the "buttons" array of plain code strings, and sets the matching flags to 1 in the maps the
 * constructor built; unknown codes are ignored. Because init only grants, cleanAuthorData has to
 * run before a different reply is applied, or older grants remain. Both getters hand out the live
 * maps themselves, so any write through them alters the shared state.
 */
package com.eldara.crm.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton holding permission flags. menuAuther maps menu index 0–8 to 0 or 1. buttonAuther maps
 * module index 1–8 to a map from action name to 0 or 1. Every flag starts at 0, and init only ever
 * sets flags to 1.
 */
public class AuthorManager {
	/**
	 * Created on the first getInstance call and never set back to null here.
	 */
	private static AuthorManager autherManager;
	/**
	 * Values are Integer 0 or 1 stored as Object, so readers must cast them before comparing.
	 */
	private Map<Integer, Object> menuAuther;
	/**
	 * Keys run from 1 to 8 only; each value is a String-keyed map of action flags.
	 */
	private Map<Integer, Object> buttonAuther;

	/**
	 * Builds the same default layout as cleanAuthorData, so change both together. Only module 2
	 * has the extra "TransferCustomer" key, and only module 3 the client pool's "Claim" and
	 * "Distribution" keys.
	 */
	private AuthorManager() {
		menuAuther = new HashMap<Integer, Object>();
		buttonAuther = new HashMap<Integer, Object>();
		for (int i = 0; i < 9; i++) {
			menuAuther.put(i, 0);
		}
		// Button maps start at index 1, so the dashboard at menu index 0 has none and
		// buttonAuther.get(0) returns null.
		for (int i = 1; i < 9; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 2) {
				map.put("Add", 0);
				map.put("Delete", 0);
				map.put("Update", 0);
				map.put("Grid", 0);
				map.put("Transfer", 0);
				map.put("TransferCustomer", 0);
			} else {

				map.put("Add", 0);
				map.put("Delete", 0);
				map.put("Update", 0);
				map.put("Grid", 0);
				map.put("Transfer", 0);
			}
			// Checked apart from the i == 2 branch, so module 3 ends up with the five common keys
			// plus Claim and Distribution, seven in all.
			if (i == 3) {
				map.put("Claim", 0);
				map.put("Distribution", 0);
			}

			buttonAuther.put(i, map);
		}
	}

	/**
	 * Resets every flag to 0. The outer maps are cleared and refilled in place, so a reference
	 * taken from either getter still sees them, but each module's inner map is replaced, so an
	 * inner map held from before keeps its old flags.
	 */
	public void cleanAuthorData() {
		menuAuther.clear();
		for (int i = 0; i < 9; i++) {
			menuAuther.put(i, 0);
		}
		buttonAuther.clear();
		for (int i = 1; i < 9; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 2) {
				map.put("Add", 0);
				map.put("Delete", 0);
				map.put("Update", 0);
				map.put("Grid", 0);
				map.put("Transfer", 0);
				map.put("TransferCustomer", 0);
			} else {

				map.put("Add", 0);
				map.put("Delete", 0);
				map.put("Update", 0);
				map.put("Grid", 0);
				map.put("Transfer", 0);
			}
			if (i == 3) {
				map.put("Claim", 0);
				map.put("Distribution", 0);
			}

			buttonAuther.put(i, map);
		}
	}

	public static AuthorManager getInstance() {
		if (autherManager == null) {
			autherManager = new AuthorManager();
		}
		return autherManager;
	}

	/**
	 * Returns the menu map itself, typed as Object; callers cast it to Map<Integer, Object> to
	 * read the flags.
	 */
	public Object getMenusAuthor() {
		return menuAuther;
	}

	/**
	 * The raw cast holds because only String-keyed maps are ever stored as values of buttonAuther.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<Integer, Map<String, Object>> getButtonsAuthor() {
		return (Map) buttonAuther;
	}

	/**
	 * Expects an object with a "menus" array of objects and a "buttons" array of strings. If
	 * "menus" is absent, optJSONArray yields null, calling length on it throws, and the catch is
	 * reached before "buttons" is read. A failure partway through keeps the flags already set,
	 * since the work is done in place.
	 */
	public void init(String autherResult) {
		try {
			JSONObject jsonObject = new JSONObject(autherResult);
			JSONArray menusJsonArray = jsonObject.optJSONArray("menus");
			for (int i = 0; i < menusJsonArray.length(); i++) {
				JSONObject menuJosonObject = menusJsonArray.optJSONObject(i);
				// A missing menuCode becomes "" and matches no branch; menuName is only logged.
				String menuCode = menuJosonObject.optString("menuCode", "");

				String menuName = menuJosonObject.optString("menuName", "");
				CommonUtils.LOGV("samton", "menuName = " + menuName + " menuCode = "
						+ menuCode);
				// Indices do not follow code order. Dashboard is 0, MARKET 1, SALES_CLUE 2,
				// CUSTOMER 3, CONTACT 4, SALESOPPOR 5, PRODUCTCATE 6, PRODUCT 7 and ACTIVITY 8.
				// The button maps below use the same module indices; index 8 holds the sales
				// assistant's buttons.
				if (menuCode.equals("EOC_CRM_MARKET")) {
					// Granting is idempotent, so a code listed twice has the same effect as a code
					// listed once.
					menuAuther.put(1, 1);
				} else if (menuCode.equals("EOC_CRM_SALES_CLUE")) {
					menuAuther.put(2, 1);
				} else if (menuCode.equals("EOC_CRM_CUSTOMER")) {
					menuAuther.put(3, 1);
				} else if (menuCode.equals("EOC_CRM_CONTACT")) {
					menuAuther.put(4, 1);
				} else if (menuCode.equals("EOC_CRM_ACTIVITY")) {
					menuAuther.put(8, 1);
				} else if (menuCode.equals("EOC_CRM_PRODUCT")) {
					menuAuther.put(7, 1);
				} else if (menuCode.equals("EOC_CRM_PRODUCTCATE")) {
					menuAuther.put(6, 1);
				} else if (menuCode.equals("EOC_CRM_SALESOPPOR")) {
					menuAuther.put(5, 1);
				} else if (menuCode.equals("EOC_CRM_STAT_DASHBOARD")) {
					CommonUtils.LOGV("samton", "仪表盘有权限");
					menuAuther.put(0, 1);
				}
			}

			// Reached only after every menu entry has been handled; each code's module index must
			// be 1 to 8, the only inner maps that exist.
			JSONArray buttonJsonArray = jsonObject.optJSONArray("buttons");
			for (int i = 0; i < buttonJsonArray.length(); i++) {
				// A missing entry becomes "" and is skipped by every branch.
				String buttonCode = buttonJsonArray.optString(i, "");
				// Matching is exact, so only these spellings count, such as MARKET's short _DEL
				// and _TRA. Not every key has a code: PRODUCTCATE (6) gets only Grid, Add and
				// Delete, PRODUCT (7) has no Transfer, and ACTIVITY (8) gets only Add and Delete,
				// so the remaining keys stay 0 after init.
				if (buttonCode.equals("EOC_CRM_MARKET_GRID")) {
					((Map<String, Object>) buttonAuther.get(1)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_MARKET_ADD")) {
					((Map<String, Object>) buttonAuther.get(1)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_MARKET_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(1))
							.put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_MARKET_DEL")) {
					((Map<String, Object>) buttonAuther.get(1))
							.put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_MARKET_TRA")) {
					((Map<String, Object>) buttonAuther.get(1)).put("Transfer",
							1);
				} else if (buttonCode.equals("EOC_CRM_SALESOPPER_GRID")) {
					((Map<String, Object>) buttonAuther.get(5)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_SALESOPPER_ADD")) {
					((Map<String, Object>) buttonAuther.get(5)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_SALESOPPER_DELETE")) {
					((Map<String, Object>) buttonAuther.get(5)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_SALESOPPER_TRANSFER")) {
					((Map<String, Object>) buttonAuther.get(5)).put("Transfer",
							1);
				} else if (buttonCode.equals("EOC_CRM_SALESOPPER_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(5)).put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCT_GRID")) {
					((Map<String, Object>) buttonAuther.get(7)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCT_ADD")) {
					((Map<String, Object>) buttonAuther.get(7)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCT_DELETE")) {
					((Map<String, Object>) buttonAuther.get(7)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCT_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(7)).put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCTCATE_GRID")) {
					((Map<String, Object>) buttonAuther.get(6)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCTCATE_ADD")) {
					((Map<String, Object>) buttonAuther.get(6)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_PRODUCTCATE_DELETE")) {
					((Map<String, Object>) buttonAuther.get(6)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_CONTACT_GRID")) {
					((Map<String, Object>) buttonAuther.get(4)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_CONTACT_ADD")) {
					((Map<String, Object>) buttonAuther.get(4)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_CONTACT_DELETE")) {
					((Map<String, Object>) buttonAuther.get(4)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_CONTACT_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(4)).put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_CONTACT_TRANSFER")) {
					((Map<String, Object>) buttonAuther.get(4)).put("Transfer",
							1);
				} else if (buttonCode.equals("EOC_CRM_SALES_CLUE_GRID")) {
					((Map<String, Object>) buttonAuther.get(2)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_SALES_CLUE_ADD")) {
					((Map<String, Object>) buttonAuther.get(2)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_SALES_CLUE_DELETE")) {
					((Map<String, Object>) buttonAuther.get(2)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_SALES_CLUE_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(2)).put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_SALES_CLUE_TRANSFER")) {
					((Map<String, Object>) buttonAuther.get(2)).put("Transfer",
							1);
				} else if (buttonCode
						.equals("EOC_CRM_SALES_CLUE_TRANSFER_CUSTOMER")) {
					((Map<String, Object>) buttonAuther.get(2)).put(
							"TransferCustomer", 1);
				} else if (buttonCode.equals("EOC_CRM_ACTIVITY_ADD")) {
					((Map<String, Object>) buttonAuther.get(8)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_ACTIVITY_DELETE")) {
					((Map<String, Object>) buttonAuther.get(8)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_GRID")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Grid", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_ADD")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Add", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_DELETE")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Delete", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_UPDATE")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Update", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_TRANSFER")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Transfer",
							1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_CLAIM")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Claim", 1);
				} else if (buttonCode.equals("EOC_CRM_CUSTOMER_DISTRIBUTION")) {
					((Map<String, Object>) buttonAuther.get(3)).put("Distribution", 1);
				}
			}

		} catch (Exception e) {
			// The exception is printed and swallowed, so init returns normally whether all, part
			// or none of the reply was applied.
			e.printStackTrace();
		}
	}
}
