/*
 * Shows a list of people ranked by one statistic, fetched a page at a time, or else a fixed list
 * of user ids without ranks. When the intent has no userid string, onResume asks
 * ApiClient.getRankList for the first page, using the statistic id and date range from the intent,
 * and the right title icon lets the user switch scope. Load-more requests the pages that follow.
 * RankListCallback feeds the reply's data array into loadRanks and then updates the has-more flag
 * and the empty view. The listeners, loadRankData and the callback all share page, pageIndex and
 * firstPage, which must be set before loadRankData runs.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.ActionSheetItemListener;
import com.eldara.crm.widget.SheetItemColor;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements OnClickListener {
	private View leftTitle;
	private TextView titleText;
	private ImageView rightIcon;
	private View emptyLayout;
	XListView rankList;
	private RankAdapter adapter;
	/**
	 * Raw list of RankItem. The adapter is handed this same list object, so clearing or appending
	 * here changes what the adapter shows once it is notified.
	 */
	private List rankItems;
	private int targetId;
	private long startDate;
	private long endDate;
	private String userIds;
	String title;
	CrmApplication app;
	int[] rankIcons = new int[] { R.drawable.rank1, R.drawable.rank2,
			R.drawable.rank3 };

	private void initViews() {
		leftTitle = findViewById(R.id.title_left_text);
		titleText = (TextView) findViewById(R.id.title_center_text);
		rightIcon = (ImageView) findViewById(R.id.title_right_text);
		emptyLayout = findViewById(R.id.rank_no_data_layout);
		rankList = (XListView) findViewById(R.id.rank_list);
		// Without a title extra, the header falls back to the default text.
		title = getIntent().getExtras().getString("title");
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		} else {
			titleText.setText("排名");
		}
		adapter = new RankAdapter(this);
		leftTitle.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		// Only load-more is turned on; RankLoadMoreListener drives the paging.
		rankList.setPullLoadEnable(true);
		rankList.setPullRefreshEnable(false);
		rankList.setXListViewListener(new RankLoadMoreListener(this));
		rankList.setOnItemClickListener(new RankItemClickListener(this));
		rankList.setAdapter(adapter);
	}

	private void loadRanks(JSONArray jsonArray) throws JSONException {
		// A first page replaces the list and later pages append to it, so the list grows as
		// load-more runs.
		if (firstPage) {
			rankItems.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			RankItem item = new RankItem(this);
			JSONObject json = jsonArray.getJSONObject(i);
			item.id = json.optInt("stat_id", 0);
			// Entries whose stat_id is 0 or below, or missing, are skipped. For example, ids 5, 0
			// and 7 add two items.
			if (item.id > 0) {
				item.name = json.optString("stat_name", "");
				item.value = json.optInt("stat_value", 0);
				item.rank = json.optInt("stat_rank", 0);
				// Photos come from the application's user cache, keyed by the id as a string.
				item.photo = app.getUserPhoto("" + item.id);
				rankItems.add(item);
			}
		}
		adapter.setData(rankItems);
		adapter.notifyDataSetChanged();
	}

	final void loadRankData() {
		// pageIndex is the scope chosen in the action sheet, page is the 1-based page number, and
		// pageSize stays at 20.
		ApiClient.getRankList(pageIndex, page, pageSize,
				targetId, startDate, endDate, new RankListCallback(this));
	}

	/**
	 * page starts at 1 and goes up by one on each load-more. firstPage tells loadRanks whether to
	 * clear the list, and tells the failure path whether to undo the increment.
	 */
	int page = 1;
	private int pageSize = 20;
	int pageIndex = 0;
	boolean firstPage = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			ActionSheetDialog dialog = new ActionSheetDialog(
					RankActivity.this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true);
			dialog.addSheetItem("同部门", SheetItemColor.Blue,
					new SameDepartmentListener(this));
			dialog.addSheetItem("全公司", SheetItemColor.Blue,
					new WholeCompanyListener(this));
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		rankItems = new ArrayList();
		targetId = getIntent().getExtras().getInt("id", -1);
		startDate = getIntent().getExtras().getLong("startDate", -1);
		endDate = getIntent().getExtras().getLong("endDate", -1);
		userIds = getIntent().getExtras().getString("userid");
		app = CrmApplication.getInstance();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so the list is requested again each time.
		// Paging restarts from the first page so the reloaded list replaces the old one.
		if (TextUtils.isEmpty(userIds)) {
			page = 1;
			firstPage = true;
			loadRankData();
			// The scope switch applies only to ranked lists, so the icon is shown here and hidden
			// for a fixed id list.
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			// a fixed list of user ids: show them without ranks
			rightIcon.setVisibility(View.INVISIBLE);
			// Ids are comma separated. One that does not parse becomes id 0 and still gets a row;
			// for example, "12,x" gives ids 12 and 0.
			String[] ids = userIds.split(",");
			rankItems.clear();
			for (int i = 0; i < ids.length; i++) {
				RankItem item = new RankItem(this);
				try {
					item.id = Integer.parseInt(ids[i]);
				} catch (Exception e) {
					item.id = 0;
				}
				item.rank = 0;
				item.value = -1;

				item.name = app.getUserName("" + item.id);
				item.photo = app.getUserPhoto("" + item.id);
				rankItems.add(item);
			}
			adapter.setData(rankItems);
			adapter.notifyDataSetChanged();
		}
	}

	/** One person of the list; rank 0 and value -1 when the list carries no ranking. */
	static class RankItem {
		int id;
		String name;
		int value;
		int rank;
		String photo;

		RankItem(RankActivity activity) {
		}
	}

	static class RankAdapter extends BaseAdapter {
		private final Context context;
		private List items = new ArrayList();

		RankAdapter(Context context) {
			this.context = context;
		}

		void setData(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse convertView when the list supplies one, and otherwise inflate the
				// platform's two-line list item.
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			// A rank above 0 is put before the name, as in "3. name". A negative value leaves the
			// second line empty, so a fixed id list shows names only.
			RankItem item = (RankItem) items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.rank > 0 ? item.rank + ". " + item.name : item.name);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(item.value >= 0 ? String.valueOf(item.value) : "");
			return convertView;
		}
	}

	static class RankListCallback extends JsonHttpResponseHandler {
		private final RankActivity activity;

		RankListCallback(RankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// The load-more indicator stops before parsing, so it stops even if parsing throws.
			activity.rankList.stopLoadMore();
			try {
				// A reply without a data array throws JSONException, which is only printed. The
				// has-more flag and the empty view are still updated below.
				activity.loadRanks(response.getJSONArray("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// optBoolean gives false when hasNextPage is missing, and that ends load-more.
			activity.rankList.setIsHasMore(response.optBoolean("hasNextPage"));
			activity.emptyLayout.setVisibility(activity.rankItems.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onRankFailure();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			onRankFailure();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onRankFailure();
		}

		/**
		 * All three failure overloads end here. A failed later page takes back the increment from
		 * onLoadMore: if page 3 fails, page goes back to 2, so the next load-more asks for 3
		 * again. A failed first page leaves page at 1.
		 */
		private void onRankFailure() {
			activity.rankList.stopLoadMore();
			if (!activity.firstPage) {
				activity.page--;
			}
		}
	}

	/** Pull-to-refresh is off; load-more asks for the next page. */
	static class RankLoadMoreListener implements XListView.IXListViewListener {
		private final RankActivity activity;

		RankLoadMoreListener(RankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// The page number goes up before the request is sent; onRankFailure undoes it if the
			// request fails.
			activity.page++;
			activity.firstPage = false;
			activity.loadRankData();
		}
	}

	/** Opens the person's profile; list position 0 is the list's own header. */
	static class RankItemClickListener implements AdapterView.OnItemClickListener {
		private final RankActivity activity;

		RankItemClickListener(RankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position - 1 maps a list row to rankItems; for example, the first person, at row 1,
			// is index 0.
			RankItem item = (RankItem) activity.rankItems.get(position - 1);
			activity.startActivity(new Intent(activity, ContactsDetailActivity.class).putExtra("userId", "" + item.id));
		}
	}

	/** Ranks the user's department (scope 1) from its first page. */
	static class SameDepartmentListener implements ActionSheetItemListener {
		private final RankActivity activity;

		SameDepartmentListener(RankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(int which) {
			activity.pageIndex = 1;
			activity.page = 1;
			// Resetting page and firstPage makes loadRanks replace the current list with the new
			// scope's first page instead of appending.
			activity.firstPage = true;
			activity.loadRankData();
		}
	}

	/** Ranks the whole company (scope 0) from its first page. */
	static class WholeCompanyListener implements ActionSheetItemListener {
		private final RankActivity activity;

		WholeCompanyListener(RankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(int which) {
			activity.pageIndex = 0;
			activity.page = 1;
			activity.firstPage = true;
			activity.loadRankData();
		}
	}
}
