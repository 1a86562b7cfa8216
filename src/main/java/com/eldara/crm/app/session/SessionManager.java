package com.eldara.crm.app.session;

import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.UserInfo;

/**
 * The login session as the files of another version read it, backed by the user and company that
 * the login saved (HXPreferenceUtils). It stands for the three names app.session, data.session and
 * data.prefs SessionManager (one thing).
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
