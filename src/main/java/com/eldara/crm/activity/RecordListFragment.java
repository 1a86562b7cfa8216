package com.eldara.crm.activity;

import com.eldara.crm.domain.SheetBean;

import java.util.List;

/** The other version's name for CrmSheetFragment, the record's form (moduleId is not needed). */
public class RecordListFragment extends CrmSheetFragment {

	public RecordListFragment() {
	}

	public RecordListFragment(String name, List<SheetBean> sheetBeans, String dataJsonString, int isEdit, int moduleId) {
		super(name, sheetBeans, dataJsonString, isEdit);
	}
}
