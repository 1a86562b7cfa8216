package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.CrmFollowDetailActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Follow-ups on a record (the dynamic tab, publishing, replies) and the activity records. */
public class FollowsTest extends CrmTestBase {

	// ---- getting around ----

	/** CRM tab → Customers → the client: its screen, showing the dynamic tab. */
	private static ClientDetailActivity openClient(final String name) throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.kh_rl).performClick();
		final DataListActivity list = next(main, DataListActivity.class);
		final ListView clients = (ListView) list.findViewById(R.id.client_listview);
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < clients.getAdapter().getCount(); i++) {
					Object item = clients.getAdapter().getItem(i);
					if (item instanceof Map && name.equals(((Map<?, ?>) item).get("customer_name"))) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		clients.performItemClick(clients, row[0], 0);
		ClientDetailActivity detail = next(list, ClientDetailActivity.class);
		waitText(detail, name);
		return detail;
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(activity.getWindow().getDecorView(), text) != null;
			}
		});
	}

	private static void toast(final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The dynamic tab's cards, once it shows `count` of them. */
	private static ListView cards(final Activity detail, final int count) throws Exception {
		final ListView cards = (ListView) detail.findViewById(R.id.id_crm_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getAdapter().getCount() == count;
			}
		});
		return cards;
	}

	/** The texts of card `position`. */
	private static List<String> card(ListView cards, int position) {
		return visibleTexts(cards.getAdapter().getView(position, null, cards));
	}

	private static void sheetItem(String text) {
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- job 1: read a record's follow-ups ----

	@Test
	public void readAFollowUpAndReplyToIt() throws Exception {
		ClientDetailActivity detail = openClient("Ivory Ceramics");
		ListView cards = cards(detail, 2);
		List<String> visit = card(cards, 0);
		assertTrue(visit.toString(), visit.contains("Visited the kiln workshop"));
		assertTrue(visit.contains("Zhao Min"));
		assertTrue(visit.contains("9 Harbour Road"));
		assertTrue(visit.contains("2"));
		assertTrue(card(cards, 1).contains("Sent the spring price list"));

		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		final CrmFollowDetailActivity follow = next(detail, CrmFollowDetailActivity.class);
		waitText(follow, "Quote requested");
		List<String> texts = visibleTexts(follow.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Visited the kiln workshop"));
		assertTrue(texts.contains("Good samples, ask for a quote"));

		((EditText) follow.findViewById(R.id.ed_comment)).setText("Quote received");
		follow.findViewById(R.id.send_comment).performClick();
		waitText(follow, "Quote received");
		assertEquals(3, server.table("followReplies").length());
	}
}
