/*
 * Hosts a contract's payment screens as fragments swapped into one container: a menu, a stage
 * list, and form, pay and receipt pages for one stage. showPage puts the chosen fragment in place,
 * creating it on first use with the contractId from the intent and passing it the shared
 * stageIndex, mode, period and amounts. Each fragment also gets pageListener so it can change the
 * page and the title. The page field records which page is shown; back and the title buttons use
 * it to decide between popping, finishing, opening the menu or saving.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.eldara.crm.R;
import com.eldara.crm.widget.ActionMenu;
import com.eldara.crm.widget.ItemSelectListener;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity implements OnClickListener {
	/**
	 * Numerals one to ten, used by formatPeriod to build period labels.
	 */
	private static String[] chineseNumbers = { "一", "二", "三", "四", "五", "六", "七",
			"八", "九", "十" };
	TitleView titleView;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private PaymentMenuFragment menuFragment;
	PaymentStageFragment stageFragment;
	private PaymentFormFragment formFragment;
	private PaymentPayFragment payFragment;
	private PaymentReceiptFragment receiptFragment;

	/**
	 * amount, stageIndex, mode and period are package-visible so other classes in the package can
	 * set them. showPage reads them whenever it shows a page.
	 */
	double amount;
	private String totalMoney;

	int page;
	/**
	 * Page ids for showPage, setTitle and back handling. Some branches compare against the plain
	 * numbers 0 to 4 instead, which have the same values as these constants.
	 */
	private final int pageMenu = 0, pageStage = 1, pageForm = 2, pagePay = 3,
			pageReceipt = 4;
	private ActionMenu actionMenu;
	private int contractId = 0;

	int stageIndex = 0;
	/**
	 * In setTitle, mode 0 gives the form, pay and receipt pages a confirm text on the right; any
	 * other value shows the more icon there instead.
	 */
	int mode = 0;
	int period = 0;

	/**
	 * Builds the period label from chineseNumbers. For example, 5 gives chineseNumbers[4]; 13
	 * gives the ten numeral followed by chineseNumbers[2]; 20 gives chineseNumbers[1] then ten,
	 * with no units digit; 25 adds chineseNumbers[4] to that. Values below 1 are shown as the
	 * first period.
	 */
	public static String formatPeriod(int p) {
		String str = p < 1 ? ("第" + chineseNumbers[0] + "期")
				: p <= 10 ? ("第" + chineseNumbers[p - 1] + "期")
						: p < 20 ? ("第" + chineseNumbers[9]
								+ chineseNumbers[p % 10 - 1] + "期")
								: ("第"
										+ chineseNumbers[p / 10 - 1]
										+ chineseNumbers[9]
										+ (p % 10 == 0 ? "" : chineseNumbers[p % 10 - 1]) + "期");
		return str;
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.paymentTitle);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources()
				.getColor(R.color.white));
		titleView.setClickListeners(this, null, null, this);
		actionMenu = new ActionMenu(this, false);
		List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
		String[] menus = getResources().getStringArray(R.array.payment_menu);
		// Each entry's actionId is its index in the payment_menu array, so the item listener can
		// tell entries apart by position.
		for (int i = 0; i < menus.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("actionId", i);
			map.put("itemName", menus[i]);
			map.put("resourseId", -1);
			menuItems.add(map);
		}
		actionMenu.setMenus(menuItems, 3);
		actionMenu.setItemSelectListener(menuListener);
		// The menu page also goes onto the back stack here, like every page shown through
		// showPage.
		showPage(0);
	}

	private void setTitle(String s) {
		// The stage page gets an add icon on the right and the menu page gets none. The other
		// three pages show a confirm text or the more icon, depending on mode.
		if (page == 1) {// stage
			titleView.setTexts(0, s, 0, "");
			titleView.setIcons(R.drawable.crm_back_btn, 0, 0,
					R.drawable.crm_add_btn);
		} else if (page == 0) {// menu
			titleView.setTexts(0, s, 0, "");
			titleView.setIcons(R.drawable.crm_back_btn, 0, 0, 0);
		} else if (page == pageForm || page == pagePay || page == pageReceipt) {
			if (mode == 0) {
				titleView.setTexts(0, s, 0, "确定");
				titleView.setIcons(R.drawable.crm_back_btn, 0, 0, 0);
			} else {
				titleView.setTexts(0, s, 0, 0);
				titleView
						.setIcons(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
			}
		}
	}

	/**
	 * Fragments reach the activity only through this listener. onPageChange goes through showPage,
	 * so page is updated and one back stack entry is added for each change.
	 */
	private PaymentPageListener pageListener = new PaymentPageListener() {
		@Override
		public void onTitleUpdate(String title) {
			setTitle(title);
		}

		@Override
		public void onPageChange(int pageId) {
			showPage(pageId);
		}
	};

	private void showPage(int index) {
		// Every call starts a new transaction that replaces whatever is in payment_content. The
		// four animations cover the enter and exit of both a push and a pop.
		transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_push_left_in,
				R.anim.fragment_push_left_out, R.anim.fragment_push_right_in,
				R.anim.fragment_push_right_out);
		// page is set before the transaction commits. That way setTitle, called back by the
		// fragment once it is shown, picks the title layout for this page.
		page = index;
		switch (index) {
		case 0:
			if (menuFragment == null) {
				menuFragment = new PaymentMenuFragment(contractId);
			}
			transaction.replace(R.id.payment_content, menuFragment);
			menuFragment.setPageListener(pageListener);
			menuFragment.setMenuCallback(new PaymentMenuCallback(this));
			break;
		case 1:
			// A fragment is kept after it is first created, so setStage runs on every show to pass
			// the current stageIndex and period label.
			if (stageFragment == null) {
				stageFragment = new PaymentStageFragment(contractId);
				stageFragment.setStage(stageIndex, formatPeriod(period));
			} else {
				stageFragment.setStage(stageIndex, formatPeriod(period));
			}
			transaction.replace(R.id.payment_content, stageFragment);
			stageFragment.setPageListener(pageListener);
			break;
		case pageForm:
			if (formFragment == null) {
				formFragment = new PaymentFormFragment(contractId);
				formFragment.setStage(stageIndex, mode);
			} else {
				formFragment.setStage(stageIndex, mode);
			}
			transaction.replace(R.id.payment_content, formFragment);
			formFragment.setPageListener(pageListener);
			break;
		case pagePay:
			if (payFragment == null) {
				payFragment = new PaymentPayFragment(contractId);
			}
			// The pay page also receives totalMoney from the intent and the current amount field.
			payFragment.setStage(stageIndex, mode, totalMoney, amount);
			transaction.replace(R.id.payment_content, payFragment);
			payFragment.setPageListener(pageListener);
			break;
		case pageReceipt:
			if (receiptFragment == null) {
				receiptFragment = new PaymentReceiptFragment(contractId);
				receiptFragment.setStage(stageIndex, mode);
			} else {
				receiptFragment.setStage(stageIndex, mode);
			}
			transaction.replace(R.id.payment_content, receiptFragment);
			receiptFragment.setPageListener(pageListener);
			break;
		}
		// Every page, including the first menu, goes onto the back stack, so each back step pops
		// exactly one entry.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Pops one entry and marks the stage page as current. It does not go through showPage, so the
	 * stage fragment is not given setStage again.
	 */
	final void returnToStage() {
		page = pageStage;
		fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
	}

	@Override
	public void onBackPressed() {
		// The page field decides what back does. On the menu the activity closes; on the stage
		// page one pop returns to the menu; from form, pay or receipt one pop makes the stage page
		// current.
		switch (page) {
		case 0:
			finish();
			break;
		case pageStage:
			page = pageMenu;
			fragmentManager.popBackStack();
			break;
		case pageForm:
			page = pageStage;
			fragmentManager.popBackStack();
			break;
		case pagePay:
			page = pageStage;
			fragmentManager.popBackStack();
			break;
		case pageReceipt:
			page = pageStage;
			fragmentManager.popBackStack();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The title's left text behaves like onBackPressed; fragmentManager is fetched again
		// before popping.
		if (v.getId() == R.id.id_left_text) {
			fragmentManager = getSupportFragmentManager();
			switch (page) {
			case 0:
				finish();
				break;
			case pageStage:
				page = pageMenu;
				fragmentManager.popBackStack();
				break;
			case pageForm:
				page = pageStage;
				fragmentManager.popBackStack();
				break;
			case pagePay:
				page = pageStage;
				fragmentManager.popBackStack();
				break;
			case pageReceipt:
				page = pageStage;
				fragmentManager.popBackStack();
				break;
			}
		}
		// On the stage page the right side opens the action menu under the right assist view. On
		// form, pay or receipt it saves that page's fragment, which showPage created before page
		// could take that value.
		if (v.getId() == R.id.id_right_text) {
			if (page == pageStage) {
				actionMenu.show(titleView.getRightAssistView());
			}
			if (page == pageForm) {
				formFragment.save();
			}
			if (page == 3) {
				payFragment.save();
			}
			if (page == 4) {
				receiptFragment.save();
			}
		}
	}

	private ItemSelectListener menuListener = new PaymentMenuItemListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again from the intent's contract, so none is restored from saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_payment);
		fragmentManager = getSupportFragmentManager();
		// A missing contractId extra gives 0, and every fragment is then built with 0.
		contractId = getIntent().getExtras().getInt("contractId", 0);
		totalMoney = getIntent().getExtras().getString("totalMoney");
		initViews();
	}
}
