package com.eldara.crm.utils;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Gives the action bar a background whose opacity follows the page scroll: the bar starts fully
 * transparent over the page header and becomes opaque as the header scrolls away.
 */
public class FadingActionBarHelper {

	private final Drawable background;

	/** Without an action bar (a theme that has none) only the drawable's alpha changes. */
	public FadingActionBarHelper(ActionBar actionBar, Drawable background) {
		this.background = background.mutate();
		this.background.setAlpha(0);
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(this.background);
		}
	}

	/** 0 transparent .. 255 opaque. */
	public void setActionBarAlpha(int alpha) {
		background.setAlpha(alpha);
	}
}
