/*
 * Callback that receives the integer index of a newly selected item.
 */
package com.eldara.crm.pickerview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
