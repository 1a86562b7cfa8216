package com.eldara.crm.adapter;

import com.eldara.crm.domain.FlowItem;

/** Told when the count of a package row of PackageAdapter changes. */
public interface PackageItemListener {
	void onCountChanged(int position, FlowItem item);
}
