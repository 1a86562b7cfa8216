package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldara.crm.activity.BusinessAssociationActivity;
import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmTeamMemberActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.activity.SwitchCompanyActivity;
import com.eldara.crm.activity.SheetSelectActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.NewTaskActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClientTest extends CrmTestBase {

	/** CRM tab → clients entry: the client list, kept in a controller to leave and return to it. */
	static ActivityController<DataListActivity> openClients() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.kh_rl).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DataListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DataListActivity.class, intent).setup();
	}

	/** The client names the list shows, once it shows `count` of them. */
	static List<String> names(DataListActivity list, final int count) throws Exception {
		final ListView view = (ListView) list.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(view).size() == count;
			}
		});
		return rows(view);
	}

	private static List<String> rows(ListView view) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Map) {
				names.add((String) ((Map<?, ?>) item).get("customer_name"));
			}
		}
		return names;
	}

	/** Waits until the list shows this client first. */
	static void first(DataListActivity list, final String name) throws Exception {
		final ListView view = (ListView) list.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows(view).isEmpty() && rows(view).get(0).equals(name);
			}
		});
	}

	/** Taps row `position` of a filter panel's list. */
	private static void tapRow(View panel, int listId, int position) {
		ListView list = (ListView) panel.findViewById(listId);
		list.getAdapter().getView(position, null, list).findViewById(R.id.id_choose_text).performClick();
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void browseClientsAndOpenOne() throws Exception {
		DataListActivity list = openClients().get();
		assertEquals("Lumen Media", names(list, 10).get(0));

		// filter: level A
		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		tapRow(panel, R.id.listView, 1);
		tapRow(panel, R.id.listView2, 1);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		assertEquals(Arrays.asList("Jade Pharma", "Granite Works", "Delta Freight", "Acme Tools"), names(list, 4));

		ListView view = (ListView) list.findViewById(R.id.client_listview);
		view.performItemClick(view, 1, 1);
		ClientDetailActivity detail = next(list, ClientDetailActivity.class);
		final View window = detail.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(window, "Jade Pharma") != null;
			}
		});
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = visibleTexts(window);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Telephone", "0755-80000010", "A (key)", "Media")));
	}

	@Test
	public void scopeMenuAndSortPickTheClientsShown() throws Exception {
		DataListActivity list = openClients().get();
		names(list, 10);
		list.findViewById(R.id.data_list_title_name_ll).performClick();
		ListView menu = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) latestPopup()).getChildAt(0)).getChildAt(0);
		menu.performItemClick(menu, 1, 1);
		assertEquals(Arrays.asList("Maple Logistics"), names(list, 1));
		assertTrue(visibleTexts(list.getWindow().getDecorView()).contains("Subordinates' customers"));

		list.findViewById(R.id.data_list_title_name_ll).performClick();
		menu.performItemClick(menu, 0, 0);
		names(list, 10);
		// sort by last change: the least recently created client was changed last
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
		View footer = view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
		footer.performClick();
		assertEquals(Arrays.asList("Baltic Foods", "Acme Tools"), names(list, 12).subList(10, 12));

		// a colleague adds a client meanwhile; pulling the list down shows it first
		server.table("customers").put(new JSONObject().put("customer_id", 99).put("enterprise_id", 1)
				.put("customer_name", "Zenith Metals").put("personal_user_id", 1).put("create_date", System.currentTimeMillis()));
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals("Zenith Metals", names(list, 10).get(0));

		// back from a client's screen after loading more: each client shows once
		footer.performClick();
		names(list, 13);
		controller.pause().stop().restart().start().resume();
		assertEquals("Zenith Metals", names(list, 10).get(0));
	}

	/** The form's row whose title is this (a required column's title ends in " *"). */
	private static View formRow(final CrmSheetActivity form, final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(form.getWindow().getDecorView(), title) != null;
			}
		});
		return (View) findText(form.getWindow().getDecorView(), title).getParent();
	}

	static void type(CrmSheetActivity form, String title, String text) throws Exception {
		((android.widget.EditText) formRow(form, title).findViewById(R.id.id_sheet_item_edit)).setText(text);
	}

	/** Taps the row, picks the entries in the option list it opens and confirms. */
	static void choose(CrmSheetActivity form, View row, String... options) throws Exception {
		row.performClick();
		SheetSelectActivity select = next(form, SheetSelectActivity.class);
		for (String option : options) {
			((View) findText(select.getWindow().getDecorView(), option).getParent()).performClick();
		}
		select.findViewById(R.id.id_right_text).performClick();
		assertTrue(select.isFinishing());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void save(final CrmSheetActivity form, final String toast) throws Exception {
		form.findViewById(R.id.id_right_text).performClick();
		toast(toast);
	}

	static void toast(final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static JSONObject record(String table, String field, String value) {
		return server.find(table, field, value);
	}

	@Test
	public void createAClientThroughTheForm() throws Exception {
		ActivityController<DataListActivity> controller = openClients();
		DataListActivity list = controller.get();
		names(list, 10);
		list.findViewById(R.id.data_list_add_iv).performClick();
		findText(latestPopup(), "Enter manually").performClick();
		CrmSheetActivity form = next(list, CrmSheetActivity.class);

		type(form, "Customer name *", "Orchid Hotels");
		choose(form, formRow(form, "Level"), "B (normal)");
		choose(form, (View) findText(form.getWindow().getDecorView(), "Add a field").getParent(), "Website");
		type(form, "Website", "orchid.example.com");
		type(form, "Telephone", "0755-1234");
		save(form, "新增客户成功!");
		assertTrue(form.isFinishing());

		JSONObject client = record("customers", "customer_name", "Orchid Hotels");
		assertEquals(2, client.getInt("customer_level"));
		assertEquals("orchid.example.com", client.getString("website"));
		assertEquals(1, client.getInt("personal_user_id"));
		assertEquals(10, client.getInt("depart_id"));
		controller.pause().stop().restart().start().resume();
		first(list, "Orchid Hotels");
	}

	/** From the CRM tab, the list of the entry, its add button, and the form it opens. */
	private static CrmSheetActivity addFrom(MainActivity main, int entry, String menuItem) throws Exception {
		main.findViewById(entry).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		list.findViewById(R.id.data_list_add_iv).performClick();
		if (menuItem != null) {
			findText(latestPopup(), menuItem).performClick();
		}
		return next(list, CrmSheetActivity.class);
	}

	@Test
	public void createACampaignLeadContactAndOpportunityThroughTheSameForm() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		CrmSheetActivity form = addFrom(main, R.id.campaign_ll, null);
		type(form, "Campaign name *", "Spring fair");
		choose(form, formRow(form, "State"), "In progress");
		save(form, "新增市场活动成功!");
		assertEquals(2, record("markets", "activity_name", "Spring fair").getInt("state"));

		form = addFrom(main, R.id.ssxs_rl, null);
		type(form, "Contact name *", "Sun Li");
		type(form, "Company", "Pine Studio");
		choose(form, formRow(form, "Source"), "Referral");
		save(form, "新增销售线索成功!");
		JSONObject lead = record("clues", "contact_name", "Sun Li");
		assertEquals("Pine Studio", lead.getString("company_name"));
		assertEquals(3, lead.getInt("clue_source"));

		form = addFrom(main, R.id.lxr_rl, "Enter manually");
		type(form, "Name *", "Gao Yan");
		type(form, "Mobile", "13911112222");
		save(form, "新增联系人成功!");
		assertEquals("13911112222", record("contacts", "contact_name", "Gao Yan").getString("mobile_phone"));

		form = addFrom(main, R.id.opportunity_ll, null);
		type(form, "Opportunity name *", "Orchid renovation");
		type(form, "Amount", "50000");
		choose(form, formRow(form, "Stage"), "Proposal/quote");
		save(form, "新增销售机会成功!");
		JSONObject oppor = record("salesOppors", "opportunity_name", "Orchid renovation");
		assertEquals("50000", oppor.getString("sales_money"));
		assertEquals(3, oppor.getInt("sales_stage"));
		assertEquals(1, oppor.getInt("personal_user_id"));
	}

	/** The client list, then the screen of the client with this name. */
	static ClientDetailActivity openClient(final String name) throws Exception {
		DataListActivity list = openClients().get();
		ListView view = (ListView) list.findViewById(R.id.client_listview);
		view.performItemClick(view, names(list, 10).indexOf(name) + 1, 0);
		ClientDetailActivity detail = next(list, ClientDetailActivity.class);
		final View window = detail.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(window, name) != null;
			}
		});
		return detail;
	}

	/** In the colleague picker `from` opened: ticks the colleague, confirms, returns the result. */
	static void pickColleague(android.app.Activity from, String userName) throws Exception {
		final ContactlistActivity picker = next(from, ContactlistActivity.class);
		final ListView list = (ListView) picker.findViewById(R.id.listview_contact);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (findText(row, userName) != null) {
				row.findViewById(R.id.id_contact_layout).performClick();
			}
		}
		picker.findViewById(R.id.id_add_sure_text).performClick();
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dialogButton(String text) {
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editTheTeamOfAndTransferAClient() throws Exception {
		ClientDetailActivity detail = openClient("Lumen Media");
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.id_market_edit_bottom_view).performClick();
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		type(form, "Telephone", "0755-99990000");
		type(form, "Address", "8 Lumen Street");
		save(form, "编辑客户成功!");
		JSONObject client = record("customers", "customer_id", "12");
		assertEquals("0755-99990000", client.getString("telephone"));
		assertEquals("8 Lumen Street", client.getString("address"));
		assertEquals("Lumen Media", client.getString("customer_name"));

		// the team: add Zhao Min
		detail.findViewById(R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		team.findViewById(R.id.id_right_text).performClick();
		pickColleague(team, "Zhao Min");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return record("customers", "customer_id", "12").optString("relateds").equals("2");
			}
		});

		// transfer to Zhao Min
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		findText(latestPopup(), "Transfer").performClick();
		pickColleague(detail, "Zhao Min");
		dialogButton("OK");
		toast("Customer transferred");
		assertTrue(detail.isFinishing());
		assertEquals(2, record("customers", "customer_id", "12").getInt("personal_user_id"));
		assertEquals(11, record("customers", "customer_id", "12").getInt("depart_id"));
	}

	@Test
	public void theFormRefusesAnEmptyRequiredFieldAWrongValueAndAnExistingName() throws Exception {
		DataListActivity list = openClients().get();
		list.findViewById(R.id.data_list_add_iv).performClick();
		findText(latestPopup(), "Enter manually").performClick();
		CrmSheetActivity form = next(list, CrmSheetActivity.class);
		int clients = server.table("customers").length();

		type(form, "Telephone", "call me");
		save(form, "Customer name不能为空");
		type(form, "Customer name *", "Acme Tools");
		save(form, "请输入正确的Telephone");
		type(form, "Telephone", "0755-1000");
		save(form, "该客户名已存在");
		assertEquals(clients, server.table("customers").length());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void aContactAddedFromAClientsScreenBelongsToIt() throws Exception {
		ClientDetailActivity detail = openClient("Harbor Textiles");
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		findText(latestPopup(), "New contact").performClick();
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		// the client is filled in and fixed
		assertEquals("Harbor Textiles", ((android.widget.TextView) formRow(form, "Customer")
				.findViewById(R.id.id_sheet_item_value)).getText().toString());
		type(form, "Name *", "Liu Chen");
		save(form, "新增联系人成功!");
		assertEquals(8, record("contacts", "contact_name", "Liu Chen").getInt("customer_id"));
	}

	@Test
	public void deleteAClient() throws Exception {
		ClientDetailActivity detail = openClient("Kestrel Energy");
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		findText(latestPopup(), "Delete customer").performClick();
		dialogButton("Delete");
		toast("删除客户成功!");
		assertTrue(detail.isFinishing());
		assertEquals(null, record("customers", "customer_name", "Kestrel Energy"));
	}

	@Test
	public void theOwnerFilterListsTheClientsOfThePeopleChosen() throws Exception {
		DataListActivity list = openClients().get();
		names(list, 10);
		list.findViewById(R.id.data_list_title_name_ll).performClick();
		ListView menu = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) latestPopup()).getChildAt(0)).getChildAt(0);
		menu.performItemClick(menu, 2, 2);
		first(list, "Maple Logistics");

		list.findViewById(R.id.id_linear_sort).performClick();
		View panel = latestPopup();
		tapRow(panel, R.id.listView, 0);
		ListView people = (ListView) panel.findViewById(R.id.listView2);
		people.getAdapter().getView(0, null, people).findViewById(R.id.id_person_choose_layout).performClick();
		pickColleague(list, "Zhao Min");
		tapRow(panel, R.id.listView2, 0);
		panel.findViewById(R.id.id_rigion_sure).performClick();
		assertEquals(Arrays.asList("Maple Logistics"), names(list, 1));
	}

	@Test
	public void theCustomerOfAnOpportunityIsPickedAmongTheClients() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CrmSheetActivity form = addFrom(main, R.id.opportunity_ll, null);
		type(form, "Opportunity name *", "Acme shelving");
		formRow(form, "Customer").performClick();
		CrmSearchActivity search = next(form, CrmSearchActivity.class);
		((android.widget.EditText) search.findViewById(R.id.query)).setText("Acme");
		search.findViewById(R.id.id_search_content_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView clients = (ListView) search.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(clients).equals(Arrays.asList("Acme Tools"));
			}
		});
		clients.performItemClick(clients, 1, 1);
		assertTrue(search.isFinishing());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Acme Tools", ((android.widget.TextView) formRow(form, "Customer")
				.findViewById(R.id.id_sheet_item_value)).getText().toString());
		save(form, "新增销售机会成功!");
		assertEquals(1, record("salesOppors", "opportunity_name", "Acme shelving").getInt("customer_id"));
	}

	@Test
	public void withoutPermissionsTheListHasNoAddAndTheClientNoEditTransferOrDelete() throws Exception {
		// Zhao Min may only see clients
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		start.findViewById(R.id.click_login).performClick();
		LoginActivity login = next(start, LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.login_username_et)).setText("zhao.min@example.com");
		((android.widget.EditText) login.findViewById(R.id.login_password_et)).setText("secret2");
		login.findViewById(R.id.login_btn).performClick();
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() > 0;
			}
		});
		companies.getAdapter().getView(0, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "Enter this company").performClick();
		MainActivity main = awaitNext(picker, MainActivity.class);
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.kh_rl).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		assertEquals(Arrays.asList("Maple Logistics"), names(list, 1));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.data_list_add_iv).getVisibility());

		ListView view = (ListView) list.findViewById(R.id.client_listview);
		view.performItemClick(view, 1, 1);
		ClientDetailActivity detail = next(list, ClientDetailActivity.class);
		final View window = detail.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(window, "Maple Logistics") != null;
			}
		});
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, detail.findViewById(R.id.id_market_edit_bottom_view).getVisibility());
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		List<String> more = visibleTexts(latestPopup());
		assertEquals(Arrays.asList("New task"), more);
	}

	@Test
	public void theLeadListFiltersBySourcesFromTheDictionary() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ssxs_rl).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		list.findViewById(R.id.id_linear_sort).performClick();
		final View panel = latestPopup();
		tapRow(panel, R.id.listView, 2);
		final ListView sources = (ListView) panel.findViewById(R.id.listView2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sources.getAdapter().getCount() == 4;
			}
		});
		assertEquals("Trade fair", ((android.widget.TextView) sources.getAdapter().getView(1, null, sources)
				.findViewById(R.id.id_choose_text)).getText().toString());
	}

	@Test
	public void aNewTaskIsLinkedToAClientThroughTheBusinessPicker() throws Exception {
		ClientDetailActivity detail = openClient("Lumen Media");
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		findText(latestPopup(), "New task").performClick();
		NewTaskActivity task = next(detail, NewTaskActivity.class);
		task.findViewById(R.id.new_task_related_business_rl).performClick();
		BusinessAssociationActivity business = next(task, BusinessAssociationActivity.class);
		ListView modules = (ListView) business.findViewById(R.id.listview);
		modules.performItemClick(modules, 0, 0);
		CrmSearchActivity search = next(business, CrmSearchActivity.class);
		((android.widget.EditText) search.findViewById(R.id.query)).setText("Lumen");
		search.findViewById(R.id.id_search_content_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView clients = (ListView) search.findViewById(R.id.client_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(clients).equals(Arrays.asList("Lumen Media"));
			}
		});
		clients.performItemClick(clients, 1, 1);
		shadowOf(business).receiveResult(shadowOf(business).getNextStartedActivityForResult().intent,
				shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(business.isFinishing());
		shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivityForResult().intent,
				shadowOf(business).getResultCode(), shadowOf(business).getResultIntent());
		assertTrue(visibleTexts(task.getWindow().getDecorView()).contains("客户:Lumen Media"));
	}

	@Test
	public void aTeamMemberGetsEditRightsAndLeavesTheTeam() throws Exception {
		ClientDetailActivity detail = openClient("Jade Pharma");
		detail.findViewById(R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		final android.widget.ExpandableListView members = (android.widget.ExpandableListView) team.findViewById(R.id.memberListView);
		assertEquals(1, members.getExpandableListAdapter().getGroupCount());
		View zhao = members.getExpandableListAdapter().getGroupView(0, false, null, members);
		assertTrue(visibleTexts(zhao).contains("Zhao Min"));
		zhao.findViewById(R.id.btn_memberController).performClick();
		View actions = members.getExpandableListAdapter().getChildView(0, 0, true, null, members);
		((View) findText(actions, "Grant edit rights").getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return record("customers", "customer_id", "10").optString("responsibles").equals("2");
			}
		});
		assertEquals("", record("customers", "customer_id", "10").optString("relateds"));

		actions = members.getExpandableListAdapter().getChildView(0, 0, true, null, members);
		((View) findText(actions, "Remove from the team").getParent()).performClick();
		toast("Deleted");
		assertEquals("", record("customers", "customer_id", "10").optString("responsibles"));
		assertEquals(0, members.getExpandableListAdapter().getGroupCount());
	}
}
