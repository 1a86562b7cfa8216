/*
 * Robolectric tests that drive the CRM app's client, record-form and team screens through taps,
 * then check both what the screens show and the server tables the app wrote to. The helpers chain
 * into paths such as logIn, then crmTab, openClients, open and the detail screen, or add, then
 * type or choose, then save. Activities started for a result get their result back through
 * returnTo, and the main looper is idled after each tap whose work is posted. Tests read and alter
 * the server's stored JSON records directly, so those changes and the app's writes are seen on the
 * same objects.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.BusinessAssociationActivity;
import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.CrmTaskActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.CrmTeamMemberActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.NewTaskActivity;
import com.eldara.crm.activity.SheetSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clients (list, detail), the record form of the five modules, maintaining a client. */
public class ClientTest extends CrmTestBase {

	// ---- getting around ----

	private static MainActivity crmTab(MainActivity main) {
		// The tab switch is posted, so the looper is idled before callers look up the CRM entries.
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** CRM tab → clients entry: the client list, in a controller to leave and return to it. */
	private static ActivityController<DataListActivity> openClients() throws Exception {
		MainActivity main = crmTab(logIn());
		onScreen(main, R.id.kh_rl).performClick();
		// getNextStartedActivity consumes the intent the clients entry fired. The list is then
		// built from that same intent so it gets the extras the app set, and setup() runs it
		// through to resumed.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DataListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DataListActivity.class, intent).setup();
	}

	/**
	 * Collects the customer_name of every adapter item that is a Map, in adapter order. Items that
	 * are not Maps, such as the pull header or the load-more footer, are skipped, and a null
	 * adapter gives an empty list.
	 */
	private static List<String> rows(ListView view) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("customer_name"));
			}
		}
		return names;
	}

	/** The client names the list shows, once it shows `count` of them. */
	private static List<String> names(Activity list, final int count) throws Exception {
		// The row count is checked each time the condition is evaluated, because pages arrive
		// asynchronously. The names are read again once the count matches.
		final ListView view = (ListView) list.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(view).size() == count;
			}
		});
		return rows(view);
	}

	/** Waits until the list shows exactly these clients. */
	private static void shows(Activity list, final String... names) throws Exception {
		final ListView view = (ListView) list.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// List equality means the same clients in the same order, and no extra rows.
				return rows(view).equals(Arrays.asList(names));
			}
		});
	}

	/** Waits until the list shows this client first. */
	private static void first(Activity list, final String name) throws Exception {
		final ListView view = (ListView) list.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The isEmpty check comes first so get(0) is never called on an empty list.
				return !rows(view).isEmpty() && rows(view).get(0).equals(name);
			}
		});
	}

	/** Taps the client in the list (below the pull header) and waits for its screen. */
	private static ClientDetailActivity open(Activity list, final String name) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.client_listview);
		// Adapter position is the index among the client rows plus one, because of the pull
		// header. For example, the first client, index 0, is clicked at position 1.
		view.performItemClick(view, rows(view).indexOf(name) + 1, 0);
		ClientDetailActivity detail = next(list, ClientDetailActivity.class);
		// Waiting for the name on the detail screen ensures the client's data has loaded before
		// the caller reads it.
		waitText(detail, name);
		return detail;
	}

	private static ClientDetailActivity openClient(String name) throws Exception {
		DataListActivity list = openClients().get();
		// The first page of ten clients must be in before the app's colleague list is checked and
		// a row is tapped.
		names(list, 10);
		// the team shows the colleagues' names once the app has loaded them
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CrmApplication.getInstance().getContact().isEmpty();
			}
		});
		return open(list, name);
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static View latestPopup() {
		// Menus, filter panels and pickers in these screens appear as popup windows, and this
		// returns the content view of the most recent one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Title tap, then the entry of the scope menu. */
	private static void scope(DataListActivity list, int position) {
		list.findViewById(R.id.data_list_title_name_ll).performClick();
		// The scope menu's ListView sits two levels down: the first child of the first child of
		// the popup content.
		ListView menu = (ListView) ((ViewGroup) ((ViewGroup) latestPopup()).getChildAt(0)).getChildAt(0);
		// The position is passed as both position and id. In these tests 0 gives the full list, 1
		// the subordinates' clients, and 2 a list led by Maple Logistics.
		menu.performItemClick(menu, position, position);
	}

	/** Taps row `position` of a filter panel's list. */
	private static void tapRow(View panel, int listId, int position) {
		ListView list = (ListView) panel.findViewById(listId);
		// Builds the row with getView and taps its choice text, so the row does not have to be
		// laid out on screen for the tap to reach its listener.
		list.getAdapter().getView(position, null, list).findViewById(R.id.id_choose_text).performClick();
	}

	/** The client's "more" menu entry. */
	private static void more(ClientDetailActivity detail, String entry) {
		onScreen(detail, R.id.id_right_text).performClick();
		// The "more" button opens a popup, and the entry is located by its visible text.
		findText(latestPopup(), entry).performClick();
	}

	/** Hands the result of `child` (which `from` started for a result) back to `from`. */
	private static void returnTo(Activity from, Activity child) {
		// The child must already have finished. The result is delivered with the intent from's
		// last startActivityForResult, and the looper is idled so the handling of the result runs.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the search `from` opened: searches clients and picks the only one found. */
	private static void searchClient(Activity from, String keyword, String name) throws Exception {
		CrmSearchActivity search = next(from, CrmSearchActivity.class);
		((EditText) search.findViewById(R.id.query)).setText(keyword);
		search.findViewById(R.id.id_search_content_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shows(search, name);
		ListView clients = (ListView) search.findViewById(R.id.client_listview);
		// Position 1 is the first client below the header. shows has already proved it is the only
		// one.
		clients.performItemClick(clients, 1, 1);
		returnTo(from, search);
	}

	private static void dialogButton(String text) {
		// Buttons are matched by their text in the newest dialog, and the looper is idled so the
		// click's posted work runs.
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Comparing from the expected string also covers the case where no toast has been
				// shown yet.
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static JSONObject record(String table, String field, Object value) {
		// Returns the stored record whose field equals value, or null when there is none, which
		// deleteAClient relies on. Tests mutate the returned object to change server data.
		return server.find(table, field, value);
	}

	// ---- the record form ----

	/** From the CRM tab: the entry's list, its add button (and menu entry), the form. */
	private static CrmSheetActivity addFrom(MainActivity main, int entry, String menuItem) throws Exception {
		// Opens the module's list from the CRM tab, then goes through add to its form.
		onScreen(main, entry).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		return add(list, menuItem);
	}

	private static CrmSheetActivity add(DataListActivity list, String menuItem) {
		onScreen(list, R.id.data_list_add_iv).performClick();
		// Modules whose add button opens the form directly pass null. Clients and contacts pass
		// the "手动输入" menu entry.
		if (menuItem != null) {
			findText(latestPopup(), menuItem).performClick();
		}
		return next(list, CrmSheetActivity.class);
	}

	/** The form's row with this title (a required column's title ends in " *"). */
	private static View formRow(CrmSheetActivity form, String title) throws Exception {
		waitText(form, title);
		// The title's parent is the whole row, which holds both the edit box and the value text
		// that value and type look up.
		return (View) findText(form.getWindow().getDecorView(), title).getParent();
	}

	private static String value(CrmSheetActivity form, String title) throws Exception {
		// Reads the display text of rows filled by picking rather than typing, such as owner or
		// client.
		return ((TextView) formRow(form, title).findViewById(R.id.id_sheet_item_value)).getText().toString();
	}

	/**
	 * Sets the row's edit box text directly, without key events.
	 */
	private static void type(CrmSheetActivity form, String title, String text) throws Exception {
		((EditText) formRow(form, title).findViewById(R.id.id_sheet_item_edit)).setText(text);
	}

	/** Taps the row, picks the entries in the list it opens (SheetSelectActivity), confirms. */
	private static void choose(CrmSheetActivity form, View row, String... options) throws Exception {
		// Each option's parent row is tapped, so several options toggle together. The right-hand
		// text confirms, and returnTo hands the choice back to the form.
		row.performClick();
		SheetSelectActivity select = next(form, SheetSelectActivity.class);
		for (String option : options) {
			((View) findText(select.getWindow().getDecorView(), option).getParent()).performClick();
		}
		select.findViewById(R.id.id_right_text).performClick();
		returnTo(form, select);
	}

	private static void save(CrmSheetActivity form, String toast) throws Exception {
		// Only the toast is awaited. Callers check separately whether the form finished.
		form.findViewById(R.id.id_right_text).performClick();
		toast(toast);
	}

	// ---- browse clients and open one ----

	@Test
	public void browseClientsAndOpenOne() throws Exception {
		DataListActivity list = openClients().get();
		// Lumen Media heads the first page of ten.
		assertEquals("Lumen Media", names(list, 10).get(0));

		// filter: level A
		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		// Left list row 1 picks the criterion, and right list row 1 its value, level A per the
		// comment above. The panel applies nothing until id_rigion_sure is tapped.
		tapRow(panel, R.id.listView, 1);
		tapRow(panel, R.id.listView2, 1);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		shows(list, "Jade Pharma", "Granite Works", "Delta Freight", "Acme Tools");

		ClientDetailActivity detail = open(list, "Jade Pharma");
		// the team: the owner and Zhao Min, no blank member between them
		final ViewGroup team = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.id_team_members_hlist)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return team.getChildCount() > 0;
			}
		});
		// Exactly two members: the owner and Zhao Min, with no empty slot between them.
		assertEquals(2, team.getChildCount());
		team.getChildAt(1).findViewById(R.id.id_team_member_image).performClick();
		// A member's picture starts a screen for that colleague, keyed by userId, which is "2" for
		// Zhao Min.
		assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));

		// The right tab holds the client's fields, and it is filled after the looper runs.
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电话", "0755-80000010", "A(重点客户)", "媒体")));

		// filter: the first industry, 金融
		list.findViewById(R.id.id_linear_sort).performClick();
		panel = latestPopup();
		tapRow(panel, R.id.listView, 2);
		tapRow(panel, R.id.listView2, 0);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		shows(list, "Acme Tools");
	}

	@Test
	public void theScopeMenuAndTheSortPickTheClientsShown() throws Exception {
		DataListActivity list = openClients().get();
		names(list, 10);
		scope(list, 1);
		shows(list, "Maple Logistics");
		// The title switches to the subordinates' label along with the rows.
		assertTrue(visibleTexts(list.getWindow().getDecorView()).contains("下属的客户"));

		scope(list, 0);
		names(list, 10);
		// by last change: the first client created was changed last
		list.findViewById(R.id.id_linear_classify).performClick();
		tapRow(latestPopup(), R.id.listView, 1);
		first(list, "Acme Tools");
	}

	@Test
	public void loadMorePullToRefreshAndReturnToTheList() throws Exception {
		ActivityController<DataListActivity> controller = openClients();
		DataListActivity list = controller.get();
		names(list, 10);
		ListView view = (ListView) list.findViewById(R.id.client_listview);
		// The footer is the adapter's last item. Tapping it loads the next page, growing the list
		// from ten to twelve.
		View footer = view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
		footer.performClick();
		assertEquals(Arrays.asList("Baltic Foods", "Acme Tools"), names(list, 12).subList(10, 12));

		// a colleague adds a client meanwhile; pulling the list down shows it first
		server.table("customers").put(new JSONObject().put("customer_id", 99).put("enterprise_id", 1)
				.put("customer_name", "Zenith Metals").put("personal_user_id", 1).put("create_date", System.currentTimeMillis()));
		// A down, a move of 290 pixels and an up on the list form the pull-to-refresh gesture. The
		// refresh reloads only the first page, so the list drops back to ten rows with the new
		// client on top.
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals("Zenith Metals", names(list, 10).get(0));

		// back on the list after loading more: each client shows once
		footer.performClick();
		// Thirteen rows after the second load means the two pages hold every client exactly once.
		// The lifecycle round trip must then bring the list back to one page of ten, not append
		// again.
		names(list, 13);
		controller.pause().stop().restart().start().resume();
		assertEquals("Zenith Metals", names(list, 10).get(0));
	}

	@Test
	public void theOwnerFilterListsTheClientsOfThePeopleChosen() throws Exception {
		DataListActivity list = openClients().get();
		names(list, 10);
		scope(list, 2);
		first(list, "Maple Logistics");

		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		// Left row 0 is the owner filter. The first person row's chooser opens the colleague
		// picker, and after Zhao Min is picked, right row 0 is tapped to select that choice.
		tapRow(panel, R.id.listView, 0);
		ListView people = (ListView) panel.findViewById(R.id.listView2);
		people.getAdapter().getView(0, null, people).findViewById(R.id.id_person_choose_layout).performClick();
		pickColleague(list, "Zhao Min");
		tapRow(panel, R.id.listView2, 0);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		shows(list, "Maple Logistics");
	}

	@Test
	public void theLeadListFiltersBySourcesFromTheDictionary() throws Exception {
		MainActivity main = crmTab(logIn());
		onScreen(main, R.id.ssxs_rl).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		// Left row 2 lists lead sources, which the app loads from the dictionary, so the test
		// waits for all four before reading the second one.
		tapRow(panel, R.id.listView, 2);
		final ListView sources = (ListView) panel.findViewById(R.id.listView2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sources.getAdapter().getCount() == 4;
			}
		});
		assertEquals("展会", ((TextView) sources.getAdapter().getView(1, null, sources)
				.findViewById(R.id.id_choose_text)).getText().toString());
	}

	// ---- create a record through the one form ----

	@Test
	public void createAClientThroughTheForm() throws Exception {
		ActivityController<DataListActivity> controller = openClients();
		DataListActivity list = controller.get();
		names(list, 10);
		CrmSheetActivity form = add(list, "手动输入");
		type(form, "客户名称 *", "Orchid Hotels");
		choose(form, formRow(form, "客户级别"), "B(普通客户)");
		// "新增条目" adds an optional column. Picking "网址" makes that column a row the next line can
		// type into.
		choose(form, (View) findText(form.getWindow().getDecorView(), "新增条目").getParent(), "网址");
		type(form, "网址", "orchid.example.com");
		save(form, "新增客户成功!");
		assertTrue(form.isFinishing());

		JSONObject client = record("customers", "customer_name", "Orchid Hotels");
		// Level B is stored as 2. Owner 1 and department 10 are filled in by the app, not typed.
		assertEquals(2, client.getInt("customer_level"));
		assertEquals("orchid.example.com", client.getString("website"));
		assertEquals(1, client.getInt("personal_user_id"));
		assertEquals(10, client.getInt("depart_id"));
		// Returning to the list reloads it, and the newest client shows first.
		controller.pause().stop().restart().start().resume();
		first(list, "Orchid Hotels");
	}

	@Test
	public void createACampaignLeadContactAndOpportunityThroughTheSameForm() throws Exception {
		MainActivity main = crmTab(logIn());

		CrmSheetActivity form = addFrom(main, R.id.campaign_ll, null);
		type(form, "活动名称 *", "Spring fair");
		choose(form, formRow(form, "状态"), "计划中");
		// a colleague who joined after the log-in, picked as the owner, is shown by name
		server.table("users").put(new JSONObject().put("userId", 3).put("userName", "Sun Yue").put("enterprises",
				new JSONArray().put(new JSONObject().put("enterpriseId", 1).put("userInfoId", 103).put("departId", 10))));
		// Sun Yue is only on the server, yet the picker must offer her and the row must show her
		// name.
		formRow(form, "所属人 *").performClick();
		pickColleague(form, "Sun Yue");
		assertEquals("Sun Yue", value(form, "所属人 *"));
		save(form, "新增市场活动成功!");
		// The chosen status "计划中" is stored as 2, and the owner as Sun Yue's userId 3.
		assertEquals(2, record("markets", "activity_name", "Spring fair").getInt("state"));
		assertEquals(3, record("markets", "activity_name", "Spring fair").getInt("personal_user_id"));

		form = addFrom(main, R.id.ssxs_rl, null);
		type(form, "联系人姓名 *", "Sun Li");
		type(form, "公司名称", "Pine Studio");
		choose(form, formRow(form, "线索来源"), "客户介绍");
		save(form, "新增销售线索成功!");
		JSONObject lead = record("clues", "contact_name", "Sun Li");
		assertEquals("Pine Studio", lead.getString("company_name"));
		// The source "客户介绍" is stored as 3.
		assertEquals(3, lead.getInt("clue_source"));

		form = addFrom(main, R.id.lxr_rl, "手动输入");
		type(form, "姓名 *", "Gao Yan");
		type(form, "手机", "13911112222");
		save(form, "新增联系人成功!");
		assertEquals("13911112222", record("contacts", "contact_name", "Gao Yan").getString("mobile_phone"));

		form = addFrom(main, R.id.opportunity_ll, null);
		type(form, "机会名称 *", "Orchid renovation");
		type(form, "金额", "50000");
		choose(form, formRow(form, "销售阶段"), "方案/报价");
		save(form, "新增销售机会成功!");
		JSONObject oppor = record("salesOppors", "opportunity_name", "Orchid renovation");
		// The amount is stored as the string that was typed, and the stage "方案/报价" as 3.
		assertEquals("50000", oppor.getString("sales_money"));
		assertEquals(3, oppor.getInt("sales_stage"));
		assertEquals(1, oppor.getInt("personal_user_id"));
	}

	@Test
	public void theFormRefusesAnEmptyRequiredFieldAWrongValueAndAnExistingName() throws Exception {
		CrmSheetActivity form = add(openClients().get(), "手动输入");
		// Each save below is refused with its own toast. The order shows that an empty name is
		// checked before the phone format, and the phone format before a duplicate name.
		int clients = server.table("customers").length();
		type(form, "电话", "call me");
		save(form, "客户名称不能为空");
		type(form, "客户名称 *", "Acme Tools");
		save(form, "请输入正确的电话");
		type(form, "电话", "0755-1000");
		save(form, "该客户名已存在");
		// No refused save may add a row or close the form.
		assertEquals(clients, server.table("customers").length());
		assertFalse(form.isFinishing());
	}

	@Test
	public void theCustomerOfAnOpportunityIsPickedAmongTheClients() throws Exception {
		CrmSheetActivity form = addFrom(crmTab(logIn()), R.id.opportunity_ll, null);
		type(form, "机会名称 *", "Acme shelving");
		// The client row opens the client search for a result, and the pick is shown by name and
		// stored as Acme Tools' id, 1.
		formRow(form, "客户").performClick();
		searchClient(form, "Acme", "Acme Tools");
		assertEquals("Acme Tools", value(form, "客户"));
		save(form, "新增销售机会成功!");
		assertEquals(1, record("salesOppors", "opportunity_name", "Acme shelving").getInt("customer_id"));
	}

	@Test
	public void aContactAddedFromAClientsScreenBelongsToIt() throws Exception {
		ClientDetailActivity detail = openClient("Harbor Textiles");
		// A contact created from the detail menu comes pre-filled with the client and is saved
		// with its id, 8.
		more(detail, "新建联系人");
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		assertEquals("Harbor Textiles", value(form, "客户"));
		type(form, "姓名 *", "Liu Chen");
		save(form, "新增联系人成功!");
		assertEquals(8, record("contacts", "contact_name", "Liu Chen").getInt("customer_id"));
	}

	// ---- maintain a client ----

	@Test
	public void editTheTeamOfAndTransferAClient() throws Exception {
		ClientDetailActivity detail = openClient("Lumen Media");
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The edit button is on the right tab, so that tab is opened first. Only the edited fields
		// change, and the name keeps its value.
		detail.findViewById(R.id.id_market_edit_bottom_view).performClick();
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		type(form, "电话", "0755-99990000");
		type(form, "地址", "8 Lumen Street");
		save(form, "编辑客户成功!");
		final JSONObject client = record("customers", "customer_id", 12);
		assertEquals("0755-99990000", client.getString("telephone"));
		assertEquals("8 Lumen Street", client.getString("address"));
		assertEquals("Lumen Media", client.getString("customer_name"));

		// Adding Zhao Min, userId 2, to the team is awaited on the same record object, which is
		// the app's write landing there.
		onScreen(detail, R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		team.findViewById(R.id.id_right_text).performClick();
		pickColleague(team, "Zhao Min");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return client.optString("relateds").equals("2");
			}
		});

		// A transfer needs the colleague pick and then the dialog's "确定". The new owner's
		// department, 11, comes with the owner, and the detail screen closes.
		more(detail, "转移");
		pickColleague(detail, "Zhao Min");
		dialogButton("确定");
		toast("转移客户成功");
		assertTrue(detail.isFinishing());
		assertEquals(2, client.getInt("personal_user_id"));
		assertEquals(11, client.getInt("depart_id"));
	}

	@Test
	public void aTeamMemberGetsEditRightsAndLeavesTheTeam() throws Exception {
		ClientDetailActivity detail = openClient("Jade Pharma");
		onScreen(detail, R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		ExpandableListView members = (ExpandableListView) team.findViewById(R.id.memberListView);
		final ExpandableListAdapter adapter = members.getExpandableListAdapter();
		// The owner is not listed, so Jade Pharma's only group is Zhao Min.
		assertEquals(1, adapter.getGroupCount());
		View zhao = adapter.getGroupView(0, false, null, members);
		assertTrue(visibleTexts(zhao).contains("Zhao Min"));
		// The member's button opens the child row of actions beneath the group.
		zhao.findViewById(R.id.btn_memberController).performClick();
		View actions = adapter.getChildView(0, 0, true, null, members);
		((View) findText(actions, "授予编辑权限").getParent()).performClick();
		final JSONObject client = record("customers", "customer_id", 10);
		final ExpandableListView shown = members;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server holds it and the screen shows the authority label.
				return client.optString("responsibles").equals("2") && adapter.getGroupView(0, false, null, shown)
						.findViewById(R.id.txtAuthority).getVisibility() == View.VISIBLE;
			}
		});
		// Granting edit rights moves the id from relateds to responsibles instead of listing it in
		// both.
		assertEquals("", client.optString("relateds"));

		// The child view is built again so the removal tap reaches the current actions.
		actions = adapter.getChildView(0, 0, true, null, members);
		((View) findText(actions, "移出团队").getParent()).performClick();
		toast("删除成功");
		assertEquals("", client.optString("responsibles"));
		assertEquals(0, adapter.getGroupCount());
	}

	@Test
	public void aSecondRemovalTappedBeforeTheFirstIsAnsweredIsNotSent() throws Exception {
		server.table("users").put(new JSONObject().put("userId", 3).put("userName", "Sun Yue").put("enterprises",
				new JSONArray().put(new JSONObject().put("enterpriseId", 1).put("userInfoId", 103).put("departId", 10))));
		// Sun Yue is added to the team on the stored record before the screen opens, so two groups
		// load: Zhao Min at 0 and Sun Yue at 1.
		JSONObject client = record("customers", "customer_id", 10).put("relateds", "2,3");
		ClientDetailActivity detail = openClient("Jade Pharma");
		onScreen(detail, R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		ExpandableListView members = (ExpandableListView) team.findViewById(R.id.memberListView);
		ExpandableListAdapter adapter = members.getExpandableListAdapter();
		// Zhao Min, then Sun Yue, taken out of the team before the first reply is handled
		for (int i = 0; i < 2; i++) {
			adapter.getGroupView(i, false, null, members).findViewById(R.id.btn_memberController).performClick();
			((View) findText(adapter.getChildView(i, 0, true, null, members), "移出团队").getParent()).performClick();
		}
		// With no looper idle between the two taps, only the first removal is carried out. Sun Yue
		// stays on the screen and in relateds.
		toast("删除成功");
		assertEquals(1, adapter.getGroupCount());
		assertTrue(visibleTexts(adapter.getGroupView(0, false, null, members)).contains("Sun Yue"));
		assertEquals("3", client.optString("relateds"));
	}

	@Test
	public void deleteAClient() throws Exception {
		ClientDetailActivity detail = openClient("Kestrel Energy");
		more(detail, "删除客户");
		// Deletion happens only after the dialog's "删除". The screen then closes and the record is
		// gone.
		dialogButton("删除");
		toast("删除客户成功!");
		assertTrue(detail.isFinishing());
		assertNull(record("customers", "customer_name", "Kestrel Energy"));
	}

	@Test
	public void withoutPermissionsTheListHasNoAddAndTheClientNoEditTransferOrDelete() throws Exception {
		// Zhao Min may only see clients
		MainActivity main = crmTab(logIn("zhao.min@example.com", "secret2"));
		onScreen(main, R.id.kh_rl).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		shows(list, "Maple Logistics");
		assertEquals(View.INVISIBLE, list.findViewById(R.id.data_list_add_iv).getVisibility());

		ClientDetailActivity detail = open(list, "Maple Logistics");
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, detail.findViewById(R.id.id_market_edit_bottom_view).getVisibility());
		onScreen(detail, R.id.id_right_text).performClick();
		// The "more" menu offers only task creation.
		assertEquals(Arrays.asList("新建任务"), visibleTexts(latestPopup()));
	}

	@Test
	public void aNewTaskIsLinkedToAClientThroughTheBusinessPicker() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_office).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.task_rl).performClick();
		CrmTaskActivity tasks = next(main, CrmTaskActivity.class);
		onScreen(tasks, R.id.data_list_add_iv).performClick();
		NewTaskActivity task = next(tasks, NewTaskActivity.class);
		task.findViewById(R.id.new_task_show_more_ll).performClick();
		task.findViewById(R.id.new_task_related_business_rl).performClick();
		BusinessAssociationActivity business = next(task, BusinessAssociationActivity.class);
		ListView modules = (ListView) business.findViewById(R.id.listview);
		// Module row 0 opens the client search, and both the search and the picker hand their
		// results back in turn, so the task shows the client with its "客户:" prefix.
		modules.performItemClick(modules, 0, 0);
		searchClient(business, "Lumen", "Lumen Media");
		returnTo(task, business);
		assertTrue(visibleTexts(task.getWindow().getDecorView()).contains("客户:Lumen Media"));
	}
}
