package com.eldara.crm.widget;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: id, shown title, the action name reported on a click, and an
 * optional icon. A sticky item leaves the menu open when clicked.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private String actionName;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, String actionName, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.actionName = actionName;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public String getActionName() {
		return actionName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
