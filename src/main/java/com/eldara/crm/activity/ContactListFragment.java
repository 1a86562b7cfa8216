package com.eldara.crm.activity;

import com.eldara.crm.utils.ActionCallback;

/** The other version's name for CrmDynamicFragment, the record's follow-up list. */
public class ContactListFragment extends CrmDynamicFragment {

	public ContactListFragment() {
	}

	public ContactListFragment(String nameValue, int moduleId, int sourceId, ActionCallback callback) {
		super(nameValue, moduleId, sourceId);
	}
}
