package com.eldara.crm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/** The other version's name for AlertSheetDialog, with a message and a text field. */
public class PromptDialog extends AlertSheetDialog {

	private final Context context;

	public PromptDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public PromptDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public PromptDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public PromptDialog setMessage(String message) {
		setMsg(message);
		return this;
	}

	/** Adds a text field; the listener hears its text after each change. */
	public PromptDialog setEditListener(final EditDialogListener listener) {
		EditText edit = new EditText(context);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				listener.onTextChanged(s.toString());
			}
		});
		mCheckLayout.addView(edit);
		mCheckLayout.setVisibility(View.VISIBLE);
		return this;
	}
}
