/*
 * Finishes the chat log search screen when the back control in its title is clicked, returning to
 * the screen below.
 */
package com.eldara.crm.activity;

import android.view.View;

/** Back of SearchChatLogListActivity's title. */
class BackClickListener implements View.OnClickListener {
	private final SearchChatLogListActivity activity;

	BackClickListener(SearchChatLogListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
