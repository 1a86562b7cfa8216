/*
 * Exercises the field sign-in screens under Robolectric: filling in and submitting a sign-in,
 * reviewing, filtering, commenting on and deleting sign-ins, the per-period and per-person
 * statistics, the messages that block a submit, and the list's remembered filter. Each test seeds
 * rows in the inherited server's tables, logs in, builds the screens with Robolectric and moves
 * between them by handing one screen's result intent back to the screen that started it with
 * receiveResult. After a submit, the tests read the server table back to check what was saved. The
 * @Before and @After methods set and clear the system properties from which the position and the
 * camera's photo are read, so every test starts from the same device state.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldara.crm.activity.CaptureActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmLocationActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.FieldOfStatisticsActivity;
import com.eldara.crm.activity.FieldSignActivity;
import com.eldara.crm.activity.FieldSignDetailsActivity;
import com.eldara.crm.activity.FieldSignListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.video.util.UploadUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Extends CrmTestBase for the server tables, logIn and the screen helpers; the tests seed those
 * tables before logging in and read them back after each submit or delete.
 */
public class FieldSignTest extends CrmTestBase {

	/** Where the phone is (the location stand-in) and the picture its camera takes (the camera stand-in). */
	@Before
	public void device() throws Exception {
		// The tests assert this address text again on the sign-in screen, in the saved row and in
		// the list, so changing it means changing those assertions too.
		System.setProperty("crm.location.lat", "31.2304");
		System.setProperty("crm.location.lng", "121.4737");
		System.setProperty("crm.location.addr", "12 Harbour Road");
		// The temporary file is removed when the JVM exits; ImageIO writes a real 64x48 JPEG into
		// it, so anything that decodes the photo at this path gets a valid image.
		File photo = File.createTempFile("camera", ".jpg");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// signInNeedsColleaguesAPhotoACameraAndGps clears this one property in mid-test to get the
		// capture screen's no-camera path.
		System.setProperty("crm.camera.photo", photo.getPath());
	}

	/**
	 * JUnit runs this even when a test fails, so one test's properties, including a cleared camera
	 * path, cannot reach the next test.
	 */
	@After
	public void noDevice() {
		System.clearProperty("crm.location.lat");
		System.clearProperty("crm.location.lng");
		System.clearProperty("crm.location.addr");
		System.clearProperty("crm.camera.photo");
	}

	/** The sign-in screen, reached through the manifest (nothing in the program opens it). */
	private static FieldSignActivity openSignIn(MainActivity main) {
		// setup() takes the activity through create, start and resume, so its views exist and are
		// filled in when it is returned.
		return Robolectric.buildActivity(FieldSignActivity.class, new Intent(main, FieldSignActivity.class)).setup().get();
	}

	/**
	 * Only the id and the name are set; the contact bean in the first test also needs
	 * setCustomerId and setCustomerName before it is returned as the "crmBean" extra.
	 */
	private static CrmBean picked(String id, String name) {
		CrmBean bean = new CrmBean();
		bean.setCrmId(id);
		bean.setCrmName(name);
		return bean;
	}

	/**
	 * Casts to TextView, so an id whose view is not a TextView throws ClassCastException instead
	 * of failing an assertion.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The photo taken on the capture screen the sign-in opened, handed back to it. */
	private static void takePhoto(FieldSignActivity sign) throws Exception {
		// The capture screen started by the sign-in; its intent is also the request the result is
		// later matched against.
		final CaptureActivity capture = next(sign, CaptureActivity.class);
		// The camera opens on its own thread; the shutter does nothing before.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				onScreen(capture, R.id.take_photo).performClick();
				return capture.isFinishing();
			}
		});
		// Returns the capture screen's result code and intent to the sign-in as if the capture
		// screen had closed, which runs the sign-in's result handling.
		shadowOf(sign).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Runs the work the result handling posted to the main looper, so the photo is already in
		// the grid when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are the same uptime; x is fixed at 10 and y comes from the
		// caller, so a caller can choose where the finger is released.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void signInWithPlaceClientPhotoVoiceAndColleagues() throws Exception {
		// Customer 501 and contact 601 belong to enterprise 1; the beans returned from the search
		// later use the same ids, "501" and "601".
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd").put("enterprise_id", 1));
		server.table("contacts").put(new JSONObject().put("contact_id", 601).put("contact_name", "Wang Lei")
				.put("customer_id", 501).put("enterprise_id", 1));
		MainActivity main = logIn();
		final FieldSignActivity sign = openSignIn(main);

		// The place, from the map.
		sign.findViewById(R.id.rl_fieldSignAddress).performClick();
		// The map screen started by the place row; idling the looper lets it settle its position
		// before the title bar's right text confirms it.
		CrmLocationActivity map = next(sign, CrmLocationActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		// The map's result carries the address from the crm.location.addr property into the
		// sign-in's address row.
		shadowOf(sign).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("12 Harbour Road", text(sign, R.id.txtFieldSignAddress));

		// The client, then a contact of his, from the record search in select mode.
		sign.findViewById(R.id.rl_fieldSignClient).performClick();
		Intent search = shadowOf(sign).getNextStartedActivity();
		assertEquals(CrmSearchActivity.class.getName(), search.getComponent().getClassName());
		// The client search is opened on page 3 in select mode 1; the contact search below is
		// opened on page 4.
		assertEquals(3, search.getIntExtra("data_list_page", -1));
		assertEquals(1, search.getIntExtra("crmSelectMode", -1));
		// The search screen is never built here; its result is delivered directly as RESULT_OK
		// with a bean carrying the client id and name.
		shadowOf(sign).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("crmBean", picked("501", "Acme Ltd")));
		sign.findViewById(R.id.rl_fieldSignContact).performClick();
		search = shadowOf(sign).getNextStartedActivity();
		assertEquals(4, search.getIntExtra("data_list_page", -1));
		// The contact search is scoped to the client just chosen, passed as the "crmId" extra
		// "501".
		assertEquals("501", search.getStringExtra("crmId"));
		CrmBean contact = picked("601", "Wang Lei");
		contact.setCustomerId("501");
		contact.setCustomerName("Acme Ltd");
		shadowOf(sign).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("crmBean", contact));
		assertEquals("Acme Ltd", text(sign, R.id.txtFieldSignClient));
		assertEquals("Wang Lei", text(sign, R.id.txtFieldSignContact));

		// The colleagues it goes to.
		sign.findViewById(R.id.fieldsign_send).performClick();
		final ContactlistActivity colleagues = next(sign, ContactlistActivity.class);
		final ListView people = (ListView) colleagues.findViewById(R.id.listview_contact);
		// The colleague list fills in later; the wait's condition holds once some ContactBean in
		// the adapter has the expected user name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < people.getAdapter().getCount(); i++) {
					Object item = people.getAdapter().getItem(i);
					if (item instanceof ContactBean && "Zhao Min".equals(((ContactBean) item).getUserName())) {
						return true;
					}
				}
				return false;
			}
		});
		ListAdapter rows = people.getAdapter();
		// For each matching item, a fresh row view is built with getView and its contact layout is
		// clicked, which selects the colleague without the row being on screen.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof ContactBean && "Zhao Min".equals(((ContactBean) rows.getItem(i)).getUserName())) {
				rows.getView(i, null, people).findViewById(R.id.id_contact_layout).performClick();
			}
		}
		// Confirming closes the colleague list with the selection as its result, which the next
		// line hands back to the sign-in.
		colleagues.findViewById(R.id.id_add_sure_text).performClick();
		shadowOf(sign).receiveResult(colleagues.getIntent(), shadowOf(colleagues).getResultCode(), shadowOf(colleagues).getResultIntent());
		// One colleague was selected, so the sign-in's count label shows a count of 1.
		assertEquals("1个同事", text(sign, R.id.send_rang_count));

		((EditText) sign.findViewById(R.id.editFieldSignContent)).setText("Showed Acme the new catalogue");

		// A photo (stamped and shown before the cell that takes another) and a voice note.
		onScreen(sign, R.id.imgSignCamera).performClick();
		takePhoto(sign);
		// Two grid cells: the stamped photo, then the cell that takes another photo.
		assertEquals(2, ((GridView) sign.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		onScreen(sign, R.id.imgSignVoice).performClick();
		View talk = sign.findViewById(R.id.imgPlayVoice);
		// Press, three seconds of main-looper time, then release at the same point; the recording
		// is long enough to keep, so the voice row becomes visible.
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.rl_voice).getVisibility());

		// The title bar's right text submits; the wait's condition holds once the sign-in screen
		// is finishing.
		sign.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sign.isFinishing();
			}
		});
		// The new sign-in is the last row of errandCheckins, so the length minus one is its index.
		JSONObject saved = server.table("errandCheckins").getJSONObject(server.table("errandCheckins").length() - 1);
		assertEquals("Showed Acme the new catalogue", saved.getString("checkinContent"));
		assertEquals("12 Harbour Road", saved.getString("address"));
		assertEquals("Acme Ltd", saved.getString("customerName"));
		assertEquals("Wang Lei", saved.getString("contactName"));
		// The chosen colleague's user id is 2, so the saved recipients serialize to "[2]".
		assertEquals("[2]", saved.getJSONArray("receiveUserIds").toString());
		// Photo first, voice note second; attachmentType 2 marks the voice note, the same type the
		// review test seeds for its audio file.
		assertEquals(2, saved.getJSONArray("attachments").length());
		assertEquals(2, saved.getJSONArray("attachments").getJSONObject(1).getInt("attachmentType"));

		// The sign-in then heads the user's list.
		final FieldSignListActivity list = Robolectric.buildActivity(FieldSignListActivity.class,
				new Intent(main, FieldSignListActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(list.getWindow().getDecorView()).contains("Showed Acme the new catalogue");
			}
		});
		List<String> texts = visibleTexts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Li Wei", "12 Harbour Road", "Acme Ltd", "Wang Lei",
				"Counted the stock at the harbour office")));
	}

	private static void waitForText(final Activity activity, final String text) throws Exception {
		// Exact match against one whole visible text of the window, not a substring.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private static FieldSignListActivity openList(MainActivity main) {
		return Robolectric.buildActivity(FieldSignListActivity.class, new Intent(main, FieldSignListActivity.class)).setup().get();
	}

	/**
	 * Starts on the user's own sign-ins, deletes one, switches the filter to those sent to the
	 * user, opens one with its comment, photo and voice note, comments, then goes back to check
	 * the list's count.
	 */
	@Test
	public void reviewSignInsFilterCommentListenAndDelete() throws Exception {
		// Zhao Min's sign-in sent to Li Wei carries a voice note too.
		List<Map<String, Object>> voice = new ArrayList<Map<String, Object>>();
		ByteArrayOutputStream note = new ByteArrayOutputStream();
		note.write("#!AMR\n".getBytes("UTF-8"));
		voice.add(new HashMap<String, Object>());
		voice.get(0).put("name", "note.amr");
		voice.get(0).put("datastream", note);
		// Uploads through UploadUtil to the file servlet and takes the stored path from the first
		// result entry, so the attachment below points at a file the server can serve.
		String path = new JSONObject(UploadUtil.uploadMultFile(voice, Constant.url + "servlet/fileServlet"))
				.getJSONArray("result").getJSONObject(0).getString("attachmentPath");
		// Adds the uploaded file to checkin 2 as a type-2 attachment, which the detail screen
		// shows as a voice note.
		server.find("errandCheckins", "checkinId", 2).getJSONArray("attachments").put(new JSONObject()
				.put("attachmentType", 2).put("attachmentName", "note.amr").put("attachmentPath", path));
		// Every media source reports a 3000 ms duration, which the detail screen shows as 3".
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, -1);
			}
		});
		MainActivity main = logIn();

		// The user's own sign-ins first; he deletes one.
		FieldSignListActivity list = openList(main);
		// The list opens on the user's own sign-ins, so the colleague's sign-in must not show yet.
		waitForText(list, "Counted the stock at the harbour office");
		assertEquals("我的签到", text(list, R.id.id_center_text));
		assertFalse(visibleTexts(list.getWindow().getDecorView()).contains("Talked to Acme about the renewal"));
		ListView rows = (ListView) list.findViewById(R.id.fieldsign_list);
		// Clicks the first view in the rows that shows the delete label; the empty-list text then
		// appears and checkin 1 is gone from the server.
		findText(rows, "删除").performClick();
		waitForText(list, "暂无签到");
		assertNull(server.find("errandCheckins", "checkinId", 1));

		// Those sent to him: no delete there; one opens with its comment, photo and voice note.
		list.findViewById(R.id.id_center_text).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) ((ViewGroup) filter.getContentView()).getChildAt(0)).getChildAt(0);
		// Filter entry at position 1 switches the list to the sign-ins sent to the user and
		// changes the title to match.
		items.performItemClick(null, 1, 1);
		waitForText(list, "Talked to Acme about the renewal");
		assertEquals("下属的签到", text(list, R.id.id_center_text));
		// In this view findText finds no delete label, so it returns null.
		assertNull(findText(rows, "删除"));
		// Opens the row at position 1, passing child view 1 as the clicked view.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		final FieldSignDetailsActivity detail = next(list, FieldSignDetailsActivity.class);
		// 3" is the 3000 ms duration reported above, so this text appears once the voice note has
		// been loaded.
		waitForText(detail, "3\"");
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Zhao Min", "Talked to Acme about the renewal", "8 Market Street",
				"Acme Ltd", "无相关联系人", "1个同事", "评论：1", "They will sign next week")));
		// The sign-in screen's grid counted its add cell; the detail's grid is expected to hold
		// exactly one cell here.
		assertEquals(1, ((GridView) detail.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		// A comment of his, then back: the list shows the new count.
		((EditText) detail.findViewById(R.id.ed_comment)).setText("Well done");
		// Sending the comment raises the comment count shown from 1 to 2, and the comment appears
		// in comment_list.
		onScreen(detail, R.id.send_comment).performClick();
		waitForText(detail, "评论：2");
		assertTrue(visibleTexts(detail.findViewById(R.id.comment_list)).contains("Well done"));
		// Back closes the detail; its result is handed to the list, which updates that row's
		// comment count after the looper idles.
		onScreen(detail, R.id.id_left_text).performClick();
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(rows).contains("评论：2"));
	}

	@Test
	public void aSignInWithNoPhotoAndNoColleagueOpens() throws Exception {
		// Empty recipient and attachment arrays on checkin 1: the row and the detail show a count
		// of 0 colleagues and the detail's grid has no cells.
		server.find("errandCheckins", "checkinId", 1).put("receiveUserIds", new JSONArray()).put("attachments", new JSONArray());
		MainActivity main = logIn();
		FieldSignListActivity list = openList(main);
		waitForText(list, "Counted the stock at the harbour office");
		ListView rows = (ListView) list.findViewById(R.id.fieldsign_list);
		assertTrue(visibleTexts(rows).toString(), visibleTexts(rows).contains("0个同事"));

		// Same row position and child index as in the review test; the list is on its default view
		// of the user's own sign-ins.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		FieldSignDetailsActivity detail = next(list, FieldSignDetailsActivity.class);
		waitForText(detail, "Counted the stock at the harbour office");
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("12 Harbour Road", "无相关客户", "0个同事", "评论：0")));
		assertEquals(0, ((GridView) detail.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
	}

	private static JSONObject signedToday(int checkinId, int userId, String userName, int customerId) throws Exception {
		// createDate is the current time, so the row falls inside the statistics' current day and
		// month; a customerId of 0 counts as no client visit.
		return new JSONObject().put("checkinId", checkinId).put("enterpriseId", 1).put("createUserId", userId)
				.put("createUserName", userName).put("createDate", System.currentTimeMillis()).put("customerId", customerId)
				.put("receiveUserIds", new JSONArray().put(1));
	}

	/** The table's rows as "name department sign-ins visits". */
	private static List<String> table(ListView table) {
		// Joins each row's visible texts with single spaces; adapter index 0 is the header row, so
		// the expected lists start with the column titles.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getAdapter().getCount(); i++) {
			rows.add(String.join(" ", visibleTexts(table.getAdapter().getView(i, null, table))));
		}
		return rows;
	}

	private static void waitForRows(final ListView table, final String... rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the whole list, including order and the header, so an extra or
				// reordered row keeps the wait going.
				return table(table).equals(Arrays.asList(rows));
			}
		});
	}

	@Test
	public void fieldStatisticsByPeriodAndPerson() throws Exception {
		// Checkins 11 to 13: createUserId 1 has one sign-in with client 501; createUserId 2 has
		// two, but 12 has customerId 0, so that user shows 2 sign-ins and 1 visit.
		server.table("errandCheckins").put(signedToday(11, 1, "Li Wei", 501)).put(signedToday(12, 2, "Zhao Min", 0))
				.put(signedToday(13, 2, "Zhao Min", 501));
		MainActivity main = logIn();
		final FieldOfStatisticsActivity stats = Robolectric.buildActivity(FieldOfStatisticsActivity.class,
				new Intent(main, FieldOfStatisticsActivity.class)).setup().get();
		ListView table = (ListView) stats.findViewById(R.id.listview);
		// Today, everyone.
		waitForRows(table, "姓名 部门 签到次数 客户拜访次数", "Li Wei Sales 1 1", "Zhao Min Key Accounts 2 1");

		// Other dates: the days of the seed's sign-ins.
		stats.findViewById(R.id.select_day_ll).performClick();
		stats.findViewById(R.id.select_custom_time_ll).performClick();
		AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dates.findViewById(R.id.datepicker)).updateDate(2024, 2, 4);
		((DatePicker) dates.findViewById(R.id.datepicker2)).updateDate(2024, 2, 6);
		dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the seed's sign-ins fall in that range, each user's count changes, and today's rows
		// drop out.
		waitForRows(table, "姓名 部门 签到次数 客户拜访次数", "Li Wei Sales 1 0", "Zhao Min Key Accounts 1 1");
		// The period bar now shows the custom option and hides the day option.
		assertEquals(View.VISIBLE, stats.findViewById(R.id.select_custom_time_ll).getVisibility());
		assertEquals(View.GONE, stats.findViewById(R.id.select_day_ll).getVisibility());

		// This month, of one department, then of one colleague of it.
		stats.findViewById(R.id.select_custom_time_ll).performClick();
		stats.findViewById(R.id.select_month_ll).performClick();
		waitForRows(table, "姓名 部门 签到次数 客户拜访次数", "Li Wei Sales 1 1", "Zhao Min Key Accounts 2 1");
		stats.findViewById(R.id.select_person_ll).performClick();
		// The department column fills in later; the wait's condition holds at two entries, and
		// position 1 narrows the table to that department's one user.
		final ListView departs = (ListView) stats.findViewById(R.id.show_person_view_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return departs.getAdapter().getCount() == 2;
			}
		});
		departs.performItemClick(null, 1, 1);
		waitForRows(table, "姓名 部门 签到次数 客户拜访次数", "Zhao Min Key Accounts 2 1");
		final LinearLayout columns = (LinearLayout) stats.findViewById(R.id.show_person_view_ll);
		// Choosing a department adds a second column of its colleagues; the wait's condition holds
		// once that column exists and lists one person.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return columns.getChildCount() == 2 && ((ListView) columns.getChildAt(1)).getAdapter().getCount() == 1;
			}
		});
		((ListView) columns.getChildAt(1)).performItemClick(null, 0, 0);
		// Choosing a person puts the name in the person label and hides the scroller that holds
		// the columns; the table stays on that person's row.
		assertEquals("Zhao Min", text(stats, R.id.select_person_tv));
		assertEquals(View.GONE, stats.findViewById(R.id.show_person_view_hs).getVisibility());
		waitForRows(table, "姓名 部门 签到次数 客户拜访次数", "Zhao Min Key Accounts 2 1");
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exact match against the latest toast's text, so an earlier toast with the same
				// text also satisfies it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void signInNeedsColleaguesAPhotoACameraAndGps() throws Exception {
		MainActivity main = logIn();
		FieldSignActivity sign = openSignIn(main);
		View submit = sign.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text);
		submit.performClick();
		waitForToast("请选择发送范围！");

		// The "persons" extra is a list of maps whose "userId" is the string "2", the shape the
		// sign-in reads from the colleague list's result.
		ArrayList<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
		persons.add(new HashMap<String, Object>());
		persons.get(0).put("userId", "2");
		sign.findViewById(R.id.fieldsign_send).performClick();
		// The colleague list is not built; the intent it was started with is answered directly
		// with RESULT_OK and the persons list.
		shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("persons", persons));
		submit.performClick();
		waitForToast("请先拍照");

		// No camera to open (no permission): the capture screen closes and nothing is added.
		System.clearProperty("crm.camera.photo");
		onScreen(sign, R.id.imgSignCamera).performClick();
		final CaptureActivity capture = next(sign, CaptureActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return capture.isFinishing();
			}
		});
		shadowOf(sign).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("请先开启相机权限，在拍照", ShadowToast.getTextOfLatestToast());
		// Only the cell that takes a photo remains, so nothing was added.
		assertEquals(1, ((GridView) sign.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		// With satellite positioning off, the place asks to switch it on first.
		shadowOf((LocationManager) sign.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		sign.findViewById(R.id.rl_fieldSignAddress).performClick();
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(visibleTexts(prompt).contains("GPS卫星定位未开启，是否立即开启"));
		// The prompt's button with the dialog_opengps string starts the location source settings
		// screen.
		findText(prompt, sign.getString(R.string.dialog_opengps)).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(sign).getNextStartedActivity().getAction());
	}

	@Test
	public void theListKeepsItsFilterAndAGoneSignInIsSaid() throws Exception {
		MainActivity main = logIn();
		ActivityController<FieldSignListActivity> shown = Robolectric.buildActivity(FieldSignListActivity.class,
				new Intent(main, FieldSignListActivity.class)).setup();
		FieldSignListActivity list = shown.get();
		waitForText(list, "Counted the stock at the harbour office");
		list.findViewById(R.id.id_center_text).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) ((ViewGroup) ((ViewGroup) filter.getContentView()).getChildAt(0)).getChildAt(0)).performItemClick(null, 1, 1);
		waitForText(list, "Talked to Acme about the renewal");
		onScreen(list, R.id.id_left_text).performClick();
		// Takes the first list through pause, stop and destroy before a new instance is built, so
		// the filter can only come back from what the list stored.
		shown.pause().stop().destroy();

		// Opened again, it shows the same filter; a sign-in deleted meanwhile says so when opened.
		list = Robolectric.buildActivity(FieldSignListActivity.class, new Intent(main, FieldSignListActivity.class)).setup().get();
		assertEquals("下属的签到", text(list, R.id.id_center_text));
		waitForText(list, "Talked to Acme about the renewal");
		// JSONArray.remove drops the table's second row after the list has loaded, so the list
		// still shows that sign-in.
		server.table("errandCheckins").remove(1);
		ListView rows = (ListView) list.findViewById(R.id.fieldsign_list);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		next(list, FieldSignDetailsActivity.class);
		// Opening the removed sign-in gives the toast saying it no longer exists.
		waitForToast("该签到已不存在");
	}
}
