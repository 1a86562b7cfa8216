package com.eldara.crm.data.session;

import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.UserInfo;

/** The other version's name for the logged-in user kept by HXPreferenceUtils. */
public class SessionManager {
	private static SessionManager instance;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public UserInfo getCurrentUser() {
		return HXPreferenceUtils.getInstance().getUserInfo();
	}
}
