/*
 * Interface for an object that supplies views: an item count, a possibly recycled view per index,
 * an empty-slot view, and registration of observers for data changes.
 */
package com.eldara.crm.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);


	void registerDataSetObserver(DataSetObserver observer);


	void unregisterDataSetObserver(DataSetObserver observer);
}
