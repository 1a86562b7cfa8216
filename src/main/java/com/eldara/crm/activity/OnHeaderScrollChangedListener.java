package com.eldara.crm.activity;

/**
 * Told by HeaderActivity when its page scrolls.
 */
public interface OnHeaderScrollChangedListener {

	/**
	 * @param progress how much of the header has scrolled away, 0 to 1
	 * @param headerHeight height of the header view in pixels
	 * @param scrollY scroll position of the page in pixels
	 */
	void onHeaderScrollChanged(float progress, int headerHeight, int scrollY);
}
