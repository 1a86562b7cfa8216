package com.eldara.crm.widget;

/**
 * Click on an item of an ActionSheetDialog: which is the item's number, counted from 1.
 * ActionSheetDialog.OnSheetItemClickListener is the same listener under its nested name.
 */
public interface ActionSheetItemListener {

	void onClick(int which);
}
