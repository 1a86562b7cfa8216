package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.eldara.crm.Constant;
import com.eldara.crm.R;

/**
 * 主页面: the four tabs Work, CRM, Office and Me over one fragment container.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** Whether the chat account logged in on another device (the tabs read it; nothing here sets it). */
	public boolean isConflict = false;

	private boolean isCurrentAccountRemoved = false;

	private Fragment[] fragments;

	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are always made anew here, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		fragments = new Fragment[] { new CrmWorkFragment(), new CRMPageFragment(),
				new OfficPageFragment(), new IndividualPageFragment() };
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		Constant.bottomHeight = getViewHeight(tabs);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(R.id.main_tab_work);
	}

	/**
	 * The manifest keeps one main window (singleTask): entering a company again, after a switch
	 * or another login, comes back here and shows that company's tabs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		recreate();
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment next;
		switch (checkedId) {
		case R.id.main_tab_crm:
			next = fragments[1];
			break;
		case R.id.main_tab_office:
			next = fragments[2];
			break;
		case R.id.main_tab_me:
			next = fragments[3];
			break;
		default:
			next = fragments[0];
			break;
		}
		if (next == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		if (next.isAdded()) {
			transaction.show(next);
		} else {
			transaction.add(R.id.main_content, next);
		}
		transaction.commit();
		current = next;
	}

	/**
	 * The Work tab's quick-create menu starts the record form here with the module id as request
	 * code; a saved campaign (3), lead (5), client (2) or opportunity (7) then shows in its list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		int page;
		switch (requestCode) {
		case 3:
			page = 1;
			break;
		case 5:
			page = 2;
			break;
		case 2:
			page = 3;
			break;
		case 7:
			page = 5;
			break;
		default:
			return;
		}
		startActivity(new Intent(this, DataListActivity.class).putExtra("data_list_page", page));
	}
}
