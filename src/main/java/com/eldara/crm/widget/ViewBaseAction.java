/*
 * Show-and-hide contract implemented by the ViewDialog and ViewMiddle panels.
 */
package com.eldara.crm.widget;

/**
 * 通用显示或隐藏接口
 */
public interface ViewBaseAction {

	public void show();
	public void hide();
}
