package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.TaskDetailsActivity;
import com.eldara.crm.widget.TaskControllerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Work tab: today's tasks, statistics and weather (the quick-create menu and search: WorkSearchTest). */
public class WorkTest extends CrmTestBase {

	private static final long END_OF_TODAY = endOfToday();

	@After
	public void clearWeather() {
		System.clearProperty("crm.weather");
	}

	@Test
	public void reviewTodaysTasksAndStatistics() throws Exception {
		System.setProperty("crm.weather", "Hangzhou;" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ",Sunny,28,18");
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd")
				.put("enterprise_id", 1).put("personal_user_id", 1).put("create_date", System.currentTimeMillis()));

		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		final TextView customersBadge = (TextView) main.findViewById(R.id.txtClientCount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 3 && customersBadge.length() > 0;
			}
		});
		List<String> texts = visibleTexts(main.getWindow().getDecorView());
		// Today's task and the open ones left over (seed tasks 1 and 4), soonest first.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Call Acme about the renewal",
				"Visit the harbour office", "Sign the Acme contract", "Hangzhou", "Sunny 28~18\u00b0C")));
		assertTrue(texts.indexOf("Call Acme about the renewal") < texts.indexOf("Sign the Acme contract"));
		assertEquals("1", customersBadge.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.fl_LeadsCount).getVisibility());

		// A badge opens its module's list for the period tab; a task opens its details.
		main.findViewById(R.id.img_client).performClick();
		Intent clients = shadowOf(main).getNextStartedActivity();
		assertEquals(DataListActivity.class.getName(), clients.getComponent().getClassName());
		assertEquals(3, clients.getIntExtra("data_list_page", -1));
		assertEquals(4, clients.getIntExtra("dataType", -1));
		main.findViewById(R.id.id_radio_button_right).performClick();
		main.findViewById(R.id.img_client).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("dataType", -1));

		View row = row(list, "Sign the Acme contract");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(10, details.getIntExtra("taskId", -1));
	}

	@Test
	public void completePostponeAndDeleteATask() throws Exception {
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		server.table("tasks").put(task(11, "Book the demo room", END_OF_TODAY - 60000));
		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		waitForRows(list, 4);

		controller(list, "Book the demo room").findViewById(R.id.btnCompleteLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView icon = (ImageView) row(list, "Book the demo room").findViewById(R.id.img_complete);
				return shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.taskstatus_complete;
			}
		});
		assertEquals(2, server.find("tasks", "taskId", 11).getInt("state"));

		// Postponed by an hour, the task leaves today's list.
		controller(list, "Sign the Acme contract").findViewById(R.id.btnDelayTimeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Postpone 1 hour").performClick();
		waitForRows(list, 3);
		assertEquals(END_OF_TODAY + 3600000, server.find("tasks", "taskId", 10).getLong("endDate"));
		assertNull(findText(list, "Sign the Acme contract"));

		controller(list, "Book the demo room").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitForRows(list, 2);
		assertNull(server.find("tasks", "taskId", 11));
		assertNull(findText(list, "Book the demo room"));
	}

	@Test
	public void overdueAndOthersTasksAndNoWeather() throws Exception {
		MainActivity main = logIn();
		// No forecast given to the weather stand-in.
		assertEquals("获取天气预报失败:no weather source (crm.weather is not set)", ShadowToast.getTextOfLatestToast());
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		waitForRows(list, 2);

		// An overdue task can be neither completed nor postponed: a notice, no request.
		controller(list, "Call Acme about the renewal").findViewById(R.id.btnCompleteLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Task overdue"));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(1, server.find("tasks", "taskId", 1).getInt("state"));

		// Task 4 is Zhao Min's; Li Wei only takes part, so the server refuses its deletion.
		controller(list, "Visit the harbour office").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Only the task's creator or leader can change it".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(server.find("tasks", "taskId", 4));
		assertNotNull(findText(list, "Visit the harbour office"));
	}

	@Test
	public void deletingTheLastTaskEmptiesTheList() throws Exception {
		server.table("tasks").remove(3);
		server.table("tasks").remove(0);
		server.table("tasks").put(task(10, "Sign the Acme contract", END_OF_TODAY));
		MainActivity main = logIn();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.missionListView);
		waitForRows(list, 1);
		assertNull(findText(main.getWindow().getDecorView(), "No tasks today"));

		controller(list, "Sign the Acme contract").findViewById(R.id.btnDeleteMissionLayout).performClick();
		waitForRows(list, 0);
		assertNull(findText(list, "Sign the Acme contract"));
		assertNotNull(findText(main.getWindow().getDecorView(), "No tasks today"));
	}

	private static JSONObject task(int taskId, String name, long endDate) throws Exception {
		return new JSONObject().put("taskId", taskId).put("enterpriseId", 1).put("taskName", name).put("taskType", 1)
				.put("state", 1).put("endDate", endDate).put("leaderUserId", 1).put("leaderUserName", "Li Wei")
				.put("createUserId", 1).put("createUserName", "Li Wei").put("taskUserVos", new JSONArray());
	}

	private static long endOfToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static void waitForRows(final ExpandableListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == count;
			}
		});
	}

	/** The shown row of the task. */
	private static View row(ExpandableListView list, String taskName) {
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
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TaskControllerView) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no controller under " + taskName);
	}
}
