package com.eldara.crm.db;

import android.content.Context;

import com.eldara.crm.domain.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the chat contact list in SharedPreferences, as a JSON array of
 * {"username","nick","header"} objects under the key "contacts".
 */
public class UserDao {

	private static final String PREFERENCE_NAME = "chatContacts";

	private final Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the stored list with the given users.
	 */
	public void saveContactList(List<User> contactList) {
		JSONArray array = new JSONArray();
		try {
			for (User user : contactList) {
				JSONObject object = new JSONObject();
				object.put("username", user.getUsername());
				object.put("nick", user.getNick());
				object.put("header", user.getHeader());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString("contacts", array.toString()).commit();
	}
}
