package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.eldara.crm.activity.BusinessAssociationActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.CrmTaskActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.NewTaskActivity;
import com.eldara.crm.activity.TaskDetailsActivity;
import com.eldara.crm.domain.CrmBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/** The Office tab's tasks and schedule. */
public class TasksTest extends CrmTestBase {

	@Test
	public void manageMyTasks() throws Exception {
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd").put("enterprise_id", 1));
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_office).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.task_rl).performClick();
		CrmTaskActivity tasks = next(main, CrmTaskActivity.class);
		ExpandableListView list = taskList(tasks, "2", "1", "1");

		// A new task led by the user, with a participant, a deadline and a linked client.
		tasks.findViewById(R.id.data_list_add_iv).performClick();
		NewTaskActivity form = next(tasks, NewTaskActivity.class);
		((EditText) form.findViewById(R.id.new_task_name_et)).setText("Draft the Acme offer");
		form.findViewById(R.id.hostPerson_rl).performClick();
		pick(form, "1", "Li Wei");
		form.findViewById(R.id.deadline_rl).performClick();
		pickDateTime(2099, 5, 30, 17, 30);
		form.findViewById(R.id.new_task_show_more_ll).performClick();
		form.findViewById(R.id.new_task_about_person).performClick();
		pick(form, "2", "Zhao Min");
		form.findViewById(R.id.new_task_related_business_rl).performClick();
		BusinessAssociationActivity modules = next(form, BusinessAssociationActivity.class);
		ListView moduleList = (ListView) modules.findViewById(R.id.listview);
		moduleList.performItemClick(moduleList.getAdapter().getView(0, null, moduleList), 0, 0);
		Intent search = shadowOf(modules).getNextStartedActivityForResult().intent;
		assertEquals(CrmSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("crmSelectMode", -1));
		// The client list of the search screen (issue of the clients) returns the row picked so.
		CrmBean client = new CrmBean();
		client.setCrmId("501");
		client.setCrmName("Acme Ltd");
		Bundle picked = new Bundle();
		picked.putSerializable("crmBean", client);
		shadowOf(modules).receiveResult(search, Activity.RESULT_OK, new Intent().putExtras(picked));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(modules).getResultCode(), shadowOf(modules).getResultIntent());
		List<String> texts = visibleTexts(form.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("2099-06-30 17:30", "Li Wei", "Zhao Min", "客户:Acme Ltd")));
		form.findViewById(R.id.id_right_text).performClick();
		waitForToast("任务创建成功");
		assertTrue(form.isFinishing());
		JSONObject task = server.find("tasks", "taskName", "Draft the Acme offer");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-30 17:30").getTime(), task.getLong("endDate"));
		assertEquals("Acme Ltd", task.getString("businessName"));
		assertEquals(2, task.getJSONArray("taskUserVos").getJSONObject(0).getInt("receiveUserId"));

		// Back on the list, the task is open; its details take a reply, then it is completed and deleted.
		resume(tasks);
		list = taskList(tasks, "2", "1", "2");
		View row = findText(list, "Draft the Acme offer");
		list.performItemClick(row, list.getPositionForView(row), 0);
		TaskDetailsActivity details = next(tasks, TaskDetailsActivity.class);
		waitForText(details, "客户:Acme Ltd");
		((EditText) details.findViewById(R.id.ed_comment)).setText("Prices are in the shared folder");
		details.findViewById(R.id.send_comment).performClick();
		waitForText(details, "Prices are in the shared folder");
		assertEquals(1, server.find("taskReplies", "taskId", task.getInt("taskId")).getInt("userId"));
		details.findViewById(R.id.btn_checktask).performClick();
		waitForToast("修改成功");
		assertEquals(2, task.getInt("state"));
		details.findViewById(R.id.id_right_text).performClick();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除该任务").performClick();
		assertTrue(details.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.find("tasks", "taskName", "Draft the Acme offer") == null;
			}
		});
	}

	@Test
	public void aRecordsTasks() throws Exception {
		server.table("tasks").put(new JSONObject(server.find("tasks", "taskId", 3).toString()).put("taskId", 20)
				.put("taskName", "Call Acme's buyer").put("moduleId", 2).put("businessId", "501").put("businessName", "Acme Ltd"));
		MainActivity main = logIn();
		// As a client's detail screen opens its tasks (ClientDetailActivity, menu entry 1002).
		CrmTaskActivity tasks = Robolectric.buildActivity(CrmTaskActivity.class, new Intent(main, CrmTaskActivity.class)
				.putExtra("crmId", "501").putExtra("moduleFromId", 2)).setup().get();
		ExpandableListView list = taskList(tasks, "0", "0", "1");
		assertTrue(visibleTexts(list).contains("Call Acme's buyer"));
		assertNull(findText(list, "Plan the 2100 kickoff"));

		tasks.findViewById(R.id.data_list_add_iv).performClick();
		NewTaskActivity form = next(tasks, NewTaskActivity.class);
		form.findViewById(R.id.new_task_show_more_ll).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.new_task_related_business_rl).getVisibility());
		((EditText) form.findViewById(R.id.new_task_name_et)).setText("Send Acme the samples");
		form.findViewById(R.id.hostPerson_rl).performClick();
		pick(form, "2", "Zhao Min");
		form.findViewById(R.id.id_right_text).performClick();
		waitForToast("任务创建成功");
		JSONObject task = server.find("tasks", "taskName", "Send Acme the samples");
		assertEquals("501", task.getString("businessId"));
		assertEquals(2, task.getInt("moduleId"));
		// Due now (the form's default deadline), it is listed as past.
		resume(tasks);
		list = taskList(tasks, "1", "0", "1");
		assertTrue(visibleTexts(list).contains("Zhao Min-Send Acme the samples"));
	}

	/** Waits for the task list's past, finished and open counts (page "My tasks"), all groups open. */
	private static ExpandableListView taskList(final Activity tasks, final String... counts) throws Exception {
		final ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.id_task_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (list.getExpandableListAdapter() == null) {
					return false;
				}
				for (int i = 0; i < counts.length; i++) {
					View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
					if (!counts[i].equals(((android.widget.TextView) group.findViewById(R.id.id_task_num)).getText().toString())) {
						return false;
					}
				}
				return true;
			}
		});
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Returns one person from the people picker the activity just opened, as it does. */
	private static void pick(Activity from, String userId, String userName) {
		Intent picker = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(ContactlistActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
		Map<String, Object> person = new HashMap<String, Object>();
		person.put("userId", userId);
		person.put("userName", userName);
		persons.add(person);
		shadowOf(from).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("persons", persons));
	}

	/** Picks a day, then a time, in the date and time pickers just opened. */
	private static void pickDateTime(int year, int month, int day, int hour, int minute) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity comes to the front again, as when the screen it opened closes. */
	private static void resume(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}
}
