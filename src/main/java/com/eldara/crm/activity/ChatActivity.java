package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.eldara.crm.R;

/**
 * Chat screen. One to one with the chat account in the "userId" extra ("<userId>_<enterpriseId>"),
 * or, when "chatType" is 2, in the group whose id is in "groupId". It lists the conversation's text
 * messages, oldest first, as "sender: text", and sends the text typed in the box.
 */
public class ChatActivity extends BaseActivity {

	private static final int CHATTYPE_GROUP = 2;

	/** The peer account or the group id. */
	private String toChatUsername;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		TextView titleText = (TextView) findViewById(R.id.chat_title);
		ListView listView = (ListView) findViewById(R.id.chat_list);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		Button sendButton = (Button) findViewById(R.id.chat_send);

		if (getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			titleText.setText(EMGroupManager.getInstance().getGroup(toChatUsername).getGroupName());
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			titleText.setText(nameOf(toChatUsername));
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		showMessages();

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text sends nothing.
				String text = inputEdit.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
				inputEdit.setText("");
				showMessages();
			}
		});
	}

	private void showMessages() {
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(nameOf(message.getFrom()) + ": " + ((TextMessageBody) message.getBody()).getMessage());
		}
	}

	/** The colleague's name for a chat account "<userId>_<enterpriseId>", or the account when unknown. */
	private String nameOf(String account) {
		String name = crmApp.getNickToUsername(account);
		return name.length() > 0 ? name : account;
	}
}
