/*
 * Shows a list-based form for creating or editing a CRM record, choosing the record kind by the
 * moduleId extra (contact, customer, market activity, sales lead or sales opportunity). For a new
 * record, or mode 0, httpAsk fetches the column definitions and turns each into a SheetBean,
 * filling the shared lists in CrmApplication; the Handler then gives the result to SheetAdapter.
 * For an edit it reuses the list already held by CrmApplication, plus a JSON snapshot of the
 * record. The title bar's right button checks required fields and patterns, and then addCrm or
 * updateCrm builds a JSON payload for that module's endpoint and finishes with RESULT_OK on
 * success. For new contacts a header row starts the camera, and a card recognizer fills the form
 * through cardScanResult and cardScanPicture.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.SheetAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.BCRSDKHelper;
import com.eldara.crm.utils.BCRSDKHelper.IBCRSDKInternalCallback;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/编辑 联系人、客户、市场活动、销售线索、销售机会
 * 
 */
public class CrmSheetActivity extends BaseActivity implements OnClickListener,IBCRSDKInternalCallback{
	/**
	 * Application object whose user, unused and full bean lists are shared state here; httpAsk
	 * rebuilds them, and the Handler, validation and submit code read them.
	 */
	private CrmApplication crmApplication;
	private ListView crmSheetList;
	private SheetAdapter sheetAdapter;
	private TitleView titleView;
	/**
	 * Scratch bean reused by the parse loop in httpAsk, the validation loop in onClick, addCrm and
	 * updateCrm; it holds no meaning between calls.
	 */
	private SheetBean sheetBean;
	/**
	 * The first column of type 9, which becomes the single "地区选择" row; any later type-9 columns
	 * are folded into its value and are not listed.
	 */
	private SheetBean areaSheetBean;
	/**
	 * Every displayed column in server order, except the extra type-9 columns; it is stored into
	 * CrmApplication once the fetch is done.
	 */
	private List<SheetBean> sheetBeans;
	private Intent mIntent;
	/**
	 * Footer that opens the picker for unused columns, and header that starts a card scan; the
	 * header is attached only for new contacts.
	 */
	private View addEntryView, addScanView;
	/**拍照后的照片路径*/
	private String mImagePath;
	/**1.联系人
					2.客户
					3.市场活动
					5.销售线索
					7.销售机会 */
	private int moduleId = 0;
	/**isEdit 为3时新增；否则 mode 为0时创建，其余为编辑
	 */
	private int isEdit, mode;
	/**
	 * Row index returned with request code 5; it indexes the user bean list, not the visible list.
	 */
	private int position;
	/**
	 * Record chosen through request code 5; addCrm for opportunities checks whether its id is "0".
	 */
	private CrmBean crmBean;
	private JSONArray columns;
	private JSONObject column;
	/**
	 * title is the action word plus the module name, built in onCreate before findViews uses it;
	 * cancleTitle is filled only for the cancel dialog.
	 */
	private String title, cancleTitle;
	private String regularDictName;
	/**
	 * Id of the parent record this one is created from; moduleFromId decides which field it is
	 * sent as.
	 */
	private String crmId;
	private String customerId;
	/**
	 * Server message, stored before message 1 is sent so that the Handler can show it in a toast.
	 */
	private String msgStr;
	/** 客户名称*/
	private String crmName = "";
	/** 来自哪个模块 1联系人 2客户 3市场活动 5销售线索 7销售机会 */
	private int moduleFromId = -1;
	private int crmNameId = -1;
	/**
	 * Owner id passed by the caller; -1 means the logged-in user fills personal_user_id and
	 * depart_id.
	 */
	private int personalUserId = -1;
	private TextView scanName;
	private ImageView scanImage;
	/**
	 * Stays true until the first type-9 column is seen; it is not reset, so httpAsk relies on
	 * running once per instance.
	 */
	private boolean isAdd = true;
	private String dataJsonString;
	/**
	 * Parsed snapshot of the record; it stays null when parsing fails, and then mode 0 shows
	 * nothing and updateCrm has no record id to read.
	 */
	private JSONObject dataJson;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_sheet);
		// isEdit 3 selects the new-record path; mode defaults to 1, so without the extra a non-add
		// launch is treated as an edit.
		isEdit = getIntent().getIntExtra("isEdit", 0);
		mode = getIntent().getIntExtra("mode", 1);
		crmName = getIntent().getStringExtra("crmName");
		
		/**新增*/
		if(isEdit == 3){
			title = "新增";
			moduleId = getIntent().getIntExtra("moduleId", 0);
			crmId = getIntent().getStringExtra("crmId");
			moduleFromId = getIntent().getIntExtra("moduleFromId", -1);
			customerId = getIntent().getStringExtra("customerId");
			// Passing the field as the default keeps -1 when the caller sends no owner.
			personalUserId = getIntent().getIntExtra("personalUserId", personalUserId);
			crmNameId = getIntent().getIntExtra("crmNameId", -1);
			CommonUtils.LOGV("devlog", "middle DataList crmId = " + crmId + " crmName = " + crmName + " moduleFromId = " + moduleFromId);
			sheetBeans = new ArrayList<SheetBean>();
			// The request is asynchronous, so this empty list reaches the adapter in setValues and
			// is filled later in the response callback.
			httpAsk();
		}else {
			moduleId = getIntent().getIntExtra("moduleId", 0);
			dataJsonString = getIntent().getStringExtra("dataJsonString");
			CommonUtils.LOGV("devlog", "LLLLL cardInfo = " + dataJsonString);
			// A null or malformed string is caught here and leaves dataJson null.
			try {
				dataJson = new JSONObject(dataJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Mode 0 creates a record from existing data: fresh columns are fetched and the
			// Handler later gives dataJson to the adapter.
			if (mode == 0) {
				CommonUtils.LOGV("devlog", "xxxxxxxx创建");
				httpAsk();
				title = "创建";
			}else {
				// Editing takes whatever bean list CrmApplication holds at this moment; no fetch
				// is made.
				crmApplication = (CrmApplication) getApplication();
				sheetBeans = crmApplication.getSheetBeans();
				CommonUtils.LOGV("devlog", "xxxxxxxx编辑");
				title = "编辑";
			}
		}
		// Appends the module name; for example isEdit 3 with moduleId 7 gives "新增销售机会". Unknown
		// ids leave only the action word.
		switch (moduleId) {
		case 1:
			title = title + "联系人";
			break;

		case 2:
			title = title + "客户";
			break;

		case 3:
			title = title + "市场活动";
			break;

		case 5:
			title = title + "销售线索";
			break;

		case 7:
			title = title + "销售机会";
			break;

		default:
			break;
		}
		
		// This order matters: findViews reads title, setValues needs the list view and header, and
		// setListeners needs both inflated views.
		findViews();
		setValues();
		setListeners();
	}
	private void findViews() {
		crmSheetList = (ListView) findViewById(R.id.id_crm_sheet_list);
		// Header and footer are inflated with no parent and attached to the list in setValues.
		addEntryView = LayoutInflater.from(this).inflate(R.layout.add_entry, null);
		addScanView = LayoutInflater.from(this).inflate(R.layout.sheet_scan, null);
		scanImage = (ImageView) addScanView.findViewById(R.id.id_scan_image);
		scanName = (TextView) addScanView.findViewById(R.id.id_scan_name);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0,  getResources().getColor(R.color.white));
		titleView.setBackground(0, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// The right-hand "保存" and left-hand "取消" texts are the ones routed to onClick by
		// setListeners.
		titleView.setTitle("取消", title, 0, "保存");
	}
	private void setValues() {
		// In edit mode CrmApplication may hold no list, so an empty one keeps the adapter from
		// receiving null.
		if (sheetBeans == null) {
			sheetBeans = new ArrayList<SheetBean>();
		}
		sheetAdapter = new SheetAdapter(CrmSheetActivity.this, sheetBeans,isEdit, mode);
		// The scan header appears only for a new contact (moduleId 1, isEdit 3 and the default
		// mode 1); it is added before setAdapter, which older ListView versions require for
		// headers.
		if (moduleId == 1 && mode == 1 && isEdit == 3) {
			crmSheetList.addHeaderView(addScanView);
		}

		// In add mode dataJson is still null here; the Handler or a scan result supplies data
		// later.
		sheetAdapter.setDataJson(dataJson);
		
		crmSheetList.setAdapter(sheetAdapter);
		crmSheetList.addFooterView(addEntryView);
	}
	private void setListeners() {
		// The left and right title texts both call this activity's onClick, which tells them apart
		// by view id.
		titleView.setListeners(this, null, null, this);
		addEntryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 // The button works only when some column was left out of the form; the message is
			 // shown both for an empty list and when no entry qualifies.
			 if(crmApplication.getUnUserSheetBeans().size() != 0){
				 boolean isHas = false;
				 // Columns whose title contains "修改" are never offered; for example, unused titles
				 // ["修改时间", "备注"] still enable the picker because "备注" qualifies.
				 for (int i = 0; i < crmApplication.getUnUserSheetBeans().size(); i++) {
				  if (!crmApplication.getUnUserSheetBeans().get(i).getColumnNameTitle().contains("修改")) {
					isHas = true;
				  }
				}
				 if (isHas == false) {
				  Toast.makeText(CrmSheetActivity.this, "没有更多条目可以添加!",
					Toast.LENGTH_SHORT).show();
					return;
				 }
				Intent mIntent = new Intent(CrmSheetActivity.this, SheetSelectActivity.class);
				mIntent.putExtra("openStyle", 2);
				// Request code 2 has no dedicated branch; its OK result falls to the else in
				// onActivityResult, which redisplays the user bean list.
				startActivityForResult(mIntent, 2);
			}else {
				Toast.makeText(CrmSheetActivity.this, "没有更多条目可以添加!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		//扫描
		BCRSDKHelper.getInstance(getApplicationContext()).setIBCRSDKInternalCallbackListener(this);
		addScanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCameraScan();
			}
		});
	}
	
	private void launchCameraScan() {
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		//照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
		mImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ "/" + System.currentTimeMillis() + ".jpg";
		//给新照的照片文件命名
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath)));
		// mImagePath must stay set until the result with request code 100 arrives, because that
		// branch passes it to the recognizer.
		startActivityForResult(intent, 100);
	}
	
	private void httpAsk() {
		// Set before the request so the callbacks and the Handler have the application object even
		// on the add path.
		crmApplication = (CrmApplication) getApplication();
		try {
			ApiMethod.getAddColumns(ApiMethod.ACTION_ADD_COLUMNS, moduleId, new JsonHttpResponseHandler() {
				// Both failure overloads show the same toast and send no Handler message, so the
				// list stays as it was.
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					Toast.makeText(CrmSheetActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				};

				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Toast.makeText(CrmSheetActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				};

				public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
					System.out.println("===========>" + response);
					// An rs value of 1 means success; any other reply goes to the else, which
					// shows the server's msg.
					if (response != null && response.optInt("rs") == 1) {
						columns = response.optJSONArray("columns");
						// An empty or missing columns array leaves the lists untouched and sends
						// no message, so the form stays blank.
						if (columns != null && columns.length() > 0) {
							crmApplication = (CrmApplication) getApplication();
							// The shared lists are cleared before rebuilding so that a repeated
							// fetch cannot duplicate entries.
							crmApplication.getUserSheetBeans().clear();
							crmApplication.getUnUserSheetBeans().clear();
							for (int i = 0; i < columns.length(); i++) {
								column = columns.optJSONObject(i);
								sheetBean = new SheetBean();
								JSONArray optionInfo = column.optJSONArray("optionInfo");
								if (optionInfo != null && optionInfo.length() > 0) {
									// Maps each option's value to its key label; for example
									// [{"value":1,"key":"A"},{"value":2,"key":"B"}] gives {1:"A",
									// 2:"B"}. append is fastest for ascending values but also
									// accepts any order.
									SparseArray<String> option = new SparseArray<String>();
									for (int j = 0; j < optionInfo.length(); j++) {
										JSONObject opInfo = optionInfo.optJSONObject(j);
										option.append(opInfo.optInt("value"),opInfo.optString("key"));
									}
									sheetBean.setOptionInfo(option);
								}
								sheetBean.setColumnName(column.optString("columnName"));
								// The owner field defaults to the logged-in user unless the caller
								// passed personalUserId.
								if (column.optString("columnName").equals("personal_user_id")) {
									if (personalUserId == -1) {
										sheetBean.setValue(HXPreferenceUtils.getInstance().getUserInfo().getUserId());
									}else {
										sheetBean.setValue(personalUserId);
									}
								}
								// The department is looked up for the same user chosen for the
								// owner field.
								if (column.optString("columnName").equals("depart_id")) {
									if (personalUserId == -1) {
										sheetBean.setValue(crmApp.getDepartIdByUser(HXPreferenceUtils.getInstance().getUserInfo().getUserId()+""));
									}else {
										sheetBean.setValue(crmApp.getDepartIdByUser(personalUserId+""));
									}
								}
								sheetBean.setColumnNameTitle(column.optString("columnNameTitle"));
								sheetBean.setRegularDictName(column.optString("regularDictName"));
								sheetBean.setColumnType(column.optInt("columnType"));
								sheetBean.setIsNotnull(column.optInt("isNotnull"));
								sheetBean.setOrderNum(column.optInt("orderNum"));
								sheetBean.setShowColumnId(column.optInt("columnId"));
								sheetBean.setIsUsage(column.optInt("isUsage"));
								sheetBean.setIsCanEdit(column.optInt("isCanEdit"));
								sheetBean.setIsCanModify(column.optInt("isCanModify"));

								// Only the first type-9 column becomes a row. Later ones add their
								// value to it and skip the list sorting through continue; for
								// example, a second area column with no value leaves the row's
								// value as "".
								if (sheetBean.getColumnType() != 9) {
									sheetBeans.add(sheetBean);
								}else {
									if (isAdd) {
										areaSheetBean = sheetBean;
										areaSheetBean.setColumnNameTitle("地区选择");
										sheetBeans.add(areaSheetBean);
										isAdd = false;
									}else {
										String value = "";
										if (areaSheetBean.getValue() != null) {
											value = areaSheetBean.getValue().toString();
										}
										if (sheetBean.getValue() != null) {
											value = value + sheetBean.getValue().toString();
											
										}
										areaSheetBean.setValue(value);
										continue;
									}
								}

								// Required or in-use columns are shown in the form; the rest go to
								// the picker list, except type 7, which goes to neither list.
								if (sheetBean.getIsNotnull() == 1|| sheetBean.getIsUsage() == 1) {
									crmApplication.getUserSheetBeans().add(sheetBean);
								} else {
									if (sheetBean.getColumnType() != 7) {
										crmApplication.getUnUserSheetBeans().add(sheetBean);
									}
								}
							}
							// Stored so the Handler, the scan callback and later edits read the
							// same list.
							crmApplication.setSheetBeans(sheetBeans);
							// Message 0 makes the Handler apply the parent-record lock and refresh
							// the adapter.
							mHandler.sendEmptyMessage(0);
						}
					}else {
						msgStr = response.optString("msg");
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// When a contact or opportunity is created from a parent record, its customer_id
				// row is locked to that parent: not editable, given the id as value, and given a
				// one-entry option map so that the adapter shows the name.
				switch (moduleId) {
				case 1:
					CommonUtils.LOGV("devlog", "crmId == " + crmId + " crmName = " + crmName + "fromModuleId = " + moduleFromId);
					if (crmId != null && crmName != null) {
						for (int i = 0; i < crmApplication.getUserSheetBeans().size(); i++) {
							if (crmApplication.getUserSheetBeans().get(i).getColumnName().equals("customer_id")) {
								crmApplication.getUserSheetBeans().get(i).setIsCanEdit(0);
								SparseArray<String> option = new SparseArray<String>();
								// For contacts a non-empty customerId takes precedence over crmId;
								// for example crmId "12", customerId null and crmName "X" give
								// value 12 and options {12:"X"}. The id must be a decimal integer
								// string for parseInt.
								if (customerId != null && !customerId.equals("")) {
									crmApplication.getUserSheetBeans().get(i).setValue(Integer.parseInt(customerId));
									option.put(Integer.parseInt(customerId), crmName);
								}else {
									crmApplication.getUserSheetBeans().get(i).setValue(Integer.parseInt(crmId));
									option.put(Integer.parseInt(crmId), crmName);
								}
								crmApplication.getUserSheetBeans().get(i).setOptionInfo(option);
								crmApplication.getUserSheetBeans().get(i).setIsCanModify(0);
							}
						}
					}
					break;
				case 7:
					CommonUtils.LOGV("devlog", "crmId == " + crmId + " crmName = " + crmName + " moduleFromId = " + moduleFromId);
					if (crmId != null && crmName != null) {
						for (int i = 0; i < crmApplication.getUserSheetBeans().size(); i++) {
							if (crmApplication.getUserSheetBeans().get(i).getColumnName().equals("customer_id")) {
								crmApplication.getUserSheetBeans().get(i).setIsCanEdit(0);
								crmApplication.getUserSheetBeans().get(i).setIsCanModify(0);
								crmApplication.getUserSheetBeans().get(i).setValue(Integer.parseInt(crmId));
								SparseArray<String> option = new SparseArray<String>();
								option.put(Integer.parseInt(crmId), crmName);
								crmApplication.getUserSheetBeans().get(i).setOptionInfo(option);
							}
						}
					}
					
					break;
				}
				// Mode 0 shows every column and lets the adapter fill them from dataJson, but only
				// when dataJson parsed; other modes show only the user bean list.
				if (mode == 0) {
					CommonUtils.LOGV("devlog", "dataJson ========= 12121212");
					if(dataJson != null){
						CommonUtils.LOGV("devlog", "dataJson ========= " + dataJson);
						CommonUtils.LOGV("devlog", "sheetBeans length = " + crmApplication.getSheetBeans());
						sheetAdapter.setData(crmApplication.getSheetBeans());
						sheetAdapter.setDataJson(dataJson);
						sheetAdapter.notifyDataSetChanged();
					}
				}else {
					sheetAdapter.notifyDataChange(crmApplication.getUserSheetBeans());
				}
				break;
			case 1:
				Toast.makeText(CrmSheetActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		switch (resultCode) {
		case RESULT_OK:
			// Request code 5 returns a chosen record and the row it was chosen for. Its value and
			// a one-entry option map are written into that user bean, and the name is kept in
			// crmName for addCrm.
			if (requestCode == 5) {
				position = data.getIntExtra("position", -1);
				crmBean = (CrmBean) data.getSerializableExtra("crmBean");
				crmName = crmBean.getCrmName();
				crmApplication.getUserSheetBeans().get(position).setValue(Integer.parseInt(crmBean.getCrmId()));
				SparseArray<String> option = new SparseArray<String>();
				option.put(Integer.parseInt(crmBean.getCrmId()), crmBean.getCrmName());
				crmApplication.getUserSheetBeans().get(position).setOptionInfo(option);
				System.out.println("--->" + position +"--->" + crmBean.getCrmId() + "--->" + crmBean.getCrmName());
				sheetAdapter.notifyDataChange(crmApp.getUserSheetBeans());
			}else if (requestCode == 100) {
				// Passes the saved photo path to the recognizer; its results arrive later through
				// the two callback methods.
				BCRSDKHelper.getInstance(getApplicationContext()).recognize(mImagePath, 4, 1);
			}else {
				// Any other OK result, such as request code 2 from the column picker, just
				// redisplays the user bean list.
				sheetAdapter.notifyDataChange(crmApp.getUserSheetBeans());
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_left_text:
			// Only the module name is needed here, for the dialog message.
			switch (moduleId) {
			case 1:
				cancleTitle = "联系人";
				break;

			case 2:
				cancleTitle = "客户";
				break;

			case 3:
				cancleTitle = "市场活动";
				break;

			case 5:
				cancleTitle = "销售线索";
				break;

			case 7:
				cancleTitle = "销售机会";
				break;

			default:
				break;
			}
			// The negative button does nothing of its own; the positive button finishes without
			// setting a result.
			new AlertSheetDialog(this).builder().setTitle("提示")
					.setMsg("是否取消新增" + cancleTitle)
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					})
					.setPositiveButton(getResources().getString(R.string.dialog_ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
			break;

		case R.id.id_right_text:
			// Called before the loop reads any bean values, so the checks run on the values
			// present after the adapter's update.
			sheetAdapter.setLastValue();
			int count = crmApp.getUserSheetBeans().size();
			// Stops at the first failing column and shows one toast, so nothing is submitted until
			// every row passes.
			for (int i = 0; i < count; i++) {
				sheetBean = crmApp.getUserSheetBeans().get(i);
				// A required field counts as empty when its value is null or the empty string.
				if (sheetBean.getIsNotnull() == 1&&(sheetBean.getValue() == null || sheetBean.getValue().equals(""))) {
					Toast.makeText(this, sheetBean.getColumnNameTitle() + "不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				/**提交数据之前判断正则*/
				regularDictName = sheetBean.getRegularDictName();
				if (regularDictName != null && !regularDictName.equals("")) {
					// Removes every "/" from the pattern, so "/^\d+$/" becomes "^\d+$" before it
					// is passed to checkRegular.
					regularDictName = regularDictName.replaceAll("/", "");
					
					// Empty optional values skip the pattern check.
					if (sheetBean.getValue() != null && !sheetBean.getValue().equals("")) {
						if(!CommonUtils.checkRegular(sheetBean.getValue().toString(), regularDictName)){
							Toast.makeText(this, "请输入正确的"+sheetBean.getColumnNameTitle(), Toast.LENGTH_SHORT).show();
							return;
						}
					}	
				}
			}
			// New records and mode 0 both post a create; only an edit in another mode posts an
			// update.
			if (isEdit == 3) {
				addCrm();
			}else if (mode == 0){
				addCrm();
			}else {
				updateCrm();
			}
			break;
		}
	}
	/**
	 * Kept as a field so the nested callback in the customer branch of addCrm can read it after
	 * the method returns.
	 */
	private JSONObject paraJson;
	private void addCrm() {
		/** 通过moduleId的不同值来最终决定是调用哪个接口 1=联系人  ， 2=客户， 3=市场活动，5=销售线索 7=销售机会*/
		showDialog_y(this, "正在提交数据,请稍后！");
		paraJson = new JSONObject();
		JSONObject defineJson = new JSONObject();
		try {
			for (int i = 0; i < crmApplication.getUserSheetBeans().size(); i++) {
				sheetBean = crmApplication.getUserSheetBeans().get(i);
				// Custom columns go into one nested object. "define_columns" uses key "0", and any
				// other such column uses the second-to-last character of its name; for example
				// "define_columns_4_" gives "4". A custom column with a null value skips this
				// branch and falls through to the switch.
				if (sheetBean.getColumnName().contains("define_columns") && sheetBean.getValue() != null) {
					if (sheetBean.getColumnName().equals("define_columns")) {
						defineJson.put("0",sheetBean.getValue().toString());
					}else {
						defineJson.put(sheetBean.getColumnName().substring(sheetBean.getColumnName().length()-2, sheetBean.getColumnName().length()-1),sheetBean.getValue().toString());
					}
				} else {
					switch (sheetBean.getColumnType()) {
					case 6:
						// A type-6 value must be a String or null for this cast.
						paraJson.put(sheetBean.getColumnName(),(String) sheetBean.getValue());
						break;
					case 9:
						if (sheetBean.getValue() != null) {
							// Only a value of exactly three comma-separated parts is sent; for
							// example "a,b,c" gives province_name "a", city_name "b" and area_name
							// "c". Any other count sends no area fields.
							String[] areas = sheetBean.getValue().toString().split(",");
							if (areas != null && areas.length == 3) {
								for (int j = 0; j < areas.length; j++) {
									if (j == 0) {
										paraJson.put("province_name", areas[j]);
									}else if (j == 1) {
										paraJson.put("city_name", areas[j]);
									}else {
										paraJson.put("area_name", areas[j]);
									}
								}
							}
						}
						break;
					default:
						if (sheetBean.getColumnType() != 7) {
							// JSONObject.put with a null value removes the key, so empty columns
							// are left out of the payload.
							paraJson.put(sheetBean.getColumnName(),sheetBean.getValue());
						}
						break;
					}
				}
			}
			// define_columns is added only when at least one custom value was collected.
			if(defineJson.length() > 0){
				paraJson.put("define_columns" , defineJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			switch (moduleId) {
			case 1:
				
				// A contact with no parent id but with a name sends the name as a label instead of
				// an id.
				if(crmId == null || crmId.equals("")){
					if(crmName != null){
						paraJson.put("customerIdlabel", crmName);
						paraJson.remove("customer_id");
					}
				}else{
					// From a customer, the parent id and name are sent as customer_id and its
					// label, and the generic create follows.
					if (moduleFromId == 2) {
						paraJson.put("customer_id",crmId);
						if(crmName != null){
							paraJson.put("customer_idlabel",crmName);
						}
					}else if (moduleFromId == 7) {
						paraJson.put("salesOpporId",crmId);
						ApiMethod.addOpporContact(paraJson.toString(), new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								System.out.println("============>" + responseString);
								dismissDialog();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								dismissDialog();
								System.out.println("===========>" + response);
								if (response != null && response.optInt("rs") == 1) {
									Toast.makeText(CrmSheetActivity.this, "新增联系人成功!", Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								}else {
									msgStr = response.optString("msg");
									mHandler.sendEmptyMessage(1);
								}
							}
						});
						break;
					}
				}
					ApiMethod.addLinkManInfo(ApiMethod.ACTION_CREATE_LINKMAN,paraJson.toString(),new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							System.out.println("============>" + responseString);
							dismissDialog();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissDialog();
							System.out.println("===========>" + response);
							if (response != null && response.optInt("rs") == 1) {
								Toast.makeText(CrmSheetActivity.this, "新增联系人成功!", Toast.LENGTH_SHORT).show();
								// The new contact's id is returned to the caller as the
								// "contactId" extra.
								setResult(RESULT_OK, new Intent().putExtra("contactId", response.optInt("id")));
								finish();
							}else {
								msgStr = response.optString("msg");
								mHandler.sendEmptyMessage(1);
							}
						}
					});
				
				break;

			case 2:
				// Customers are created only when a name lookup returns count 0; an empty name
				// sends no request at all.
				String customerName = paraJson.optString("customer_name");
				if (!customerName.equals("")) {
					ApiMethod.checkDateValue(moduleId, customerName , new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							dismissDialog();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							System.out.println("===========>" + response);
							// The dialog is dismissed after the lookup, so the creation request
							// that follows runs without it.
							dismissDialog();
							if (response != null && response.optInt("rs") == 1) {
								int count = response.optInt("count");
								if (count == 0) {
									try {
										ApiMethod.addClientInfo(ApiMethod.ACTION_CREATE_CLIENT,
												paraJson.toString(),
												new JsonHttpResponseHandler() {
													@Override
													public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
														System.out.println("============>" + responseString);
														dismissDialog();
													}
													@Override
													public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
														System.out.println("===========>" + response);
														dismissDialog();
														if (response != null && response.optInt("rs") == 1) {
															Toast.makeText(CrmSheetActivity.this, "新增客户成功!", Toast.LENGTH_SHORT).show();
															setResult(RESULT_OK);
															finish();
														} else {
															msgStr = response.optString("msg");
															mHandler.sendEmptyMessage(1);
														}
													}
												});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(CrmSheetActivity.this,"该客户名已存在", Toast.LENGTH_SHORT).show();
								}
							} else {
								msgStr = response.optString("msg");
								mHandler.sendEmptyMessage(1);
							}
						}
					});
				}
				break;

			case 3:
				ApiMethod.addMarket(ApiMethod.ACTION_CREAT_MARKET,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println("============>" + responseString);
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						System.out.println("===========>" + response);
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "新增市场活动成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 5:
				// A lead created from a market activity carries that activity's id.
				if (crmId != null && !crmId.equals("") && moduleFromId == 3) {
					paraJson.put("marketActivityId",crmId);
				}
				ApiMethod.addClueMarket(ApiMethod.ACTION_CREAT_CLUE,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "新增销售线索成功!",Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 7:
				// With no parent id, a picked record whose id is "0" is sent as a name label
				// instead of an id.
				if (crmId == null || crmId.equals("")) {
					if(crmBean != null && crmBean.getCrmId().equals("0")){
						paraJson.put("customer_idlabel",crmName);
						paraJson.remove("customer_id");
					}
				}else {
					// From a customer, the parent id is set and the generic create below follows;
					// from a contact, a separate call with crmId as its first argument is made and
					// the break skips the generic create.
					if (moduleFromId == 2) {
						System.out.println("111111111111111111");
						paraJson.put("customer_id",crmId);
					}else if (moduleFromId == 1) {
						ApiMethod.addSaleOppor(crmId ,paraJson.toString(),new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								dismissDialog();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
								System.out.println("===========>" + response);
								dismissDialog();
								// Opportunity calls treat any rs of 1 or more as success, unlike
								// the other modules.
								if (response != null && response.optInt("rs") >= 1) {
									Toast.makeText(CrmSheetActivity.this, "新增销售机会成功!", Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								} else {
									msgStr = response.optString("msg");
									mHandler.sendEmptyMessage(1);
								}
							}
						});
						break;
					}
				}
				ApiMethod.addSaleOppor(ApiMethod.ACTION_CREAT_OPPOR ,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						System.out.println("===========>" + response);
						dismissDialog();
						if (response != null && response.optInt("rs") >= 1) {
							Toast.makeText(CrmSheetActivity.this, "新增销售机会成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same kind of payload as addCrm but with camelCase keys ("defineColumns",
	 * "provinceName"), and it sends type-6 and type-7 values unchanged.
	 */
	private void updateCrm() {
		showDialog_y(this, "正在提交数据,请稍后...");
		// This local variable hides the paraJson field, which keeps whatever addCrm last built.
		JSONObject paraJson = new JSONObject();
		JSONObject defineJson = new JSONObject();
		try {
			for (int i = 0; i < crmApplication.getUserSheetBeans().size(); i++) {
				sheetBean = crmApplication.getUserSheetBeans().get(i);
				if (sheetBean.getColumnName().contains("defineColumns") && sheetBean.getValue() != null) {
					if (sheetBean.getColumnName().equals("defineColumns")) {
						defineJson.put("0",sheetBean.getValue().toString());
					}else {
						defineJson.put(sheetBean.getColumnName().substring(sheetBean.getColumnName().length()-2, sheetBean.getColumnName().length()-1),sheetBean.getValue().toString());
					}
				} else if (sheetBean.getColumnType() == 9) {
					if (sheetBean.getValue() != null) {
						String[] areas = sheetBean.getValue().toString().split(",");
						if (areas != null && areas.length == 3) {
							for (int j = 0; j < areas.length; j++) {
								if (j == 0) {
									paraJson.put("provinceName", areas[j]);
								}else if (j == 1) {
									paraJson.put("cityName", areas[j]);
								}else {
									paraJson.put("areaName", areas[j]);
								}
							}
						}
					}
				} else {
					// Every other column is sent under its own name; null values drop out of the
					// payload.
					paraJson.put(sheetBean.getColumnName(),sheetBean.getValue());
				}
			}
			if(defineJson.length() > 0){
				paraJson.put("defineColumns" , defineJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Each module adds its record id from dataJson: an int for contacts and customers, a
			// string for the others. dataJson must be non-null here.
			switch (moduleId) {
			case 1:
				paraJson.put("contactId", dataJson.optInt("contactId"));
				ApiMethod.updateModifyLinkMan(ApiMethod.ACTION_EDIT_LINKMAN,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑联系人成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 2:
				paraJson.put("customerId", dataJson.optInt("customerId"));
				ApiMethod.updateModifyClient(ApiMethod.ACTION_EDIT_CLIENT,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑客户成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 3:
				paraJson.put("marketActivityId", dataJson.optString("marketActivityId"));
				ApiMethod.modifyActiviDetail(15,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑市场成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 5:
				paraJson.put("clueId", dataJson.optString("clueId"));
				ApiMethod.modifyClueDetail(47,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑客户成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			case 7:
				paraJson.put("opportunityId", dataJson.optString("opportunityId"));
				ApiMethod.updateSaleDetail(52,paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println("============>" + responseString);
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("===========>" + response);
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑销售机会成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;

			// Module 6 is updated through ApiClient rather than ApiMethod; onCreate has no title
			// for it.
			case 6:
				paraJson.put("contractId", dataJson.optString("contractId"));
				ApiClient.updateContract(paraJson.toString(),new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dismissDialog();
						if (response != null && response.optInt("rs") == 1) {
							Toast.makeText(CrmSheetActivity.this, "编辑合同成功!", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void cardScanResult(final JSONObject object) {
		if (object != null) {
			CommonUtils.LOGV("devlog", "dataJson ========= " + dataJson);
			CommonUtils.LOGV("devlog", "sheetBeans length = " + crmApplication.getSheetBeans());
			if(object != null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Switches the adapter to the same setting as mode 0, so it fills the full
						// column list from the scanned JSON; customerName is kept as crmName for
						// later submits.
						sheetAdapter.setIsEdit(2);
						sheetAdapter.setMode(0);
						crmName = object.optString("customerName", "");
						sheetAdapter.setData(crmApplication.getSheetBeans());
						sheetAdapter.setDataJson(object);
						sheetAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	@Override
	public void cardScanPicture(final Bitmap bitmap) {
		if (bitmap != null) {
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// The scanned card becomes the header's background and the prompt label is
					// hidden.
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					scanImage.setBackgroundDrawable(bitmapDrawable);
					scanName.setVisibility(View.GONE);
				}
			});
		}
	}
}
