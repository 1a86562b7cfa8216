package com.eldara.crm;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.eldara.crm.domain.User;

import java.util.Map;

/**
 * The app's wrapper of the Easemob chat SDK: it holds this device's chat account (id and password)
 * and the chat contact list in memory. CrmApplication makes the one instance; getInstance answers it.
 */
public class CrmHXSDKHelper {

	private static CrmHXSDKHelper instance;

	private Map<String, User> contactList;
	private String hxId;
	private String password;

	public CrmHXSDKHelper() {
		instance = this;
	}

	public static CrmHXSDKHelper getInstance() {
		return instance;
	}

	/** The chat SDK keeps its state in memory and needs no set-up, so there is nothing to do. */
	public void onInit(Context context) {
	}

	/** The contact list set after login, or null before. */
	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Logs the chat account out, forgets its password and the contact list (the id stays), then
	 * reports success to the callback when there is one.
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		password = null;
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
