/*
 * Robolectric tests that drive the CRM's Office screens through their views: work reports, the
 * document repository, reminders and notices. Each test logs in, opens a screen either from the
 * Office tab or straight from an intent, then taps, types and answers dialogs. It checks both what
 * the screen shows and what the `server` tables from CrmTestBase hold afterwards. Screens load
 * their data asynchronously, so the helpers poll with `waitFor` until a list or text appears
 * rather than reading it at once. Lists are read and tapped by the visible text of their rows, so
 * expected rows are written as joined strings.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.NoticeActivity;
import com.eldara.crm.activity.NoticeDetailsActivity;
import com.eldara.crm.activity.OfficeCreateReportActivity;
import com.eldara.crm.activity.OfficeReportDetailActivity;
import com.eldara.crm.activity.RepositoryActivity;
import com.eldara.crm.activity.RepositoryDetailActivity;
import com.eldara.crm.activity.RepositorySearchActivity;
import com.eldara.crm.activity.TaskDetailsActivity;
import com.eldara.crm.activity.ToRemindActivity;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends CrmTestBase {

	// ---- helpers ----

	/** Office tab → the entry: the screen it opens, in a controller to leave and return to it. */
	private static <T extends Activity> ActivityController<T> fromOffice(int entry, Class<T> screen) throws Exception {
		// Every entry starts from a fresh login, so each test that uses this helper begins on the
		// main screen.
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_office).performClick();
		// The tab click posts its work to the main looper, and the entry views are only clickable
		// once that work has run.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		// Robolectric records the intent instead of starting the screen, so the test checks its
		// target and then builds the screen itself from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// `setup()` runs the create, start and resume steps, and the returned controller lets a
		// test pause and resume the screen later to make it reload.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The texts each row of the list shows (headers and footers left out), joined by " | ". */
	private static List<String> rows(ListView view) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = view.getAdapter();
		// The null check on the adapter makes a list without an adapter read as no rows at all. A
		// call to `shows` with no expected texts therefore passes for both an empty list and an
		// unset one.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				// A fresh row view is built for each item without a recycled view, so the texts
				// reflect the adapter's current data, not what is drawn on screen.
				rows.add(String.join(" | ", visibleTexts(adapter.getView(i, null, view))));
			}
		}
		return rows;
	}

	/** Waits until the list's rows are exactly these. */
	private static ListView shows(Activity activity, int listId, final String... expected) throws Exception {
		final ListView view = (ListView) activity.findViewById(listId);
		try {
			// The check is polled until the rows match, because the list fills only after its data
			// request completes.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(view).equals(Arrays.asList(expected));
				}
			});
		} catch (AssertionError e) {
			// Only an AssertionError from `waitFor` lands here. Comparing the two lists again
			// makes the failure message show the expected and the actual rows side by side.
			assertEquals(Arrays.asList(expected), rows(view));
		}
		return view;
	}

	/** The list position (headers counted) of the row that starts with this text. */
	private static int position(ListView view, String text) {
		// The first matching item wins, so when two rows contain the same text the earlier
		// position is used. Positions include header items, because `performItemClick` expects
		// them that way.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (view.getAdapter().getItem(i) != null
					&& findText(view.getAdapter().getView(i, null, view), text) != null) {
				return i;
			}
		}
		// The message lists the current rows, so a misspelt row text can be seen directly in the
		// failure.
		throw new AssertionError("no row " + text + " in " + rows(view));
	}

	/** The row of the list that shows this text. */
	private static View row(ListView view, String text) {
		return view.getAdapter().getView(position(view, text), null, view);
	}

	private static void tapRow(ListView view, String text) {
		int position = position(view, text);
		// The position is passed again as the item id, and the listener receives both.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a toast that is replaced before a poll
				// runs is never seen.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static View latestPopup() {
		// The popup is taken from the application's shadow, so it has to be the last popup window
		// shown anywhere before this call.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The first ListView in the view. */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// The search is depth-first in child order, and it returns null when no ListView is found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void dialogText(String text) {
		// The dialog's clickable views are matched by text. The looper is then drained so the
		// click handler's posted work finishes before the test goes on.
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		// The view is assumed to be a TextView; any other id throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static JSONObject row(String table, String field, Object value) {
		// Reads the server's current record straight from its table, bypassing the screens, so it
		// shows whether an action really reached the backend.
		return server.find(table, field, value);
	}

	/** My reports, as the list shows them at first: drafts and submitted, newest first. */
	private static final String[] MY_REPORTS = { "日报【2025-03-12】 | 2025-03-12 08:00",
			"日报【2025-03-11】 | 2025-03-11 12:00", "周报【2025-03-03~2025-03-09】 | 2025-03-09 17:00",
			"月报【2025-02】 | 2025-03-01 10:00" };

	/** The report list of the Office tab's work reports entry, once it shows my reports. */
	private static ActivityController<DataListActivity> openReports() throws Exception {
		ActivityController<DataListActivity> list = fromOffice(R.id.workreport_ll, DataListActivity.class);
		shows(list.get(), R.id.report_listview, MY_REPORTS);
		return list;
	}

	/** The list's add button, then "Write ... report": the report form. */
	private static OfficeCreateReportActivity write(DataListActivity list, String menuItem) {
		// The add button opens a popup menu, and the report type is chosen from it by its label,
		// such as 写日报 or 写周报.
		onScreen(list, R.id.data_list_add_iv).performClick();
		findText(latestPopup(), menuItem).performClick();
		return next(list, OfficeCreateReportActivity.class);
	}

	/** Taps the approver row and answers as ContactlistActivity (openWay 4) does for one colleague. */
	private static void chooseApprover(OfficeCreateReportActivity form, String userId, String userName) {
		form.findViewById(R.id.rl_verifyPerson).performClick();
		// The approver row starts the contact picker for a result. The picker is never run; its
		// answer is built by hand below.
		IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ContactlistActivity.class.getName(), picker.intent.getComponent().getClassName());
		// openWay 4 is the mode this helper imitates, and the assertion fails if the form starts
		// asking for another mode.
		assertEquals(4, picker.intent.getIntExtra("openWay", 0));
		ArrayList<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
		Map<String, Object> person = new HashMap<String, Object>();
		person.put("userId", userId);
		person.put("userName", userName);
		persons.add(person);
		// The result carries a list of maps under "persons". Its userId "2" becomes the report's
		// approveUserId, and its userName is shown on the form.
		shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("persons", persons));
	}

	private static String today() {
		// Uses the device clock in the same format the daily report title uses, for example
		// 2025-03-12.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- 1. work reports ----

	@Test
	public void writeADailyReportAndSendItForApproval() throws Exception {
		ActivityController<DataListActivity> list = openReports();
		OfficeCreateReportActivity form = write(list.get(), "写日报");
		// A new daily report is titled with today's date before anything is typed.
		assertEquals(today(), text(form, R.id.reportTitleValue));
		// The field with id 101 ends up as reportSummary and the one with id 102 as reportPlan, as
		// the checks on the saved record below confirm.
		type(form, 101, "Met three buyers");
		type(form, 102, "Call them back");
		chooseApprover(form, "2", "Zhao Min");
		assertEquals("Zhao Min", text(form, R.id.txtVerifyPerson));
		form.findViewById(R.id.id_right_text).performClick();

		toast("创建成功");
		assertTrue(form.isFinishing());
		// The seeded reports table already holds six records, so the first report created in a
		// test gets reportId 7.
		JSONObject report = row("reports", "reportId", 7);
		assertEquals("Met three buyers", report.getString("reportSummary"));
		assertEquals("Call them back", report.getString("reportPlan"));
		assertEquals(2, report.getInt("approveUserId"));
		// Sending with the right-hand title button gives submitState 1; saving a draft gives 0.
		assertEquals(1, report.getInt("submitState"));
		assertEquals(today(), report.getString("reportStartDate"));
		// Pausing and resuming makes the list reload, so the new report appears as a fifth row in
		// front of the four in MY_REPORTS.
		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.report_listview);
		waitFor(() -> rows(rows).size() == 5 && rows(rows).get(0).startsWith("日报【" + today() + "】"));
	}

	@Test
	public void reviewAReportSentToMeCommentAndApproveIt() throws Exception {
		DataListActivity list = openReports().get();
		list.findViewById(R.id.data_list_title_name_ll).performClick();
		ListView scopes = listIn(latestPopup());
		// The title opens a scope popup, and item 1 is the reports sent to me for review.
		assertEquals("发给我的报告", scopes.getAdapter().getItem(1));
		scopes.performItemClick(scopes, 1, 1);
		ListView reports = shows(list, R.id.report_listview, "日报【2025-03-10】 | 2025-03-10 18:00");
		tapRow(reports, "日报【2025-03-10】");
		OfficeReportDetailActivity detail = next(list, OfficeReportDetailActivity.class);
		waitText(detail, "Visited Harbor Foods twice");
		assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("Send the quote"));
		// The detail first shows the single existing comment, written as author, time and text.
		shows(detail, R.id.list_comment, "Zhao Min | 2025-03-10 18:05 | Quote draft attached in the CRM");

		type(detail, R.id.ed_comment, "Well done");
		onScreen(detail, R.id.send_comment).performClick();
		// Sending a comment on a report under review also approves it: approveState turns 1 and
		// the comment becomes approveMemo. A new reply record with replyId 2 is created as well.
		waitFor(() -> row("reports", "reportId", 1).optInt("approveState") == 1 && row("reportReplies", "replyId", 2) != null);
		assertEquals("Well done", row("reports", "reportId", 1).getString("approveMemo"));
		// userId 1 is the logged-in user, so this reply counts as my own.
		assertEquals(1, row("reportReplies", "replyId", 2).getInt("userId"));
		ListView comments = (ListView) detail.findViewById(R.id.list_comment);
		// The comment list reloads and puts the new comment after the older one.
		waitFor(() -> rows(comments).size() == 2 && rows(comments).get(1).endsWith("Well done"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_reportFrom).getVisibility());

		// my own comment can be deleted, Zhao Min's cannot
		Dialog before = ShadowDialog.getLatestDialog();
		tapRow(comments, "Quote draft attached in the CRM");
		// Tapping someone else's comment opens no dialog, so the latest dialog is still the very
		// object from before the tap.
		assertTrue(before == ShadowDialog.getLatestDialog());
		tapRow(comments, "Well done");
		dialogText("删除");
		toast("回复已删除");
		assertNull(row("reportReplies", "replyId", 2));
	}

	@Test
	public void aReportNeedsASummaryAndAnApproverButADraftDoesNot() throws Exception {
		DataListActivity list = openReports().get();
		OfficeCreateReportActivity form = write(list, "写周报");
		form.findViewById(R.id.id_right_text).performClick();
		// Submitting checks the summary first and the approver second, and each check stops the
		// submit with its own toast.
		assertEquals("总结不能为空", ShadowToast.getTextOfLatestToast());
		type(form, 101, "A good week");
		form.findViewById(R.id.id_right_text).performClick();
		assertEquals("批阅人不能为空", ShadowToast.getTextOfLatestToast());
		// Neither failed submit reached the server, so the table still holds its six seeded
		// reports.
		assertEquals(6, server.table("reports").length());

		// last week, the second of the weeks offered
		form.findViewById(R.id.ly_btnDate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 of the dialog's texts is the second week offered. This test treats it as last
		// week, which the start and end dates checked below confirm.
		String lastWeek = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1);
		dialogText(lastWeek);
		assertEquals(lastWeek, text(form, R.id.reportTitleValue));
		type(form, 102, "Visit Acme, then Globex");
		// The save button keeps the report as a draft, so the summary and approver checks do not
		// apply to it.
		form.findViewById(R.id.ly_save).performClick();
		toast("创建成功");
		JSONObject draft = row("reports", "reportId", 7);
		assertEquals(0, draft.getInt("submitState"));
		assertEquals("A good week", draft.getString("reportSummary"));
		assertEquals("Visit Acme, then Globex", draft.getString("reportPlan"));
		// The weekly form saves reportType 2.
		assertEquals(2, draft.getInt("reportType"));
		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (day + 5) % 7 gives the days since
		// Monday. Another 7 days back lands on last week's Monday. On a Wednesday (4), (4 + 5) % 7
		// = 2, so the date moves back 9 days to the previous week's Monday.
		monday.add(Calendar.DAY_OF_MONTH, -7 - (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()), draft.getString("reportStartDate"));
		// Six days after that Monday is the Sunday that ends the same week.
		monday.add(Calendar.DAY_OF_MONTH, 6);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()), draft.getString("reportEndDate"));
	}

	@Test
	public void aWeekThatBeganLastMonthIsTitledFromItsMonday() throws Exception {
		DataListActivity list = openReports().get();
		String networkDate = Constant.networkDateStr;
		// The form takes its current date from this static field, not from the device clock.
		// Pointing it at a Wednesday shows that the week's first day is found across the month
		// boundary.
		Constant.networkDateStr = "2024-10-02"; // a Wednesday
		try {
			// The title uses unpadded months and days, so it reads 9-30, not 09-30.
			assertEquals("2024-9-30~2024-10-6", text(write(list, "写周报"), R.id.reportTitleValue));
		} finally {
			// The static field is shared by every test in the process, so it is put back even when
			// the assertion fails.
			Constant.networkDateStr = networkDate;
		}
	}

	@Test
	public void aDraftIsFinishedLaterOrDeleted() throws Exception {
		ActivityController<DataListActivity> list = openReports();
		final ListView reports = (ListView) list.get().findViewById(R.id.report_listview);
		// Only draft rows show the draft mark. The submitted monthly report instead shows the
		// unread mark.
		assertEquals(View.VISIBLE, row(reports, "日报【2025-03-11】").findViewById(R.id.imgDraft).getVisibility());
		assertEquals(View.GONE, row(reports, "月报【2025-02】").findViewById(R.id.imgDraft).getVisibility());
		assertEquals(View.VISIBLE, row(reports, "月报【2025-02】").findViewById(R.id.img_unread).getVisibility());

		tapRow(reports, "日报【2025-03-11】");
		// A draft opens in the report form, not in the detail screen.
		final OfficeCreateReportActivity form = next(list.get(), OfficeCreateReportActivity.class);
		// The form builds its summary field only after the draft has loaded, so the field with id
		// 101 is null until then.
		waitFor(() -> form.findViewById(101) != null);
		assertEquals("Half written", text(form, 101));
		assertEquals("2025-03-11", text(form, R.id.reportTitleValue));
		type(form, 101, "Finished after all");
		type(form, 102, "Call Acme, then Globex");
		chooseApprover(form, "2", "Zhao Min");
		form.findViewById(R.id.id_right_text).performClick();
		// Submitting an opened draft updates its own record, reportId 3, rather than adding a new
		// one, and it shows the draft toast.
		toast("草稿已保存");
		JSONObject report = row("reports", "reportId", 3);
		assertEquals(1, report.getInt("submitState"));
		assertEquals("Finished after all", report.getString("reportSummary"));
		assertEquals("Call Acme, then Globex", report.getString("reportPlan"));
		assertEquals(2, report.getInt("approveUserId"));

		// submitted, it opens as a report; the other draft is deleted from its form
		list.pause().resume();
		// After the reload the same row loses its draft mark, and from then on it opens in the
		// detail screen.
		waitFor(() -> row(reports, "日报【2025-03-11】").findViewById(R.id.imgDraft).getVisibility() == View.GONE);
		tapRow(reports, "日报【2025-03-11】");
		waitText(next(list.get(), OfficeReportDetailActivity.class), "Finished after all");
		tapRow(reports, "日报【2025-03-12】");
		final OfficeCreateReportActivity draft = next(list.get(), OfficeCreateReportActivity.class);
		waitFor(() -> draft.findViewById(101) != null);
		// For a draft that is reopened, the save button's label becomes 删除草稿, and pressing it
		// deletes the draft.
		assertEquals("删除草稿", text(draft, R.id.txtSaveDraft));
		draft.findViewById(R.id.ly_save).performClick();
		toast("删除成功");
		assertNull(row("reports", "reportId", 6));
	}

	@Test
	public void onlyMyReportsThatAreNotApprovedOfferDelete() throws Exception {
		DataListActivity list = openReports().get();
		ListView reports = (ListView) list.findViewById(R.id.report_listview);
		tapRow(reports, "周报【2025-03-03~2025-03-09】");
		OfficeReportDetailActivity approved = next(list, OfficeReportDetailActivity.class);
		waitText(approved, "Closed two orders");
		// An approved report has no menu button, so it cannot be deleted.
		assertEquals(View.GONE, approved.findViewById(R.id.id_right_text).getVisibility());
		assertEquals(View.VISIBLE, approved.findViewById(R.id.txt_reportFrom).getVisibility());

		tapRow(reports, "月报【2025-02】");
		OfficeReportDetailActivity mine = next(list, OfficeReportDetailActivity.class);
		waitText(mine, "Four new customers");
		// A report of my own that is not yet approved gets a "my report" title and a menu that
		// offers 删除.
		assertEquals("我的月报", text(mine, R.id.id_center_text));
		onScreen(mine, R.id.id_right_text).performClick();
		dialogText("删除");
		toast("删除成功");
		assertTrue(mine.isFinishing());
		assertNull(row("reports", "reportId", 5));
	}

	// ---- 2. documents ----

	/** Taps a folder or file row of a RepositoryAdapter list. */
	private static void tapEntry(ListView view, String name) {
		// The click listener sits on the row's inner layout, not on the list item. Clicking that
		// view, on a row built outside the list, is what starts navigation.
		view.getAdapter().getView(position(view, name), null, view).findViewById(R.id.schedule_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the file downloaded from the path on the stand-in. */
	private static String saved(String path) throws Exception {
		// Finds the download task whose URL ends with the path and reads the saved file as UTF-8.
		for (DownloadTask task : DownloadManager.getInstance().getAllDownloadTask()) {
			if (task.getUrl().endsWith("/" + path)) {
				return new String(Files.readAllBytes(new File(task.getDownloadSavePath()).toPath()), StandardCharsets.UTF_8);
			}
		}
		throw new AssertionError("nothing downloaded from " + path);
	}

	@Test
	public void findADocumentAndDownloadIt() throws Exception {
		RepositoryActivity repository = fromOffice(R.id.id_rescenter_layout, RepositoryActivity.class).get();
		// The top level shows three fixed entries, each without any file details.
		ListView entries = shows(repository, R.id.id_repository_list, "公司文档", "产品文档", "我的收藏");
		tapEntry(entries, "公司文档");
		// Folders show how many objects they contain, while files show their uploader and time.
		shows(repository, R.id.id_repository_list, "Policies | 1个对象", "Holiday calendar.txt | Li Wei | 2025-01-02 09:00:00");

		repository.findViewById(R.id.query).performClick();
		RepositorySearchActivity search = next(repository, RepositorySearchActivity.class);
		type(search, R.id.query, "travel");
		// The search button's label repeats the typed query, which shows that the text reached the
		// search screen.
		assertEquals("搜索travel", text(search, R.id.id_search_content));
		search.findViewById(R.id.id_search_content_layout).performClick();
		ListView found = shows(search, R.id.id_search_list, "Travel policy.txt | Zhao Min | 2025-01-15 10:00:00");
		tapEntry(found, "Travel policy.txt");
		RepositoryDetailActivity detail = next(search, RepositoryDetailActivity.class);
		waitText(detail, "Travel policy.txt");
		detail.findViewById(R.id.id_online_download).performClick();
		// Downloading asks for confirmation first.
		dialogText("确定");
		// Once the file is saved, the download button's label changes to 查看, and pressing it opens
		// the file instead.
		waitFor(() -> text(detail, R.id.id_online_download).equals("查看"));
		assertEquals("Book trains for trips under 500 km.\nKeep every receipt.\n", saved("knowledge/travel-policy.txt"));
		// Opening the document raises its readCount on the server.
		assertEquals(5, row("knowledge", "knowledgeId", 1).getInt("readCount"));

		detail.findViewById(R.id.id_online_download).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		// The second press hands the saved file to a viewer, with a MIME type taken from its .txt
		// name and the path kept under a download folder.
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertTrue(open.getData().getPath().endsWith("/download/Travel policy.txt"));
	}

	@Test
	public void backFromASubfolderShowsItsParentFolder() throws Exception {
		// The folder is inserted before the repository opens, so the first load already includes
		// it. The later rows show that it lands inside Policies.
		server.table("knowledgeTypes").put(new JSONObject().put("knowledgeTypeId", 5).put("enterpriseId", 1)
				.put("parentTypeId", 11).put("knowledgeTypeName", "Visas"));
		RepositoryActivity repository = fromOffice(R.id.id_rescenter_layout, RepositoryActivity.class).get();
		ListView entries = shows(repository, R.id.id_repository_list, "公司文档", "产品文档", "我的收藏");
		tapEntry(entries, "公司文档");
		shows(repository, R.id.id_repository_list, "Policies | 1个对象", "Holiday calendar.txt | Li Wei | 2025-01-02 09:00:00");
		tapEntry(entries, "Policies");
		shows(repository, R.id.id_repository_list, "Visas", "Travel policy.txt | Zhao Min | 2025-01-15 10:00:00");
		tapEntry(entries, "Visas");
		// An empty folder shows no rows, and its name becomes the title.
		shows(repository, R.id.id_repository_list);
		assertEquals("Visas", text(repository, R.id.id_center_text));

		// The left title button goes up one level and reloads the parent folder, not the top
		// level.
		onScreen(repository, R.id.id_left_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Policies", text(repository, R.id.id_center_text));
		shows(repository, R.id.id_repository_list, "Visas", "Travel policy.txt | Zhao Min | 2025-01-15 10:00:00");
	}

	@Test
	public void downloadADocumentOfAClient() throws Exception {
		logIn();
		// as ClientDetailActivity opens the client's documents (its "more" menu, 相关文档)
		RepositoryActivity files = Robolectric.buildActivity(RepositoryActivity.class,
				new Intent().putExtra("crmId", "1").putExtra("moduleId", 2)).setup().get();
		ListView entries = shows(files, R.id.id_repository_list, "Contracts", "Visit notes.txt | Zhao Min | 2025-02-21 11:00:00");
		tapEntry(entries, "Contracts");
		shows(files, R.id.id_repository_list, "Frame contract.pdf | Li Wei | 2025-02-20 15:00:00");
		tapEntry(entries, "Frame contract.pdf");
		RepositoryDetailActivity detail = next(files, RepositoryDetailActivity.class);
		waitText(detail, "Frame contract.pdf");
		// For a client's documents the detail has no menu button, so there is no favourite or
		// delete.
		assertEquals(View.GONE, detail.findViewById(R.id.id_right_text).getVisibility());
		detail.findViewById(R.id.id_online_download).performClick();
		dialogText("确定");
		waitFor(() -> text(detail, R.id.id_online_download).equals("查看"));
		assertEquals("Frame contract, signed 2025-02-20\n", saved("files/customer-1-contract.pdf"));
	}

	@Test
	public void favouritesAndWhoMayDeleteADocument() throws Exception {
		ActivityController<RepositoryActivity> controller = fromOffice(R.id.id_rescenter_layout, RepositoryActivity.class);
		RepositoryActivity repository = controller.get();
		ListView entries = shows(repository, R.id.id_repository_list, "公司文档", "产品文档", "我的收藏");
		tapEntry(entries, "我的收藏");
		shows(repository, R.id.id_repository_list, "Holiday calendar.txt | Li Wei | 2025-01-02 09:00:00");
		tapEntry(entries, "Holiday calendar.txt");
		// Files open for a result. The detail is built here from that intent so that its result
		// can be fed back by hand.
		IntentForResult opened = shadowOf(repository).getNextStartedActivityForResult();
		RepositoryDetailActivity detail = Robolectric.buildActivity(RepositoryDetailActivity.class, opened.intent).setup().get();
		waitText(detail, "Holiday calendar.txt");
		onScreen(detail, R.id.id_right_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogText("取消收藏");
		toast("取消收藏成功!");
		// Removing the favourite empties the document's favouriteOf list, and the detail then
		// finishes.
		assertEquals(0, row("knowledge", "knowledgeId", 2).getJSONArray("favouriteOf").length());
		assertTrue(detail.isFinishing());
		// Passing RESULT_OK back makes the favourites list reload, and it is now empty.
		shadowOf(repository).receiveResult(opened.intent, Activity.RESULT_OK, null);
		shows(repository, R.id.id_repository_list);

		// back to the top, into a folder: a colleague's document stays, my own is deleted
		onScreen(repository, R.id.id_left_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapEntry(entries, "公司文档");
		shows(repository, R.id.id_repository_list, "Policies | 1个对象", "Holiday calendar.txt | Li Wei | 2025-01-02 09:00:00");
		tapEntry(entries, "Policies");
		// The Visas folder from the other test is absent, because each test starts from fresh
		// seeded tables.
		shows(repository, R.id.id_repository_list, "Travel policy.txt | Zhao Min | 2025-01-15 10:00:00");
		tapEntry(entries, "Travel policy.txt");
		RepositoryDetailActivity theirs = Robolectric.buildActivity(RepositoryDetailActivity.class,
				shadowOf(repository).getNextStartedActivityForResult().intent).setup().get();
		waitText(theirs, "Travel policy.txt");
		onScreen(theirs, R.id.id_right_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogText("删除");
		toast("只有上传人可以删除该文档");
		assertFalse(theirs.isFinishing());
		onScreen(theirs, R.id.id_right_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogText("收藏");
		toast("收藏成功!");
		// Adding a favourite puts user 1, the logged-in user, at the start of favouriteOf.
		assertEquals(1, row("knowledge", "knowledgeId", 1).getJSONArray("favouriteOf").getInt(0));
	}

	// ---- 3. reminders ----

	@Test
	public void checkMyRemindersAndOpenTheItem() throws Exception {
		logIn();
		// nothing in the program opens the reminders: the manifest's entry, without extras
		ToRemindActivity reminders = Robolectric.buildActivity(ToRemindActivity.class).setup().get();
		assertEquals("未读提醒", text(reminders, R.id.title_name_tv));
		// Opened without extras, the screen shows unread reminders, each row ending in 未读.
		ListView list = shows(reminders, R.id.remind_listview,
				"Zhao Min sent you a daily report to approve | Zhao Min  2025-03-10 18:01 | 未读",
				"Task due today: call Harbor Foods | Zhao Min  2025-03-09 08:00 | 未读");
		tapRow(list, "Zhao Min sent you a daily report to approve");
		OfficeReportDetailActivity report = next(reminders, OfficeReportDetailActivity.class);
		waitText(report, "Visited Harbor Foods twice");
		// Opening a reminder marks it read on the server.
		waitFor(() -> row("reminds", "remindId", 1).optInt("ifRead") == 1);
		// The list row loses its unread suffix without needing a reload.
		assertEquals("Zhao Min sent you a daily report to approve | Zhao Min  2025-03-10 18:01", rows(list).get(0));

		// all reminders, then mark them all read
		reminders.findViewById(R.id.title_rl).performClick();
		ListView menu = listIn(latestPopup());
		// Item 1 of the title menu switches to all reminders, which include read ones.
		menu.performItemClick(menu, 1, 1);
		shows(reminders, R.id.remind_listview,
				"Zhao Min sent you a daily report to approve | Zhao Min  2025-03-10 18:01",
				"Task due today: call Harbor Foods | Zhao Min  2025-03-09 08:00 | 未读",
				"Customer Harbor Foods was assigned to you | Zhao Min  2025-03-01 08:00");
		assertEquals("所有提醒", text(reminders, R.id.title_name_tv));
		onScreen(reminders, R.id.show_more_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogText("全部标为已读");
		waitFor(() -> row("reminds", "remindId", 2).optInt("ifRead") == 1);
		// Reminder 4 stays unread, so marking all as read does not touch every record in the
		// table.
		assertEquals(0, row("reminds", "remindId", 4).getInt("ifRead"));
		assertFalse(String.join("", rows(list)).contains("未读"));

		tapRow(list, "Task due today: call Harbor Foods");
		Intent task = shadowOf(reminders).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), task.getComponent().getClassName());
		// A task reminder starts the task screen, passing the task's id as the taskId extra.
		assertEquals(7, task.getIntExtra("taskId", -1));
	}

	// ---- 4. notices ----

	@Test
	public void readACompanyNotice() throws Exception {
		logIn();
		// nothing in the program opens the notices: the manifest's entry, without extras
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		// Notices reuse the reminder list id; the read notice shows no unread suffix.
		ListView list = shows(notices, R.id.remind_listview,
				"Q2 sales targets | Sales  2025-03-07 09:00",
				"Office closed on Friday | Northwind Trading  2025-03-05 09:00 | 未读");
		tapRow(list, "Office closed on Friday");
		NoticeDetailsActivity notice = next(notices, NoticeDetailsActivity.class);
		waitText(notice, "Office closed on Friday");
		// The sender is shown with the prefix 来自.
		assertEquals("来自 Northwind Trading", text(notice, R.id.from));
		// Opening a notice adds user 1 to its readBy list.
		assertEquals(1, row("notices", "noticeId", 1).getJSONArray("readBy").getInt(0));
	}

	@Test
	public void aNoticeWithAPictureOpens() throws Exception {
		// The notice's content is changed on the server before login, so the detail loads HTML
		// that contains an image.
		row("notices", "noticeId", 1).put("content", "<p>Closed.</p><img src=\"/images/a.png\">");
		logIn();
		NoticeDetailsActivity notice = Robolectric.buildActivity(NoticeDetailsActivity.class,
				new Intent().putExtra("noticeId", 1)).setup().get();
		waitText(notice, "Office closed on Friday");
		// The HTML is passed to the WebView through loadDataWithBaseURL, and the image's relative
		// path is still present in that data.
		assertTrue(shadowOf((WebView) notice.findViewById(R.id.notice_web)).getLastLoadDataWithBaseURL().data.contains("/images/a.png"));
	}
}
