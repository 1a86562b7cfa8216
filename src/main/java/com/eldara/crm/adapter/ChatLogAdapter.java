package com.eldara.crm.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The chat logs found by a chat search (SearchChatLogListActivity), one line each. */
public class ChatLogAdapter extends ArrayAdapter<Object> {

	/** type 0: the logs of one conversation. */
	public ChatLogAdapter(Context context, List logs, int type) {
		super(context, android.R.layout.simple_list_item_1, logs);
	}
}
