package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.activity.SwitchCompanyActivity;
import com.eldara.crm.utils.AuthorManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import crmserver.CrmServer;

/**
 * Runs the real CrmApplication and manifest under Robolectric against the CRM server stand-in,
 * started once on a loopback port and seeded again before each test from the data file named by the
 * system property crm.seed (default src/test/resources/seed.json), merged with the tables of every
 * file in src/test/resources/seed/ (each area's records) when crm.seed is not given.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CrmTestBase {

	protected static CrmServer server;

	private static String seed;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			File seedFile = new File(System.getProperty("crm.seed", "src/test/resources/seed.json"));
			JSONObject merged = new JSONObject(read(seedFile));
			File[] parts = System.getProperty("crm.seed") == null ? new File("src/test/resources/seed").listFiles() : null;
			for (int i = 0; parts != null && i < parts.length; i++) {
				JSONObject part = new JSONObject(read(parts[i]));
				for (java.util.Iterator<String> tables = part.keys(); tables.hasNext();) {
					String table = tables.next();
					JSONArray rows = part.getJSONArray(table);
					for (int row = 0; row < rows.length(); row++) {
						merged.append(table, rows.get(row));
					}
				}
			}
			seed = merged.toString();
			server = CrmServer.start(0, seedFile);
			server.reset(seed);
			// Constant.url is read from this setting when the app's classes load.
			System.setProperty("crm.url", "http://127.0.0.1:" + server.port() + "/");
		}
	}

	private static String read(File file) throws java.io.IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void reseed() throws Exception {
		server.reset(seed);
		// A new process starts with no permissions loaded.
		AuthorManager.getInstance().cleanAuthorData();
	}

	/**
	 * Logs in from the launcher as Li Wei (seed.json) into Northwind Trading, as a user does:
	 * guide, log in, company picker, main window.
	 */
	protected static MainActivity logIn() throws Exception {
		return logIn("li.wei@example.com", "secret1");
	}

	/** The same, as another user of seed.json, into the first company of the picker. */
	protected static MainActivity logIn(String loginName, String password) throws Exception {
		SwitchCompanyActivity picker = openPicker(Robolectric.buildActivity(StartPageActivity.class).setup().get(),
				loginName, password);
		ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		companies.getAdapter().getView(0, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();
		return enterMainWindow(picker);
	}

	/** From the start page's 登录 through the login to the company picker, its companies shown. */
	protected static SwitchCompanyActivity openPicker(StartPageActivity start, String loginName, String password)
			throws Exception {
		start.findViewById(R.id.click_login).performClick();
		LoginActivity login = next(start, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText(loginName);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() > 0;
			}
		});
		return picker;
	}

	/**
	 * Creates the main window the company picker opened, once the user's permissions have
	 * arrived too: on a device the chat login takes longer than that reply, while the chat
	 * stand-in answers at once.
	 */
	protected static MainActivity enterMainWindow(final SwitchCompanyActivity picker) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(picker).peekNextStartedActivity() != null
						&& ((Map<?, ?>) AuthorManager.getInstance().getMenusAuthor()).containsValue(1);
			}
		});
		MainActivity main = next(picker, MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until the condition holds (server replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}

	/** The activity that `from` started next, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until `from` has started an activity, then creates it. */
	protected static <T extends Activity> T awaitNext(final Activity from, Class<T> expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, expected);
	}

	/** The view as a user finds it on the screen: shown, and with a height once laid out. */
	protected static View onScreen(Activity screen, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = screen.findViewById(id);
		String name = screen.getResources().getResourceEntryName(id);
		assertTrue(name + " is not shown", view.isShown() && view.getHeight() > 0);
		// Under native graphics, where text is measured as drawn, it is seen whole once scrolled to.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			Rect seen = new Rect();
			assertTrue(name + " is cut", view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight());
		}
		return view;
	}

	/** In the colleague picker `from` opened: ticks the colleague, confirms, and hands the answer back. */
	protected static void pickColleague(Activity from, String userName) throws Exception {
		ContactlistActivity picker = next(from, ContactlistActivity.class);
		final ListView colleagues = (ListView) picker.findViewById(R.id.listview_contact);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colleagues.getAdapter().getCount() > 2; // beyond the pull header and the footer
			}
		});
		for (int i = 0; i < colleagues.getAdapter().getCount(); i++) {
			View row = colleagues.getAdapter().getView(i, null, colleagues);
			if (findText(row, userName) != null) {
				row.findViewById(R.id.id_contact_layout).performClick();
			}
		}
		picker.findViewById(R.id.id_add_sure_text).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first visible TextView (or button) under the view that shows exactly this text. */
	protected static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of every visible TextView (buttons and fields included) under the view. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
