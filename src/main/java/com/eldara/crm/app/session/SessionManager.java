package com.eldara.crm.app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.UserInfo;

/**
 * The login session as the files of another version read it, backed by the user and company that
 * the login saved (HXPreferenceUtils). It stands for the names app.session and data.prefs
 * SessionManager (one thing); data.session.SessionManager reads the same user.
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}

	/** The logged-in user. */
	public UserInfo getCurrentUser() {
		return HXPreferenceUtils.getInstance().getUserInfo();
	}

	/** The field sign-in list's last filter: 1 my sign-ins, 2 those sent to me. */
	public int getFieldSignFilter() {
		return preferences().getInt("fieldSignFilter", 1);
	}

	public void setFieldSignFilter(int filter) {
		preferences().edit().putInt("fieldSignFilter", filter).commit();
	}

	/** Whether a new field sign-in waits to be seen (the list clears it). */
	public void setFieldSignNotice(boolean notice) {
		preferences().edit().putBoolean("fieldSignNotice", notice).commit();
	}

	private SharedPreferences preferences() {
		return CrmApplication.applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/** The company of the current login. */
	public Company getCompany() {
		UserInfo user = HXPreferenceUtils.getInstance().getUserInfo();
		return new Company(user.getEnterpriseId(), user.getCompanyName());
	}

	public static class Company {

		private final int id;

		private final String name;

		Company(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * The number colleagues enter to join the company. The login does not tell it, so it is
		 * empty until the company's details are read from the server.
		 */
		public String getNumber() {
			return "";
		}
	}
}
