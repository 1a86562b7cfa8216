// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): one chat message.
package com.easemob.chat;

public class EMMessage {

	/** To one account, or to the members of a group. */
	public enum ChatType {
		Chat, GroupChat
	}

	ChatType chatType = ChatType.Chat;
	/** The account that sent it; set when it is sent. */
	String from;
	/** The peer account or the group id it goes to. */
	final String to;
	private final MessageBody body;

	private EMMessage(String to, MessageBody body) {
		this.to = to;
		this.body = body;
	}

	/** A text message to send to a peer account or a group id. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(username, new TextMessageBody(content));
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public MessageBody getBody() {
		return body;
	}
}
