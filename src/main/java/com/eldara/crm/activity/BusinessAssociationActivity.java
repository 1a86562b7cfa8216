/*
 * Lists five business types a record can be linked to and, once one is picked, opens
 * CrmSearchActivity in select mode for that type. Each row maps to a page number for the search
 * screen and to a moduleId kept in a field. That field is saved in the instance state, so it
 * survives a re-creation while the search screen is open. When the search returns a CrmBean with
 * RESULT_OK, this screen passes the bean and the moduleId back to its own caller and closes.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.utils.ViewHolder;
import com.eldara.crm.widget.TitleView;

public class BusinessAssociationActivity extends BaseActivity {

	private ListView mListView;

	private TitleView mTitleView;

	private int moduleId;

	/**
	 * Row labels in order: customer, contact, sales opportunity, sales lead, marketing activity;
	 * the click handler depends on this order.
	 */
	private static final String[] itemName = { "客户", "联系人", "销售机会", "销售线索", "市场活动" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the moduleId chosen before the activity was re-created, which is needed when
		// the search result arrives afterwards.
		if (savedInstanceState != null) {
			moduleId = savedInstanceState.getInt("moduleId");
		}

		this.setContentView(R.layout.activity_business_association);

		mListView = (ListView) this.findViewById(R.id.listview);
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) this.findViewById(R.id.id_crm_titleView);
		mTitleView.setTitle(0, "关联业务", 0, 0);
		mTitleView.setTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.white), 0, getResources()
						.getColor(R.color.white));
		mTitleView
				.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessAssociationActivity.this.finish();

			}
		}, null, null, null);

		mListView.setAdapter(new MyAdapter(this));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Page and moduleId use different numberings: row 2, sales opportunity, opens page
				// 5 and records moduleId 7. page would stay -1 only for a position past the five
				// rows, which the adapter does not produce.
				int page = -1;
				if (position == 0) {
					page = 3;// 客户
					moduleId = 2;
				} else if (position == 1) {
					page = 4; // 联系人
					moduleId = 1;
				} else if (position == 2) {
					page = 5;// 销售机会
					moduleId = 7;
				} else if (position == 3) {
					page = 2;// 销售线索
					moduleId = 5;
				} else if (position == 4) {
					page = 1; // 市场活动
					moduleId = 3;
				}

				// Request code 1 is the one onActivityResult checks; crmSelectMode 1 is sent to
				// the search screen along with the page.
				startActivityForResult(new Intent(BusinessAssociationActivity.this,
						CrmSearchActivity.class).putExtra("data_list_page",
						page).putExtra("crmSelectMode", 1), 1);
				
			}
		});
	}

	/**
	 * Adapter over itemName whose ids are the row positions; recycled rows are reused, and
	 * ViewHolder.get looks up the label view in them.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context ctx;

		public MyAdapter(Context mContext) {
			this.ctx = mContext;
		}

		@Override
		public int getCount() {
			return itemName.length;
		}

		@Override
		public Object getItem(int position) {
			return itemName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_business_association, parent, false);
			}
			TextView text1 = (TextView) ViewHolder.get(convertView, R.id.text1);
			text1.setText(itemName[position]);
			return convertView;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("moduleId", moduleId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes and cancelled results are ignored, and this screen stays open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.i("crmdebug", "-------data---------->" + data.toString());

			CrmBean crmBeanObj = (CrmBean) data.getSerializableExtra("crmBean");

			Intent intent = new Intent();
			intent.putExtra("crmBean", crmBeanObj);
			// moduleId is the one set by the row click, restored from saved state if the activity
			// was re-created in the meantime.
			intent.putExtra("moduleId", moduleId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
