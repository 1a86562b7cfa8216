package com.eldara.crm.widget;

/**
 * Text colour of an ActionSheetDialog item, under the top-level name; the colours are those of
 * ActionSheetDialog.SheetItemColor of the same name.
 */
public enum SheetItemColor {
	Blue, Red
}
