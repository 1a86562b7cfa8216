package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.CrmTeamMemberActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.LinkManDetailActivity;
import com.eldara.crm.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, campaigns, leads, opportunities and products. */
public class ModulesTest extends CrmTestBase {

	// ---- getting around ----

	/** Logs in, opens the CRM tab and taps its entry: the module's list. */
	private static DataListActivity openList(int entry) throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return next(main, DataListActivity.class);
	}

	/** The texts of the rows a list shows (below its pull header). */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
			texts.add(visibleTexts(adapter.getView(i, null, list)).get(0));
		}
		return texts;
	}

	/** Waits until the list shows exactly these rows (their first texts). */
	private static void shows(Activity activity, int listId, final String... names) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).equals(Arrays.asList(names));
			}
		});
	}

	/** Taps the row showing this text and returns the screen it opens. */
	private static <T extends Activity> T open(Activity activity, int listId, String name, Class<T> screen) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list, rows(list).indexOf(name) + 1, 0);
		T next = next(activity, screen);
		waitText(next, name);
		return next;
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static List<String> texts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The detail screen's "more" menu entry. */
	private static void more(Activity detail, String entry) {
		detail.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		findText(latestPopup(), entry).performClick();
	}

	/** Taps a count block of a detail screen. */
	private static void block(Activity detail, String describe) {
		((View) findText(detail.getWindow().getDecorView(), describe).getParent()).performClick();
	}

	private static void detailsTab(Activity detail) {
		detail.findViewById(R.id.id_radio_button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of `child` (which `from` started for a result) back to `from`. */
	private static void returnTo(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the colleague picker `from` opened: ticks the colleague and confirms. */
	private static void pickColleague(Activity from, String userName) throws Exception {
		ContactlistActivity picker = next(from, ContactlistActivity.class);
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
		returnTo(from, picker);
	}

	private static void toast(final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitValue(final JSONObject record, final String field, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return record.optString(field).equals(value);
			}
		});
	}

	private static JSONObject record(String table, String field, Object value) {
		return server.find(table, field, value);
	}

	/** Waits until the app has loaded the colleagues, whose names the team screens show. */
	private static void colleaguesLoaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CrmApplication.getInstance().getContact().isEmpty();
			}
		});
	}

	// ---- job 1: contacts ----

	@Test
	public void browseContactsAndOpenOne() throws Exception {
		DataListActivity list = openList(R.id.lxr_rl);
		shows(list, R.id.campaign_listview, "Liu Yang", "Chen Jing", "Wang Fang");
		LinkManDetailActivity detail = open(list, R.id.campaign_listview, "Chen Jing", LinkManDetailActivity.class);
		assertTrue(texts(detail).contains("Baltic Foods"));
		detailsTab(detail);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("Job title", "Purchasing manager")));
	}

	@Test
	public void maintainAContactEditTeamTransferAndDelete() throws Exception {
		DataListActivity list = openList(R.id.lxr_rl);
		shows(list, R.id.campaign_listview, "Liu Yang", "Chen Jing", "Wang Fang");
		colleaguesLoaded();
		LinkManDetailActivity detail = open(list, R.id.campaign_listview, "Chen Jing", LinkManDetailActivity.class);
		final JSONObject contact = record("contacts", "contact_id", 2);

		detailsTab(detail);
		detail.findViewById(R.id.id_market_edit_bottom_view).performClick();
		CrmSheetActivity form = next(detail, CrmSheetActivity.class);
		waitText(form, "Job title");
		((android.widget.EditText) ((View) findText(form.getWindow().getDecorView(), "Job title").getParent())
				.findViewById(R.id.id_sheet_item_edit)).setText("Head of purchasing");
		form.findViewById(R.id.id_right_text).performClick();
		toast("编辑联系人成功!");
		assertEquals("Head of purchasing", contact.getString("job"));

		detail.findViewById(R.id.imgMemberArrow).performClick();
		CrmTeamMemberActivity team = next(detail, CrmTeamMemberActivity.class);
		team.findViewById(R.id.id_right_text).performClick();
		pickColleague(team, "Zhao Min");
		waitValue(contact, "relateds", "2");

		more(detail, "Transfer");
		pickColleague(detail, "Zhao Min");
		toast("Contact transferred");
		assertTrue(detail.isFinishing());
		assertEquals(2, contact.getInt("personal_user_id"));

		detail = open(list, R.id.campaign_listview, "Liu Yang", LinkManDetailActivity.class);
		more(detail, "Delete contact");
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
		toast("删除联系人成功!");
		assertTrue(detail.isFinishing());
		assertNull(record("contacts", "contact_name", "Liu Yang"));
	}
}
