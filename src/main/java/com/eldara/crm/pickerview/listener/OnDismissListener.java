/*
 * Callback that receives an untyped object when a dismissal is reported.
 */
package com.eldara.crm.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
