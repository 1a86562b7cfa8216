/*
 * Search screen for CRM records. The intent extra data_list_page selects which results fragment a
 * search opens: pages 1 to 5 each open a list fragment, and page 6 opens a combined
 * SearchListFragment. While text is typed, a "搜索<text>" row is shown, and tapping it stores the
 * text in search and puts a new results fragment into search_framelayout. Only one results
 * fragment is kept in searchResultFragment, and it is removed before the next one is added.
 * isSearchMorePage records whether SearchMoreFragment is showing, so the back key returns to the
 * combined list instead of closing the screen.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.utils.CommonUtils;

public class CrmSearchActivity extends BaseActivity {
	private TextView searchCancel;
	private EditText query;
	private ImageView searchClear;
	private LinearLayout searchContent;
	private TextView contentText;
	/**
	 * 1-based page selector taken from the intent. It is -1 when the extra is missing.
	 */
	private int page;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private FrameLayout search_framelayout;
	private String search;
	private TextView searchRemark;
	/**
	 * The one results fragment currently added to search_framelayout, or null before the first
	 * search.
	 */
	private Fragment searchResultFragment;
	private int crmSelectMode;
	/**
	 * True only while showMoreSearch's fragment is showing, and it decides what the back key does.
	 */
	private boolean isSearchMorePage = false;
	/**
	 * Passed back in the cancel result and to ClientFragment. It is -1 when the extra is missing.
	 */
	private int position;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_crm_search );
		findViews ();
		initValues ();
		setListener ();
	}


	private void findViews () {
		searchCancel = ( TextView ) findViewById ( R.id.id_search_cancel );
		query = ( EditText ) findViewById ( R.id.query );
		searchClear = ( ImageView ) findViewById ( R.id.search_clear );
		searchContent = ( LinearLayout ) findViewById ( R.id.id_search_content_layout );
		contentText = ( TextView ) findViewById ( R.id.id_search_content );
		search_framelayout = ( FrameLayout ) findViewById ( R.id.search_framelayout );
		searchRemark = ( TextView ) findViewById ( R.id.id_search_remark );
	}

	private void initValues () {
		page = getIntent ().getIntExtra ( "data_list_page", -1 );
		// Passed to every per-page results fragment as crmItemSelectMode. It is -1 when the extra
		// is missing.
		crmSelectMode = getIntent ().getIntExtra ( "crmSelectMode", -1 );
		position = getIntent ().getIntExtra ( "position", -1 );
		fragmentManager = getSupportFragmentManager ();
		transaction = fragmentManager.beginTransaction ();
		System.out.println ( "+++++++++++" + position );
		String searchDesInfo[] = getResources ().getStringArray ( R.array.searchCrmArray );
		// 无效页面时不设置提示，由 searchCrmKeyword 处理
		if ( page >= 1 && page <= searchDesInfo.length ) {
			// page is 1-based, so page 3 uses searchDesInfo[2]. Pages outside the range keep the
			// hint from the layout.
			query.setHint ( searchDesInfo[page - 1] );
		}
		// All three start hidden. The watcher shows the search row, and a search shows the results
		// frame.
		searchContent.setVisibility ( View.GONE );
		search_framelayout.setVisibility ( View.GONE );
		searchRemark.setVisibility ( View.GONE );
	}

	private void setListener () {
		query.addTextChangedListener ( editWatcher );
		searchContent.setOnClickListener ( onClickListener );
		searchCancel.setOnClickListener ( onClickListener );
	}

	TextWatcher editWatcher = new TextWatcher () {

		@Override
		public void onTextChanged ( CharSequence s, int start, int before, int count ) {
			// Empty text hides the search row, so an empty keyword cannot be started from it.
			// Typing "abc" shows "搜索abc".
			if ( s.length () == 0 ) {
				searchContent.setVisibility ( View.GONE );
			} else {
				searchContent.setVisibility ( View.VISIBLE );
				contentText.setText ( "搜索" + s );
			}
		}

		@Override
		public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {

		}

		@Override
		public void afterTextChanged ( Editable s ) {

		}
	};

	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener () {

		@Override
		public void onClick ( View v ) {
			switch ( v.getId () ) {
				case R.id.id_search_content_layout:
					// The keyword is captured when the row is tapped, and each results fragment
					// receives it as crmKeyword.
					search = query.getText ().toString ();
					searchContent.setVisibility ( View.GONE );

					searchCrmKeyword ();
					break;
				case R.id.id_search_cancel:
					// Only non-empty text is returned, as a CrmBean with id "0" whose name is the
					// typed text, together with position. When the text is empty, no result is
					// set, so the caller gets the default canceled result.
					if ( !query.getText ().toString ().equals ( "" ) ) {
						Intent data = new Intent ();
						CrmBean crmBean = new CrmBean ();
						crmBean.setCrmId ( "0" );
						crmBean.setCrmName ( query.getText ().toString () );
						Bundle bundle = new Bundle ();
						bundle.putSerializable ( "crmBean", crmBean );
						bundle.putInt ( "position", position );
						data.putExtras ( bundle );
						setResult ( Activity.RESULT_OK, data );
					}
					finish ();
					break;
			}
		}
	};

	private void searchCrmKeyword () {
		// A missing page extra closes the screen. Any value other than -1 or 1 to 6 adds no
		// fragment, but the empty frame is still shown.
		if ( page == -1 ) {
			Toast.makeText ( this, "无效页面，正在关闭", Toast.LENGTH_SHORT ).show ();
			finish ();
		} else {
			if ( page == 1 ) {
				// 市场
				if ( searchResultFragment != null ) {
					transaction = fragmentManager.beginTransaction ();
					transaction.remove ( searchResultFragment ).commit ();
				}
				transaction = fragmentManager.beginTransaction ();
				searchResultFragment = new MarketFragment ();
				transaction.add ( R.id.search_framelayout, searchResultFragment );
				Bundle bundle = new Bundle ();
				bundle.putString ( "crmKeyword", search );
				bundle.putInt ( "crmItemSelectMode", crmSelectMode );
				// Arguments are set before commit, while the fragment is not yet added, because
				// setArguments is not allowed once the fragment's state has been saved.
				searchResultFragment.setArguments ( bundle );
				transaction.commit ();
			} else if ( page == 2 ) {
				// 销售线索
				if ( searchResultFragment != null ) {
					transaction = fragmentManager.beginTransaction ();
					transaction.remove ( searchResultFragment ).commit ();
				}
				transaction = fragmentManager.beginTransaction ();
				searchResultFragment = new SalesLeadsFragment ();
				transaction.add ( R.id.search_framelayout, searchResultFragment );
				Bundle bundle = new Bundle ();
				bundle.putString ( "crmKeyword", search );
				bundle.putInt ( "crmItemSelectMode", crmSelectMode );
				searchResultFragment.setArguments ( bundle );
				transaction.commit ();
			} else if ( page == 3 ) {
				// 客户
				CommonUtils.LOGV ( "samton", "121212121212121" );
				if ( searchResultFragment != null ) {
					transaction = fragmentManager.beginTransaction ();
					transaction.remove ( searchResultFragment ).commit ();
				}
				transaction = fragmentManager.beginTransaction ();
				searchResultFragment = new ClientFragment ();
				transaction.add ( R.id.search_framelayout, searchResultFragment );
				CommonUtils.LOGV ( "samton", "454545454545454" );
				Bundle bundle = new Bundle ();
				bundle.putString ( "crmKeyword", search );
				bundle.putInt ( "crmItemSelectMode", crmSelectMode );
				// Of all the pages, only the client page also receives position.
				bundle.putInt ( "position", position );
				searchResultFragment.setArguments ( bundle );
				transaction.commit ();
			} else if ( page == 4 ) {
				// 联系人
				if ( searchResultFragment != null ) {
					transaction = fragmentManager.beginTransaction ();
					transaction.remove ( searchResultFragment ).commit ();
				}
				transaction = fragmentManager.beginTransaction ();
				searchResultFragment = new LinkManFragment ();
				transaction.add ( R.id.search_framelayout, searchResultFragment );
				Bundle bundle = new Bundle ();
				bundle.putString ( "crmKeyword", search );
				bundle.putInt ( "crmItemSelectMode", crmSelectMode );
				searchResultFragment.setArguments ( bundle );
				transaction.commit ();
			} else if ( page == 5 ) {
				// 销售机会
				if ( searchResultFragment != null ) {
					transaction = fragmentManager.beginTransaction ();
					transaction.remove ( searchResultFragment ).commit ();
				}
				transaction = fragmentManager.beginTransaction ();
				searchResultFragment = new SalesOpportFragment ();
				transaction.add ( R.id.search_framelayout, searchResultFragment );
				Bundle bundle = new Bundle ();
				bundle.putString ( "crmKeyword", search );
				bundle.putInt ( "crmItemSelectMode", crmSelectMode );
				searchResultFragment.setArguments ( bundle );
				transaction.commit ();
			} else if ( page == 6 ) {
				showSearchList ();
			}
			// The frame is shown for every page that reached this branch, including page 6 through
			// showSearchList.
			search_framelayout.setVisibility ( View.VISIBLE );
		}
	}

	/**
	 * Clears isSearchMorePage and replaces the results with the combined list, which receives only
	 * the keyword.
	 */
	public void showSearchList () {
		isSearchMorePage = false;
		if ( searchResultFragment != null ) {
			transaction = fragmentManager.beginTransaction ();
			transaction.remove ( searchResultFragment ).commit ();
		}
		transaction = fragmentManager.beginTransaction ();
		searchResultFragment = new SearchListFragment ();
		transaction.add ( R.id.search_framelayout, searchResultFragment );
		Bundle bundle = new Bundle ();
		bundle.putString ( "crmKeyword", search );
		searchResultFragment.setArguments ( bundle );
		transaction.commit ();
	}

	/**
	 * Replaces the results with SearchMoreFragment and passes it the keyword, the type string and
	 * the four counts unchanged. It sets the flag so that back returns to the list.
	 */
	public void showMoreSearch ( String type, int opperNum, int customerNum, int contactNum, int clueNum ) {
		isSearchMorePage = true;
		if ( searchResultFragment != null ) {
			transaction = fragmentManager.beginTransaction ();
			transaction.remove ( searchResultFragment ).commit ();
		}
		transaction = fragmentManager.beginTransaction ();
		searchResultFragment = new SearchMoreFragment ();
		transaction.add ( R.id.search_framelayout, searchResultFragment );
		Bundle bundle = new Bundle ();
		bundle.putString ( "crmKeyword", search );
		bundle.putInt ( "opperNum", opperNum );
		bundle.putInt ( "customerNum", customerNum );
		bundle.putInt ( "contactNum", contactNum );
		bundle.putInt ( "clueNum", clueNum );
		bundle.putString ( "type", type );
		searchResultFragment.setArguments ( bundle );
		transaction.commit ();
	}


	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// From the more-results view, back rebuilds the combined list. In every other case it
			// finishes without setting a result. Returning true consumes the key, so the default
			// back handling does not also run.
			if ( isSearchMorePage ) {
				showSearchList ();
			} else {
				finish ();
			}
			return true;
		}
		return super.onKeyDown ( keyCode, event );
	}
}
