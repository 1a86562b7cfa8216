/*
 * End-to-end tests for the dashboards, work brief, rankings, today's signed contracts and sales
 * plans, driven through the app's views against the seeded server. Each test first edits server
 * tables, because the base class reseeds the server before every test. It then logs in with the
 * base class helpers, or builds an activity straight from an intent. It creates each following
 * activity with next(), which takes the intent the previous screen started. When a child screen
 * finishes, its result is handed back by calling receiveResult on the parent's shadow, innermost
 * screen first, so each parent sees the answer its child produced.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmDaugeActivity;
import com.eldara.crm.activity.CrmDaugeContactActivity;
import com.eldara.crm.activity.CrmDaugeDetailActivity;
import com.eldara.crm.activity.DepartActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.RankActivity;
import com.eldara.crm.activity.SalesAssistantContactActivity;
import com.eldara.crm.activity.SalesAssistantDetailsActivity;
import com.eldara.crm.activity.SalesAssistantDetailsOfTemplateActivity;
import com.eldara.crm.activity.SalesAssistantListActivity;
import com.eldara.crm.activity.SalesAssistantListOfTemplateActivity;
import com.eldara.crm.activity.SalesAssistantMoreListActivity;
import com.eldara.crm.activity.SalesAssistantSelectTypeActivity;
import com.eldara.crm.activity.SalesAssistantToAddActivity;
import com.eldara.crm.activity.SigningTodayActivity;
import com.eldara.crm.activity.WorkBriefActivity;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends CrmTestBase, so every test starts from a freshly reseeded server with cleared
 * permissions; rows added or changed here do not leak into the next test.
 */
public class DashboardsTest extends CrmTestBase {

	/** Dates the table's seed records now, so they fall in this month's ranges. */
	private static void stampNow(String table, String field) throws Exception {
		// Writes the current time into the given field of each row, so ranges the app computes
		// from today, such as this month or today, include every seeded record.
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			rows.getJSONObject(i).put(field, System.currentTimeMillis());
		}
	}

	/**
	 * Waits until the chart's WebView has last loaded a javascript: URL, meaning the app has
	 * pushed its chart call, and returns that call whole so tests can compare it exactly.
	 */
	private static String lastScript(final WebView web) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:");
			}
		});
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Needs an exact row count, so a list that shows more rows than expected never matches and
	 * waitFor fails after its timeout; the null check covers the time before the adapter is set.
	 */
	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Logs in, switches to the CRM tab, opens the dashboard list, then clicks the parent view of
	 * the label with the given name and returns the detail screen it started.
	 */
	private static CrmDaugeDetailActivity openDashboard(String name) throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// onScreen asserts that the entry is shown with a height before it is clicked, so a hidden
		// entry fails the test instead of being clicked anyway.
		onScreen(main, R.id.dashboard_ll).performClick();
		final CrmDaugeActivity dashboards = next(main, CrmDaugeActivity.class);
		// Looks the name up only once the scroll container holds exactly three children, so the
		// search runs after the list has been filled rather than over an empty view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) dashboards.findViewById(R.id.dashboard_scroll)).getChildCount() == 3;
			}
		});
		((android.view.View) findText(dashboards.getWindow().getDecorView(), name).getParent()).performClick();
		return next(dashboards, CrmDaugeDetailActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a cut tab shows
	public void viewADashboardsChartAndRecordsThenFilterThemToAColleagueAndADepartment() throws Exception {
		// Stamps the signings with the current time so they fall into the first tab's range.
		stampNow("signings", "signDate");
		CrmDaugeDetailActivity detail = openDashboard("合同回款");
		WebView chart = (WebView) detail.findViewById(R.id.show_chart);
		ListView records = (ListView) detail.findViewById(R.id.show_table);
		// This month (the first tab) for the user: his contract payments per customer.
		assertEquals("javascript:createChart('bar',[[12000]],['AcmeLtd'],['合同回款'], true, '元');", lastScript(chart));
		waitForRows(records, 1);
		TextView row = (TextView) records.getAdapter().getView(0, null, records).findViewById(android.R.id.text1);
		assertEquals("Acme Ltd", row.getText().toString());
		// Under NATIVE graphics mode onScreen also scrolls to each tab and checks it is visible at
		// full height, so a tab whose label is cut off fails here.
		for (int tab : new int[] { R.id.dashboard_radio_button1, R.id.dashboard_radio_button2,
				R.id.dashboard_radio_button3, R.id.dashboard_radio_button4 }) {
			onScreen(detail, tab);
		}
		assertEquals("Li Wei的合同回款", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());

		// 筛选 → company members → the people picker hands back Zhao Min.
		findText(detail.getWindow().getDecorView(), "筛选").performClick();
		// Peeks rather than takes the intent, so next() can still consume it; it is kept as the
		// request that the filter's result later answers.
		Intent toFilter = shadowOf(detail).peekNextStartedActivity();
		CrmDaugeContactActivity filter = next(detail, CrmDaugeContactActivity.class);
		ListView kinds = (ListView) filter.findViewById(R.id.id_modify_state_list);
		// The second entry of the filter's kinds opens the people picker.
		kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
		// The picker is not created; its answer is faked below as a persons list of maps holding
		// userId and userName, the shape this filter reads back.
		Intent toPicker = shadowOf(filter).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), toPicker.getComponent().getClassName());
		assertEquals(4, toPicker.getIntExtra("openWay", 0));
		HashMap<String, Object> person = new HashMap<String, Object>();
		person.put("userId", "2");
		person.put("userName", "Zhao Min");
		ArrayList<HashMap<String, Object>> persons = new ArrayList<HashMap<String, Object>>();
		persons.add(person);
		// The filter finishes on receiving the picked people; its result intent is then forwarded
		// to the detail screen as the answer to toFilter.
		shadowOf(filter).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("persons", persons));
		assertTrue(filter.isFinishing());
		shadowOf(detail).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		// Waits for a chart call naming a customer of the picked colleague, because the reload
		// arrives from the server after the result is delivered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(chart).getLastLoadedUrl().contains("Globex");
			}
		});
		// Both of that colleague's customers appear as values of one series: 8000 and 3000 against
		// their two labels.
		assertEquals("javascript:createChart('bar',[[8000,3000]],['Globex','Initech'],['合同回款'], true, '元');", shadowOf(chart).getLastLoadedUrl());
		waitForRows(records, 2);
		assertEquals("Zhao Min的合同回款", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());

		// 筛选 → company departments → Sales (Li Wei's).
		findText(detail.getWindow().getDecorView(), "筛选").performClick();
		toFilter = shadowOf(detail).peekNextStartedActivity();
		filter = next(detail, CrmDaugeContactActivity.class);
		kinds = (ListView) filter.findViewById(R.id.id_modify_state_list);
		// The first entry of the filter's kinds opens the department list instead of the people
		// picker.
		kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
		DepartActivity departs = next(filter, DepartActivity.class);
		final ListView departList = (ListView) departs.findViewById(R.id.listview_department);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return departList.getAdapter().getCount() > 2; // beyond the pull header and the footer
			}
		});
		// Position 1 skips the pull header at position 0 and lands on the first department row.
		android.view.View sales = departList.getAdapter().getView(1, null, departList);
		assertEquals("Sales", ((TextView) sales.findViewById(R.id.id_department_name)).getText().toString());
		sales.findViewById(R.id.id_depart_layout).performClick();
		assertTrue(departs.isFinishing());
		// Results are passed on from the inside out: the filter must get the department's answer
		// before its own result intent exists to forward to the detail screen.
		shadowOf(filter).receiveResult(departs.getIntent(), shadowOf(departs).getResultCode(), shadowOf(departs).getResultIntent());
		shadowOf(detail).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The chart shows the department's customer again, because that department's only
				// member is the logged-in user.
				return shadowOf(chart).getLastLoadedUrl().contains("AcmeLtd");
			}
		});
		assertEquals("Sales的合同回款", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());
	}

	/** The rows an XListView shows (its adapter holds its header and footer too). */
	private static android.widget.ListAdapter rowsOf(ListView list) {
		// Casts to HeaderViewListAdapter, so it works only for lists that wrap header and footer
		// views; the wrapped adapter counts data rows alone.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(android.widget.ListAdapter rows, int position, int id) {
		// Inflates a fresh row view with no parent and reads the text of the child with the given
		// id.
		return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void readTheWorkBriefThenARankingAndTodaysSignedContracts() throws Exception {
		// Today's totals depend on the signings being dated now.
		stampNow("signings", "signDate");
		MainActivity main = logIn();
		// Nothing in the program opens the work brief: it is reached through the manifest.
		WorkBriefActivity brief = Robolectric.buildActivity(WorkBriefActivity.class, new Intent(main, WorkBriefActivity.class)).setup().get();
		ListView stats = (ListView) brief.findViewById(R.id.brief_list);
		// Four statistic rows; the first is the signed amount, which totals 23000.
		waitForRows(stats, 4);
		assertEquals("签单金额", text(stats.getAdapter(), 0, android.R.id.text1));
		assertEquals("23000", text(stats.getAdapter(), 0, android.R.id.text2));
		TextView signing = (TextView) brief.findViewById(R.id.brief_signing);
		// The same total also appears on the today's-signing line, formatted as a decimal number
		// of yuan.
		assertEquals("今日签单：23000.0元", signing.getText().toString());

		// Clicking a statistic opens its ranking.
		stats.performItemClick(stats.getAdapter().getView(0, null, stats), 0, 0);
		RankActivity rank = next(brief, RankActivity.class);
		final ListView ranks = (ListView) rank.findViewById(R.id.rank_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two ranked people with 12000 and 11000, which add up to the brief's total of
				// 23000.
				return rowsOf(ranks).getCount() == 2;
			}
		});
		assertEquals("1. Li Wei", text(rowsOf(ranks), 0, android.R.id.text1));
		assertEquals("12000", text(rowsOf(ranks), 0, android.R.id.text2));
		assertEquals("2. Zhao Min", text(rowsOf(ranks), 1, android.R.id.text1));
		assertEquals("11000", text(rowsOf(ranks), 1, android.R.id.text2));

		// The today's-signing line opens the list of contracts signed today.
		signing.performClick();
		SigningTodayActivity today = next(brief, SigningTodayActivity.class);
		final ListView contracts = (ListView) today.findViewById(R.id.id_sign_today_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three contracts, whose sum is shown as 23000 in the header checked next.
				return rowsOf(contracts).getCount() == 3;
			}
		});
		assertEquals("销售金额合计（元）:23000", ((TextView) today.findViewById(R.id.id_sign_count)).getText().toString());
		assertTrue(visibleTexts(today.getWindow().getDecorView()).contains("Acme Ltd"));
	}

	/** Two contacts of a customer of Northwind, kept as the clients' records are (ClientRoutes). */
	private static void addContacts() throws Exception {
		// Adds customer 601 with two contacts, one with only a mobile phone and one with only an
		// e-mail, so the telephone plan's contact picker can be checked to leave out the
		// e-mail-only contact.
		server.table("customers").put(new JSONObject().put("customer_id", 601).put("enterprise_id", 1).put("customer_name", "Northstar Foods"));
		server.table("contacts").put(new JSONObject().put("contact_id", 601).put("enterprise_id", 1).put("contact_name", "Zhou Lin")
				.put("customer_id", 601).put("mobile_phone", "13900000601"));
		server.table("contacts").put(new JSONObject().put("contact_id", 602).put("enterprise_id", 1).put("contact_name", "Sun Lei")
				.put("customer_id", 601).put("email", "sun.lei@northstar.example"));
	}

	/** Li Wei may add and delete sales plans (the sales assistant's buttons, module 8). */
	private static void grantPlanButtons() throws Exception {
		// Appends the add and delete button codes to user 1's buttons; this must run before logIn,
		// because permissions are loaded at login.
		server.find("users", "userId", 1).getJSONArray("buttons").put("EOC_CRM_ACTIVITY_ADD").put("EOC_CRM_ACTIVITY_DELETE");
	}

	/**
	 * Adds up the children of every group in the expandable list, so group headers are never
	 * counted as plans.
	 */
	private static int plansShown(SalesAssistantListActivity list) {
		android.widget.ExpandableListAdapter groups = ((android.widget.ExpandableListView) list.findViewById(R.id.sales_assistant_list_elv)).getExpandableListAdapter();
		int count = 0;
		for (int g = 0; g < groups.getGroupCount(); g++) {
			count += groups.getChildrenCount(g);
		}
		return count;
	}

	/**
	 * Presses the positive button of the most recent dialog and runs the looper so its callback
	 * takes effect.
	 */
	private static void clickPositive() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void planASalesFollowUpWithAContactAndATemplateThenSeeItListed() throws Exception {
		// Buttons and contacts are set up on the server before login so the session sees them.
		grantPlanButtons();
		addContacts();
		// Dates plan 1 now, in the same minute format the form produces, so it is listed among
		// today's plans.
		server.find("plans", "planId", 1).put("executionTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		MainActivity main = logIn();
		// Nothing in the program opens the plan list: it is reached through the manifest.
		org.robolectric.android.controller.ActivityController<SalesAssistantListActivity> listing =
				Robolectric.buildActivity(SalesAssistantListActivity.class, new Intent(main, SalesAssistantListActivity.class)).setup();
		// The controller is kept so the list can later be paused and resumed, which makes it
		// reload.
		final SalesAssistantListActivity list = listing.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plansShown(list) == 1;
			}
		});

		// + → type 电话 → the new plan form.
		onScreen(list, R.id.id_right_text).performClick();
		SalesAssistantSelectTypeActivity types = next(list, SalesAssistantSelectTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.sales_assistant_select_type_lv);
		// Position 2 of the type list is the telephone type that the form is opened with.
		typeList.performItemClick(typeList.getAdapter().getView(2, null, typeList), 2, 2);
		// Kept so the form's result can later be handed back to the type picker.
		Intent toForm = shadowOf(types).peekNextStartedActivity();
		SalesAssistantToAddActivity form = next(types, SalesAssistantToAddActivity.class);

		// 提醒人员: the contacts reachable by telephone (Sun Lei has only e-mail); Zhou Lin is ticked.
		form.findViewById(R.id.hostPerson_rl).performClick();
		Intent toContacts = shadowOf(form).peekNextStartedActivity();
		SalesAssistantContactActivity contacts = next(form, SalesAssistantContactActivity.class);
		final ListView contactList = (ListView) contacts.findViewById(R.id.listview_contact);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return contactList.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < contactList.getAdapter().getCount(); i++) {
			// Each row of the contact picker is a map whose linkManName holds the contact's name.
			String name = (String) ((java.util.Map) contactList.getAdapter().getItem(i)).get("linkManName");
			// The e-mail-only contact must never be offered for a telephone plan.
			assertTrue(!name.equals("Sun Lei"));
			if (name.equals("Zhou Lin")) {
				contactList.getAdapter().getView(i, null, contactList).performClick();
			}
		}
		findText(contacts.getWindow().getDecorView(), "确定").performClick();
		// Hands the picker's selection back to the form, which shows the ticked contact's name.
		shadowOf(form).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("Zhou Lin", ((TextView) form.findViewById(R.id.txtHostPersonValue)).getText().toString());

		// 模板: the user's own templates → one → 引用模板 fills name and content.
		form.findViewById(R.id.template_btn).performClick();
		Intent toTemplates = shadowOf(form).peekNextStartedActivity();
		SalesAssistantListOfTemplateActivity templates = next(form, SalesAssistantListOfTemplateActivity.class);
		// The template list is the first child of the frame that holds the template pages.
		ListView templateList = (ListView) ((android.view.ViewGroup) templates.findViewById(R.id.template_content_fl)).getChildAt(0);
		waitForRows(templateList, 1);
		templateList.performItemClick(templateList.getAdapter().getView(0, null, templateList), 0, 0);
		Intent toTemplate = shadowOf(templates).peekNextStartedActivity();
		SalesAssistantDetailsOfTemplateActivity template = next(templates, SalesAssistantDetailsOfTemplateActivity.class);
		findText(template.getWindow().getDecorView(), "引用模板").performClick();
		// Results climb two levels: the template's choice goes to the template list, and the
		// list's answer goes to the form.
		shadowOf(templates).receiveResult(toTemplate, Activity.RESULT_OK, shadowOf(template).getResultIntent());
		shadowOf(form).receiveResult(toTemplates, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		assertEquals("Price follow-up", ((TextView) form.findViewById(R.id.new_assistant_name_et)).getText().toString());

		// 提醒时间: the pickers start a quarter of an hour from now.
		form.findViewById(R.id.deadline_rl).performClick();
		// Two confirmations, the first for the date picker and the second for the time picker that
		// follows it.
		clickPositive();
		clickPositive();
		String deadline = ((TextView) form.findViewById(R.id.template_time_tv)).getText().toString();
		// 16 characters is the length of a yyyy-MM-dd HH:mm value: 10 for the date, 1 space and 5
		// for the time.
		assertEquals(16, deadline.length());

		// Submitting sends the plan; the form finishes only after the server answers, hence the
		// wait.
		findText(form.getWindow().getDecorView(), "完成").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The type picker finishes once it receives the form's result.
		shadowOf(types).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertTrue(types.isFinishing());
		// Pausing and resuming the list makes it fetch the plans again, so the new plan appears.
		listing.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plansShown(list) == 2;
			}
		});
		org.json.JSONObject plan = server.find("plans", "title", "Price follow-up");
		assertEquals("Send the new price list", plan.getString("content"));
		assertEquals(deadline, plan.getString("executionTime"));
		// contactId 601 is the phone contact ticked in the picker, stored as the plan's linked
		// contact.
		assertEquals(601, server.find("planCustomers", "planId", plan.getInt("planId")).getInt("contactId"));
	}

	@Test
	public void theTargetDashboardShowsItsDialWithoutPeopleFilterOrItsThirdTab() throws Exception {
		// Dated now so the year's completed amount includes the signings.
		stampNow("signings", "signDate");
		CrmDaugeDetailActivity detail = openDashboard("目标完成分析");
		// The gauge gets 25 out of 100: 12000 done against a 48000 target is 12000 / 48000 = 0.25.
		assertEquals("javascript:createChartForGauge(25,100);", lastScript((WebView) detail.findViewById(R.id.show_chart)));
		assertEquals("Li Wei 目标值：48000元  完成额：12000元", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());
		// This dashboard hides its third tab, and its fourth tab carries its own label.
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.dashboard_radio_button3).getVisibility());
		assertEquals("本年", ((TextView) detail.findViewById(R.id.dashboard_radio_button4)).getText().toString());
		// No filter button is offered on this dashboard.
		assertTrue(findText(detail.getWindow().getDecorView(), "筛选") == null);
	}

	@Test
	public void theGloryTabNamesEachLeaderAndARankingNarrowsToTheDepartment() throws Exception {
		stampNow("signings", "signDate");
		MainActivity main = logIn();
		WorkBriefActivity brief = Robolectric.buildActivity(WorkBriefActivity.class, new Intent(main, WorkBriefActivity.class)).setup().get();
		// Switches the brief to its glory tab; running the looper lets the fragment swap finish.
		brief.findViewById(R.id.work_brief_glory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The glory list sits inside the first child of the content container.
		ListView glories = (ListView) ((android.view.ViewGroup) brief.findViewById(R.id.work_brief_content)).getChildAt(0).findViewById(R.id.brief_list);
		// Only statistics someone leads: the signed amount (Li Wei) and the number of contracts (Zhao Min).
		waitForRows(glories, 2);
		// The second statistic's leader is the second colleague.
		assertEquals("Zhao Min", text(glories.getAdapter(), 1, android.R.id.text2));
		glories.performItemClick(glories.getAdapter().getView(1, null, glories), 1, 1);
		final RankActivity leaders = next(brief, RankActivity.class);
		final ListView people = (ListView) leaders.findViewById(R.id.rank_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(rowsOf(people), 0, android.R.id.text1).equals("Zhao Min");
			}
		});
		// The leader list shows no amount next to the name.
		assertEquals("", text(rowsOf(people), 0, android.R.id.text2));

		// A ranking opened directly with a title, a statistic id and -1 for both dates.
		Intent ranking = new Intent(main, RankActivity.class).putExtra("title", "签单金额").putExtra("id", 1)
				.putExtra("startDate", -1L).putExtra("endDate", -1L);
		final RankActivity rank = Robolectric.buildActivity(RankActivity.class, ranking).setup().get();
		final ListView ranks = (ListView) rank.findViewById(R.id.rank_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsOf(ranks).getCount() == 2;
			}
		});
		// 同部门: Li Wei's department (Sales) holds only him.
		onScreen(rank, R.id.title_right_text).performClick();
		findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同部门").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Narrowing leaves a single row, because the logged-in user is the only member of
				// his department.
				return rowsOf(ranks).getCount() == 1;
			}
		});
		assertEquals("1. Li Wei", text(rowsOf(ranks), 0, android.R.id.text1));
	}

	@Test
	public void theBriefIsShownAgainWhenRecreatedOnEitherTab() throws Exception {
		MainActivity main = logIn();
		org.robolectric.android.controller.ActivityController<WorkBriefActivity> shown =
				Robolectric.buildActivity(WorkBriefActivity.class, new Intent(main, WorkBriefActivity.class)).setup();
		// As after a rotation: the activity and its fragments are made again from their saved state.
		shown.recreate();
		waitForRows((ListView) shown.get().findViewById(R.id.brief_list), 4);
		shown.get().findViewById(R.id.work_brief_glory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreated again while the glory tab is selected; the brief list must still refill with
		// four rows.
		shown.recreate();
		waitForRows((ListView) shown.get().findViewById(R.id.brief_list), 4);
	}

	@Test
	public void aPlanMissingAFieldIsRefusedBeforeAnyRequest() {
		// Built without logging in; the check must refuse the plan before any request is sent.
		SalesAssistantToAddActivity form = Robolectric.buildActivity(SalesAssistantToAddActivity.class,
				new Intent().putExtra("type", 3).putExtra("typeName", "电话")).setup().get();
		assertEquals("新建电话计划", findText(form.getWindow().getDecorView(), "新建电话计划").getText().toString());
		findText(form.getWindow().getDecorView(), "完成").performClick();
		// An empty name is refused first.
		assertEquals("计划名称不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.new_assistant_name_et)).setText("Call back");
		((TextView) form.findViewById(R.id.new_assistant_content_et)).setText("About the offer");
		findText(form.getWindow().getDecorView(), "完成").performClick();
		// With a name and content filled in, the missing reminder contact is refused next.
		assertEquals("提醒人员不能为空", ShadowToast.getTextOfLatestToast());
		// Only the seeded plan remains, so neither attempt reached the server.
		assertEquals(1, server.table("plans").length());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void withoutThePlanButtonsNeitherAddNorDeleteIsOffered() throws Exception {
		MainActivity main = logIn();
		SalesAssistantListActivity list = Robolectric.buildActivity(SalesAssistantListActivity.class, new Intent(main, SalesAssistantListActivity.class)).setup().get();
		// Without the granted buttons the title's add button is hidden.
		assertEquals(android.view.View.GONE, ((TitleView) list.findViewById(R.id.id_crm_titleView)).getRightView().getVisibility());
		SalesAssistantDetailsActivity detail = Robolectric.buildActivity(SalesAssistantDetailsActivity.class, new Intent(main, SalesAssistantDetailsActivity.class)
				.putExtra("planId", "1").putExtra("contactId", "601").putExtra("planTypeId", 3).putExtra("pageType", 0)).setup().get();
		// The detail opened from the list shows no delete label.
		assertEquals("", ((TextView) detail.findViewById(R.id.id_right_text)).getText().toString());
	}

	@Test
	public void aPlansContactIsMarkedDoneThenThePlanIsDeletedFromItsDetail() throws Exception {
		grantPlanButtons();
		addContacts();
		server.find("plans", "planId", 1).put("executionTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		MainActivity main = logIn();
		final SalesAssistantListActivity list = Robolectric.buildActivity(SalesAssistantListActivity.class, new Intent(main, SalesAssistantListActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plansShown(list) == 1;
			}
		});
		// Today's plan (the row after the group's) has two contacts: it lists them; one opens without 删除.
		android.widget.ExpandableListView plans = (android.widget.ExpandableListView) list.findViewById(R.id.sales_assistant_list_elv);
		// Position 1 is the plan row just below the group header.
		plans.performItemClick(plans, 1, 0);
		SalesAssistantMoreListActivity contacts = next(list, SalesAssistantMoreListActivity.class);
		ListView rows = (ListView) contacts.findViewById(R.id.sales_assistant_more_list_elv);
		// Waits for the plan's two linked contacts.
		waitForRows(rows, 2);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final SalesAssistantDetailsActivity detail = next(contacts, SalesAssistantDetailsActivity.class);
		final TextView state = (TextView) detail.findViewById(R.id.execution_state_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the detail has loaded its state from the server before acting on it.
				return state.getText().toString().equals("未执行");
			}
		});
		// Opened through the contact list, the detail offers no delete button.
		assertTrue(findText(detail.getWindow().getDecorView(), "删除") == null);
		// Submitting marks this contact's execution as done; the label changes once the server
		// replies.
		detail.findViewById(R.id.submit_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.getText().toString().equals("已执行");
			}
		});
		// The server records the execution state as "1" for this contact's link row.
		assertEquals("1", server.find("planCustomers", "contactId", 601).getString("execState"));

		// From the plan list (pageType 0) the delete button removes the plan.
		final SalesAssistantDetailsActivity fromList = Robolectric.buildActivity(SalesAssistantDetailsActivity.class, new Intent(main, SalesAssistantDetailsActivity.class)
				.putExtra("planId", "1").putExtra("contactId", "601").putExtra("planTypeId", 3).putExtra("pageType", 0)).setup().get();
		findText(fromList.getWindow().getDecorView(), "删除").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fromList.isFinishing();
			}
		});
		// Deleting the plan removes both the plan and all of its contact link rows.
		assertEquals(0, server.table("plans").length());
		assertEquals(0, server.table("planCustomers").length());
	}
}
