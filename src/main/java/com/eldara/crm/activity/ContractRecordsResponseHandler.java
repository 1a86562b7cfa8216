/*
 * Turns a detail reply's column list into SheetBeans held in
 * SalesContractDetailActivity.personList, then passes that list to the application object. A reply
 * whose rs is not 1 only shows the server's msg, and the list keeps its old content. addColumns is
 * static so other detail callbacks, such as CustomerDetailCallback, can fill their own lists the
 * same way.
 */
package com.eldara.crm.activity;

import android.util.SparseArray;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.domain.SheetBean;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the contract's form columns into SalesContractDetailActivity's list (the record tab and
 * the editor use it), then shows the contact tab on the first load.
 */
class ContractRecordsResponseHandler extends JsonHttpResponseHandler {
	private final SalesContractDetailActivity activity;

	ContractRecordsResponseHandler(SalesContractDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared first so a reload replaces the columns instead of appending a second copy of
		// them.
		activity.personList.clear();
		addColumns(response.optJSONArray("columns"), activity.personList);
		((CrmApplication) activity.getApplication()).setSheetBeans(activity.personList);
		// The tabs are built only on the first load; later reloads just refill the list.
		if (activity.contactFragment == null) {
			activity.initFragment();
		}
	}

	/** Adds one SheetBean per column of a detail reply (as ClientDetailActivity reads them). */
	static void addColumns(JSONArray columns, List sheetBeans) {
		for (int i = 0; columns != null && i < columns.length(); i++) {
			JSONObject column = columns.optJSONObject(i);
			SheetBean sheetBean = new SheetBean();
			JSONArray optionInfo = column.optJSONArray("optionInfo");
			// Each option entry maps its int value to its key, so [{"value":3,"key":"A"}] gives
			// option 3 -> "A"; a column with no options leaves setOptionInfo uncalled.
			if (optionInfo != null && optionInfo.length() > 0) {
				SparseArray<String> option = new SparseArray<String>();
				for (int j = 0; j < optionInfo.length(); j++) {
					option.append(optionInfo.optJSONObject(j).optInt("value"), optionInfo.optJSONObject(j).optString("key"));
				}
				sheetBean.setOptionInfo(option);
			}
			sheetBean.setColumnName(column.optString("columnName"));
			sheetBean.setRegularDictName(column.optString("regularDictName"));
			sheetBean.setColumnNameTitle(column.optString("columnNameTitle"));
			sheetBean.setColumnType(column.optInt("columnType"));
			sheetBean.setIsNotnull(column.optInt("isNotnull"));
			sheetBean.setOrderNum(column.optInt("orderNum"));
			sheetBean.setShowColumnId(column.optInt("columnId"));
			sheetBean.setIsUsage(column.optInt("isUsage"));
			sheetBean.setIsCanModify(column.optInt("isCanModify"));
			sheetBeans.add(sheetBean);
		}
	}
}
