/*
 * Robolectric tests drive the Work tab of MainActivity and the record search in CrmSearchActivity
 * against the server object inherited from CrmTestBase. Each test seeds server tables, calls
 * logIn(), polls with waitFor until the asynchronous loads reach the views, then checks visible
 * texts, the intents started and the rows left on the server. The helpers task and record build
 * seed rows, row and controller find a task's row and its opened controller, and waitForRows polls
 * the task list's group count. The crm.weather system property feeds the forecast, and it is
 * cleared after every test.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.TaskDetailsActivity;
import com.eldara.crm.widget.TaskControllerView;
import com.eldara.crm.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Work tab: today's tasks, statistics and weather, the quick-create menu, the search across all records. */
public class WorkTest extends CrmTestBase {

	/**
	 * Computed once, when the class loads, as 23:59:00.000 local time today, so tasks ending at it
	 * fall in today's list. A one-hour postponement moves such a task past midnight, which takes
	 * it off today's list.
	 */
	private static final long END_OF_TODAY = endOfToday();

	/**
	 * JUnit fixes no order for tests, so a forecast left over from one test would stop
	 * overdueAndOthersTasksAndNoWeather from seeing its failure toast.
	 */
	@After
	public void clearWeather() {
		System.clearProperty("crm.weather");
	}

	@Test
	public void reviewTodaysTasksAndStatistics() throws Exception {
		// The forecast is a city, then today's date, the condition, the high and the low; the
		// asserted text shows them as condition high~low.
		System.setProperty("crm.weather", "Hangzhou;" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ",Sunny,28,18");
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd")
				.put("enterprise_id", 1).put("personal_user_id", 1).put("create_date", System.currentTimeMillis()));

		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		final TextView customersBadge = (TextView) main.findViewById(R.id.txtClientCount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three groups are seed tasks 1 and 4 plus task 10, one group per task; the badge
				// check waits for the statistics reply as well.
				return list.getExpandableListAdapter().getGroupCount() == 3 && customersBadge.length() > 0;
			}
		});
		List<String> texts = visibleTexts(main.getWindow().getDecorView());
		// Today's task and the open ones left over (seed tasks 1 and 4), soonest first.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Call Acme about the renewal",
				"Visit the harbour office", "Sign the Acme contract", "Hangzhou", "Sunny 28~18\u00b0C")));
		// Task 1 must come before task 10, which ends at END_OF_TODAY.
		assertTrue(texts.indexOf("Call Acme about the renewal") < texts.indexOf("Sign the Acme contract"));
		// The badge counts the single customer seeded above.
		assertEquals("1", customersBadge.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.fl_LeadsCount).getVisibility());

		// A badge opens its module's list for the period tab; a task opens its details.
		main.findViewById(R.id.img_client).performClick();
		// With the default period tab, the customers badge starts DataListActivity with page 3 and
		// dataType 4.
		Intent clients = shadowOf(main).getNextStartedActivity();
		assertEquals(DataListActivity.class.getName(), clients.getComponent().getClassName());
		assertEquals(3, clients.getIntExtra("data_list_page", -1));
		assertEquals(4, clients.getIntExtra("dataType", -1));
		main.findViewById(R.id.id_radio_button_right).performClick();
		main.findViewById(R.id.img_client).performClick();
		// After the right-hand period tab is chosen, the same badge sends dataType 1, so the
		// period travels in dataType.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("dataType", -1));

		View row = row(list, "Sign the Acme contract");
		// The flat position comes from the shown row view; the id argument is not part of the
		// check.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(10, details.getIntExtra("taskId", -1));
	}

	@Test
	public void completePostponeAndDeleteATask() throws Exception {
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		// Ending a minute before task 10, this task sorts ahead of it; with seed tasks 1 and 4
		// that makes four groups.
		server.table("tasks").put(task(11, "Book the demo room", END_OF_TODAY - 60000));
		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		waitForRows(list, 4);

		controller(list, "Book the demo room").findViewById(R.id.btnCompleteLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView icon = (ImageView) row(list, "Book the demo room").findViewById(R.id.img_complete);
				// The shadow records which drawable resource the icon background was built from,
				// so the wait ends only once the row is redrawn as complete.
				return shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.taskstatus_complete;
			}
		});
		// The server row's state moves from 1, as seeded, to 2.
		assertEquals(2, server.find("tasks", "taskId", 11).getInt("state"));

		// Postponed by an hour, the task leaves today's list.
		controller(list, "Sign the Acme contract").findViewById(R.id.btnDelayTimeLayout).performClick();
		// Idling the main looper lets the postpone dialog be shown before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "延期1小时").performClick();
		// Four rows drop to three because task 10 now ends one hour after END_OF_TODAY, outside
		// today.
		waitForRows(list, 3);
		assertEquals(END_OF_TODAY + 3600000, server.find("tasks", "taskId", 10).getLong("endDate"));
		assertNull(findText(list, "Sign the Acme contract"));

		controller(list, "Book the demo room").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitForRows(list, 2);
		// After the delete, find returns null, so the row is gone from the server and not just
		// from the list.
		assertNull(server.find("tasks", "taskId", 11));
		assertNull(findText(list, "Book the demo room"));
	}

	@Test
	public void overdueAndOthersTasksAndNoWeather() throws Exception {
		MainActivity main = logIn();
		// No forecast given to the weather stand-in.
		assertEquals("获取天气预报失败:no weather source (crm.weather is not set)", ShadowToast.getTextOfLatestToast());
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		// With no extra tasks seeded, only the two seed tasks show.
		waitForRows(list, 2);

		// An overdue task can be neither completed nor postponed: a notice, no request.
		controller(list, "Call Acme about the renewal").findViewById(R.id.btnCompleteLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A dialog appears instead of a request; the state check below confirms the server row
		// stays at 1.
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "工作任务超时提醒"));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(1, server.find("tasks", "taskId", 1).getInt("state"));

		// Task 4 is Zhao Min's; Li Wei only takes part, so the server refuses its deletion.
		controller(list, "Visit the harbour office").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The refusal arrives asynchronously as a toast, so the test polls for its exact
				// text.
				return "只有任务的创建人或负责人可以修改".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(server.find("tasks", "taskId", 4));
		assertNotNull(findText(list, "Visit the harbour office"));
	}

	@Test
	public void deletingTheLastTaskEmptiesTheList() throws Exception {
		// The higher index is removed first so that, if the table shifts on removal, index 0 still
		// names the intended row; one row is left once task 10 is added.
		server.table("tasks").remove(3);
		server.table("tasks").remove(0);
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		waitForRows(list, 1);
		// The empty-list text stays hidden while any task shows and appears once the last task is
		// deleted.
		assertNull(findText(main.getWindow().getDecorView(), "今天没有任务"));

		controller(list, "Sign the Acme contract").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitForRows(list, 0);
		assertNull(findText(list, "Sign the Acme contract"));
		assertNotNull(findText(main.getWindow().getDecorView(), "今天没有任务"));
	}

	@Test
	public void quickCreateMenuOpensTheForm() throws Exception {
		MainActivity main = logIn();
		onScreen(main, R.id.id_right_text).performClick();
		// The quick-create menu is a popup window, found through the application's shadow.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(visibleTexts(menu).containsAll(Arrays.asList("新建市场活动", "新建销售线索", "新建客户", "新建联系人", "新建销售机会")));
		findText(menu, "新建客户").performClick();
		IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CrmSheetActivity.class.getName(), form.intent.getComponent().getClassName());
		// The form starts for a result with request code 2, module 2 and isEdit 3.
		assertEquals(2, form.requestCode);
		assertEquals(2, form.intent.getIntExtra("moduleId", -1));
		assertEquals(3, form.intent.getIntExtra("isEdit", -1));

		// Once saved, the customers list opens (MainActivity).
		shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("data_list_page", -1));
	}

	@Test
	public void quickCreateMenuHoldsOnlyWhatTheUserMayCreate() throws Exception {
		// The user's button permissions are narrowed to these two codes, so the menu keeps just
		// one entry.
		server.find("users", "userId", 1).put("buttons", new JSONArray().put("EOC_CRM_CONTACT_ADD").put("EOC_CRM_CUSTOMER_GRID"));
		MainActivity main = logIn();
		onScreen(main, R.id.id_right_text).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(Arrays.asList("新建联系人"), visibleTexts(menu));
		findText(menu, "新建联系人").performClick();
		// Here the form starts with a plain start, not for a result, and with module 1.
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(CrmSheetActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(1, form.getIntExtra("moduleId", -1));
	}

	@Test
	public void searchAllRecordsAndOpenOne() throws Exception {
		// The create dates are one day (86400000 ms) apart, so among the enterprise 1 matches
		// customer 503 is newest, then 502, then 501.
		record("customers", "customer_id", 501, 1, 1709287200000L).put("customer_name", "Quolla Ltd");
		record("customers", "customer_id", 502, 1, 1709373600000L).put("customer_name", "QUOLLA Trading");
		record("customers", "customer_id", 503, 1, 1709460000000L).put("customer_name", "Quolla Shipping");
		record("customers", "customer_id", 504, 1, 1709546400000L).put("customer_name", "Borealis Foods");
		// This match belongs to enterprise 2 and must not show up.
		record("customers", "customer_id", 505, 2, 1709632800000L).put("customer_name", "Quolla Logistics");
		record("contacts", "contact_id", 601, 1, 1709287200000L).put("contact_name", "Quolla front desk").put("customer_id", 501);
		record("salesOppors", "opportunity_id", 701, 1, 1709287200000L).put("opportunity_name", "Quolla renewal");
		// The lead matches no keyword in its fields, so no leads group appears.
		record("clues", "clue_id", 801, 1, 1709287200000L).put("contact_name", "Wang Fang").put("company_name", "Borealis Foods");
		MainActivity main = logIn();
		onScreen(main, R.id.id_left_text).performClick();
		CrmSearchActivity search = next(main, CrmSearchActivity.class);
		((EditText) search.findViewById(R.id.query)).setText("quolla");
		search.findViewById(R.id.id_search_content_layout).performClick();
		// The search runs after the row click; idling delivers the posted work before polling.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView groups = (ListView) search.findViewById(R.id.id_task_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three groups: opportunities, customers and contacts.
				return groups.getAdapter().getCount() == 3;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = visibleTexts(groups);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("销售机会", "1条结果", "Quolla renewal", "客户", "3条结果",
				"Quolla Shipping", "QUOLLA Trading", "Li Wei", "2024-03-03", "查看其它1个结果")));
		// Two of the three customers here; none of the other company, no leads.
		assertEquals(2, ((ListView) ((View) findText(groups, "客户").getParent().getParent()).findViewById(R.id.search_list_listview)).getCount());
		assertFalse(texts.contains("Quolla Logistics") || texts.contains("销售线索"));
		// The contacts group, further down.
		groups.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The contact row also shows the name of its customer, 501.
		assertTrue(visibleTexts(groups).containsAll(Arrays.asList("联系人", "Quolla front desk", "Quolla Ltd")));

		// All the customers found, then one of them.
		((View) findText(groups, "查看其它1个结果").getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The full results reuse the same view id, now as an XListView.
		final XListView more = (XListView) search.findViewById(R.id.id_task_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(more, "Quolla Ltd") != null;
			}
		});
		ListView customers = (ListView) more.findViewById(R.id.search_list_listview);
		assertEquals(3, customers.getAdapter().getCount());
		// A result row is two parents above its name text.
		View row = (View) findText(customers, "Quolla Ltd").getParent().getParent();
		customers.performItemClick(row, customers.getPositionForView(row), 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ClientDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets both the customer id and the name.
		assertEquals(501, detail.getIntExtra("customerId", -1));
		assertEquals("Quolla Ltd", detail.getStringExtra("customer_name"));
	}

	@Test
	public void emptyKeywordAndNoMatch() throws Exception {
		MainActivity main = logIn();
		onScreen(main, R.id.id_left_text).performClick();
		CrmSearchActivity search = next(main, CrmSearchActivity.class);
		EditText query = (EditText) search.findViewById(R.id.query);
		View searchRow = search.findViewById(R.id.id_search_content_layout);
		// No search is offered for an empty keyword.
		query.setText("zz");
		assertEquals(View.VISIBLE, searchRow.getVisibility());
		query.setText("");
		// The search row's visibility follows whether the keyword is empty.
		assertEquals(View.GONE, searchRow.getVisibility());

		query.setText("nothing like this");
		searchRow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View noResult = search.findViewById(R.id.id_no_data_image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return noResult.getVisibility() == View.VISIBLE;
			}
		});
		// With no match at all, the no-data image and its text show instead of groups.
		assertNotNull(findText(noResult, "暂无相关搜索信息!"));

		// Cancel with an empty keyword closes the search without a result.
		query.setText("");
		search.findViewById(R.id.id_search_cancel).performClick();
		assertTrue(search.isFinishing());
		// Cancelling with an empty keyword finishes the search as RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	/**
	 * Adds a row with owner user 1 to the named table and returns it, so callers can chain the
	 * type-specific fields.
	 */
	private static JSONObject record(String table, String idField, int id, int enterpriseId, long createDate) throws Exception {
		JSONObject row = new JSONObject().put(idField, id).put("enterprise_id", enterpriseId).put("personal_user_id", 1)
				.put("create_date", createDate);
		server.table(table).put(row);
		return row;
	}

	/**
	 * Logs in, then closes and opens the app again (the launcher logs in by itself with the saved
	 * password and company). The Work tab reads the user's permissions once, when it is built, and
	 * the first start builds it before the reply with them has come in (the chat stand-in logs in
	 * at once); the second start finds them.
	 */

	private static JSONObject task(int taskId, String name, long endDate) throws Exception {
		// Seeds an open task (state 1) whose leader and creator are both user 1 and which has no
		// other participants.
		return new JSONObject().put("taskId", taskId).put("enterpriseId", 1).put("taskName", name).put("taskType", 1)
				.put("state", 1).put("endDate", endDate).put("leaderUserId", 1).put("leaderUserName", "Li Wei")
				.put("createUserId", 1).put("createUserName", "Li Wei").put("taskUserVos", new JSONArray());
	}

	private static long endOfToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		// Seconds are zeroed, so the value is 23:59:00, not 23:59:59.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static void waitForRows(final ExpandableListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the adapter holds exactly count groups, one per task.
				return list.getExpandableListAdapter().getGroupCount() == count;
			}
		});
	}

	/** The shown row of the task. */
	private static View row(ExpandableListView list, String taskName) {
		// Only children currently attached are searched, so the task must be on screen; otherwise
		// the AssertionError fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), taskName) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + taskName);
	}

	/** Opens the controller under the task's row with its arrow, as a user does, and returns it. */
	private static View controller(ExpandableListView list, String taskName) {
		row(list, taskName).findViewById(R.id.btn_taskController).performClick();
		// Idling lets the expanded child view be added before the children are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Returns the first controller view among the shown children.
			if (list.getChildAt(i) instanceof TaskControllerView) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no controller under " + taskName);
	}
}
