package com.eldara.crm.widget;

/** Hears the text typed into a PromptDialog's field. */
public interface EditDialogListener {
	void onTextChanged(String text);
}
