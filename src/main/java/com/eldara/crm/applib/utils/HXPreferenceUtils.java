package com.eldara.crm.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.domain.UserInfo;

/**
 * Login state kept in SharedPreferences: the saved account and password, whether the password is
 * kept (which makes the next start go through the splash to an automatic login), the chosen
 * enterprise, the logged-in user and the repository search history. The preferences file is
 * opened on first use from CrmApplication.applicationContext, so CrmApplication.onCreate must have
 * run before the first call.
 */
public class HXPreferenceUtils {

	private static final String PREFERENCE_NAME = "saveInfo";

	private static final String KEY_SAVE_PASSWORD = "isSavePassword";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ENTERPRISE_ID = "enterpriseId";
	private static final String KEY_REPOSIT_SEARCH_HIS = "repositSearchHis";
	/** Set once a user info has been saved; getUserInfo returns null before that. */
	private static final String KEY_HAS_USER_INFO = "hasUserInfo";

	private static HXPreferenceUtils instance;

	private final Context context;

	private final SharedPreferences preferences;

	private HXPreferenceUtils(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized HXPreferenceUtils getInstance() {
		// A new application object (as each Robolectric test makes) gets its own instance.
		if (instance == null || instance.context != CrmApplication.applicationContext) {
			instance = new HXPreferenceUtils(CrmApplication.applicationContext);
		}
		return instance;
	}

	public boolean isSavePassword() {
		return preferences.getBoolean(KEY_SAVE_PASSWORD, false);
	}

	public void setIsSavePassword(boolean isSavePassword) {
		preferences.edit().putBoolean(KEY_SAVE_PASSWORD, isSavePassword).commit();
	}

	/**
	 * Keeps the account and password of a successful login and marks the password as saved.
	 */
	public void setSavaUserAndPassword(String userName, String password) {
		preferences.edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password)
				.putBoolean(KEY_SAVE_PASSWORD, true).commit();
	}

	/** The saved account, or null when none was saved. */
	public String getUserName() {
		return preferences.getString(KEY_USER_NAME, null);
	}

	/** The saved password, or null when none was saved. */
	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	/** The enterprise chosen at the last login, or -1 when none was chosen. */
	public int getEnterpriseId() {
		return preferences.getInt(KEY_ENTERPRISE_ID, -1);
	}

	public void setEnterpriseId(int enterpriseId) {
		preferences.edit().putInt(KEY_ENTERPRISE_ID, enterpriseId).commit();
	}

	/** Comma-terminated search words, e.g. "plan,offer,"; "" when there are none. */
	public String getRepositSearchHis() {
		return preferences.getString(KEY_REPOSIT_SEARCH_HIS, "");
	}

	public void setRepositSearchHis(String searchHis) {
		preferences.edit().putString(KEY_REPOSIT_SEARCH_HIS, searchHis).commit();
	}

	public void saveUserInfo(UserInfo userInfo) {
		preferences.edit()
				.putBoolean(KEY_HAS_USER_INFO, true)
				.putInt("userInfoId", userInfo.getUserInfoId())
				.putInt("userId", userInfo.getUserId())
				.putString("loginName", userInfo.getLoginName())
				.putString("email", userInfo.getEmail())
				.putString("mobileTel", userInfo.getMobileTel())
				.putString("infoUserName", userInfo.getUserName())
				.putString("userNamePy", userInfo.getUserNamePy())
				.putInt("sex", userInfo.getSex())
				.putLong("birthday", userInfo.getBirthday())
				.putString("tel", userInfo.getTel())
				.putString("job", userInfo.getJob())
				.putInt("jobState", userInfo.getJobState())
				.putString("description", userInfo.getDescription())
				.putLong("departId", userInfo.getDepartId())
				.putInt("infoEnterpriseId", userInfo.getEnterpriseId())
				.putString("personImage", userInfo.getPersonImage())
				.putLong("onBoardDate", userInfo.getOnBoardDate())
				.putString("selfIntroduction", userInfo.getSelfIntroduction())
				.putString("companyName", userInfo.getCompanyName())
				.commit();
	}

	/** A new copy of the saved user, or null when no user was saved yet. */
	public UserInfo getUserInfo() {
		if (!preferences.getBoolean(KEY_HAS_USER_INFO, false)) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setUserInfoId(preferences.getInt("userInfoId", 0));
		userInfo.setUserId(preferences.getInt("userId", 0));
		userInfo.setLoginName(preferences.getString("loginName", null));
		userInfo.setEmail(preferences.getString("email", null));
		userInfo.setMobileTel(preferences.getString("mobileTel", null));
		userInfo.setUserName(preferences.getString("infoUserName", null));
		userInfo.setUserNamePy(preferences.getString("userNamePy", null));
		userInfo.setSex(preferences.getInt("sex", 0));
		userInfo.setBirthday(preferences.getLong("birthday", 0));
		userInfo.setTel(preferences.getString("tel", null));
		userInfo.setJob(preferences.getString("job", null));
		userInfo.setJobState(preferences.getInt("jobState", 0));
		userInfo.setDescription(preferences.getString("description", null));
		userInfo.setDepartId(preferences.getLong("departId", 0));
		userInfo.setEnterpriseId(preferences.getInt("infoEnterpriseId", 0));
		userInfo.setPersonImage(preferences.getString("personImage", null));
		userInfo.setOnBoardDate(preferences.getLong("onBoardDate", 0));
		userInfo.setSelfIntroduction(preferences.getString("selfIntroduction", null));
		userInfo.setCompanyName(preferences.getString("companyName", null));
		return userInfo;
	}
}
