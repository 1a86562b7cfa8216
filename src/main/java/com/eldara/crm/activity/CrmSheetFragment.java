/*
 * Shows a list of sheet rows through a SheetAdapter that is built from a list of SheetBean and a
 * JSON object parsed from dataJsonString. The constructor supplies the data, and nameValue,
 * dataJsonString and isEdit are stored in the saved state so they survive recreation. The adapter
 * and the list are built in onActivityCreated. notifyChangeData later parses new JSON, reloads the
 * rows from CrmApplication and resizes the list, so it must not be called before onActivityCreated
 * has set sheetAdapter and crmApp.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.SheetAdapter;
import com.eldara.crm.domain.SheetBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmSheetFragment extends Fragment {
	private ListView crmSheetList;
	private SheetAdapter sheetAdapter;
	private List<SheetBean> sheetBeans;
	private String nameValue;
	private Activity mActivity;
	private CrmApplication crmApp;
	private JSONObject dataJson;
	private String dataJsonString;
	private int isEdit;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment, and when it
	 * does, the fields are restored in onCreate.
	 */
	public CrmSheetFragment() {
	}

	/**
	 * Values passed here are lost when the fragment is re-created, except for the three fields
	 * written in onSaveInstanceState.
	 */
	public CrmSheetFragment(String name, List<SheetBean> sheetBeans, String dataJsonString, int isEdit) {
		this.nameValue = name;
		this.sheetBeans = sheetBeans;
		this.dataJsonString = dataJsonString;
		this.isEdit = isEdit;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This branch runs only on re-creation. sheetBeans is not among the restored fields, so
		// setValues falls back to an empty list.
		if (savedInstanceState != null) {
			nameValue = savedInstanceState.getString("nameValue");
			dataJsonString = savedInstanceState.getString("dataJsonString");
			isEdit = savedInstanceState.getInt("isEdit");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nameValue", nameValue);
		outState.putString("dataJsonString", dataJsonString);
		outState.putInt("isEdit", isEdit);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_crm_sheet, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		crmApp = (CrmApplication) mActivity.getApplication();
		try {
			// If parsing fails, the trace is printed and dataJson keeps its previous value, which
			// is null on the first call, and that value is handed to the adapter.
			dataJson = new JSONObject(dataJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		findViews();
		setValues();
		setListeners();
	}

	public void notifyChangeData(String dataJsonString) {
		this.dataJsonString = dataJsonString;
		try {
			dataJson = new JSONObject(this.dataJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The new rows come from the application object, not from the list given to the
		// constructor. The new JSON is set before notifyDataChange.
		sheetAdapter.setData(crmApp.getSheetBeans());
		sheetAdapter.setDataJson(dataJson);
		sheetAdapter.notifyDataChange(crmApp.getUserSheetBeans());
		BaseActivity.setListViewHeight(crmSheetList);
	}

	private void findViews() {
		// This searches the whole activity hierarchy, so the id must be unique across the
		// activity.
		crmSheetList = (ListView) mActivity.findViewById(R.id.id_crm_sheet_list);
	}

	private void setValues() {
		if (sheetBeans == null) {
			sheetBeans = new ArrayList<>();
		}
		// isEdit and the literal 1 are passed to the adapter unchanged.
		sheetAdapter = new SheetAdapter(mActivity, sheetBeans, isEdit, 1);
		sheetAdapter.setDataJson(dataJson);
		crmSheetList.setAdapter(sheetAdapter);
		// Runs after setAdapter, and notifyChangeData runs it again after each update.
		BaseActivity.setListViewHeight(crmSheetList);
	}

	private void setListeners() {

	}
}
