/*
 * Checks ApiMethod's login call against the test server's accounts. login sends a name and the MD5
 * hex of a password, then waits for the JSON reply, and the tests read its rs flag, company list
 * and message from it.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;

import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.MD5Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiMethodLoginTest extends CrmTestBase {

	/**
	 * Set only by onSuccess for a JSON object answer, so any other kind of answer leaves it null
	 * and the wait condition never passes.
	 */
	private JSONObject reply;

	private JSONObject login(String name, String password) throws Exception {
		// Cleared first so that a second call waits for its own answer instead of returning the
		// one before it, as in the refusal test, which logs in twice.
		reply = null;
		ApiMethod.Login(RuntimeEnvironment.getApplication(), ApiMethod.ACTION_LOGIN, name,
				MD5Util.getMD5String(password), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						reply = response;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply != null;
			}
		});
		return reply;
	}

	@Test
	public void rightPasswordGetsTheUsersCompanies() throws Exception {
		JSONObject response = login("li.wei@example.com", "secret1");
		assertEquals(1, response.getInt("rs"));
		JSONArray companies = response.getJSONArray("epList");
		assertEquals(2, companies.length());
		assertEquals("Northwind Trading", companies.getJSONObject(0).getString("companyName"));
		assertEquals(2, companies.getJSONObject(1).getInt("enterpriseId"));
	}

	@Test
	public void wrongPasswordOrUnknownNameIsRefused() throws Exception {
		JSONObject response = login("li.wei@example.com", "secret2");
		assertEquals(0, response.getInt("rs"));
		assertEquals("用户名或密码错误", response.getString("msg"));
		assertEquals(0, login("nobody@example.com", "secret1").getInt("rs"));
	}
}
