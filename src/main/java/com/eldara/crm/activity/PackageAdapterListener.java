/*
 * Keeps FlowRedPackageActivity's selectedMap in step with the adapter's counts, keyed by list
 * position. A package is added or replaced when its count rises above 0 and removed when it falls
 * to 0, so the map never holds a zero count.
 */
package com.eldara.crm.activity;

import com.eldara.crm.adapter.PackageItemListener;
import com.eldara.crm.domain.FlowItem;

/** Keeps FlowRedPackageActivity's picked packages: those with a count above 0. */
class PackageAdapterListener implements PackageItemListener {
	private final FlowRedPackageActivity activity;

	PackageAdapterListener(FlowRedPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCountChanged(int position, FlowItem item) {
		if (item.getCount() > 0) {
			activity.selectedMap.put(position, item);
		} else {
			activity.selectedMap.remove(position);
		}
	}
}
