/*
 * Drives the Office tab's task list, task details, replies, schedule list and schedule screens
 * against the test server, and checks both what the screens show and the rows the server holds. A
 * screen that a caller opens for a result is built from the started intent by forResult, and its
 * answer is fed back by returnTo or pick; resume then replays pause and resume so the caller
 * reloads. Loads finish after clicks, so most checks are waitFor conditions, with taskList,
 * waitForRows, waitForText and waitForToast wrapping the common ones. Times come from at(), so
 * seeded schedules fall on the day the suite runs.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.BusinessAssociationActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.CrmTaskActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.MyScheduleActivity;
import com.eldara.crm.activity.NewScheduleActivity;
import com.eldara.crm.activity.NewTaskActivity;
import com.eldara.crm.activity.OfficeScheduleDetailActivity;
import com.eldara.crm.activity.OfficeScheduleTypeActivity;
import com.eldara.crm.activity.TaskDetailsActivity;
import com.eldara.crm.adapter.CalendarViewAdapter;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.widget.CalendarCard;
import com.eldara.crm.widget.ViewFilterDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/** The Office tab's tasks and schedule. */
public class TasksTest extends CrmTestBase {

	@Test
	public void manageMyTasks() throws Exception {
		// Seeds client 501 in enterprise 1 so a task can link to it; the CrmBean returned from the
		// search below carries the same id.
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd").put("enterprise_id", 1));
		CrmTaskActivity tasks = office(logIn(), R.id.task_rl, CrmTaskActivity.class);
		// Before the new task the headers read 2 past, 1 finished and 1 open; after it is created
		// the open count is checked as 2.
		taskList(tasks, "2", "1", "1");

		// A new task led by the user, with a deadline, a participant and a linked client.
		onScreen(tasks, R.id.data_list_add_iv).performClick();
		NewTaskActivity form = next(tasks, NewTaskActivity.class);
		type(form, R.id.new_task_name_et, "Draft the Acme offer");
		form.findViewById(R.id.hostPerson_rl).performClick();
		// pick answers the people picker with user 1 as the leader, without running the contacts
		// screen.
		pick(form, "1", "Li Wei");
		form.findViewById(R.id.deadline_rl).performClick();
		// DatePickerDialog months are zero-based, so 5 is June and the form shows 2099-06-30
		// 17:30.
		pickDateTime(2099, 5, 30, 17, 30);
		// The participant and related-business rows are clicked only after show-more has been
		// opened.
		form.findViewById(R.id.new_task_show_more_ll).performClick();
		form.findViewById(R.id.new_task_about_person).performClick();
		pick(form, "2", "Zhao Min");
		form.findViewById(R.id.new_task_related_business_rl).performClick();
		BusinessAssociationActivity modules = next(form, BusinessAssociationActivity.class);
		tapRow((ListView) modules.findViewById(R.id.listview), "客户");
		Intent search = shadowOf(modules).getNextStartedActivityForResult().intent;
		assertEquals(CrmSearchActivity.class.getName(), search.getComponent().getClassName());
		// Choosing the client module opens the CRM search for a result in select mode 1.
		assertEquals(1, search.getIntExtra("crmSelectMode", -1));
		// The client list of the search screen (covered in ClientTest) returns the row picked so.
		CrmBean client = new CrmBean();
		client.setCrmId("501");
		client.setCrmName("Acme Ltd");
		Bundle picked = new Bundle();
		picked.putSerializable("crmBean", client);
		// The picked client travels as a serialized CrmBean under crmBean; returnTo then passes
		// the module screen's result on to the form.
		shadowOf(modules).receiveResult(search, Activity.RESULT_OK, new Intent().putExtras(picked));
		returnTo(form, modules);
		assertTrue(visibleTexts(form.getWindow().getDecorView()).containsAll(Arrays.asList("2099-06-30 17:30", "Li Wei", "Zhao Min", "客户:Acme Ltd")));
		form.findViewById(R.id.id_right_text).performClick();
		waitForToast("任务创建成功");
		assertTrue(form.isFinishing());
		JSONObject task = server.find("tasks", "taskName", "Draft the Acme offer");
		// endDate holds the epoch millis of the picked local time, parsed here with the same
		// pattern the form displays.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-30 17:30").getTime(), task.getLong("endDate"));
		assertEquals("Acme Ltd", task.getString("businessName"));
		// The participant, user 2, is stored as the first receiver in taskUserVos.
		assertEquals(2, task.getJSONArray("taskUserVos").getJSONObject(0).getInt("receiveUserId"));

		// Back on the list, the task is open; its details take a reply, then it is completed and deleted.
		resume(tasks);
		tapRow(taskList(tasks, "2", "1", "2"), "Draft the Acme offer");
		TaskDetailsActivity details = next(tasks, TaskDetailsActivity.class);
		waitForText(details, "客户:Acme Ltd");
		reply(details, "Prices are in the shared folder");
		// The reply row's userId is 1, the logged-in user.
		assertEquals(1, server.find("taskReplies", "taskId", task.getInt("taskId")).getInt("userId"));
		details.findViewById(R.id.btn_checktask).performClick();
		waitForToast("修改成功");
		// Completing the task sets its state to 2.
		assertEquals(2, task.getInt("state"));
		onScreen(details, R.id.id_right_text).performClick();
		// Delete is an entry of the sheet opened from the title's right text; choosing it finishes
		// the details screen.
		sheet("删除该任务");
		assertTrue(details.isFinishing());
		// The row disappears from the server only after the details have finished, so its absence
		// is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.find("tasks", "taskName", "Draft the Acme offer") == null;
			}
		});
	}

	@Test
	public void aRecordsTasks() throws Exception {
		// Copies task 3 through its JSON text into a new row, task 20, then ties that row to
		// client 501 under module 2, so the client's list has exactly one task.
		server.table("tasks").put(new JSONObject(server.find("tasks", "taskId", 3).toString()).put("taskId", 20)
				.put("taskName", "Call Acme's buyer").put("moduleId", 2).put("businessId", "501").put("businessName", "Acme Ltd"));
		// As a client's detail screen opens its tasks (ClientDetailActivity, menu entry 1002).
		CrmTaskActivity tasks = open(logIn(), CrmTaskActivity.class, new Intent().putExtra("crmId", "501").putExtra("moduleFromId", 2));
		// The counts 0 past, 0 finished and 1 open mean only task 20 is listed.
		ExpandableListView list = taskList(tasks, "0", "0", "1");
		assertTrue(visibleTexts(list).contains("Call Acme's buyer"));
		// Task 3's name is absent, so the list keeps only tasks tied to this client.
		assertNull(findText(list, "Plan the 2100 kickoff"));

		onScreen(tasks, R.id.data_list_add_iv).performClick();
		NewTaskActivity form = next(tasks, NewTaskActivity.class);
		form.findViewById(R.id.new_task_show_more_ll).performClick();
		// Opened from a client, the form hides the related-business row and links that client by
		// itself, as the saved businessId and moduleId show.
		assertEquals(View.GONE, form.findViewById(R.id.new_task_related_business_rl).getVisibility());
		type(form, R.id.new_task_name_et, "Send Acme the samples");
		form.findViewById(R.id.hostPerson_rl).performClick();
		pick(form, "2", "Zhao Min");
		form.findViewById(R.id.id_right_text).performClick();
		waitForToast("任务创建成功");
		JSONObject task = server.find("tasks", "taskName", "Send Acme the samples");
		assertEquals("501", task.getString("businessId"));
		assertEquals(2, task.getInt("moduleId"));
		// Due now (the form's default deadline), it is listed as past.
		resume(tasks);
		// The form's default deadline is now, so by the time the list reloads the task counts as
		// past; the row reads the leader's name, a dash, then the task name.
		assertTrue(visibleTexts(taskList(tasks, "1", "0", "1")).contains("Zhao Min-Send Acme the samples"));
	}

	@Test
	public void aNewTaskNeedsANameAndALeader() throws Exception {
		NewTaskActivity form = open(logIn(), NewTaskActivity.class, new Intent());
		int before = server.table("tasks").length();
		// A name of spaces counts as empty; each refusal leaves the form open and the table
		// unchanged.
		type(form, R.id.new_task_name_et, "   ");
		form.findViewById(R.id.id_right_text).performClick();
		assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
		type(form, R.id.new_task_name_et, "Book the fair stand");
		form.findViewById(R.id.id_right_text).performClick();
		assertEquals("请选择责任人", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(before, server.table("tasks").length());
	}

	@Test
	public void tasksIAssignedAndWhoMayChangeATask() throws Exception {
		MainActivity main = logIn();
		CrmTaskActivity tasks = office(main, R.id.task_rl, CrmTaskActivity.class);
		taskList(tasks, "2", "1", "1");
		tasks.findViewById(R.id.data_list_title_name_ll).performClick();
		// The title opens a popup whose content view holds the ViewFilterDialog as its first
		// child; its list is read through the public mListView field.
		ListView menu = ((ViewFilterDialog) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0)).mListView;
		assertEquals("我分配的任务", menu.getAdapter().getItem(1));
		// Row 1 switches to the tasks the user assigned to others.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		final ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.id_task_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The assigned view is expected to have exactly one group.
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(list).contains("Zhao Min"));
		tapRow(list, "Zhao Min-Prepare the harbour quote");
		// Tapping the row starts the details with the task's id, 6 here.
		assertEquals(6, shadowOf(tasks).getNextStartedActivity().getIntExtra("taskId", -1));

		// A task the user only takes part in can't be edited, completed or deleted; one the user
		// leads can be edited but no longer completed once its deadline is over.
		TaskDetailsActivity details = openTask(main, 4);
		// openTask waits for the task name, so these visibilities are read after the loaded task
		// has set them.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.task_taskName_iv).getVisibility());
		assertFalse(details.findViewById(R.id.btn_checktask).isEnabled());
		assertEquals(View.INVISIBLE, details.findViewById(R.id.id_right_text).getVisibility());
		details = openTask(main, 1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.task_taskName_iv).getVisibility());
		assertFalse(details.findViewById(R.id.btn_checktask).isEnabled());
		assertEquals(View.VISIBLE, details.findViewById(R.id.id_right_text).getVisibility());
	}

	@Test
	public void repliesOfATask() throws Exception {
		MainActivity main = logIn();
		TaskDetailsActivity details = openTask(main, 3);
		waitForText(details, "I booked the hall");
		ListView replies = (ListView) details.findViewById(R.id.ly_comment);
		// Another's reply offers no delete; the user's own does.
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		assertNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		reply(details, "The caterer is booked too");

		// Back from editing the name, the replies are listed once.
		onScreen(details, R.id.task_taskName_iv).performClick();
		// The name editor is not run: the intent it was started with is answered at once with the
		// new name under content.
		Intent toEdit = shadowOf(details).getNextStartedActivityForResult().intent;
		shadowOf(details).receiveResult(toEdit, Activity.RESULT_OK, new Intent().putExtra("content", "Plan the 2100 kick-off"));
		// On resume the details save the name and reload; a count of 2 rows shows that the reload
		// replaced the replies instead of adding to them.
		resume(details);
		waitForToast("修改成功");
		assertEquals("Plan the 2100 kick-off", server.find("tasks", "taskId", 3).getString("taskName"));
		waitForRows(replies, 2);
		// Row 0 is now the user's own reply, the one whose text is then gone from the server.
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		sheet("删除");
		waitForRows(replies, 1);
		assertNull(server.find("taskReplies", "replyContent", "The caterer is booked too"));

		// A task's only reply deleted leaves no reply shown.
		details = openTask(main, 1);
		replies = (ListView) details.findViewById(R.id.ly_comment);
		reply(details, "Called, no answer");
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		sheet("删除");
		waitForToast("回复已删除");
		// Deleting the only reply leaves the list with zero rows.
		waitForRows(replies, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as drawn
	public void aLongReplyIsListedWhole() throws Exception {
		TaskDetailsActivity details = openTask(logIn(), 1);
		StringBuilder text = new StringBuilder();
		// Twelve copies of a 35-character sentence give a 420-character reply that wraps over many
		// lines when drawn with native graphics.
		for (int i = 0; i < 12; i++) {
			text.append("Called the buyer again, no answer. ");
		}
		reply(details, text.toString());
		ListView replies = (ListView) details.findViewById(R.id.ly_comment);
		// Passes only when the first row's bottom edge lies inside the list, so the whole wrapped
		// reply is shown.
		assertTrue("the reply is cut", replies.getChildAt(0).getBottom() <= replies.getHeight());
	}

	@Test
	public void planMySchedule() throws Exception {
		Calendar other = at(0, 10);
		// The other day is day 1 of this month at 10:00, or day 2 when today is the 1st, so it
		// never shares today's date and stays on the same month card.
		other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// Two schedules of user 1, one today and one on the other day; only today's is listed at
		// first.
		server.table("schedules").put(schedule(30, 1, "Review the pipeline", at(0, 10).getTimeInMillis()));
		server.table("schedules").put(schedule(31, 1, "Quarter planning", other.getTimeInMillis()));
		MyScheduleActivity schedule = office(logIn(), R.id.schedule_rl, MyScheduleActivity.class);
		waitForText(schedule, "Review the pipeline");
		assertFalse(visibleTexts(schedule.getWindow().getDecorView()).contains("Quarter planning"));

		// The calendar marks both days; a tap on the other day lists its schedule.
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.vp_calendar);
		// The adapter keeps three cards and the current item modulo 3 picks the one on screen; for
		// example, item 4 gives card 1.
		final CalendarCard card = ((CalendarViewAdapter<CalendarCard>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two dots: one for each day that has a schedule.
				return dots(card) == 2;
			}
		});
		tap(card, other);
		waitForText(schedule, "Quarter planning");
		// Its details copy no one in; edited, the all-day switch keeps its day.
		OfficeScheduleDetailActivity planning = openSchedule(schedule, "Quarter planning");
		// The cc list's first child holds one view per copied person, so zero children means no
		// one is copied.
		assertEquals(0, ((ViewGroup) ((ViewGroup) planning.findViewById(R.id.ccPerson_hlist)).getChildAt(0)).getChildCount());
		// and still no one when the picker is confirmed with no one ticked
		onScreen(planning, R.id.ed_Participants).performClick();
		ContactlistActivity nobody = forResult(planning, ContactlistActivity.class);
		nobody.findViewById(R.id.id_add_sure_text).performClick();
		returnTo(planning, nobody);
		assertEquals(0, ((ViewGroup) ((ViewGroup) planning.findViewById(R.id.ccPerson_hlist)).getChildAt(0)).getChildCount());
		onScreen(planning, R.id.imgEditSchedule).performClick();
		NewScheduleActivity allDay = forResult(planning, NewScheduleActivity.class);
		// Switching all-day on must keep the start on the schedule's own day, not today.
		allDay.findViewById(R.id.new_schedule_allday_switch__iv).performClick();
		String otherDay = new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
		assertTrue(((TextView) allDay.findViewById(R.id.start_time_tv)).getText().toString().startsWith(otherDay));
		// The today button brings the list back to today's schedule.
		schedule.findViewById(R.id.btnToday).performClick();
		waitForText(schedule, "Review the pipeline");

		// A new visit at noon with a colleague copied in.
		onScreen(schedule, R.id.id_right_text).performClick();
		NewScheduleActivity form = next(schedule, NewScheduleActivity.class);
		type(form, R.id.new_schedule_name_et, "Lunch with Acme");
		onScreen(form, R.id.btn_schedule_type).performClick();
		OfficeScheduleTypeActivity types = forResult(form, OfficeScheduleTypeActivity.class);
		types.findViewById(R.id.rl_checkVisit).performClick();
		// Ticking the visit row and confirming sets the type; visit is stored as scheduleType 2.
		types.findViewById(R.id.id_right_text).performClick();
		returnTo(form, types);
		form.findViewById(R.id.start_time_rl).performClick();
		Calendar noon = at(0, 12);
		// noon is today at 12:00; its Calendar month is zero-based, just as the date picker
		// expects.
		pickDateTime(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH), 12, 0);
		form.findViewById(R.id.new_schedule_about_person).performClick();
		pick(form, "2", "Zhao Min");
		form.findViewById(R.id.id_right_text).performClick();
		waitFor(finished(form));
		JSONObject lunch = server.find("schedules", "content", "Lunch with Acme");
		assertEquals(2, lunch.getInt("scheduleType"));
		assertEquals(noon.getTimeInMillis(), lunch.getLong("stime"));
		// No end time is picked, so the form ends 30 minutes after the start: 12:00 to 12:30, or
		// stime plus 1,800,000 ms.
		assertEquals(noon.getTimeInMillis() + 30 * 60000, lunch.getLong("etime"));
		// ids holds the copied user's id as text.
		assertEquals("2", lunch.getString("ids"));

		// Its details: renamed and saved on leaving, then deleted.
		resume(schedule);
		OfficeScheduleDetailActivity detail = openSchedule(schedule, "Lunch with Acme");
		waitForText(detail, "拜访");
		onScreen(detail, R.id.imgEditSchedule).performClick();
		NewScheduleActivity edit = forResult(detail, NewScheduleActivity.class);
		type(edit, R.id.new_schedule_name_et, "Lunch with Acme's buyer");
		edit.findViewById(R.id.id_right_text).performClick();
		returnTo(detail, edit);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(noon.getTime());
		// The details show start and end with seconds, both on noon's day, unchanged by the
		// rename.
		assertEquals(day + " 12:00:00 - " + day + " 12:30:00", ((TextView) detail.findViewById(R.id.txtScheduleTime)).getText().toString());
		onScreen(detail, R.id.id_left_text).performClick();
		// Leaving through the left title text offers to save changes; the rename reaches the
		// server only through this entry.
		sheet("保存修改");
		waitFor(finished(detail));
		JSONObject saved = server.find("schedules", "scheduleId", lunch.getInt("scheduleId"));
		assertEquals("Lunch with Acme's buyer", saved.getString("content"));
		// The save keeps the original start time.
		assertEquals(noon.getTimeInMillis(), saved.getLong("stime"));

		resume(schedule);
		detail = openSchedule(schedule, "Lunch with Acme's buyer");
		detail.findViewById(R.id.id_right_text).performClick();
		// Delete finishes the details, and the row is then gone from the server.
		sheet("删除");
		waitFor(finished(detail));
		assertNull(server.find("schedules", "scheduleId", lunch.getInt("scheduleId")));
	}

	@Test
	public void aColleaguesSchedule() throws Exception {
		// A schedule of user 2, today at 9:00.
		server.table("schedules").put(schedule(30, 2, "Harbour inspection", at(0, 9).getTimeInMillis()));
		MainActivity main = logIn();
		MyScheduleActivity mine = office(main, R.id.schedule_rl, MyScheduleActivity.class);
		mine.findViewById(R.id.btnOtherSchedule).performClick();
		Intent toColleagues = shadowOf(mine).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), toColleagues.getComponent().getClassName());
		// The other-schedules button opens the contact list with openWay 5.
		assertEquals(5, toColleagues.getIntExtra("openWay", -1));
		// A tap on a colleague there opens their schedule so (ContactListAdapter, covered in ColleaguesTest).
		MyScheduleActivity theirs = open(main, MyScheduleActivity.class,
				new Intent().putExtra("personalUserId", 2).putExtra("personalUserName", "Zhao Min"));
		assertTrue(visibleTexts(theirs.getWindow().getDecorView()).contains("Zhao Min的日程"));
		// Another user's schedule offers no add button.
		assertEquals(View.GONE, theirs.findViewById(R.id.id_right_text).getVisibility());
		// Their schedule opens read-only.
		OfficeScheduleDetailActivity detail = openSchedule(theirs, "Harbour inspection");
		// Both the edit icon and the menu are gone, so the details are read-only.
		assertEquals(View.GONE, detail.findViewById(R.id.imgEditSchedule).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.id_right_text).getVisibility());
	}

	@Test
	public void scheduleNameAllDayAndTypeFilter() throws Exception {
		// Seeds a meeting (type 1) today, overriding schedule()'s type 3, so the type filter below
		// has one row to keep.
		server.table("schedules").put(schedule(30, 1, "Review the pipeline", at(0, 10).getTimeInMillis()).put("scheduleType", 1));
		MyScheduleActivity schedule = open(logIn(), MyScheduleActivity.class, new Intent());
		onScreen(schedule, R.id.id_right_text).performClick();
		NewScheduleActivity form = next(schedule, NewScheduleActivity.class);
		int before = server.table("schedules").length();
		form.findViewById(R.id.id_right_text).performClick();
		// With no name the save is refused and nothing is added.
		assertEquals("日程名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.table("schedules").length());

		// An all-day schedule takes the whole day.
		type(form, R.id.new_schedule_name_et, "Stock taking");
		form.findViewById(R.id.new_schedule_allday_switch__iv).performClick();
		form.findViewById(R.id.id_right_text).performClick();
		waitFor(finished(form));
		JSONObject allDay = server.find("schedules", "content", "Stock taking");
		assertEquals(1, allDay.getInt("isaday"));
		// All-day runs from today's midnight to one second before tomorrow's midnight, that is
		// 00:00:00 to 23:59:59.
		assertEquals(at(0, 0).getTimeInMillis(), allDay.getLong("stime"));
		assertEquals(at(1, 0).getTimeInMillis() - 1000, allDay.getLong("etime"));
		resume(schedule);
		waitForText(schedule, "Stock taking");
		assertTrue(visibleTexts(schedule.getWindow().getDecorView()).contains("全天"));
		// Renamed in its details; after a save the server fails, the next one still sends the whole day.
		OfficeScheduleDetailActivity detail = openSchedule(schedule, "Stock taking");
		onScreen(detail, R.id.imgEditSchedule).performClick();
		NewScheduleActivity edit = forResult(detail, NewScheduleActivity.class);
		type(edit, R.id.new_schedule_name_et, "Stock count");
		edit.findViewById(R.id.id_right_text).performClick();
		returnTo(detail, edit);
		// Makes the server fail the update endpoint; the failure is detected through the crmlog
		// entry, not through a toast.
		server.failing.add("api/schedule/updateSchedule");
		onScreen(detail, R.id.id_left_text).performClick();
		sheet("保存修改");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("crmlog")) {
					if (item.msg.contains("server error on api/schedule/updateSchedule")) {
						return true;
					}
				}
				return false;
			}
		});
		// With failures cleared the second save goes through, and etime still ends one second
		// before tomorrow, so the failed save did not shorten the all-day span.
		server.failing.clear();
		onScreen(detail, R.id.id_left_text).performClick();
		sheet("保存修改");
		waitFor(finished(detail));
		assertEquals(at(1, 0).getTimeInMillis() - 1000, server.find("schedules", "content", "Stock count").getLong("etime"));

		// The filter needs one type at least; meetings only leave the meeting.
		onScreen(schedule, R.id.id_right_left_text).performClick();
		OfficeScheduleTypeActivity filter = forResult(schedule, OfficeScheduleTypeActivity.class);
		// Toggling the three type rows leaves none ticked, which the filter refuses.
		for (int row : new int[] { R.id.rl_checkMeet, R.id.rl_checkVisit, R.id.rl_checkOther }) {
			filter.findViewById(row).performClick();
		}
		filter.findViewById(R.id.id_right_text).performClick();
		assertEquals("请至少选择一种日程类型", ShadowToast.getTextOfLatestToast());
		// Meetings alone are ticked again before confirming.
		filter.findViewById(R.id.rl_checkMeet).performClick();
		filter.findViewById(R.id.id_right_text).performClick();
		returnTo(schedule, filter);
		resume(schedule);
		ListView list = (ListView) schedule.findViewById(R.id.list_schedule);
		// Only the seeded meeting is left in the list.
		waitForRows(list, 1);
		assertTrue(visibleTexts(list).contains("Review the pipeline"));
	}

	/** Opens an entry of the Office tab. */
	private static <T extends Activity> T office(MainActivity main, int entry, Class<T> screen) {
		// Switches to the Office tab and idles the looper so the tab's entries are shown before
		// the entry is clicked.
		main.findViewById(R.id.main_tab_office).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return next(main, screen);
	}

	/** Starts a screen with the extras a caller passes, as that caller does. */
	private static <T extends Activity> T open(Activity from, Class<T> screen, Intent extras) {
		// Merges the given extras into an explicit intent from the caller, then runs the full
		// lifecycle through setup().
		return Robolectric.buildActivity(screen, new Intent(from, screen).putExtras(extras)).setup().get();
	}

	/** The screen the activity just started for a result. */
	private static <T extends Activity> T forResult(Activity from, Class<T> screen) {
		// Takes the next for-result start, checks that it targets the expected class, and builds
		// the screen from that same intent so it gets the caller's real extras.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the finished screen's result back to the activity that started it. */
	private static void returnTo(Activity from, Activity screen) {
		// The screen's own intent serves as the request, along with whatever result code and data
		// the screen has set.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static TaskDetailsActivity openTask(Activity from, int taskId) throws Exception {
		final TaskDetailsActivity details = open(from, TaskDetailsActivity.class, new Intent().putExtra("taskId", taskId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A task name that is not empty is the sign that the task has loaded.
				return ((TextView) details.findViewById(R.id.txt_taskName)).length() > 0;
			}
		});
		return details;
	}

	/** Waits for the task list's past, finished and open counts (page "我的任务"), all groups open. */
	private static ExpandableListView taskList(Activity tasks, final String... counts) throws Exception {
		// The condition requires the adapter to exist and the first counts.length group headers to
		// show the given counts in order: past, finished, open. Each header is built fresh by
		// getGroupView, so none needs to be on screen; for example ("2","1","1") requires headers
		// 0 to 2 to read 2, 1 and 1. Afterwards those groups are expanded and the looper idles so
		// their children are laid out.
		final ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.id_task_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loop ends at once when the adapter is missing, and the final check then
				// returns false.
				for (int i = 0; list.getExpandableListAdapter() != null && i < counts.length; i++) {
					View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
					if (!counts[i].equals(((TextView) group.findViewById(R.id.id_task_num)).getText().toString())) {
						return false;
					}
				}
				return list.getExpandableListAdapter() != null;
			}
		});
		for (int i = 0; i < counts.length; i++) {
			list.expandGroup(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void reply(Activity details, final String text) throws Exception {
		type(details, R.id.ed_comment, text);
		onScreen(details, R.id.send_comment).performClick();
		// In the list of replies, not in the box it was typed in, and after the reload the send asks for.
		final ListView replies = (ListView) details.findViewById(R.id.ly_comment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(replies).contains(text);
			}
		});
	}

	/** A schedule of an hour from the given time, of type other, by the user. */
	private static JSONObject schedule(int id, int userId, String name, long start) throws Exception {
		// Times are epoch millis: etime is start plus 3,600,000 ms, isaday 0 marks a timed
		// schedule, and createDate equals start.
		return new JSONObject().put("scheduleId", id).put("enterpriseId", 1).put("personalUserId", userId).put("content", name)
				.put("scheduleType", 3).put("isaday", 0).put("stime", start).put("etime", start + 3600000).put("note", "")
				.put("ids", "").put("createDate", start);
	}

	/** Today, some days on, at the hour. */
	private static Calendar at(int days, int hour) {
		Calendar calendar = Calendar.getInstance();
		// Days are added in local time, then minutes to milliseconds are cleared; at(1, 0), for
		// example, is tomorrow at 00:00:00.000.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/** How many days the month card marks as having a schedule (the small dots it draws). */
	private static int dots(CalendarCard card) {
		// Draws the card on a fresh canvas and counts the circles of radius 4 in the shadow
		// canvas's history; circles of other radii are ignored. The card must already be laid out,
		// because createBitmap throws on a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888));
		card.draw(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
		int dots = 0;
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			dots += drawn.getDrawnCircle(i).radius == 4 ? 1 : 0;
		}
		return dots;
	}

	/** Taps the day's cell of a month card (seven columns, day 1 in its weekday's column). */
	private static void tap(CalendarCard card, Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The cell index is the weekday of the 1st (Sunday is 1, so subtract 1 for a zero-based
		// column) plus the day minus 1; a month starting on Wednesday (4) puts day 2 at 3 + 1 = 4,
		// which is column 4 of row 0.
		int position = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// Integer division gives each column a whole-pixel width, and rows are 0.65 of that width,
		// truncated to int; with a 700-pixel card, position 4 is hit at x = 450 and y = 32.5, the
		// centre of its cell.
		float width = card.getWidth() / 7;
		float x = (position % 7 + 0.5f) * width;
		float y = (position / 7 + 0.5f) * (int) (width * 0.65);
		// A down and an up at the same point, 10 ms apart, make the tap.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static OfficeScheduleDetailActivity openSchedule(Activity schedule, String name) throws Exception {
		// The list is waited for first, and after the tap the details are waited for, so both have
		// loaded before the screen is returned.
		waitForText(schedule, name);
		tapRow((ListView) schedule.findViewById(R.id.list_schedule), name);
		OfficeScheduleDetailActivity detail = next(schedule, OfficeScheduleDetailActivity.class);
		waitForText(detail, name);
		return detail;
	}

	/** Clicks the list row that shows the text. */
	private static void tapRow(AbsListView list, String text) {
		// findText can return a view nested inside the row, so the code climbs parents up to the
		// list's direct child, whose position the list reports for the click.
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Returns one person from the people picker the activity just opened, as it does. */
	private static void pick(Activity from, String userId, String userName) {
		// Answers the people picker with a one-person list under persons, with the user id as a
		// string, as the picker itself returns it.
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
		// Confirming the date opens the time picker, which becomes the latest dialog once the
		// looper idles.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks an entry of the action sheet or dialog just shown. */
	private static void sheet(String text) {
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The activity comes to the front again, as when the screen it opened closes. */
	private static void resume(Activity activity) {
		// Pause then resume run onPause and onResume, which is where these screens reload; idling
		// lets the reload's posted work run.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Used as a waitFor condition for screens that finish once the server answers.
	 */
	private static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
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

	private static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}
}
