/*
 * Drives the sign-up, third-party sign-up, password-reset and join-company screens with
 * Robolectric, typing into their fields and clicking their forward action, then checks which
 * screen starts next, the toasts shown and the rows the test server holds. Check codes are never
 * read from the screen: after a send, code() looks them up in the server's checkCodes table by
 * login name and purpose ("register", "password" or "join"), so each flow sends first and reads
 * second. Some screens are reached by following the intents started before them; others are built
 * directly with the extras their caller would pass, so the refusal tests can start in the middle
 * of a flow.
 */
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
import android.widget.TextView;

import com.eldara.crm.activity.ForgetPassword;
import com.eldara.crm.activity.InitRegisterActivity;
import com.eldara.crm.activity.InitThirdRegisterActivity;
import com.eldara.crm.activity.JoinCompanyGoneActivity;
import com.eldara.crm.activity.JoinCompanyOfCheckCodeActivity;
import com.eldara.crm.activity.JoinCompanySubmitApplicationActivity;
import com.eldara.crm.activity.JoinExistingCompanyActivity;
import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.LoginWordOfSetting;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.RegisterActivity;
import com.eldara.crm.activity.RegisterGoneActivity;
import com.eldara.crm.activity.ResetPassword;
import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.activity.SwitchCompanyActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing up a company (from the guide page, or from LoginWordOfSetting), signing up through a
 * third-party account, resetting a forgotten password and applying to join a company. The
 * check codes the stand-in "sends" are read from its checkCodes table.
 */
public class SignupTest extends CrmTestBase {

	/**
	 * Sets the field's text directly; the id must belong to an EditText on that activity, or the
	 * cast or the setText call fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The right text of the screen's title bar (Next / Submit). */
	private static void clickTitleRight(Activity activity) {
		// Most of these screens put their forward action, whether next step or submit, in this
		// view, so clicking it confirms each step.
		activity.findViewById(R.id.id_right_text).performClick();
	}

	/**
	 * Only the latest toast is compared, so if the same text is already the latest toast the wait
	 * ends at once.
	 */
	private static void awaitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Scans checkCodes in table order and returns the code of the first row whose login name and
	 * purpose both match, or null when no row matches; the join tests poll on that null until the
	 * send has reached the server.
	 */
	private static String code(String loginName, String purpose) {
		JSONArray codes = server.table("checkCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject code = codes.optJSONObject(i);
			if (code.optString("loginName").equals(loginName) && code.optString("purpose").equals(purpose)) {
				return code.optString("code");
			}
		}
		return null;
	}

	/**
	 * The condition reads the picker list's adapter without a null check, so the adapter must be
	 * set by the time waitFor first calls it; the wait ends only on an exact row count.
	 */
	private static void awaitCompanies(SwitchCompanyActivity picker, final int count) throws Exception {
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void signUpACompanyFromTheGuideThenLogIntoIt() throws Exception {
		// Starts at the guide page and follows its free-use entry into registration, so the whole
		// chain from the launcher to the main window runs with one new account.
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		start.findViewById(R.id.free_use).performClick();
		RegisterActivity register = next(start, RegisterActivity.class);
		type(register, R.id.register_name_et, "13900000009");
		// The send creates the checkCodes row; waiting for the success toast makes sure the row
		// exists before code() reads it.
		register.findViewById(R.id.check_code_btn).performClick();
		awaitToast("发送成功");
		// The purpose "register" picks the sign-up code, not a reset or join code for the same
		// name.
		type(register, R.id.check_code_et, code("13900000009", "register"));
		clickTitleRight(register);

		InitRegisterActivity init = awaitNext(register, InitRegisterActivity.class);
		type(init, R.id.company_name_et, "Lotus Studio");
		type(init, R.id.name_et, "Wang Fang");
		type(init, R.id.password_et, "lotus9");
		type(init, R.id.job_et, "Director");
		clickTitleRight(init);

		RegisterGoneActivity gone = awaitNext(init, RegisterGoneActivity.class);
		// After the countdown the login screen logs in with the account just registered.
		LoginActivity login = awaitNext(gone, LoginActivity.class);
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		// Exactly one company is expected: the one created on the form above.
		awaitCompanies(picker, 1);
		ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		// The row is built straight from the adapter with no convertView, so its texts can be read
		// and it can be clicked whether or not the list has laid out its children.
		View row = companies.getAdapter().getView(0, null, companies);
		assertTrue(visibleTexts(row).contains("Lotus Studio"));
		row.performClick();
		// The row is selected first; the enter button is then found by its text anywhere in the
		// picker's window.
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();
		// The company's first user has an administrator's rights: the CRM tab offers its modules.
		MainActivity main = enterMainWindow(picker);
		main.findViewById(R.id.main_tab_crm).performClick();
		// Idling the main looper lets the tab switch finish before the visibility of the CRM
		// module entry is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.kh_rl).getVisibility());
	}

	@Test
	public void signUpFromThePasswordScreenCarriesCompanyAndPasswordOn() throws Exception {
		// Built with the extras the password screen expects from its caller, the account name and
		// company name, so the test starts at the password step without a code check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWordOfSetting.class)
				.putExtra("username", "13900000010").putExtra("company_name", "Lotus Studio");
		LoginWordOfSetting setting = Robolectric.buildActivity(LoginWordOfSetting.class, intent).setup().get();
		type(setting, R.id.pass_word_et, "lotus10");
		clickTitleRight(setting);

		InitRegisterActivity init = next(setting, InitRegisterActivity.class);
		// The company form is prefilled from the company_name extra, which shows the value was
		// passed on.
		assertEquals("Lotus Studio", ((EditText) init.findViewById(R.id.company_name_et)).getText().toString());
		// No password is typed on this form, so the password checked on the server below can only
		// come from the previous screen.
		type(init, R.id.name_et, "Sun Li");
		type(init, R.id.job_et, "Designer");
		clickTitleRight(init);
		final Activity from = init;
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it and check its target.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		assertEquals(RegisterGoneActivity.class.getName(),
				shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		// The user row holds the password exactly as typed and links the user to a company through
		// its first enterprises entry; that enterpriseId is then looked up in companies to read
		// the name.
		JSONObject user = server.find("users", "loginName", "13900000010");
		assertEquals("lotus10", user.getString("password"));
		assertEquals("Lotus Studio", server.find("companies", "enterpriseId",
				user.getJSONArray("enterprises").getJSONObject(0).getInt("enterpriseId")).getString("companyName"));
	}

	@Test
	public void signUpThroughAThirdPartyAccountThenLogIn() throws Exception {
		// With isHave false the account is new, so the form asks for company details and a
		// password; the openId and type extras are what the server later stores on the new user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitThirdRegisterActivity.class)
				.putExtra("username", "13900000011").putExtra("openId", "wx-open-11")
				.putExtra("type", "weixin").putExtra("isHave", false);
		InitThirdRegisterActivity third = Robolectric.buildActivity(InitThirdRegisterActivity.class, intent).setup().get();
		// The login name from the intent is shown on the form.
		assertTrue(visibleTexts(third.getWindow().getDecorView()).contains("13900000011"));
		type(third, R.id.company_name_et, "Maple Travel");
		type(third, R.id.name_et, "Gao Yan");
		type(third, R.id.job_et, "Founder");
		type(third, R.id.password_et, "maple11");
		clickTitleRight(third);

		LoginActivity login = awaitNext(third, LoginActivity.class);
		// Submitting leads straight to login and finishes the third-party form.
		assertTrue(third.isFinishing());
		assertEquals("wx-open-11", server.find("users", "loginName", "13900000011").getString("openId"));
		// Logging in with the password typed on the third-party form proves that it was stored for
		// the new user.
		type(login, R.id.login_username_et, "13900000011");
		type(login, R.id.login_password_et, "maple11");
		login.findViewById(R.id.login_btn).performClick();
		SwitchCompanyActivity picker = awaitNext(login, SwitchCompanyActivity.class);
		awaitCompanies(picker, 1);
	}

	@Test
	public void aRegisteredNumberIsLinkedWithoutCompanyDetails() throws Exception {
		// The company count is taken first so the end of the test can prove that linking an
		// existing account creates no company.
		int companies = server.table("companies").length();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitThirdRegisterActivity.class)
				.putExtra("username", "li.wei@example.com").putExtra("openId", "wx-open-1")
				.putExtra("type", "weixin").putExtra("isHave", true);
		InitThirdRegisterActivity third = Robolectric.buildActivity(InitThirdRegisterActivity.class, intent).setup().get();
		// With isHave true the block of extra fields is hidden, so submit is pressed with nothing
		// typed.
		assertEquals(View.INVISIBLE, third.findViewById(R.id.is_more_ll).getVisibility());
		clickTitleRight(third);

		awaitNext(third, LoginActivity.class);
		// The existing user gains the openId but keeps its seeded password.
		assertEquals("wx-open-1", server.find("users", "loginName", "li.wei@example.com").getString("openId"));
		assertEquals("secret1", server.find("users", "loginName", "li.wei@example.com").getString("password"));
		assertEquals(companies, server.table("companies").length());
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		// Reaches login through the guide's log-in entry; the account is typed before the
		// forgot-password link so the next screen can prefill it.
		start.findViewById(R.id.click_login).performClick();
		LoginActivity login = next(start, LoginActivity.class);
		type(login, R.id.login_username_et, "zhao.min@example.com");
		login.findViewById(R.id.forget_password_tv).performClick();

		ForgetPassword forget = next(login, ForgetPassword.class);
		// The account typed on login is carried into the reset screen.
		assertEquals("zhao.min@example.com", ((EditText) forget.findViewById(R.id.register_name_et)).getText().toString());
		forget.findViewById(R.id.check_code_btn).performClick();
		awaitToast("发送成功");
		String code = code("zhao.min@example.com", "password");
		// Types a code that can never equal the sent one: 111111 when the sent code is 000000,
		// otherwise 000000; for example, a sent 482913 leads to 000000 being typed and the
		// wrong-code toast.
		type(forget, R.id.check_code_et, code.equals("000000") ? "111111" : "000000");
		clickTitleRight(forget);
		awaitToast("验证码错误");
		// No screen was started, so a wrong code stops the flow on this screen.
		assertNull(shadowOf(forget).getNextStartedActivity());

		// The same screen retries with the right code, and no new code is sent.
		type(forget, R.id.check_code_et, code);
		clickTitleRight(forget);
		ResetPassword reset = awaitNext(forget, ResetPassword.class);
		type(reset, R.id.new_password_et, "fresh22");
		type(reset, R.id.again_new_password_et, "fresh22");
		// The reset screen's submit is found by its text, not through id_right_text.
		findText(reset.getWindow().getDecorView(), "提交").performClick();

		// The new password is saved, so the login screen logs in with it by itself.
		LoginActivity again = awaitNext(reset, LoginActivity.class);
		// The server stores the new password as typed.
		assertEquals("fresh22", server.find("users", "loginName", "zhao.min@example.com").getString("password"));
		SwitchCompanyActivity picker = awaitNext(again, SwitchCompanyActivity.class);
		awaitCompanies(picker, 1);
	}

	@Test
	public void signUpAndResetRefuseMissingFieldsUsedAccountsAndMismatches() throws Exception {
		// Built with no intent extras, so the checks that run before any request are tested on
		// their own.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.check_code_btn).performClick();
		// An empty name is refused before any request, so the toast can be read at once without
		// waiting.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_name_et, "li.wei@example.com");
		register.findViewById(R.id.check_code_btn).performClick();
		awaitToast("该帐号已被注册!");
		// This assertion requires checkCodes to hold no rows when the test starts; the refusal of
		// an already registered account must leave it that way.
		assertEquals(0, server.table("checkCodes").length());

		InitRegisterActivity init = Robolectric.buildActivity(InitRegisterActivity.class,
				new Intent().putExtra("username", "13900000012")).setup().get();
		// A name is typed but no company name, so the company check is the one that fails.
		type(init, R.id.name_et, "Wang Fang");
		clickTitleRight(init);
		assertEquals("公司名称不能为空！", ShadowToast.getTextOfLatestToast());

		ResetPassword reset = Robolectric.buildActivity(ResetPassword.class,
				new Intent().putExtra("username", "zhao.min@example.com")).setup().get();
		type(reset, R.id.new_password_et, "fresh22");
		// The two passwords differ; the mismatch is refused before any request, so the seeded
		// password is unchanged.
		type(reset, R.id.again_new_password_et, "fresh23");
		findText(reset.getWindow().getDecorView(), "提交").performClick();
		assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("secret2", server.find("users", "loginName", "zhao.min@example.com").getString("password"));
	}

	@Test
	public void joinAnExistingCompany() throws Exception {
		JoinExistingCompanyActivity existing = Robolectric.buildActivity(JoinExistingCompanyActivity.class).setup().get();
		// Company code 800007 names the seeded company whose enterpriseId is 7, as the application
		// row checked below shows.
		type(existing, R.id.company_code_et, "800007");
		clickTitleRight(existing);

		JoinCompanyOfCheckCodeActivity check = awaitNext(existing, JoinCompanyOfCheckCodeActivity.class);
		String description = ((TextView) check.findViewById(R.id.description_company_info_tv)).getText().toString();
		// The description must name both the company and its administrator found for the typed
		// code; the full text is the failure message.
		assertTrue(description, description.contains("Harbor Foods") && description.contains("Chen Jing"));
		type(check, R.id.register_name_et, "zhao.min@example.com");
		check.findViewById(R.id.check_code_btn).performClick();
		// The success toast is not awaited here; instead the test polls the table until the join
		// code appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code("zhao.min@example.com", "join") != null;
			}
		});
		type(check, R.id.check_code_et, code("zhao.min@example.com", "join"));
		clickTitleRight(check);

		JoinCompanySubmitApplicationActivity submit = awaitNext(check, JoinCompanySubmitApplicationActivity.class);
		type(submit, R.id.name_et, "Zhao Min");
		type(submit, R.id.job_et, "Buyer");
		clickTitleRight(submit);

		JoinCompanyGoneActivity gone = awaitNext(submit, JoinCompanyGoneActivity.class);
		assertTrue(visibleTexts(gone.getWindow().getDecorView()).contains("申请完成，待公司管理员通过后将短信或邮件提醒您"));
		JSONObject application = server.find("joinApplications", "loginName", "zhao.min@example.com");
		// The application records enterprise 7, the company behind code 800007, and the job typed
		// on the form.
		assertEquals(7, application.getInt("enterpriseId"));
		assertEquals("Buyer", application.getString("job"));

		// Done closes the status page and, through the results, the steps before it.
		findText(gone.getWindow().getDecorView(), "完成").performClick();
		// Done finishes the status page with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
		// The result is delivered to the submit screen by the test itself, since the two
		// activities were built separately; on RESULT_OK the submit screen finishes too.
		shadowOf(submit).receiveResult(new Intent(submit, JoinCompanyGoneActivity.class), Activity.RESULT_OK, null);
		assertTrue(submit.isFinishing());
	}

	@Test
	public void joiningRefusesUnknownCompaniesMembersWrongInputAndRepeats() throws Exception {
		JoinExistingCompanyActivity existing = Robolectric.buildActivity(JoinExistingCompanyActivity.class).setup().get();
		type(existing, R.id.company_code_et, "123456");
		clickTitleRight(existing);
		// An unknown company code is refused with a toast, and no screen starts.
		awaitToast("该公司编号不存在");
		assertNull(shadowOf(existing).getNextStartedActivity());

		// These are the extras the join screen passes after a successful lookup, so the check
		// screen is built without a lookup.
		Intent toCheck = new Intent().putExtra("companyCode", "800007")
				.putExtra("adminName", "Chen Jing").putExtra("companyName", "Harbor Foods");
		JoinCompanyOfCheckCodeActivity check = Robolectric.buildActivity(JoinCompanyOfCheckCodeActivity.class, toCheck).setup().get();
		type(check, R.id.register_name_et, "zhao.min@example.com");
		type(check, R.id.check_code_et, "123456");
		clickTitleRight(check);
		// A code typed before any send is refused at once, before the login name is checked.
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		type(check, R.id.register_name_et, "zhao.min");
		check.findViewById(R.id.check_code_btn).performClick();
		// A login name that is neither a phone number nor an email address is refused before any
		// request.
		assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
		type(check, R.id.register_name_et, "chen.jing@example.com");
		check.findViewById(R.id.check_code_btn).performClick();
		// The server refuses an account that already belongs to the company.
		awaitToast("您已经是该公司的成员");
		type(check, R.id.register_name_et, "zhao.min@example.com");
		check.findViewById(R.id.check_code_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code("zhao.min@example.com", "join") != null;
			}
		});
		String code = code("zhao.min@example.com", "join");
		// The same trick as in the reset test: a code that can never equal the sent one.
		type(check, R.id.check_code_et, code.equals("000000") ? "111111" : "000000");
		clickTitleRight(check);
		awaitToast("验证码错误");
		assertNull(shadowOf(check).getNextStartedActivity());

		// Seeds an application for this account and enterprise 7, so the submit below is a repeat.
		server.table("joinApplications").put(new JSONObject().put("applicationId", 1)
				.put("loginName", "zhao.min@example.com").put("enterpriseId", 7));
		JoinCompanySubmitApplicationActivity submit = Robolectric.buildActivity(JoinCompanySubmitApplicationActivity.class,
				new Intent().putExtra("loginName", "zhao.min@example.com").putExtra("companyCode", "800007")).setup().get();
		clickTitleRight(submit);
		// A submit with no name is refused before anything is sent.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.name_et, "Zhao Min");
		type(submit, R.id.job_et, "Buyer");
		clickTitleRight(submit);
		JoinCompanyGoneActivity gone = awaitNext(submit, JoinCompanyGoneActivity.class);
		// A repeat still opens the status page, but with the already-applied message, and the
		// table keeps its single seeded row.
		assertTrue(visibleTexts(gone.getWindow().getDecorView()).contains("已经申请了,无需重复提交"));
		assertEquals(1, server.table("joinApplications").length());
	}
}
