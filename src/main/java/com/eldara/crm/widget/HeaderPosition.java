package com.eldara.crm.widget;

/**
 * Where one tile of a GridImageHeaderView is drawn, in pixels of its 200x200 picture.
 */
public class HeaderPosition {
	public int x;
	public int y;
	public int width;
	public int height;
}
