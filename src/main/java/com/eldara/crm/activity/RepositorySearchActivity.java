/*
 * Knowledge-base search screen that shares one ListView between saved search history and search
 * results, switching which views are visible at each step. The search history is a comma-joined
 * string kept in HXPreferenceUtils. Tapping the "搜索…" row or a history entry calls
 * repositorySearch, which sends the query through ApiMethod.searchKnowledge. A reply with rs == 1
 * rebuilds repositoryBeans and posts message 0 to mHandler, which swaps the list over to results.
 * Tapping a result opens RepositoryDetailActivity, and a RESULT_OK return from it reruns the last
 * search.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.RepositoryAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.RepositoryBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ActionSheet;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库搜索界面
 */
public class RepositorySearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText query;
	private ImageView searchClear,searchNoResult;
	private TextView searchCancle,searchRemark;
	private LinearLayout searchContent;
	private TextView contentText;
	private ListView searchList;
	private String[] searchHisArray;
	private ArrayAdapter<String> searchHisAdapter;
	/**
	 * search holds the query of the latest search; onActivityResult reuses it to refresh the
	 * results, and path is passed unchanged to the detail screen.
	 */
	private String search,path;
	String searchStr;
	private View footView;
	private JSONArray knowledgeListInfo;
	private RepositoryAdapter repositoryAdapter;
	private RepositoryBean repositoryBean;
	private List<RepositoryBean> repositoryBeans;
	
	/**
	 * Built without a Looper argument, so it posts to the thread that creates the activity; this
	 * lets the network callback hand its UI updates over through message 0.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The footer is the history "clear" row; it is removed so it does not trail the
				// search results.
				if (footView != null) {
					searchList.removeFooterView(footView);
				}
				// The list and remark were hidden when the text changed, so an empty result leaves
				// them hidden and only shows a toast.
				if (repositoryBeans.size() > 0) {
					searchList.setVisibility(View.VISIBLE);
					searchRemark.setVisibility(View.VISIBLE);
				}else {
					searchRemark.setVisibility(View.GONE);
					Toast.makeText(RepositorySearchActivity.this, "暂无相关搜索信息!", Toast.LENGTH_SHORT).show();
				}
				// The adapter is built on the first result only, replacing the history adapter on
				// the ListView; later searches refresh it through setDataNotify.
				if (repositoryAdapter == null) {
					repositoryAdapter = new RepositoryAdapter(RepositorySearchActivity.this,repositoryBeans);
					repositoryAdapter.setOnClikCallBack(new RepositoryAdapter.OnClikCallBack() {
						@Override
						public void callData(int position) {
							// position indexes the same repositoryBeans list the adapter was
							// given, so it matches the tapped row.
							repositoryBean = repositoryBeans.get(position);
							if (repositoryBean != null) {
								Intent mIntent = new Intent(RepositorySearchActivity.this,RepositoryDetailActivity.class);
								repositoryBean = repositoryBeans.get(position);
								if (repositoryBean != null) {
									mIntent.putExtra("repositoryBean", repositoryBean);
									mIntent.putExtra("path", path);
									// Request code 100 is not checked on return; onActivityResult
									// looks only at the result code.
									startActivityForResult(mIntent, 100);
								}
							}
						}
					});
					searchList.setAdapter(repositoryAdapter);
				}else {
					repositoryAdapter.setDataNotify(repositoryBeans);
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repository_search);
		findViews();
		setValues();
		setListeners();
	}

	private void setListeners() {
		// Empty text hides the search row and shows the no-result image. Any other text hides the
		// list and offers a search row, so typing "合同" shows "搜索合同".
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					searchContent.setVisibility(View.GONE);
					searchNoResult.setVisibility(View.VISIBLE);
				}else{
					searchList.setVisibility(View.GONE);
					searchRemark.setVisibility(View.GONE);
					searchContent.setVisibility(View.VISIBLE);
					searchNoResult.setVisibility(View.GONE);
					contentText.setText("搜索"+s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchContent.setOnClickListener(this);
		searchCancle.setOnClickListener(this);
	}

	private void setValues() {
		searchContent.setVisibility(View.GONE);
		searchRemark.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		
		repositoryBeans = new ArrayList<RepositoryBean>();
		
		searchStr = HXPreferenceUtils.getInstance().getRepositSearchHis();
		// Stored entries end with a comma, and split drops trailing empty strings, so "a,b," gives
		// ["a","b"].
		searchHisArray = searchStr.split(",");
		// An empty stored string splits into one empty element, so the equals check is what keeps
		// an empty history from being shown.
		if (!searchStr.equals("") && searchHisArray.length > 0) {
			searchHisAdapter = new ArrayAdapter<String>(RepositorySearchActivity.this,R.layout.search_history_item,R.id.id_search_his_text, searchHisArray);
			searchList.setAdapter(searchHisAdapter);
			
			footView = LayoutInflater.from(this).inflate(R.layout.search_his_footer, null);
			searchList.addFooterView(footView);
			
			searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// the footer sits right after the history entries
					if (position < searchHisArray.length) {
						// Setting the text fires the watcher, which shows the search row; the
						// lines below hide it again because the search is sent directly.
						search = searchHisArray[position];
						if (search != null) {
							query.setText(search);
						}
						repositorySearch();
						
						searchList.setVisibility(View.GONE);
						searchRemark.setVisibility(View.GONE);
						searchContent.setVisibility(View.GONE);
					}else {
						// Any position past the history entries is the footer, which asks for
						// confirmation before clearing the history; the sheet has only the "确定删除"
						// button at index 0.
						setTheme(R.style.ActionSheetStyleiOS7);
						ActionSheet.createBuilder(RepositorySearchActivity.this, RepositorySearchActivity.this.getSupportFragmentManager())
						.setCancelButtonTitle(RepositorySearchActivity.this.getResources().getString(R.string.menu_cancel)).
						setOtherButtonTitles("确定删除").
						setCancelableOnTouchOutside(true).
						setListener(new ActionSheet.ActionSheetListener() {
							
							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								if (index == 0) {
									// Only the stored string is cleared; the list is hidden rather
									// than emptied.
									HXPreferenceUtils.getInstance().setRepositSearchHis("");
									searchList.setVisibility(View.GONE);
									searchRemark.setVisibility(View.GONE);
									searchNoResult.setVisibility(View.VISIBLE);
								}
							}
							
							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
								
							}
						}).show();
					}
				}
			});
			
			// When history exists, the screen opens showing it under the "搜索历史" remark.
			searchList.setVisibility(View.VISIBLE);
			searchRemark.setVisibility(View.VISIBLE);
			searchRemark.setText("搜索历史");
			searchNoResult.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		searchCancle = (TextView) findViewById(R.id.id_search_cancle);
		query = (EditText) findViewById(R.id.query);
		searchClear = (ImageView) findViewById(R.id.search_clear);
		searchContent = (LinearLayout) findViewById(R.id.id_search_content_layout);
		contentText = (TextView) findViewById(R.id.id_search_content);
		searchRemark = (TextView) findViewById(R.id.id_search_remark);
		searchList = (ListView) findViewById(R.id.id_search_list);
		searchNoResult = (ImageView) findViewById(R.id.id_search_noresult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_search_content_layout:
			search = query.getText().toString();
			searchContent.setVisibility(View.GONE);
			searchStr = HXPreferenceUtils.getInstance().getRepositSearchHis();
			// The query and a comma are appended to the stored history without checking for
			// duplicates, so stored "a," plus query "b" becomes "a,b,".
			searchStr = searchStr+search+",";
			HXPreferenceUtils.getInstance().setRepositSearchHis(searchStr);
			repositorySearch();
			break;
		case R.id.id_search_cancle:
			// -1 is Activity.RESULT_OK, the same result the back key sends.
			setResult(-1);
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 知识库 搜索功能
	 */
	private void repositorySearch() {
		try {
			ApiMethod.searchKnowledge(ApiMethod.ACTION_SEARCH_KNOWLEDGE, search, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					Toast.makeText(RepositorySearchActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(RepositorySearchActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					System.out.println("==========>" + response);
					if (response != null) {
						// optInt gives 0 when "rs" is missing, so any reply other than rs == 1
						// changes nothing and posts no message.
						if (response.optInt("rs") == 1) {
							knowledgeListInfo = response.optJSONArray("knowledgeListInfo");
							// The list is cleared before refilling so each reply replaces the old
							// results; the message is sent even when nothing is added, so the
							// handler can show the empty toast.
							repositoryBeans.clear();
							if (knowledgeListInfo != null && knowledgeListInfo.length() > 0) {
								for (int i = 0; i < knowledgeListInfo.length(); i++) {
									JSONObject knowJson = knowledgeListInfo.optJSONObject(i);
									repositoryBean = new RepositoryBean();
									repositoryBean.setKnowledgeId(knowJson.optString("knowledgeId"));
									repositoryBean.setAttachmentPath(knowJson.optString("attachmentPath"));
									repositoryBean.setCreateDate(DateUtils.getStrTime_ymd_hms(knowJson.optString("createDate")));
									repositoryBean.setCreateUserName(knowJson.optString("createUserName"));
									// knowledgeTypeId is stored as the repository id and
									// attachmentName as the repository name.
									repositoryBean.setRepositoryId(knowJson.optInt("knowledgeTypeId"));
									repositoryBean.setRepositoryName(knowJson.optString("attachmentName"));
									repositoryBean.setReadPrivilege(knowJson.optInt("readPrivilege"));
									repositoryBean.setDownloadPrivilege(knowJson.optInt("downloadPrivilege"));
									repositoryBeans.add(repositoryBean);
								}
								
							}
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// A search is rerun only if one has already been made, which refreshes the results
			// after a change on the detail screen.
			if (search != null) {
				repositorySearch();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key does the same as the cancel button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-1);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
