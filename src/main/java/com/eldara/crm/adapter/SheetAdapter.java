package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.DepartActivity;
import com.eldara.crm.activity.SheetSelectActivity;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * The rows of a record form, one per SheetBean: the column title (with "*" when required) and its
 * value. Text columns are edited in place and their text is kept in the bean as a String. Chosen
 * columns show the chosen entry's name and open a picker that writes the bean itself: the owner
 * (personal_user_id) the contact list, the department (depart_id) the department list, the
 * customer (customer_id) the customer search (request 5), and columns with options the option
 * list. The pickers find the bean by its index in CrmApplication.getUserSheetBeans(), so the
 * shown rows are made the user list before a picker opens and before saving (setLastValue).
 * 
 * isEdit 1 shows the record read-only; mode 0 or isEdit 3 create a record, where a column may be
 * changed when its isCanEdit is 1; otherwise an existing record is edited, where isCanModify
 * decides.
 */
public class SheetAdapter extends BaseAdapter {

	private static final int REQUEST_CONTACT = 3;
	private static final int REQUEST_DEPART = 4;
	/** The code CrmSheetActivity reads the chosen customer under. */
	private static final int REQUEST_CUSTOMER = 5;
	private static final int REQUEST_OPTION = 6;

	private final Activity activity;
	private final CrmApplication crmApp;
	private List<SheetBean> sheetBeans;
	private int isEdit;
	private int mode;
	/** The customer's name the record or the prefilled data carries, shown for the customer column. */
	private String customerName;
	/** The customer id that customerName belongs to. */
	private String customerNameId;

	public SheetAdapter(Activity activity, List<SheetBean> sheetBeans, int isEdit, int mode) {
		this.activity = activity;
		this.crmApp = (CrmApplication) activity.getApplication();
		this.sheetBeans = sheetBeans;
		this.isEdit = isEdit;
		this.mode = mode;
	}

	/** Shows these rows from the next refresh on. */
	public void setData(List<SheetBean> sheetBeans) {
		this.sheetBeans = sheetBeans;
	}

	/** Shows these rows now. */
	public void notifyDataChange(List<SheetBean> sheetBeans) {
		this.sheetBeans = sheetBeans;
		notifyDataSetChanged();
	}

	/**
	 * Fills the values of the current rows from a record (or a scanned card), read under each
	 * column's name. Nothing happens for null.
	 */
	public void setDataJson(JSONObject dataJson) {
		if (dataJson == null) {
			return;
		}
		customerName = dataJson.optString("customer_name", dataJson.optString("customerName", null));
		customerNameId = dataJson.optString("customer_id", dataJson.optString("customerId", null));
		for (SheetBean bean : sheetBeans) {
			String name = bean.getColumnName();
			if (name != null && dataJson.has(name) && !dataJson.isNull(name)) {
				Object value = dataJson.opt(name);
				bean.setValue(isChosen(bean) ? value : String.valueOf(value));
			}
		}
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Makes the shown rows, with the values entered so far, the user list that is checked and
	 * sent, and takes them out of the list of columns still to add.
	 */
	public void setLastValue() {
		if (sheetBeans != crmApp.getUserSheetBeans()) {
			crmApp.setUserSheetBeans(sheetBeans);
			crmApp.getUnUserSheetBeans().removeAll(sheetBeans);
		}
	}

	@Override
	public int getCount() {
		return sheetBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return sheetBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_sheet_adapter, parent, false);
			final EditText edit = ViewHolder.get(convertView, R.id.id_sheet_item_edit);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The tag is the row's bean; it is cleared while a recycled row is refilled.
					SheetBean bean = (SheetBean) edit.getTag();
					if (bean != null) {
						bean.setValue(s.toString());
					}
				}
			});
		}
		TextView title = ViewHolder.get(convertView, R.id.id_sheet_item_title);
		TextView valueText = ViewHolder.get(convertView, R.id.id_sheet_item_value);
		EditText edit = ViewHolder.get(convertView, R.id.id_sheet_item_edit);
		final SheetBean bean = sheetBeans.get(position);
		boolean editable = isEditable(bean);

		title.setText(bean.getIsNotnull() == 1 ? bean.getColumnNameTitle() + " *" : bean.getColumnNameTitle());
		if (editable && !isChosen(bean)) {
			valueText.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			edit.setTag(null);
			edit.setText(bean.getValue() == null ? "" : bean.getValue().toString());
			edit.setTag(bean);
			// Type 4 is a multi-line text; type 9 is the area, entered as "province,city,district".
			if (bean.getColumnType() == 4) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				edit.setSingleLine(false);
			} else {
				edit.setSingleLine(true);
			}
			edit.setHint(bean.getColumnType() == 9 ? "省,市,区" : "");
			convertView.setOnClickListener(null);
		} else {
			edit.setTag(null);
			edit.setVisibility(View.GONE);
			valueText.setVisibility(View.VISIBLE);
			valueText.setText(displayValue(bean));
			if (editable) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPicker(bean);
					}
				});
			} else {
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}
		}
		return convertView;
	}

	private boolean isEditable(SheetBean bean) {
		if (isEdit == 1) {
			return false;
		} else if (isEdit == 3 || mode == 0) {
			return bean.getIsCanEdit() == 1;
		}
		return bean.getIsCanModify() == 1;
	}

	/** The add form names columns in snake case, the edit form in camel case. */
	private static boolean isColumn(SheetBean bean, String snakeName, String camelName) {
		return snakeName.equals(bean.getColumnName()) || camelName.equals(bean.getColumnName());
	}

	/** Whether the value is chosen from a list rather than typed. */
	private static boolean isChosen(SheetBean bean) {
		return bean.getOptionInfo() != null || isColumn(bean, "personal_user_id", "personalUserId")
				|| isColumn(bean, "depart_id", "departId") || isColumn(bean, "customer_id", "customerId");
	}

	/** The option's name for a chosen value; for the owner, the department and the customer their names. */
	private String displayValue(SheetBean bean) {
		Object value = bean.getValue();
		if (value == null) {
			return "";
		}
		SparseArray<String> options = bean.getOptionInfo();
		if (options != null) {
			try {
				String name = options.get(Integer.parseInt(value.toString()));
				if (name != null) {
					return name;
				}
			} catch (NumberFormatException e) {
				// not an option key: shown as it is
			}
		} else if (isColumn(bean, "personal_user_id", "personalUserId")) {
			return crmApp.getContactName(value.toString());
		} else if (isColumn(bean, "depart_id", "departId")) {
			return crmApp.getDepartName(value.toString());
		} else if (isColumn(bean, "customer_id", "customerId") && customerName != null
				&& value.toString().equals(customerNameId)) {
			return customerName;
		}
		return value.toString();
	}

	private void openPicker(SheetBean bean) {
		setLastValue();
		int position = crmApp.getUserSheetBeans().indexOf(bean);
		Intent intent;
		int requestCode;
		if (isColumn(bean, "personal_user_id", "personalUserId")) {
			// openWay 2 picks for a form, selectMode 1 keeps one contact.
			intent = new Intent(activity, ContactlistActivity.class).putExtra("openWay", 2).putExtra("selectMode", 1);
			requestCode = REQUEST_CONTACT;
		} else if (isColumn(bean, "depart_id", "departId")) {
			intent = new Intent(activity, DepartActivity.class).putExtra("openWay", 1);
			requestCode = REQUEST_DEPART;
		} else if (isColumn(bean, "customer_id", "customerId")) {
			// Page 3 searches customers; select mode 1 returns the chosen one.
			intent = new Intent(activity, CrmSearchActivity.class).putExtra("data_list_page", 3).putExtra(
					"crmSelectMode", 1);
			requestCode = REQUEST_CUSTOMER;
		} else {
			intent = new Intent(activity, SheetSelectActivity.class).putExtra("openStyle", 1).putExtra(
					"activityTitle", bean.getColumnNameTitle());
			requestCode = REQUEST_OPTION;
		}
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, requestCode);
	}
}
