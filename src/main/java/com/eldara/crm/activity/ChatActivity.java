package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.eldara.crm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen. One to one with the chat account in the "userId" extra ("<userId>_<enterpriseId>"),
 * or, when "chatType" is 2, in the group whose id is in "groupId". It lists the conversation's
 * messages, oldest first, as "sender: text" (a file message shows its file name and opens
 * ShowNormalFileActivity), and sends the text typed in the box. "Add people" picks colleagues
 * (ContactlistActivity, openWay 1): from a one-to-one chat they make a new group with the peer,
 * in a group they join it. "Search" lists the messages holding the searched text
 * (SearchChatLogListActivity).
 */
public class ChatActivity extends BaseActivity {

	private static final int CHATTYPE_GROUP = 2;
	private static final int REQUEST_CODE_ADD_MEMBERS = 1;

	/** The peer account or the group id. */
	private String toChatUsername;
	private boolean isGroup;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private ArrayAdapter<String> adapter;
	private TextView titleText;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		titleText = (TextView) findViewById(R.id.chat_title);
		ListView listView = (ListView) findViewById(R.id.chat_list);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		Button sendButton = (Button) findViewById(R.id.chat_send);
		final EditText searchEdit = (EditText) findViewById(R.id.chat_search_input);

		isGroup = getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP;
		toChatUsername = getIntent().getStringExtra(isGroup ? "groupId" : "userId");
		showTitle();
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
				EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
				if (isGroup) {
					message.setChatType(EMMessage.ChatType.GroupChat);
				}
				EMChatManager.getInstance().sendMessage(message);
				inputEdit.setText("");
				showMessages();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (messages.get(position).getBody() instanceof FileMessageBody) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class).putExtra("msgbody",
							(FileMessageBody) messages.get(position).getBody()));
				}
			}
		});
		findViewById(R.id.chat_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, ContactlistActivity.class).putExtra("openWay", 1);
				if (isGroup) {
					startActivityForResult(intent.putExtra("groupId", toChatUsername), REQUEST_CODE_ADD_MEMBERS);
				} else {
					startActivity(intent.putExtra("userId", toChatUsername));
				}
			}
		});
		findViewById(R.id.chat_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEdit.getText().toString().trim();
				if (keyword.length() == 0) {
					return;
				}
				ArrayList<String> logs = new ArrayList<String>();
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getBody() instanceof TextMessageBody
							&& ((TextMessageBody) messages.get(i).getBody()).getMessage().contains(keyword)) {
						logs.add(adapter.getItem(i));
					}
				}
				startActivity(new Intent(ChatActivity.this, SearchChatLogListActivity.class)
						.putExtra("title", titleText.getText().toString()).putExtra("data", logs));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD_MEMBERS && resultCode == RESULT_OK) {
			final String[] newmembers = data.getStringArrayExtra("newmembers");
			// Adding members is a network call, so it runs on a worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().addUsersToGroup(toChatUsername, newmembers);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTitle();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/** The colleague's name, or the group's name with its number of members. */
	private void showTitle() {
		if (isGroup) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			titleText.setText(group.getGroupName().trim() + " (" + group.getMembers().size() + ")");
		} else {
			titleText.setText(nameOf(toChatUsername));
		}
	}

	private void showMessages() {
		messages = conversation.getAllMessages();
		adapter.clear();
		for (EMMessage message : messages) {
			String content = message.getBody() instanceof FileMessageBody
					? new File(((FileMessageBody) message.getBody()).getLocalUrl()).getName()
					: ((TextMessageBody) message.getBody()).getMessage();
			adapter.add(nameOf(message.getFrom()) + ": " + content);
		}
	}

	/** The colleague's name for a chat account "<userId>_<enterpriseId>", or the account when unknown. */
	private String nameOf(String account) {
		String name = crmApp.getNickToUsername(account);
		return name.length() > 0 ? name : account;
	}
}
