/*
 * Callback that Observable calls with the new ContactBean array on each notification.
 */
package com.eldara.crm.utils;

import android.util.SparseArray;

import com.eldara.crm.domain.ContactBean;

public interface Observer {

	public void update(SparseArray<ContactBean> data);

}
