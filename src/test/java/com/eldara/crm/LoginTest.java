/*
 * Robolectric tests drive login from the splash screen through the login form and company picker
 * to the main window, using the test server and preferences set up by CrmTestBase. openLogin
 * builds the splash and clicks through to the login form, and type fills both fields and presses
 * the login button, so every test starts from the same form. Each result is checked through
 * toasts, started activities, visible texts or the values HXPreferenceUtils holds afterwards.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.activity.SwitchCompanyActivity;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.utils.MD5Util;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends CrmTestBase {

	/**
	 * Builds and fully sets up the splash, clicks its login entry and passes the splash with the
	 * expected class to next to get the login screen.
	 */
	private LoginActivity openLogin() {
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		start.findViewById(R.id.click_login).performClick();
		return next(start, LoginActivity.class);
	}

	/**
	 * Both fields are set before the click even when a value is empty, which is how the
	 * empty-field test reaches each refusal.
	 */
	private static void type(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_username_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInPickACompanyAndReachTheMainWindow() throws Exception {
		LoginActivity login = openLogin();
		type(login, "li.wei@example.com", "secret1");

		// awaitNext is used because the picker starts only after the login request answers.
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		// The company list fills from its own request, and the row click below needs position 1,
		// the second company, to exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() == 2;
			}
		});
		companies.getAdapter().getView(1, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();

		MainActivity main = awaitNext(picker, MainActivity.class);
		// Idling the main looper runs work posted by the main window before its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = visibleTexts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("工作", "CRM", "办公", "我的")));
		// Picking row 1 is expected to save enterprise id 2 and that company's name in the user
		// info.
		assertEquals("Bluebay Logistics", HXPreferenceUtils.getInstance().getUserInfo().getCompanyName());
		assertEquals(2, HXPreferenceUtils.getInstance().getEnterpriseId());
	}

	@Test
	public void wrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
		final LoginActivity login = openLogin();
		type(login, "li.wei@example.com", "wrong");
		// The refusal comes back from the server, so the test waits for any toast before checking
		// its text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// No next started activity shows the login screen was not left.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = openLogin();
		type(login, "", "secret1");
		// These toasts are read right after the click without waiting, which shows the empty
		// checks run before any request.
		assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
		type(login, "li.wei@example.com", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedPasswordGoesFromTheSplashStraightThrough() throws Exception {
		// Stores the login name with the MD5 of the password and enterprise id 1, so the splash
		// skips its pages and logs in by itself.
		HXPreferenceUtils.getInstance().setSavaUserAndPassword("li.wei@example.com", MD5Util.getMD5String("secret1"));
		HXPreferenceUtils.getInstance().setEnterpriseId(1);
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		// A missing viewpager shows the splash pages were skipped; idling one second lets the
		// delayed start of the login screen run.
		assertNull(start.findViewById(R.id.viewpager));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		LoginActivity login = next(start, LoginActivity.class);
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		awaitNext(picker, MainActivity.class);
		// Enterprise id 1 saved above selects the first company, whose name ends up in the user
		// info.
		assertEquals("Northwind Trading", HXPreferenceUtils.getInstance().getUserInfo().getCompanyName());
	}
}
