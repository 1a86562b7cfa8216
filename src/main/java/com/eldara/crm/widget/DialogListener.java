package com.eldara.crm.widget;

import android.view.View;

/** A PromptDialog button's listener. */
public interface DialogListener extends View.OnClickListener {
}
