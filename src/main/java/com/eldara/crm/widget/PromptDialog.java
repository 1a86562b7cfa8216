package com.eldara.crm.widget;

import android.content.Context;

/** The other version's name for AlertSheetDialog. */
public class PromptDialog extends AlertSheetDialog {

	public PromptDialog(Context context) {
		super(context);
	}
}
