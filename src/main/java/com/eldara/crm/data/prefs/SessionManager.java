package com.eldara.crm.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldara.crm.CrmApplication;

/**
 * The other version's session preferences of the field sign-in: which list filter was last shown
 * (1 my sign-ins, 2 those sent to me) and whether a new sign-in waits to be seen.
 */
public class SessionManager {
	private static final SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}

	private SharedPreferences preferences() {
		return CrmApplication.applicationContext.getSharedPreferences("fieldSign", Context.MODE_PRIVATE);
	}

	public int getFieldSignFilter() {
		return preferences().getInt("filter", 1);
	}

	public void setFieldSignFilter(int filter) {
		preferences().edit().putInt("filter", filter).commit();
	}

	public void setFieldSignNotice(boolean notice) {
		preferences().edit().putBoolean("notice", notice).commit();
	}
}
