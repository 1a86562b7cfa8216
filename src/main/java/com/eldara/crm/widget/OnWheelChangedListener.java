/*
 * Callback through which a WheelView reports its old index and new value.
 */
package com.eldara.crm.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldIndex, int newValue);
}
