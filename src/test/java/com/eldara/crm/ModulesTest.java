/*
 * Drives the CRM app's record screens end to end under Robolectric, against a fake server whose
 * tables the tests seed and then read back. Each test logs in, goes from the CRM tab into a
 * module's list, opens records, and acts through popup menus, pickers and forms. It then checks
 * both the texts on screen and the server rows the actions changed. The private helpers wrap the
 * shared steps: moving between screens, reading list rows, polling for asynchronous results, and
 * handing a finished child screen's result back to the screen that started it. List positions
 * passed to clicks and adapters count any header view.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.ConversionCustomerActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.CrmTeamMemberActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.LinkManDetailActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.MarketDetailActivity;
import com.eldara.crm.activity.ModifyActiveStateActivity;
import com.eldara.crm.activity.ProductCalssityActivity;
import com.eldara.crm.activity.ProductCatalogActivity;
import com.eldara.crm.activity.ProductDetailsActivity;
import com.eldara.crm.activity.ProductDetailsToAddActivity;
import com.eldara.crm.activity.ProductListActivity;
import com.eldara.crm.activity.ProductToAddActivity;
import com.eldara.crm.activity.SalesLeadsDetailActivity;
import com.eldara.crm.activity.SalesOpportDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, campaigns, leads, opportunities and products. */
public class ModulesTest extends CrmTestBase {

	// ---- getting around ----

	/** Logs in and opens the CRM tab. */
	private static MainActivity crmTab() throws Exception {
		// The tab switch needs the main screen that login returns.
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		// Idling the main looper runs the work the tab click posted, so the CRM entries exist
		// before callers tap them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps an entry of the CRM tab: the module's list. */
	private static DataListActivity list(MainActivity main, int entry) {
		onScreen(main, entry).performClick();
		// The list screen is the activity that main started with this tap, so it is asked for
		// through next rather than built here.
		return next(main, DataListActivity.class);
	}

	private static DataListActivity openList(int entry) throws Exception {
		// A shortcut for tests that need one module list from a fresh login and nothing else from
		// the main screen.
		return list(crmTab(), entry);
	}

	/** The texts of the rows a list shows (below its pull header). */
	private static List<String> rows(ListView list) {
		// One string per data row, taken from the row's first visible text; with no adapter set
		// the result stays empty.
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The loop starts after the header views and stops before the footers, so index 0 of the
		// result is the first record. A ListView click position must add the header count back.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row, so the text reflects
			// the adapter's current data rather than what the ListView last drew.
			texts.add(visibleTexts(adapter.getView(i, null, list)).get(0));
		}
		return texts;
	}

	/** Waits until the list shows exactly these rows (their first texts). */
	private static void shows(Activity activity, int listId, final String... names) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The match is exact, so order and count matter as well as the names.
					return rows(list).equals(Arrays.asList(names));
				}
			});
		} catch (AssertionError e) {
			// When the poll gives up with an AssertionError, this re-check fails in its place, and
			// its message shows the expected and the actual row lists.
			assertEquals(Arrays.asList(names), rows(list));
		}
	}

	/** Taps the row showing this text and returns the screen it opens. */
	private static <T extends Activity> T open(Activity activity, int listId, String name, Class<T> screen) throws Exception {
		// The name must be among the rows.
		ListView list = (ListView) activity.findViewById(listId);
		// Its index among the rows plus the header count gives the position the ListView expects.
		list.performItemClick(list, rows(list).indexOf(name) + list.getHeaderViewsCount(), 0);
		T next = next(activity, screen);
		// Waiting for the name on the new screen means its record has loaded before the test reads
		// or taps anything there.
		waitText(next, name);
		return next;
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search covers the activity's whole window, so the text may sit in any of its
				// views.
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static List<String> texts(Activity activity) {
		// A snapshot of the window's visible texts at call time, with no waiting.
		return visibleTexts(activity.getWindow().getDecorView());
	}

	private static View latestPopup() {
		// Menus and filter panels open as popup windows, not dialogs, so they are reached through
		// the application's shadow, which holds the one shown most recently.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The detail screen's "more" menu entry. */
	private static void more(Activity detail, String entry) {
		// The title bar's right text opens the popup menu, and the entry is then tapped by its
		// label.
		onScreen(detail, R.id.id_right_text).performClick();
		findText(latestPopup(), entry).performClick();
	}

	/** Taps a count block of a detail screen. */
	private static void block(Activity detail, String describe) {
		((View) findText(detail.getWindow().getDecorView(), describe).getParent()).performClick();
	}

	private static void detailsTab(Activity detail) {
		// The right radio button switches the detail screen to its details tab, and idling lets
		// that tab's content be built.
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of `child` (which `from` started for a result) back to `from`. */
	private static void returnTo(Activity from, Activity child) {
		// A child that has not finished has no result yet, so this is checked before anything is
		// handed back.
		assertTrue(child.isFinishing());
		// The intent that from started for a result is passed back with the child's result code
		// and data, so from's onActivityResult sees its own request.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling runs whatever from posts while it handles the result, such as refreshing its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Title tap, then the entry of the list's scope menu. */
	private static void scope(DataListActivity list, int position) {
		// Tapping the title opens the scope popup.
		list.findViewById(R.id.data_list_title_name_ll).performClick();
		// The menu list sits two levels down in the popup's content: the first child of its first
		// child.
		ListView menu = (ListView) ((ViewGroup) ((ViewGroup) latestPopup()).getChildAt(0)).getChildAt(0);
		// The position is also passed as the row id.
		menu.performItemClick(menu, position, position);
	}

	/** Taps row `position` of a filter panel's list. */
	private static void tapRow(View panel, int listId, int position) {
		ListView list = (ListView) panel.findViewById(listId);
		// The click goes to the choose text of a row that the adapter builds fresh. So the choice
		// is recorded by the listener that the adapter sets on each row, not by a ListView item
		// click.
		list.getAdapter().getView(position, null, list).findViewById(R.id.id_choose_text).performClick();
	}

	/** Types into the form's row with this title. */
	private static void type(CrmSheetActivity form, String title, String text) throws Exception {
		// The row's title label and its edit field share a parent, so the field is reached from
		// the label. Waiting first ensures the form has built that row.
		waitText(form, title);
		((EditText) ((View) findText(form.getWindow().getDecorView(), title).getParent())
				.findViewById(R.id.id_sheet_item_edit)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** In the state picker `from` opened: picks the entry, saves and hands the choice back. */
	private static void pickState(Activity from, int position) throws Exception {
		// The picker is the screen that from started, so it is read through next(from, ...).
		final ModifyActiveStateActivity picker = next(from, ModifyActiveStateActivity.class);
		ListView states = (ListView) picker.findViewById(R.id.id_modify_state_list);
		// Selecting a row and then tapping the right title text saves the choice. In these tests
		// the stored value is the position plus one: position 2 gives a campaign state of 3.
		states.performItemClick(states, position, position);
		picker.findViewById(R.id.id_right_text).performClick();
		// The picker may finish only after asynchronous work, so the test polls for it before
		// handing the result back.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		returnTo(from, picker);
	}

	/** Taps the header page holding this view (the page with a record's state). */
	private static void headerPage(Activity detail, int viewId) {
		((View) detail.findViewById(viewId).getParent()).performClick();
	}

	private static void dialogButton(String text) {
		// The button is found by its label in the most recent dialog, and idling lets the click's
		// handlers run.
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a toast that another one replaces before
				// the poll looks is missed.
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitValue(final JSONObject record, final String field, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// optString renders any stored value as text, so a stored number 2 matches "2".
				return record.optString(field).equals(value);
			}
		});
	}

	private static JSONObject record(String table, String field, Object value) {
		// The tests read a null result as proof that a row was deleted.
		return server.find(table, field, value);
	}

	/** Waits until the app has loaded the colleagues, whose names the team screens show. */
	private static void colleaguesLoaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The team screen and the transfer picker list colleagues by name, so tests that
				// pick a colleague first wait until the app holds a non-empty colleague list.
				return !CrmApplication.getInstance().getContact().isEmpty();
			}
		});
	}

	// ---- contacts ----

	@Test
	public void browseContactsAndOpenOne() throws Exception {
		DataListActivity list = openList(R.id.lxr_rl);
		shows(list, R.id.campaign_listview, "Liu Yang", "Chen Jing", "Wang Fang");
		// Once rows are shown, the empty-list text must not be on screen.
		assertNull(findText(list.getWindow().getDecorView(), "暂无联系人"));
		LinkManDetailActivity detail = open(list, R.id.campaign_listview, "Chen Jing", LinkManDetailActivity.class);
		assertTrue(texts(detail).contains("Baltic Foods"));
		// The job title and the client field appear only on the details tab.
		detailsTab(detail);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("职位", "Purchasing manager")));
		// The client's value is read from the sheet row whose label and value views share a
		// parent.
		assertEquals("Baltic Foods", ((TextView) ((View) findText(detail.getWindow().getDecorView(), "客户").getParent())
				.findViewById(R.id.id_sheet_item_value)).getText().toString());
	}

	@Test
	public void maintainAContactEditTeamTransferAndDelete() throws Exception {
		DataListActivity list = openList(R.id.lxr_rl);
		shows(list, R.id.campaign_listview, "Liu Yang", "Chen Jing", "Wang Fang");
		// Zhao Min can be picked on the team screen and in the transfer picker only once the
		// colleagues have loaded.
		colleaguesLoaded();
		LinkManDetailActivity detail = open(list, R.id.campaign_listview, "Chen Jing", LinkManDetailActivity.class);
		// The same record object is read after each step below, so the checks see the changes the
		// actions make to it.
		final JSONObject contact = record("contacts", "contact_id", 2);

		detailsTab(detail);
		// The edit button at the foot of the details tab opens the sheet form.
		detail.findViewById(R.id.id_market_edit_bottom_view).performClick();
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		type(form, "职位", "Head of purchasing");
		// The right title text saves the form.
		form.findViewById(R.id.id_right_text).performClick();
		toast("编辑联系人成功!");
		assertEquals("Head of purchasing", contact.getString("job"));

		onScreen(detail, R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		// On the team screen the right title text starts adding a member.
		team.findViewById(R.id.id_right_text).performClick();
		pickColleague(team, "Zhao Min");
		// Adding Zhao Min is checked through the relateds field, and that check polls because the
		// update lands asynchronously.
		waitValue(contact, "relateds", "2");

		// The transfer closes the detail screen and gives the contact Zhao Min's user id, 2.
		more(detail, "转移");
		pickColleague(detail, "Zhao Min");
		toast("转移联系人成功");
		assertTrue(detail.isFinishing());
		assertEquals(2, contact.getInt("personal_user_id"));

		// The list screen is still the earlier one, so the next contact is opened from it.
		detail = open(list, R.id.campaign_listview, "Liu Yang", LinkManDetailActivity.class);
		more(detail, "删除联系人");
		dialogButton("删除");
		toast("删除联系人成功!");
		assertTrue(detail.isFinishing());
		// A null lookup shows the server row is gone.
		assertNull(record("contacts", "contact_name", "Liu Yang"));
	}

	@Test
	public void theContactsOfAClientAndOfAnOpportunity() throws Exception {
		// One main screen serves both lists, so the client list and the opportunity list are
		// opened one after the other from it.
		MainActivity main = crmTab();
		DataListActivity clients = list(main, R.id.kh_rl);
		waitText(clients, "Lumen Media");
		ClientDetailActivity client = open(clients, R.id.client_listview, "Lumen Media", ClientDetailActivity.class);
		// Tapping the contacts count block opens a contacts list limited to this client.
		block(client, "联系人");
		shows(next(client, DataListActivity.class), R.id.campaign_listview, "Liu Yang");

		DataListActivity oppors = list(main, R.id.opportunity_ll);
		waitText(oppors, "Acme tool racks");
		SalesOpportDetailActivity oppor = open(oppors, R.id.id_task_list_view, "Acme tool racks", SalesOpportDetailActivity.class);
		block(oppor, "联系人");
		// This opportunity has two linked contacts, against the client's one.
		shows(next(oppor, DataListActivity.class), R.id.campaign_listview, "Liu Yang", "Wang Fang");
	}

	// ---- campaigns ----

	@Test
	public void runACampaignItsStateAndItsLeads() throws Exception {
		DataListActivity list = openList(R.id.campaign_ll);
		shows(list, R.id.campaign_listview, "Autumn mailing", "Spring trade fair");
		MarketDetailActivity detail = open(list, R.id.campaign_listview, "Spring trade fair", MarketDetailActivity.class);
		// The header shows the campaign's date range and its state text.
		assertTrue(texts(detail).containsAll(Arrays.asList("活动时间：2026-03-01至2026-03-05", "计划中")));

		// Tapping the header page that holds the state opens the state picker.
		headerPage(detail, R.id.id_activity_state);
		pickState(detail, 2);
		// Position 2 is stored as state 3.
		assertEquals(3, record("markets", "market_activity_id", 1).getInt("state"));
		assertTrue(texts(detail).contains("已结束"));

		block(detail, "销售线索");
		// The leads block lists only the leads linked to this campaign, so Qian Rui is absent.
		shows(next(detail, DataListActivity.class), R.id.campaign_listview, "He Ping", "Zhou Tao");
	}

	@Test
	public void transferAndDeleteACampaign() throws Exception {
		DataListActivity list = openList(R.id.campaign_ll);
		shows(list, R.id.campaign_listview, "Autumn mailing", "Spring trade fair");
		MarketDetailActivity detail = open(list, R.id.campaign_listview, "Autumn mailing", MarketDetailActivity.class);
		more(detail, "转移");
		// The transfer closes the detail screen and moves the campaign to Zhao Min, user id 2.
		pickColleague(detail, "Zhao Min");
		toast("转移市场活动成功!");
		assertTrue(detail.isFinishing());
		assertEquals(2, record("markets", "market_activity_id", 2).getInt("personal_user_id"));

		// The deleted campaign is then opened from the same list screen.
		detail = open(list, R.id.campaign_listview, "Spring trade fair", MarketDetailActivity.class);
		more(detail, "删除市场活动");
		dialogButton("删除");
		toast("删除市场活动成功!");
		assertNull(record("markets", "market_activity_id", 1));
	}

	// ---- leads ----

	@Test
	public void workALeadItsStateTransferAndDelete() throws Exception {
		DataListActivity list = openList(R.id.ssxs_rl);
		shows(list, R.id.campaign_listview, "Qian Rui", "He Ping", "Zhou Tao");
		SalesLeadsDetailActivity detail = open(list, R.id.campaign_listview, "Zhou Tao", SalesLeadsDetailActivity.class);
		assertTrue(texts(detail).contains("未处理"));
		headerPage(detail, R.id.id_activity_state);
		// Position 1 is stored as followup_state 2.
		pickState(detail, 1);
		// The record is looked up after the pick, and the transfer check below reads the same
		// object.
		JSONObject lead = record("clues", "clue_id", 1);
		assertEquals(2, lead.getInt("followup_state"));
		assertTrue(texts(detail).contains("已处理"));

		more(detail, "转移");
		pickColleague(detail, "Zhao Min");
		toast("转移销售线索成功!");
		assertEquals(2, lead.getInt("personal_user_id"));

		// He Ping is opened from the list after Zhou Tao's record has been handed to Zhao Min.
		detail = open(list, R.id.campaign_listview, "He Ping", SalesLeadsDetailActivity.class);
		more(detail, "删除销售线索");
		dialogButton("删除");
		toast("删除销售线索成功!");
		assertNull(record("clues", "clue_id", 2));
	}

	// ---- convert a lead ----

	@Test
	public void convertALeadIntoAClient() throws Exception {
		MainActivity main = crmTab();
		DataListActivity list = list(main, R.id.ssxs_rl);
		waitText(list, "Qian Rui");
		SalesLeadsDetailActivity detail = open(list, R.id.campaign_listview, "Qian Rui", SalesLeadsDetailActivity.class);
		more(detail, "转换销售线索");
		ConversionCustomerActivity convert = next(detail, ConversionCustomerActivity.class);
		// The conversion form is prefilled with the lead's company as the client name.
		assertEquals("Silver Lake Hotel", ((TextView) convert.findViewById(R.id.id_custom_name_edit)).getText().toString());
		((CompoundButton) convert.findViewById(R.id.id_is_creat_check)).setChecked(true);
		((EditText) convert.findViewById(R.id.id_opportunity_name_edit)).setText("Lake hotel kitchen");
		((EditText) convert.findViewById(R.id.id_sale_money_edit)).setText("26000");
		// The sales stage field opens the same state picker. Position 3 is stored as sales_stage
		// 4, as checked below.
		convert.findViewById(R.id.id_sales_stage_edit).performClick();
		pickState(convert, 3);
		convert.findViewById(R.id.id_right_text).performClick();
		// A save without a closing date is refused with a toast, so the form stays open for the
		// date.
		assertEquals("结单日期不能为空!", ShadowToast.getTextOfLatestToast());
		convert.findViewById(R.id.id_nodal_date_edit).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 8 is stored as 09 in order_date.
		date.updateDate(2026, 8, 30);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener write the chosen date into the form before the second
		// save.
		shadowOf(Looper.getMainLooper()).idle();
		convert.findViewById(R.id.id_right_text).performClick();
		toast("转化成功!");
		assertTrue(convert.isFinishing());

		// Conversion creates the client for the logged-in user, id 1, moves the lead's contact
		// under it and creates the opportunity with the form's values.
		JSONObject client = record("customers", "customer_name", "Silver Lake Hotel");
		assertEquals(1, client.getInt("personal_user_id"));
		assertEquals(client.getInt("customer_id"), record("contacts", "contact_name", "Qian Rui").getInt("customer_id"));
		JSONObject oppor = record("salesOppors", "opportunity_name", "Lake hotel kitchen");
		assertEquals(4, oppor.getInt("sales_stage"));
		assertEquals("26000", oppor.getString("sales_money"));
		assertEquals("2026-09-30", oppor.getString("order_date"));

		DataListActivity clients = list(main, R.id.kh_rl);
		// The new client must come first in the client list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows((ListView) clients.findViewById(R.id.client_listview)).isEmpty()
						&& rows((ListView) clients.findViewById(R.id.client_listview)).get(0).equals("Silver Lake Hotel");
			}
		});
	}

	// ---- opportunities ----

	@Test
	public void trackAnOpportunityItsStageContactsTransferAndDelete() throws Exception {
		DataListActivity list = openList(R.id.opportunity_ll);
		shows(list, R.id.id_task_list_view, "Baltic cold room", "Acme tool racks");
		SalesOpportDetailActivity detail = open(list, R.id.id_task_list_view, "Baltic cold room", SalesOpportDetailActivity.class);
		// The amount is shown with digit grouping and two decimals next to the stage text and the
		// client's name.
		assertTrue(texts(detail).containsAll(Arrays.asList("方案/报价", "预期金额:48,000.00", "Baltic Foods")));
		headerPage(detail, R.id.id_sales_stage);
		// Position 4 is stored as sales_stage 5.
		pickState(detail, 4);
		assertEquals(5, record("salesOppors", "opportunity_id", 2).getInt("sales_stage"));
		assertTrue(texts(detail).contains("赢单"));

		block(detail, "联系人");
		// After the stage change the contacts block still lists this opportunity's one contact.
		shows(next(detail, DataListActivity.class), R.id.campaign_listview, "Chen Jing");

		more(detail, "转移");
		pickColleague(detail, "Zhao Min");
		// The transfer gives the opportunity Zhao Min's user id, 2.
		toast("转移销售机会成功!");
		assertEquals(2, record("salesOppors", "opportunity_id", 2).getInt("personal_user_id"));

		detail = open(list, R.id.id_task_list_view, "Acme tool racks", SalesOpportDetailActivity.class);
		more(detail, "删除销售机会");
		dialogButton("删除");
		toast("删除销售机会成功!");
		assertNull(record("salesOppors", "opportunity_id", 1));
	}

	@Test
	public void theOpportunitiesOfAClientAndOfAContact() throws Exception {
		MainActivity main = crmTab();
		DataListActivity contacts = list(main, R.id.lxr_rl);
		waitText(contacts, "Chen Jing");
		LinkManDetailActivity contact = open(contacts, R.id.campaign_listview, "Chen Jing", LinkManDetailActivity.class);
		block(contact, "销售机会");
		// The contact's opportunities block lists the one opportunity linked to Chen Jing.
		shows(next(contact, DataListActivity.class), R.id.id_task_list_view, "Baltic cold room");

		DataListActivity clients = list(main, R.id.kh_rl);
		waitText(clients, "Lumen Media");
		// the client's opportunities, a colleague's too
		server.table("salesOppors").put(new JSONObject().put("opportunity_id", 9).put("enterprise_id", 1)
				.put("opportunity_name", "Lumen studio lights").put("customer_id", 12).put("personal_user_id", 2));
		// The extra opportunity belongs to user 2, not to the one logged in, and it is seeded
		// before the client screen opens so its opportunities block can list it.
		ClientDetailActivity client = open(clients, R.id.client_listview, "Lumen Media", ClientDetailActivity.class);
		block(client, "销售机会");
		shows(next(client, DataListActivity.class), R.id.id_task_list_view, "Lumen studio lights");
	}

	// ---- an opportunity's products ----

	@Test
	public void editTheProductsOfAnOpportunity() throws Exception {
		DataListActivity list = openList(R.id.opportunity_ll);
		waitText(list, "Acme tool racks");
		SalesOpportDetailActivity detail = open(list, R.id.id_task_list_view, "Acme tool racks", SalesOpportDetailActivity.class);
		block(detail, "产品");
		final ProductListActivity products = next(detail, ProductListActivity.class);
		shows(products, R.id.product_iv, "Steel shelf", "Tool rack");
		// The total of the two saved product lines.
		assertEquals("1604.55", ((TextView) products.findViewById(R.id.product_total_tv)).getText().toString());

		// The right title text switches the product list to editing, where the add entry works.
		products.findViewById(R.id.id_right_text).performClick();
		products.findViewById(R.id.product_to_add_tv).performClick();
		ProductToAddActivity catalogue = next(products, ProductToAddActivity.class);
		ListView choices = (ListView) catalogue.findViewById(R.id.product_iv);
		shows(catalogue, R.id.product_iv, "Steel shelf", "Tool rack", "Cold room panel", "Installation service");
		// The catalogue list has a header, so adapter position 3 is Cold room panel; tapping its
		// add icon opens the line form.
		choices.getAdapter().getView(3, null, choices).findViewById(R.id.product_to_add_iv).performClick();
		ProductDetailsToAddActivity line = next(catalogue, ProductDetailsToAddActivity.class);
		((EditText) line.findViewById(R.id.product_number_tv)).setText("2");
		((EditText) line.findViewById(R.id.product_discount_tv)).setText("50");
		((EditText) line.findViewById(R.id.remark_et)).setText("加急");
		// The line total is recomputed as the fields change, before anything is saved.
		assertEquals("600.0", ((TextView) line.findViewById(R.id.product_total_tv)).getText().toString());
		onScreen(line, R.id.product_to_add_tv).performClick();
		// The finished line form hands the new line back to the catalogue.
		returnTo(catalogue, line);
		// The count of 3 is the two saved lines plus the new one.
		assertEquals("3", ((TextView) catalogue.findViewById(R.id.product_number_tv)).getText().toString());
		// The left title text closes the catalogue, which hands the collected lines back to the
		// product list.
		onScreen(catalogue, R.id.id_left_text).performClick();
		returnTo(products, catalogue);
		shows(products, R.id.product_iv, "Steel shelf", "Tool rack", "Cold room panel");
		// ListView.getCount includes header and footer views, so 3 also shows this list adds none.
		assertEquals(3, ((ListView) products.findViewById(R.id.product_iv)).getCount()); // the rows the list draws
		ListView lines = (ListView) products.findViewById(R.id.product_iv);
		assertTrue(visibleTexts(lines.getAdapter().getView(2, null, lines)).contains("备注：加急"));
		// opened again, the line keeps its remark; a price of just "." counts as nothing
		lines.getAdapter().getView(2, null, lines).findViewById(R.id.edit_tv).performClick();
		// The row's edit link opens the same line form with the line's current values.
		line = next(products, ProductDetailsToAddActivity.class);
		EditText price = (EditText) line.findViewById(R.id.unit_price_tv);
		String saved = price.getText().toString();
		price.setText(".");
		// A price of only "." gives a total of 0.0.
		assertEquals("0.0", ((TextView) line.findViewById(R.id.product_total_tv)).getText().toString());
		// Restoring the price keeps the saved total unchanged.
		price.setText(saved);
		onScreen(line, R.id.product_done_tv).performClick();
		returnTo(products, line);
		assertTrue(visibleTexts(lines.getAdapter().getView(2, null, lines)).contains("备注：加急"));
		// 1604.55 plus the new line's 600.0 gives 2204.55.
		assertEquals("2204.55", ((TextView) products.findViewById(R.id.product_total_tv)).getText().toString());

		// The right title text now saves the lines to the server.
		products.findViewById(R.id.id_right_text).performClick();
		toast("修改成功");
		JSONObject added = record("soProducts", "product_name", "Cold room panel");
		assertEquals(1, added.getInt("opportunity_id"));
		assertEquals(2, added.getInt("amount"));
		// Compared as a double with a small tolerance.
		assertEquals(600, added.getDouble("total_money"), 0.001);
	}

	// ---- the product catalogue ----

	@Test
	public void browseTheProductCatalogueAndCategories() throws Exception {
		MainActivity main = crmTab();
		// The catalogue entry opens the product list directly, not a DataListActivity.
		onScreen(main, R.id.product_ll).performClick();
		ProductCatalogActivity catalogue = next(main, ProductCatalogActivity.class);
		shows(catalogue, R.id.campaign_listview, "Steel shelf", "Tool rack", "Cold room panel", "Installation service");
		ListView products = (ListView) catalogue.findViewById(R.id.campaign_listview);
		// Position 1 is the first product after the header; its price line carries the unit.
		assertEquals(Arrays.asList("Steel shelf", "价格：129.5元/piece"), visibleTexts(products.getAdapter().getView(1, null, products)));
		// A product without a price shows a placeholder instead.
		assertEquals(Arrays.asList("Installation service", "价格：暂无"), visibleTexts(products.getAdapter().getView(4, null, products)));
		((EditText) catalogue.findViewById(R.id.query)).setText("rack");
		// Idling lets the query field's change filter the list.
		shadowOf(Looper.getMainLooper()).idle();
		shows(catalogue, R.id.campaign_listview, "Tool rack");
		ProductDetailsActivity product = open(catalogue, R.id.campaign_listview, "Tool rack", ProductDetailsActivity.class);
		// The product screen shows its category Shelving, its price 89.9 and its unit.
		assertTrue(texts(product).toString(), texts(product).containsAll(Arrays.asList("Shelving", "Li Wei", "89.9", "piece")));

		onScreen(main, R.id.product_calssify_ll).performClick();
		ProductCalssityActivity categories = next(main, ProductCalssityActivity.class);
		shows(categories, R.id.campaign_listview, "Hardware", "Services");
		ListView view = (ListView) categories.findViewById(R.id.campaign_listview);
		// Position 1 is Hardware after the header, and tapping it lists its subcategories.
		view.performItemClick(view, 1, 1);
		shows(categories, R.id.campaign_listview, "Shelving", "Refrigeration");
		// Position 1 is now Shelving, which has no subcategories, so only a toast appears and the
		// list stays.
		view.performItemClick(view, 1, 1);
		assertEquals("该分类没有子类", ShadowToast.getTextOfLatestToast());
		// The left title text goes back up to the top categories.
		onScreen(categories, R.id.id_left_text).performClick();
		shows(categories, R.id.campaign_listview, "Hardware", "Services");
	}

	// ---- general rules ----

	@Test
	public void theScopeMenuAndTheFilterPickTheOpportunitiesListed() throws Exception {
		DataListActivity list = openList(R.id.opportunity_ll);
		shows(list, R.id.id_task_list_view, "Baltic cold room", "Acme tool racks");
		// Scope entry 1 narrows the list to Maple fleet racks; entry 2 then lists all three.
		scope(list, 1);
		shows(list, R.id.id_task_list_view, "Maple fleet racks");
		scope(list, 2);
		shows(list, R.id.id_task_list_view, "Maple fleet racks", "Baltic cold room", "Acme tool racks");

		// amount: ten thousands
		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		// Row 2 of the first column and row 2 of the second pick the ten-thousands amount range,
		// and the sure button applies it.
		tapRow(panel, R.id.listView, 2);
		tapRow(panel, R.id.listView2, 2);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		// Maple fleet racks falls outside that range.
		shows(list, R.id.id_task_list_view, "Baltic cold room", "Acme tool racks");

		// amount: above millions, from ten million on
		server.table("salesOppors").put(new JSONObject().put("opportunity_id", 8).put("enterprise_id", 1)
				.put("opportunity_name", "Kestrel plant").put("personal_user_id", 1).put("sales_money", "9999999"));
		// With Kestrel plant above, this row sits on each side of the ten-million bound: 9999999
		// must be left out and 10000000 let in.
		server.table("salesOppors").put(new JSONObject().put("opportunity_id", 9).put("enterprise_id", 1)
				.put("opportunity_name", "Kestrel grid").put("personal_user_id", 1).put("sales_money", "10000000"));
		list.findViewById(R.id.id_linear_sort).performClick();
		panel = latestPopup();
		tapRow(panel, R.id.listView, 2);
		// Row 5 of the second column is the range from ten million up.
		tapRow(panel, R.id.listView2, 5);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		shows(list, R.id.id_task_list_view, "Kestrel grid");
	}

	/** Taps the row showing this text and, before the screen it opens has loaded, its details tab. */
	private static <T extends Activity> T openOnDetails(Activity activity, int listId, String name, Class<T> screen) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list, rows(list).indexOf(name) + list.getHeaderViewsCount(), 0);
		T next;
		// next and detailsTab both run inside the block, so the details tab is tapped on a screen
		// whose record has not yet arrived. The wait for the name starts only after the block
		// ends.
		synchronized (server) { // the server answers once the tab is tapped
			next = next(activity, screen);
			detailsTab(next);
		}
		waitText(next, name);
		return next;
	}

	@Test
	public void theDetailsTabTappedBeforeTheRecordArrivesWaitsForIt() throws Exception {
		MainActivity main = crmTab();
		DataListActivity leads = list(main, R.id.ssxs_rl);
		shows(leads, R.id.campaign_listview, "Qian Rui", "He Ping", "Zhou Tao");
		// The state text still appears although the tab was tapped before the record arrived.
		assertTrue(texts(openOnDetails(leads, R.id.campaign_listview, "Zhou Tao", SalesLeadsDetailActivity.class)).contains("未处理"));

		DataListActivity oppors = list(main, R.id.opportunity_ll);
		shows(oppors, R.id.id_task_list_view, "Baltic cold room", "Acme tool racks");
		assertTrue(texts(openOnDetails(oppors, R.id.id_task_list_view, "Baltic cold room", SalesOpportDetailActivity.class)).contains("方案/报价"));

		DataListActivity campaigns = list(main, R.id.campaign_ll);
		shows(campaigns, R.id.campaign_listview, "Autumn mailing", "Spring trade fair");
		assertTrue(texts(openOnDetails(campaigns, R.id.campaign_listview, "Spring trade fair", MarketDetailActivity.class)).contains("计划中"));
	}

	@Test
	public void theWorkTabsBadgeListsTheLeadsAddedToday() throws Exception {
		// create_date is the current time in milliseconds, so the lead counts as added today.
		server.table("clues").put(new JSONObject().put("clue_id", 9).put("enterprise_id", 1).put("contact_name", "Yu Fei")
				.put("company_name", "Harbour Cafe").put("personal_user_id", 1).put("create_date", System.currentTimeMillis()));
		MainActivity main = logIn();
		// The leads badge on the work tab opens a list of today's leads.
		main.findViewById(R.id.img_leads).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		shows(list, R.id.campaign_listview, "Yu Fei");
	}

	@Test
	public void aLeadAddedFromACampaignsLeadsBelongsToTheCampaign() throws Exception {
		DataListActivity list = openList(R.id.campaign_ll);
		waitText(list, "Spring trade fair");
		MarketDetailActivity detail = open(list, R.id.campaign_listview, "Spring trade fair", MarketDetailActivity.class);
		block(detail, "销售线索");
		DataListActivity leads = next(detail, DataListActivity.class);
		// The add icon on the campaign's leads list opens a new-lead form.
		onScreen(leads, R.id.data_list_add_iv).performClick();
		CrmSheetActivity form = next(leads, CrmSheetActivity.class);
		type(form, "联系人姓名 *", "Lu Bo");
		form.findViewById(R.id.id_right_text).performClick();
		toast("新增销售线索成功!");
		// Campaign id 1 is Spring trade fair, the campaign this leads list came from.
		assertEquals(1, record("clues", "contact_name", "Lu Bo").getInt("market_activity_id"));

		block(detail, "销售线索");
		// Reopening the block shows the new lead first.
		shows(next(detail, DataListActivity.class), R.id.campaign_listview, "Lu Bo", "He Ping", "Zhou Tao");
	}

	@Test
	public void aLeadWhoseCompanyIsAlreadyAClientIsNotConverted() throws Exception {
		DataListActivity list = openList(R.id.ssxs_rl);
		waitText(list, "He Ping");
		SalesLeadsDetailActivity detail = open(list, R.id.campaign_listview, "He Ping", SalesLeadsDetailActivity.class);
		more(detail, "转换销售线索");
		ConversionCustomerActivity convert = next(detail, ConversionCustomerActivity.class);
		// The client count is taken before saving, to show that the save adds no row.
		int clients = server.table("customers").length();
		// The save runs with the prefilled company name, which already belongs to a client.
		convert.findViewById(R.id.id_right_text).performClick();
		toast("客户名称已存在!");
		assertEquals(clients, server.table("customers").length());
		// No contact is made for the lead either.
		assertNull(record("contacts", "contact_name", "He Ping"));
	}

	@Test
	public void aLeadRemovedMeanwhileShowsTheServersMessage() throws Exception {
		DataListActivity list = openList(R.id.ssxs_rl);
		shows(list, R.id.campaign_listview, "Qian Rui", "He Ping", "Zhou Tao");
		server.table("clues").remove(0); // Zhou Tao
		ListView view = (ListView) list.findViewById(R.id.campaign_listview);
		// With the list's one header counted, position 3 is the third row, Zhou Tao, whose record
		// the server no longer holds.
		view.performItemClick(view, 3, 0);
		next(list, SalesLeadsDetailActivity.class);
		// The detail screen shows the server's message instead of a record.
		toast("该记录已不存在");
	}

	@Test
	public void editAndRemoveProductLinesCancelAndAProductWithoutAPrice() throws Exception {
		DataListActivity list = openList(R.id.opportunity_ll);
		waitText(list, "Acme tool racks");
		SalesOpportDetailActivity detail = open(list, R.id.id_task_list_view, "Acme tool racks", SalesOpportDetailActivity.class);
		block(detail, "产品");
		ProductListActivity products = next(detail, ProductListActivity.class);
		shows(products, R.id.product_iv, "Steel shelf", "Tool rack");
		products.findViewById(R.id.id_right_text).performClick();
		ListView lines = (ListView) products.findViewById(R.id.product_iv);

		lines.getAdapter().getView(0, null, lines).findViewById(R.id.edit_tv).performClick();
		ProductDetailsToAddActivity line = next(products, ProductDetailsToAddActivity.class);
		((EditText) line.findViewById(R.id.product_number_tv)).setText("20");
		onScreen(line, R.id.product_done_tv).performClick();
		returnTo(products, line);
		// 2804.55 is the total after that edit.
		assertEquals("2804.55", text(products, R.id.product_total_tv));

		lines.getAdapter().getView(1, null, lines).findViewById(R.id.edit_tv).performClick();
		line = next(products, ProductDetailsToAddActivity.class);
		// The second line, Tool rack, is removed.
		onScreen(line, R.id.product_delete_tv).performClick();
		returnTo(products, line);
		shows(products, R.id.product_iv, "Steel shelf");
		// 2400.0 is the Steel shelf line alone, so Tool rack was 404.55 and Steel shelf grew from
		// 1200.00.
		assertEquals("2400.0", text(products, R.id.product_total_tv));

		// cancelling brings back the saved lines
		products.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_left_text).performClick();
		// The left title text cancels both unsaved changes, bringing back 1200.00 + 404.55 =
		// 1604.55.
		shows(products, R.id.product_iv, "Steel shelf", "Tool rack");
		assertEquals("1604.55", text(products, R.id.product_total_tv));

		products.findViewById(R.id.id_right_text).performClick();
		products.findViewById(R.id.product_to_add_tv).performClick();
		ProductToAddActivity catalogue = next(products, ProductToAddActivity.class);
		shows(catalogue, R.id.product_iv, "Steel shelf", "Tool rack", "Cold room panel", "Installation service");
		ListView choices = (ListView) catalogue.findViewById(R.id.product_iv);
		// Position 4, after the header, is Installation service, which has no price.
		choices.getAdapter().getView(4, null, choices).findViewById(R.id.product_to_add_iv).performClick();
		assertEquals("价格暂无，不能添加该产品！", ShadowToast.getTextOfLatestToast());
		// The add is refused with a toast and no line form is started.
		assertNull(shadowOf(catalogue).getNextStartedActivity());
	}

	@Test
	public void withoutTheGridRightTheContactListStaysEmptyAndHasNoAdd() throws Exception {
		// Zhao Min may see the contacts entry but not list contacts
		MainActivity main = logIn("zhao.min@example.com", "secret2");
		// This user may open the contacts entry, so the tab and list open as usual.
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DataListActivity list = list(main, R.id.lxr_rl);
		// Idling lets the list screen apply the user's rights.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, list.findViewById(R.id.data_list_add_iv).getVisibility());
		// The no-data image is shown, and the list has no rows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.id_no_data_image).getVisibility());
		assertTrue(rows((ListView) list.findViewById(R.id.campaign_listview)).isEmpty());
	}
}
