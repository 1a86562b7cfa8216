/*
 * Lists an enterprise's departments and lets the user open one as a nested screen or open its
 * contact list. A root screen, started without a "departBean" extra, fetches every department over
 * HTTP, appends them to departBeans and signals mHandler. mHandler then hands the adapter either a
 * tree or the flat list, depending on openWay. A nested screen shows the given bean's children
 * without a request. Adapter clicks come back through the StartActivity callbacks, and
 * pull-to-refresh repeats whichever load the screen uses.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.DepartAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.DepartBean;
import com.eldara.crm.domain.TreeBuilder;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门activity
 * 
 */
public class DepartActivity extends BaseActivity implements View.OnClickListener {

	private XListView listviewDepartment;

	private DepartAdapter departAdapter;

	private TitleView titleView;

	/**
	 * Backing list given to the adapter; getDepartList only appends to it, so onRefresh clears it
	 * first to avoid duplicates.
	 */
	private List<DepartBean> departBeans;
	private int openWay = 0;// 1 时直接显示列表，否则构建成树
	private int position = -1;// 选中的位置
	private boolean startChat = false;
	private boolean fromWay = false;

	private String userId;
	private String groupId;
	private String userInfoIds;
	private String departName;

	private DepartBean departBean;
	private int departId = -1;
	private int selectMode = 0;

	/**
	 * Last "data" array from an rs == 1 response; it is only read inside that callback.
	 */
	private JSONArray dataArray;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_department_page);
		departBean = (DepartBean) getIntent().getSerializableExtra("departBean");
		// A missing extra gives -1, not the field's initial 0, and any value but 1 makes mHandler
		// build a tree. Nested screens started from the adapter pass neither openWay nor position,
		// so both are -1 there.
		openWay = getIntent().getIntExtra("openWay", -1);
		position = getIntent().getIntExtra("position", -1);

		// Order matters: setValues uses the views found here and builds the adapter from the
		// openWay and position read above, and setListeners needs the departBeans list that
		// setValues creates.
		findViews();
		setValues();
		setListeners();

		// A nested screen titles itself with the department name and keeps the fourth title item
		// visible (0 is View.VISIBLE). The root screen hides the fourth item as well as the third.
		if (departBean != null) {
			departBeans.addAll(departBean.getChildren());
			departAdapter.notifyDataSetChanged();
			titleView.setTitle(0, departBean.getDepartName(), 0, 0);
			titleView.setIsShow(0, 0, View.GONE, 0);
		} else {
			getDepartList();
			titleView.setIsShow(0, 0, View.GONE, View.GONE);
		}
	}

	/**
	 * find views
	 */
	private void findViews() {
		listviewDepartment = (XListView) findViewById(R.id.listview_department);
		listviewDepartment.setPullRefreshEnable(true);
		listviewDepartment.setPullLoadEnable(false);

		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
	}

	/**
	 * set values
	 */
	private void setValues() {
		departBeans = new ArrayList<DepartBean>();
		departAdapter = new DepartAdapter(this, departBeans, openWay,position);
		// The nested screen receives only departBean, so it takes the sub-department branch of
		// onCreate and sends no request.
		departAdapter.setStartActivity(new DepartAdapter.StartActivity() {

			@Override
			public void startDepartActivity(DepartBean departBean) {
				Intent mIntent = new Intent(DepartActivity.this, DepartActivity.class);
				mIntent.putExtra("departBean", departBean);
				startActivity(mIntent);
			}

			@Override
			public void startContactlistActivity(DepartBean departBean) {

					DepartActivity.this.startContactlistActivity(departBean);

			}
		});
		listviewDepartment.setAdapter(departAdapter);
		
		titleView.setTitle(0, R.string.department, 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.colleague_icon);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}

	private void getDepartList() {
		// Asks for all departments of the logged-in user's enterprise; both failure overloads just
		// stop the refresh header and show a toast.
		ApiMethod.getDepartList(ApiMethod.GET_DEPATMENT,this, HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId(),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int errorNo, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listviewDepartment.stopRefresh();
						Toast.makeText(DepartActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errorNo, Header[] headers,
							String responseString, Throwable throwable) {
						listviewDepartment.stopRefresh();
						Toast.makeText(DepartActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						System.out.println(response);
						// This local shadows the departBean field, which stays null on the root
						// screen. Each loop pass builds a fresh bean from one JSON object, and
						// missing keys become 0 or an empty string through the opt getters.
						DepartBean departBean = null;
						// Only rs == 1 updates the list. Any other response does not rebuild it;
						// it stops the refresh header and tells the user.
						if (response!=null && response.optInt("rs") == 1) {
							dataArray = response.optJSONArray("data");
							if (dataArray != null && dataArray.length() > 0) {
								JSONObject jsonObject = null;
								for (int i = 0; i < dataArray.length(); i++) {
									jsonObject = dataArray.optJSONObject(i);
									departBean = new DepartBean();
									departBean.setDepartId(jsonObject.optInt("departId"));
									departBean.setDepartName(jsonObject.optString("departName"));
									departBean.setEnterpriseId(jsonObject.optInt("enterpriseId"));
									departBean.setParentDepartId(jsonObject.optInt("parentDepartId"));
									departBean.setState(jsonObject.optInt("state"));
									departBean.setSummary(jsonObject.optString("summary"));
									
									departBeans.add(departBean);
								}
							}
							// Sent even when data is missing or empty, so the refresh header still
							// stops and the adapter still gets a list.
							mHandler.sendEmptyMessage(0);
						} else {
							listviewDepartment.stopRefresh();
							Toast.makeText(DepartActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * set listeners
	 */
	private void setListeners() {

		titleView.setListeners(this, null, null, this);
		listviewDepartment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				departBeans.clear();
				if (departBean != null) {
					// A sub-department screen reloads the children it was given, as onCreate
					// does, and sends no request.
					departBeans.addAll(departBean.getChildren());
					departAdapter.notifyDataSetChanged();
					listviewDepartment.stopRefresh();
				} else {
					getDepartList();
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			finish();
			break;
		case R.id.id_right_text:

				// departBean is null on the root screen, so this case starts nothing there.
				this.startContactlistActivity(departBean);


			break;

		}

	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on that thread's looper; only what == 0 does anything.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Example: a screen started without an openWay extra holds -1, so the adapter gets
				// the list returned by TreeBuilder.buildListToTree rather than departBeans. Only
				// openWay == 1 passes the flat list.
				if(openWay!=1){
					TreeBuilder tb = new TreeBuilder();
					List<DepartBean> node=tb.buildListToTree(departBeans);
					for (DepartBean n :node) {
						System.out.println(n);
					}
					departAdapter.setDataSetChanged(node);
				}
				else
					departAdapter.setDataSetChanged(departBeans);
				listviewDepartment.stopRefresh();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 打开部门的联系人列表
	 *
	 * @param departBean 部门
	 */
	private void startContactlistActivity(DepartBean departBean) {
		// Only departId and departName travel in the intent, and a null bean starts nothing.
		if (departBean != null) {
			Intent mIntent = new Intent(this, ContactlistActivity.class);
			mIntent.putExtra("departId", departBean.getDepartId());
			mIntent.putExtra("departName", departBean.getDepartName());
			startActivity(mIntent);
		}
	}
}
