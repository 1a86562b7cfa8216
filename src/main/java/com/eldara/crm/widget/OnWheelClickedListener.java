/*
 * Callback through which a WheelView reports the index of a clicked item.
 */
package com.eldara.crm.widget;

public interface OnWheelClickedListener {
	
	
	
	void onItemClicked(WheelView wheel, int itemIndex);

}
