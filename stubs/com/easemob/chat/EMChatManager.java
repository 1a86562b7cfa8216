// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): chat accounts, login and
// messages. There is no chat server here: accounts and each account's conversations live in memory
// for the life of the process, and a sent message is stored in the sender's conversation (nothing
// carries it to other devices). Callbacks are called directly, on the calling thread. Error codes
// are the SDK's: -1005 unknown account or wrong password, -1015 account already exists, -1001 no
// network (no file server).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** Account name to password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** Account name to its conversations, by peer account or group id. */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (this) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException(-1015, "user already exists");
			}
			accounts.put(username, password);
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		boolean valid;
		synchronized (this) {
			valid = password != null && password.equals(accounts.get(username));
			if (valid) {
				currentUser = username;
			}
		}
		if (valid) {
			callback.onSuccess();
		} else {
			callback.onError(-1005, "invalid user name or password");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** The logged-in account, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The conversations are already in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/**
	 * The nick is only used by push notifications to other devices, which do not exist here; true
	 * when an account is logged in.
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** The logged-in account's conversation with a peer account or in a group, made when new. */
	public synchronized EMConversation getConversation(String username) {
		Map<String, EMConversation> own = conversations.get(currentUser);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			conversations.put(currentUser, own);
		}
		EMConversation conversation = own.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			own.put(username, conversation);
		}
		return conversation;
	}

	/** Sends a message from the logged-in account: it is stored in the conversation it goes to. */
	public synchronized void sendMessage(EMMessage message) {
		message.from = currentUser;
		getConversation(message.to).addMessage(message);
	}

	/** Deletes all conversations of the logged-in account. */
	public synchronized void deleteAllConversation() {
		conversations.remove(currentUser);
	}

	/** Chat files are kept on the chat file server, and there is none here: the download fails. */
	public void downloadFile(String remoteUrl, String localFilePath, Map<String, String> headers, EMCallBack callback) {
		callback.onError(-1001, "没有聊天文件服务器");
	}
}
