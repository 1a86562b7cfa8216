package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldara.crm.R;

/**
 * Full-width white list of filter names (one menu_filteritem row each) shown at the top of
 * PopMenu's drop-down; PopMenu sets the list's item click listener.
 */
public class ViewFilterDialog extends LinearLayout {

	public ListView mListView;

	public ViewFilterDialog(Context context, String[] itemList) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.WHITE);
		mListView = new ListView(context);
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.menu_filteritem, R.id.txt_menuitem, itemList));
		addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
