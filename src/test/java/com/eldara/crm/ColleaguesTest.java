/*
 * Robolectric tests that drive the colleague screens from the test server's data: the contact
 * list, drilling down through departments, profiles, one-to-one and group chat, search, the people
 * pickers and file messages. Each test logs in, moves from screen to screen by clicking and
 * passing the expected class to next, and waits with waitFor wherever lists, toasts or titles
 * arrive asynchronously. Helpers read rows from the list adapters' items, not from rendered text,
 * and click a row's own child view instead of the list. The @Before method adds users 3 and 4 to
 * the users table before every test, so every count and list here includes them.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.chat.FileMessageBody;
import com.eldara.crm.activity.ChatActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.ContactsDetailActivity;
import com.eldara.crm.activity.DepartActivity;
import com.eldara.crm.activity.ImgActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.MyScheduleActivity;
import com.eldara.crm.activity.SearchChatLogListActivity;
import com.eldara.crm.activity.ShowNormalFileActivity;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.DepartBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ColleaguesTest extends CrmTestBase {

	/**
	 * Two more colleagues in Northwind Trading, for this class only (the other test classes count the
	 * company's people): 陈杰 in Key Accounts and Wang Fang in Sales.
	 */
	@Before
	public void addColleagues() throws Exception {
		// User 3 has an empty email, which the profile test relies on for its missing-address
		// toast. User 3 belongs to department 11 and user 4 to department 10, which decides where
		// each one shows up in the department drill-down.
		server.table("users").put(colleague(3, "陈杰", "", "Sales assistant", 103, 11))
				.put(colleague(4, "Wang Fang", "wang.fang@example.com", "Sales representative", 104, 10));
	}

	/**
	 * Builds a user record with one enterprise entry (enterpriseId 1) that ties the user to a
	 * userInfoId and a department. The mobile number is "1380000000" followed by the userId, so
	 * user 3 gets "13800000003".
	 */
	private static JSONObject colleague(int userId, String name, String email, String job, int userInfoId, int departId)
			throws Exception {
		return new JSONObject().put("userId", userId).put("userName", name).put("email", email).put("job", job)
				.put("mobileTel", "1380000000" + userId).put("enterprises", new JSONArray().put(new JSONObject()
						.put("enterpriseId", 1).put("userInfoId", userInfoId).put("departId", departId)));
	}

	/** The colleague list of the Office tab, loaded. */
	private static ContactlistActivity openColleagues() throws Exception {
		// Same path a user takes: log in, open the Office tab, then tap its colleague entry.
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_office).performClick();
		// Lets the tab switch finish on the main looper so the colleague entry exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.id_colleague_layout).performClick();
		final ListView listView = (ListView) next(main, ContactlistActivity.class).findViewById(R.id.listview_contact);
		// Every colleague of the company, once the contact list has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The logged-in user is not in this check, but the list also shows them, which
				// makes four names.
				return names(listView).containsAll(java.util.Arrays.asList("Zhao Min", "陈杰", "Wang Fang"));
			}
		});
		// The list view's context is the activity that hosts it, so no second lookup of the
		// started screen is needed.
		return (ContactlistActivity) listView.getContext();
	}

	/**
	 * Waits only for the first name to appear, so the caller can then assert the exact contents of
	 * a list whose size it already knows.
	 */
	private static ContactlistActivity loaded(ContactlistActivity list) throws Exception {
		final ListView listView = (ListView) list.findViewById(R.id.listview_contact);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(listView).size() > 0;
			}
		});
		return list;
	}

	/** The names the list shows, in its order. */
	private static List<String> names(ListView listView) {
		// Items that are not ContactBeans, and beans flagged isIndex, are skipped, so only real
		// colleagues are counted; the full list gives four names.
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = listView.getAdapter();
		// Reads items from the adapter instead of child views, so rows scrolled off screen are
		// counted as well.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ContactBean && !((ContactBean) adapter.getItem(i)).isIndex()) {
				names.add(((ContactBean) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}

	/** Taps a colleague's or a department's row. */
	private static void tapRow(Activity activity, int listId, int rowId, String name) {
		ListView listView = (ListView) activity.findViewById(listId);
		ListAdapter adapter = listView.getAdapter();
		// Returns at the first match, so if two rows share a name only the first one is tapped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// && binds tighter than ||, so each instanceof test is paired only with its own name
			// check.
			if (item instanceof ContactBean && name.equals(((ContactBean) item).getUserName())
					|| item instanceof DepartBean && name.equals(((DepartBean) item).getDepartName())) {
				// Builds the row with getView and clicks the child rowId. That runs the row's own
				// click listener, not the list's item-click handler.
				adapter.getView(i, null, listView).findViewById(rowId).performClick();
				return;
			}
		}
		// A missing row fails the test here rather than letting a later lookup of the next screen
		// fail.
		fail("no row " + name);
	}

	private static void tapColleague(ContactlistActivity list, String name) {
		tapRow(list, R.id.listview_contact, R.id.id_contact_layout, name);
	}

	private static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks visible texts anywhere in the window, so it passes once any view shows
				// the text.
				return visibleTexts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private static List<String> chatLines(ChatActivity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The chat adapter's items are plain strings of the form "sender: text", as the
			// assertions below expect.
			lines.add((String) adapter.getItem(i));
		}
		return lines;
	}

	private static void say(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void findAColleagueThroughTheDepartmentsAndContactThem() throws Exception {
		ContactlistActivity all = openColleagues();
		// Four names: the logged-in user plus users 2, 3 and 4.
		assertEquals(4, names((ListView) all.findViewById(R.id.listview_contact)).size());

		// The department entry is found by its label text, not by an id.
		findText(all.getWindow().getDecorView(), "部门").performClick();
		final DepartActivity departs = next(all, DepartActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than two rows means at least one department is listed. departRows counts
				// the first row as the refresh hint and leaves out the last row.
				return ((ListView) departs.findViewById(R.id.listview_department)).getAdapter().getCount() > 2;
			}
		});
		// a pull while the server fails: the user is told, the refresh ends and the departments stay
		server.failing.add("api/sys/getDeparts");
		pullDown(departs);
		toastShown("加载失败");
		server.failing.clear();
		// After the failed pull, the rows are the same as before it: the hint, then one
		// department.
		assertEquals("[下拉刷新, Sales]", departRows(departs));
		tapRow(departs, R.id.listview_department, R.id.id_depart_layout, "Sales");
		DepartActivity sales = next(departs, DepartActivity.class);
		// The drilled-down screen shows the department's name.
		assertTrue(visibleTexts(sales.getWindow().getDecorView()).contains("Sales"));
		// a pull on Sales shows Sales' own departments again
		pullDown(sales);
		// The hint text coming back shows that the refresh has ended.
		waitForText(sales, "下拉刷新");
		assertEquals("[下拉刷新, Key Accounts]", departRows(sales));
		tapRow(sales, R.id.listview_department, R.id.id_depart_layout, "Key Accounts");
		// Key Accounts has no sub-departments in this data, so tapping it opens a contact list for
		// that department.
		ContactlistActivity keyAccounts = loaded(next(sales, ContactlistActivity.class));
		// Only users 3 and 2 belong to this department. Users 1 and 4 are in other departments and
		// do not appear.
		assertEquals("[陈杰, Zhao Min]", names((ListView) keyAccounts.findViewById(R.id.listview_contact)).toString());

		tapColleague(keyAccounts, "Zhao Min");
		ContactsDetailActivity detail = next(keyAccounts, ContactsDetailActivity.class);
		waitForText(detail, "Account executive");
		assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(
				Arrays.asList("Zhao Min", "Key Accounts", "13800000002", "zhao.min@example.com")));

		// The email icon opens a dialog. Idling the looper shows it before its send-mail entry is
		// looked up.
		onScreen(detail, R.id.id_contact_email_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送邮件").performClick();
		// With an address on file, the send-mail entry starts an intent whose data is a mailto
		// URI.
		assertEquals("mailto:zhao.min@example.com", shadowOf(detail).getNextStartedActivity().getData().toString());

		detail.findViewById(R.id.id_contact_head).performClick();
		// Tapping the head picture only starts ImgActivity; that screen is never built here.
		assertEquals(ImgActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		onScreen(detail, R.id.id_contact_msg).performClick();
		ChatActivity chat = next(detail, ChatActivity.class);
		// The message button opens a chat titled with the colleague's name.
		assertEquals("Zhao Min", title(chat));
	}

	/** Pulls the department list down from its top and lets go. */
	private static void pullDown(DepartActivity departs) {
		ListView view = (ListView) departs.findViewById(R.id.listview_department);
		// A drag from y=10 to y=300 over 20 ms, 290 pixels long, ending with a release. The list
		// sees this as a pull from its top.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
		// Runs the work that the release posted, including the reload request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The refresh hint, then the departments the list shows. */
	private static String departRows(DepartActivity departs) {
		ListView view = (ListView) departs.findViewById(R.id.listview_department);
		List<String> rows = new ArrayList<String>();
		// Row 0 is the refresh hint, so its text is read from the first child of its row view, not
		// from an adapter item.
		rows.add(((TextView) ((android.view.ViewGroup) view.getAdapter().getView(0, null, view)).getChildAt(0)).getText().toString());
		// Items 1 to count−2 are DepartBeans. With a count of 3, only index 1 is read, giving
		// "[下拉刷新, Sales]".
		for (int i = 1; i < view.getAdapter().getCount() - 1; i++) {
			rows.add(((DepartBean) view.getAdapter().getItem(i)).getDepartName());
		}
		return rows.toString();
	}

	/** A picker that nothing in the program opens in this mode, reached by the Intent it reads. */
	private static ContactlistActivity picker(Intent intent) throws Exception {
		// setClass points the given intent at ContactlistActivity and keeps its extras. That lets
		// a test pass in an openWay or an intent captured from another screen, as at the group-add
		// step.
		return loaded(Robolectric.buildActivity(ContactlistActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ContactlistActivity.class)).setup().get());
	}

	private static String title(ChatActivity chat) {
		return ((TextView) chat.findViewById(R.id.chat_title)).getText().toString();
	}

	@Test
	public void chatOneToOneThenMakeAGroupAndAddToIt() throws Exception {
		logIn();
		// openWay 1 is the pick-and-chat mode: the confirm button opens a chat with the chosen
		// person.
		ContactlistActivity pick = picker(new Intent().putExtra("openWay", 1));
		tapColleague(pick, "Zhao Min");
		pick.findViewById(R.id.id_add_sure_text).performClick();
		ChatActivity chat = next(pick, ChatActivity.class);
		assertEquals("Zhao Min", title(chat));
		say(chat, "Hello");
		// Each line is prefixed with the sender's name, here the logged-in user's.
		assertEquals("Li Wei: Hello", chatLines(chat).get(chatLines(chat).size() - 1));

		chat.findViewById(R.id.chat_add).performClick();
		pick = loaded(next(chat, ContactlistActivity.class));
		// The add picker leaves out the logged-in user and the person already in the chat.
		assertEquals("[陈杰, Wang Fang]", names((ListView) pick.findViewById(R.id.listview_contact)).toString());
		tapColleague(pick, "陈杰");
		pick.findViewById(R.id.id_add_sure_text).performClick();
		// awaitNext is used instead of next because the group chat only starts after the group has
		// been made.
		final ChatActivity group = awaitNext(pick, ChatActivity.class);
		// The group title shows a name followed by the member count; three people are now in the
		// group.
		assertEquals("陈杰 (3)", title(group));
		say(group, "Hi all");
		assertEquals("[Li Wei: Hi all]", chatLines(group).toString());

		group.findViewById(R.id.chat_add).performClick();
		// The started intent is kept so that the picker can be built from it and its result handed
		// back to the group chat.
		Intent adding = shadowOf(group).getNextStartedActivity();
		final ContactlistActivity more = picker(adding);
		// Only user 4 is offered, because the other three are already members.
		assertEquals("[Wang Fang]", names((ListView) more.findViewById(R.id.listview_contact)).toString());
		tapColleague(more, "Wang Fang");
		more.findViewById(R.id.id_add_sure_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The picker finishes once it has set its result, which receiveResult then
				// delivers.
				return more.isFinishing();
			}
		});
		// Delivers the picker's answer to the group chat as its activity result.
		shadowOf(group).receiveResult(adding, Activity.RESULT_OK, shadowOf(more).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "陈杰 (4)".equals(title(group));
			}
		});
		// The member id is checked in the form the test writes it, "4_1", the same form the
		// file-message test passes as a chat userId.
		assertTrue(EMGroupManager.getInstance().getGroup(adding.getStringExtra("groupId")).getMembers().contains("4_1"));
	}

	private static void search(ContactlistActivity list, String text, final String expected) throws Exception {
		((EditText) list.findViewById(R.id.id_search_edit)).setText(text);
		final ListView listView = (ListView) list.findViewById(R.id.listview_contact);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the whole list, order included. A search that has not caught up yet
				// keeps the poll going.
				return expected.equals(names(listView).toString());
			}
		});
	}

	private static void toastShown(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void searchFindsColleaguesByNameInitialsOrPinyin() throws Exception {
		ContactlistActivity list = openColleagues();
		View index = list.findViewById(R.id.contact_index);
		search(list, "Zhao", "[Zhao Min]");
		// The index view is hidden while a search filter is active.
		assertEquals(View.GONE, index.getVisibility());
		search(list, "cj", "[陈杰]");
		// The whole pinyin is searched from two letters on; one letter only matches names and initials.
		// (Each search shows other names than the one before: a search runs on its own thread.)
		search(list, "e", "[Li Wei]");
		search(list, "ie", "[陈杰]");
		// Clearing the search brings back all four names in the list's own order.
		search(list, "", "[陈杰, Li Wei, Wang Fang, Zhao Min]");
		// The index view shows again once the search field is empty.
		assertEquals(View.VISIBLE, index.getVisibility());
	}

	@Test
	public void aProfileWithoutAddressOrOfAStrangerOrOfOneself() throws Exception {
		ContactlistActivity list = openColleagues();
		// User 3 has no email address on file.
		tapColleague(list, "陈杰");
		ContactsDetailActivity detail = next(list, ContactsDetailActivity.class);
		waitForText(detail, "Sales assistant");
		onScreen(detail, R.id.id_contact_email_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送邮件").performClick();
		// With an empty address, the send-mail entry shows a toast instead of starting an intent.
		assertEquals("邮箱地址不存在或不正确", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(ContactsDetailActivity.class,
				new Intent(detail, ContactsDetailActivity.class).putExtra("userId", "99")).setup();
		toastShown("该用户不存在!");

		ContactsDetailActivity own = Robolectric.buildActivity(ContactsDetailActivity.class,
				new Intent(detail, ContactsDetailActivity.class).putExtra("userId", "1")).setup().get();
		assertFalse(own.findViewById(R.id.id_contact_msg).isEnabled());
		assertFalse(own.findViewById(R.id.id_contact_email_image).isEnabled());
	}

	@Test
	public void pickersAnswerTheirCallers() throws Exception {
		MainActivity main = logIn();
		ContactlistActivity chatPick = picker(new Intent().putExtra("openWay", 1));
		// Confirming with nothing picked shows a toast and the picker stays open.
		chatPick.findViewById(R.id.id_add_sure_text).performClick();
		assertEquals("请至少选择一个聊天对象", ShadowToast.getTextOfLatestToast());
		assertFalse(chatPick.isFinishing());

		ContactlistActivity several = picker(new Intent().putExtra("openWay", 4));
		tapColleague(several, "Zhao Min");
		tapColleague(several, "Wang Fang");
		// Tapping the same row a second time takes it off the selection, so only user 4 remains.
		tapColleague(several, "Zhao Min");
		several.findViewById(R.id.id_add_sure_text).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(several).getResultCode());
		// openWay 4 answers with RESULT_OK and a "persons" list of userName/userId maps.
		assertEquals("[{userName=Wang Fang, userId=4}]",
				shadowOf(several).getResultIntent().getSerializableExtra("persons").toString());

		ContactlistActivity forSchedule = picker(new Intent().putExtra("openWay", 5));
		// In openWay 5 the bottom confirm bar is hidden, because a single tap is the choice.
		assertEquals(View.GONE, forSchedule.findViewById(R.id.id_add_bottom_layout).getVisibility());
		tapColleague(forSchedule, "Zhao Min");
		Intent schedule = shadowOf(forSchedule).getNextStartedActivity();
		assertEquals(MyScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		// The tapped colleague's id and name go to MyScheduleActivity as personalUserId and
		// personalUserName, and the picker finishes.
		assertEquals(2, schedule.getIntExtra("personalUserId", 0));
		assertEquals("Zhao Min", schedule.getStringExtra("personalUserName"));
		assertTrue(forSchedule.isFinishing());
	}

	@Test
	public void chatSearchAndFileMessages() throws Exception {
		logIn();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "4_1")).setup().get();
		say(chat, "Meeting at ten");
		// A whitespace-only message is not sent, so three lines remain from four sends.
		say(chat, "   ");
		say(chat, "Lunch?");
		say(chat, "Meeting moved to eleven");
		assertEquals(3, chatLines(chat).size());
		chat.findViewById(R.id.chat_search).performClick();
		// Search with an empty search field starts nothing.
		assertNull(shadowOf(chat).getNextStartedActivity());

		((EditText) chat.findViewById(R.id.chat_search_input)).setText("Meeting");
		chat.findViewById(R.id.chat_search).performClick();
		SearchChatLogListActivity logs = next(chat, SearchChatLogListActivity.class);
		ListView found = (ListView) logs.findViewById(R.id.search_chat_log_listview);
		assertEquals(2, found.getAdapter().getCount());
		// Matches keep chat order, so the later message is item 1.
		assertEquals("Li Wei: Meeting moved to eleven", found.getAdapter().getItem(1));
		// The results screen shows the chat partner's name.
		assertTrue(visibleTexts(logs.getWindow().getDecorView()).contains("Wang Fang"));
		shadowOf(found).performItemClick(0);
		// Tapping a result closes the search screen.
		assertTrue(logs.isFinishing());

		// A file message's file comes from the chat file server, which there is none of here.
		File partial = new File(RuntimeEnvironment.getApplication().getCacheDir(), "offer.pdf");
		// Creates an empty local file. Its deletion after the failed download is what the last
		// assertions check.
		new FileOutputStream(partial).close();
		Parcel parcel = Parcel.obtain();
		// The strings are written in the order FileMessageBody.CREATOR reads them back: local path
		// first, then the remote location, then the third value.
		parcel.writeString(partial.getPath());
		parcel.writeString("https://chat-files.example.com/offer.pdf");
		parcel.writeString("s3cret");
		// Rewinds the parcel so that createFromParcel reads from its start.
		parcel.setDataPosition(0);
		ShowNormalFileActivity file = Robolectric.buildActivity(ShowNormalFileActivity.class,
				new Intent(chat, ShowNormalFileActivity.class).putExtra("msgbody", FileMessageBody.CREATOR.createFromParcel(parcel)))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载文件失败：没有聊天文件服务器", ShadowToast.getTextOfLatestToast());
		// A failed download deletes the local file and closes the screen after the toast.
		assertFalse(partial.exists());
		assertTrue(file.isFinishing());
	}
}
