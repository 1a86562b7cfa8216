/*
 * Robolectric tests for the customer pool, sales contracts, contract payments and team, paid red
 * packets and the heartbeat service, all run against the test server of CrmTestBase. Screens that
 * the program itself never starts are built with open, given the extras their caller would pass;
 * the rest are reached by clicking and next. Button rights are added to the logged-in user's
 * record with grant, which must run before logIn because rights are read at login. Results from
 * pickers and other screens are handed back with receiveResult instead of running the picker. The
 * @After hook sets the test payment result back to -1, so a test that set a successful result does
 * not carry it into the next one.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ClientPoolDetailActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.CrmTeamMemberActivity;
import com.eldara.crm.activity.FlowOrderActivity;
import com.eldara.crm.activity.FlowPaymentActivity;
import com.eldara.crm.activity.FlowRedDetailActivity;
import com.eldara.crm.activity.FlowRedPackageActivity;
import com.eldara.crm.activity.FlowRedPayActivity;
import com.eldara.crm.activity.FlowRedRecordActivity;
import com.eldara.crm.activity.PaymentActivity;
import com.eldara.crm.activity.SalesContractDetailActivity;
import com.eldara.crm.activity.SendFlowRedActivity;
import com.eldara.crm.activity.ShareFlowRedActivity;
import com.eldara.crm.service.HeartbeatService;
import com.eldara.crm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContractsTest extends CrmTestBase {

	@After
	public void unpaid() {
		// -1 is the value under which the second red-packet test reaches the payment-failure
		// screen. The successful test sets 0 itself.
		WXAPIFactory.setPayResultForTest(-1);
	}

	/** Gives Li Wei these button rights from his next login on. */
	private static void grant(String... codes) throws Exception {
		// Appends to the server's record for userId 1; that record is only read at the next logIn.
		JSONArray buttons = server.find("users", "userId", 1).getJSONArray("buttons");
		for (String code : codes) {
			buttons.put(code);
		}
	}

	/** Opens a screen nothing in the program starts, through the manifest, as its caller would. */
	private static <T extends Activity> T open(Activity from, Class<T> screen, Intent extras) {
		// putExtras copies the given intent's extras into a new intent aimed at the screen. setup
		// then takes the screen through create, start and resume.
		return Robolectric.buildActivity(screen, new Intent(from, screen).putExtras(extras)).setup().get();
	}

	private static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The item of the menu that dropped down last. */
	private static TextView menuItem(String text) {
		Application app = RuntimeEnvironment.getApplication();
		// Returns null when the text is missing; the rights test relies on that to check that menu
		// items are absent.
		return findText(shadowOf(app).getLatestPopupWindow().getContentView(), text);
	}

	private static TextView dialogButton(String text) {
		return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The people picker's answer (ContactlistActivity, openWay 4). */
	private static Intent picked(String userId, String userName) {
		// Same shape as the people picker's answer in openWay 4: a list with one map holding
		// userId and userName.
		ArrayList<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
		Map<String, Object> person = new HashMap<String, Object>();
		person.put("userId", userId);
		person.put("userName", userName);
		persons.add(person);
		return new Intent().putExtra("persons", persons);
	}

	@Test
	public void claimOrAssignACustomerOfThePool() throws Exception {
		// Both rights are needed: claiming and assigning each show up in the menu only with their
		// own code.
		grant("EOC_CRM_CUSTOMER_CLAIM", "EOC_CRM_CUSTOMER_DISTRIBUTION");
		Activity main = logIn();

		ClientPoolDetailActivity pool = open(main, ClientPoolDetailActivity.class, new Intent().putExtra("customerId", 901));
		waitForText(pool, "Harbor Freight Co");
		onScreen(pool, R.id.id_right_text).performClick();
		menuItem("领取").performClick();
		waitForToast("领取客户成功");
		// A claimed customer goes to the logged-in user (userId 1), is removed from the pool
		// table, and the screen closes.
		assertEquals(1, server.find("customers", "customer_id", 901).getInt("personal_user_id"));
		assertNull(server.find("poolCustomers", "customer_id", 901));
		assertTrue(pool.isFinishing());

		pool = open(main, ClientPoolDetailActivity.class, new Intent().putExtra("customerId", 902));
		waitForText(pool, "Quiet Pines Hotel");
		onScreen(pool, R.id.id_right_text).performClick();
		menuItem("分配").performClick();
		// Assigning asks for a colleague and then a confirming dialog. The customer then belongs
		// to user 2.
		pickColleague(pool, "Zhao Min");
		dialogButton("确定").performClick();
		waitForToast("分配客户成功");
		assertEquals(2, server.find("customers", "customer_id", 902).getInt("personal_user_id"));
	}

	@Test
	public void poolMenuFollowsTheRightsAndAGoneCustomerStays() throws Exception {
		Activity main = logIn();
		ClientPoolDetailActivity pool = open(main, ClientPoolDetailActivity.class, new Intent().putExtra("customerId", 901));
		waitForText(pool, "Harbor Freight Co");
		// the details tab shows the record's form
		pool.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View form = pool.findViewById(R.id.id_crm_sheet_list);
		// The form exists only after the details tab is chosen, so it is checked for null before
		// isShown.
		assertTrue(form != null && form.isShown());
		onScreen(pool, R.id.id_right_text).performClick();
		// Without the granted rights, neither the claim item nor the assign item is built.
		assertNull(menuItem("领取"));
		assertNull(menuItem("分配"));

		// Someone else took the customer meanwhile.
		server.table("poolCustomers").remove(0);
		menuItem("删除").performClick();
		dialogButton("确定").performClick();
		waitForToast("该客户不存在");
		// The screen stays open after the not-found toast instead of closing as a successful
		// delete would.
		assertFalse(pool.isFinishing());
	}

	private static SalesContractDetailActivity openContract(Activity main) throws Exception {
		SalesContractDetailActivity contract = open(main, SalesContractDetailActivity.class,
				new Intent().putExtra("crmId", "1"));
		waitForText(contract, "Acme Tools supply 2026");
		return contract;
	}

	@Test
	public void recordAPaymentOnAContractStage() throws Exception {
		SalesContractDetailActivity contract = openContract(logIn());
		List<String> texts = visibleTexts(contract.getWindow().getDecorView());
		// The contract total and a second amount shown on the contract must both appear on screen.
		assertTrue(texts.toString(), texts.contains("120000") && texts.contains("90000"));

		((View) contract.findViewById(R.id.id_sales_oppor_name).getParent()).performClick();
		final PaymentActivity payment = next(contract, PaymentActivity.class);
		final ListView stages = (ListView) payment.findViewById(R.id.payment_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stages.getAdapter() != null && stages.getAdapter().getCount() == 2;
			}
		});
		// Position 1 selects the second of the two stages; the title changes to match.
		stages.performItemClick(null, 1, 1);
		waitForText(payment, "计划80000 到期2026-06-01 On delivery");
		assertEquals("第二期", ((TextView) payment.findViewById(R.id.id_center_text)).getText().toString());

		onScreen(payment, R.id.id_right_text).performClick();
		menuItem("回款记录").performClick();
		// The menu entry switches the screen to its entry form; idling lets that switch finish
		// before the fields are filled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) payment.findViewById(R.id.payment_amount)).setText("50000");
		((EditText) payment.findViewById(R.id.payment_date)).setText("2026-06-02");
		// In form mode, the same top-right control saves the entry.
		payment.findViewById(R.id.id_right_text).performClick();
		waitForText(payment, "回款记录: 50000 2026-06-02 ");
		// The new record gets paymentId 3 because the table already holds two payments. stageId 2
		// is the stage picked above.
		JSONObject paid = server.find("payments", "paymentId", 3);
		assertEquals(2, paid.getInt("stageId"));
		assertEquals(2, paid.getInt("type"));
	}

	@Test
	public void paymentEntriesNeedAnAmountAboveZero() throws Exception {
		Activity main = logIn();
		PaymentActivity payment = open(main, PaymentActivity.class,
				new Intent().putExtra("contractId", 1).putExtra("totalMoney", "120000"));
		final ListView stages = (ListView) payment.findViewById(R.id.payment_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stages.getAdapter() != null && stages.getAdapter().getCount() == 2;
			}
		});
		stages.performItemClick(null, 0, 0);
		waitForText(payment, "计划40000 到期2026-02-01 Deposit");
		onScreen(payment, R.id.id_right_text).performClick();
		menuItem("开票记录").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		payment.findViewById(R.id.id_right_text).performClick();
		// An empty amount is rejected at once with a toast, before any request.
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		((EditText) payment.findViewById(R.id.payment_amount)).setText("0");
		payment.findViewById(R.id.id_right_text).performClick();
		// "0" is also rejected, and the payments table keeps its two rows.
		waitForToast("请输入大于0的金额");
		assertEquals(2, server.table("payments").length());

		// As after a rotation: the screen is made again and opens on its stages.
		ActivityController<PaymentActivity> rotated = Robolectric.buildActivity(PaymentActivity.class,
				new Intent(main, PaymentActivity.class).putExtra("contractId", 1).putExtra("totalMoney", "120000")).setup();
		// recreate destroys the activity and builds it again, as a rotation does. The screen has
		// to load its stages again.
		rotated.recreate();
		waitForText(rotated.get(), "第二期 计划80000 回款0 开票0");
	}

	@Test
	public void transferAContractAndChangeItsTeamAndOpenItsEditor() throws Exception {
		grant("EOC_CRM_PRODUCT_UPDATE");
		// relateds is cleared first, so the later wait can only pass after the team change. The
		// test polls this same object for that change.
		final JSONObject held = server.find("contracts", "contractId", 1).put("relateds", "");
		SalesContractDetailActivity contract = openContract(logIn());

		contract.findViewById(R.id.id_radio_button_right).performClick();
		// The editor reuses the form columns that the screen loads after the detail.
		final CrmApplication app = (CrmApplication) contract.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.getSheetBeans().isEmpty();
			}
		});
		contract.findViewById(R.id.id_market_edit_bottom_view).performClick();
		CrmSheetActivity editor = next(contract, CrmSheetActivity.class);
		waitForText(editor, "签约日期");
		View signed = (View) findText(editor.getWindow().getDecorView(), "签约日期").getParent();
		((EditText) signed.findViewById(R.id.id_sheet_item_edit)).setText("2026-02-01");
		editor.findViewById(R.id.id_right_text).performClick();
		waitForToast("编辑合同成功!");
		JSONObject edited = server.find("contracts", "contractId", 1);
		assertEquals("2026-02-01", edited.getString("signDate"));
		// The name is unchanged, so saving the editor keeps the fields it did not touch.
		assertEquals("Acme Tools supply 2026", edited.getString("contractName"));

		((View) contract.findViewById(R.id.id_team_members_hlist).getParent()).performClick();
		CrmTeamMemberActivity team = next(contract, CrmTeamMemberActivity.class);
		team.findViewById(R.id.id_right_text).performClick();
		pickColleague(team, "Zhao Min");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Adding user 2 to the team sets relateds to "2".
				return held.optString("relateds").equals("2");
			}
		});

		onScreen(contract, R.id.id_right_text).performClick();
		menuItem("转移").performClick();
		Intent picker = shadowOf(contract).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is not run; its answer, user 2, is handed straight to the contract screen.
		shadowOf(contract).receiveResult(picker, Activity.RESULT_OK, picked("2", "Zhao Min"));
		waitForToast("转移合同成功");
		// The contract is transferred to user 2.
		assertEquals(2, server.find("contracts", "contractId", 1).getInt("personalUserId"));
		// No longer the owner, Li Wei has no transfer menu after the reload.
		final View more = contract.findViewById(R.id.id_right_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return more.getVisibility() == View.GONE;
			}
		});
	}

	/** Picks count packages of the first China Mobile product on the pay screen. */
	private static void pickMobilePackages(FlowRedPayActivity pay, int count) throws Exception {
		pay.findViewById(R.id.rl_YDSelector).performClick();
		FlowRedPackageActivity packages = next(pay, FlowRedPackageActivity.class);
		for (int i = 0; i < count; i++) {
			// The first row is looked up again on every pass instead of being reused across
			// clicks.
			View firstRow = ((android.view.ViewGroup) packages.findViewById(R.id.ly_flowRedPackageList)).getChildAt(0);
			firstRow.findViewById(R.id.package_plus).performClick();
		}
		packages.findViewById(R.id.txtBtnConfirm).performClick();
		assertTrue(packages.isFinishing());
		// Hands the package screen's result code and intent to the pay screen as its activity
		// result.
		shadowOf(pay).receiveResult(packages.getIntent(), shadowOf(packages).getResultCode(),
				shadowOf(packages).getResultIntent());
	}

	private static FlowRedPayActivity openPay(Activity main) throws Exception {
		SendFlowRedActivity send = open(main, SendFlowRedActivity.class, new Intent());
		send.findViewById(R.id.txtSendFlowRed).performClick();
		FlowRedPayActivity pay = next(send, FlowRedPayActivity.class);
		// The latest dialog right after the pay screen opens is its loading dialog. Packages can
		// only be picked once it closes.
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		return pay;
	}

	@Test
	public void sendARedPacketPaidThroughWeChat() throws Exception {
		Activity main = logIn();
		FlowRedPayActivity pay = openPay(main);
		pickMobilePackages(pay, 2);
		// Two packages at 10.00 each give a count of 2 and a total of 20.00.
		assertEquals("2个", ((TextView) pay.findViewById(R.id.txtFlowRedTotal)).getText().toString());
		assertEquals("￥20.00", ((TextView) pay.findViewById(R.id.txtTotalPrice)).getText().toString());

		pay.findViewById(R.id.txtPayPriceFlow).performClick();
		FlowOrderActivity order = next(pay, FlowOrderActivity.class);
		// Set before paying, so the payment SDK reports success.
		WXAPIFactory.setPayResultForTest(0);
		order.findViewById(R.id.txtOrderPay).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		// The return from the payment SDK is started from the application context, so that is
		// where the test waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// orderId 2 is the new order; one order already exists, as the other payment test's count
		// of 2 shows.
		JSONObject placed = server.find("flowOrders", "orderId", 2);
		assertEquals(20, placed.getInt("totalAmount"));
		assertEquals(2, placed.getInt("orderCount"));
		// The order name is built from the logged-in user's mobile number.
		assertEquals("13800000001的流量红包", placed.getString("orderName"));

		Intent fromWeChat = shadowOf(app).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
		// Building the entry activity from the captured intent is what leads on to the result
		// screen.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
		FlowPaymentActivity result = next(entry, FlowPaymentActivity.class);
		waitForText(result, "发送红包");
		assertNotNull(findText(result.getWindow().getDecorView(), "支付成功"));
		findText(result.getWindow().getDecorView(), "发送红包").performClick();

		ShareFlowRedActivity share = next(result, ShareFlowRedActivity.class);
		share.findViewById(R.id.txtShareFlowRed).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		// The share button starts a chooser; the send intent is inside it as EXTRA_INTENT.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the order's shareUrl from the server.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(placed.getString("shareUrl")));

		// Leaving the share screen also closes the pay and order screens.
		share.onBackPressed();
		assertTrue(pay.isFinishing());
		assertTrue(order.isFinishing());
	}

	@Test
	public void noPackageOrNoPaymentGoesNoFurtherAndPayingAgainPaysThePlacedOrder() throws Exception {
		Activity main = logIn();
		FlowRedPayActivity pay = openPay(main);
		pay.findViewById(R.id.txtPayPriceFlow).performClick();
		// Paying with no package chosen shows a toast and starts nothing.
		assertEquals("请至少选择一个套餐", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		pickMobilePackages(pay, 1);
		pay.findViewById(R.id.txtPayPriceFlow).performClick();
		FlowOrderActivity order = next(pay, FlowOrderActivity.class);
		// The payment result is left at -1, so this payment fails.
		order.findViewById(R.id.txtOrderPay).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		FlowPaymentActivity result = next(entry, FlowPaymentActivity.class);
		List<String> texts = visibleTexts(result.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("支付失败") && texts.contains("返回订单"));
		findText(result.getWindow().getDecorView(), "返回订单").performClick();
		// Going back to the order only closes the result screen; the order screen stays open.
		assertTrue(result.isFinishing());
		assertNull(shadowOf(result).getNextStartedActivity());
		assertFalse(order.isFinishing());

		// Paying again pays the order already placed.
		order.findViewById(R.id.txtOrderPay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// Still two orders: paying again uses the order already placed instead of creating a new
		// one.
		assertEquals(2, server.table("flowOrders").length());
	}

	@Test
	public void redPacketRecordsOpenTheirDetail() throws Exception {
		Activity main = logIn();
		SendFlowRedActivity send = open(main, SendFlowRedActivity.class, new Intent());
		// The top-right control of the send screen opens the records list.
		send.findViewById(R.id.id_right_text).performClick();
		final FlowRedRecordActivity records = next(send, FlowRedRecordActivity.class);
		waitForText(records, "13800000001的流量红包");
		((View) findText(records.getWindow().getDecorView(), "13800000001的流量红包").getParent()).performClick();

		FlowRedDetailActivity detail = next(records, FlowRedDetailActivity.class);
		waitForText(detail, "中国联通 200M x3");
		detail.findViewById(R.id.ly_reshare).performClick();
		Intent sent = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The reshared text is the packet's message, a newline, then its link.
		assertEquals("Happy new year\nhttps://flow.example.com/red/3141592653589793", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void heartbeatServiceSendsOneHeartbeatPerStart() throws Exception {
		logIn();
		// startCommand(0, 1) is a single start with no flags and startId 1.
		Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one heartbeat row after one start.
				return server.table("heartbeats").length() == 1;
			}
		});
		JSONObject beat = server.table("heartbeats").getJSONObject(0);
		assertEquals(1, beat.getInt("userId"));
		// The heartbeat carries the logged-in user's id and enterprise, both 1 in this data.
		assertEquals(1, beat.getInt("enterpriseId"));
	}
}
