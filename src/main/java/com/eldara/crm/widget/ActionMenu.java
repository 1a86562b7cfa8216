/*
 * Maps alternative method names onto PopDialog. Every method here only forwards to one PopDialog
 * method. So setItems and setMenus make the same initData call, the three listener setters all
 * call setActionItemClickListener, and show(anchor) calls showPopDialog.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/** The other version's names for PopDialog. */
public class ActionMenu extends PopDialog {

	public ActionMenu(Context context, boolean mode) {
		super(context, mode);
	}

	public void setMode(boolean mode) {
		setVisibleMode(mode);
	}

	public void setItems(List<Map<String, Object>> items, int moreItemAction) {
		initData(items, moreItemAction);
	}

	public void setMenus(List<Map<String, Object>> items, int moreItemAction) {
		initData(items, moreItemAction);
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		setActionItemClickListener(listener);
	}

	public void setOnItemClickListener(ItemSelectListener listener) {
		setActionItemClickListener(listener);
	}

	public void setOnItemSelectListener(ItemSelectListener listener) {
		setActionItemClickListener(listener);
	}

	public void show(View anchor) {
		showPopDialog(anchor);
	}
}
