/*
 * Robolectric tests cover the profile tab and the screens reached from it: profile editing, avatar
 * upload, password change, phone and email binding, settings, company switching, tab settings,
 * help and about pages, the company manager and the content editor. Most tests log in through
 * CrmTestBase, open the tab with openMe, click through to a screen, and then check toasts, visible
 * texts, records read back from the test server with server.find, and the user info in
 * HXPreferenceUtils. Results that follow a request are awaited with waitFor or toastShown. Checks
 * made before any request read the latest toast directly.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.eldara.crm.activity.AboutActivity;
import com.eldara.crm.activity.CRMPageFragment;
import com.eldara.crm.activity.CRMSettingActivity;
import com.eldara.crm.activity.ChangePwdActivity;
import com.eldara.crm.activity.CompanyManagerActivity;
import com.eldara.crm.activity.EditContentActivity;
import com.eldara.crm.activity.FeedBackActivity;
import com.eldara.crm.activity.HelpFeedbackActivity;
import com.eldara.crm.activity.ImgActivity;
import com.eldara.crm.activity.IndividualDetailActivity;
import com.eldara.crm.activity.InputValidationActivity;
import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.ModifyActiveStateActivity;
import com.eldara.crm.activity.OfficPageFragment;
import com.eldara.crm.activity.OfficSettingActivity;
import com.eldara.crm.activity.SecurityActivity;
import com.eldara.crm.activity.SetActivity;
import com.eldara.crm.activity.ShowWebViewActivity;
import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.activity.SwitchCompanyActivity;
import com.eldara.crm.applib.utils.HXPreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

public class MeTest extends CrmTestBase {

	/**
	 * Logs in, clicks the profile tab and idles the main looper so the tab's views exist before
	 * callers click inside it.
	 */
	private static MainActivity openMe() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * The condition holds only when the latest toast equals text exactly, so an earlier, different
	 * toast does not end the wait.
	 */
	private static void toastShown(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Searches the latest dialog's decor view, so it must be called after the dialog is shown.
	 */
	private static View dialogText(String text) {
		return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/**
	 * Reads the users record with userId 1 from the server on every call, so asserts made after a
	 * save see the stored values.
	 */
	private static JSONObject liWei() {
		return server.find("users", "userId", 1);
	}

	private static IndividualDetailActivity openProfile() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.individual_ll).performClick();
		return next(main, IndividualDetailActivity.class);
	}

	@Test
	public void editMyProfileWithTheSexPickerAndFindItAfterANewLogin() throws Exception {
		IndividualDetailActivity detail = openProfile();
		// The right-hand text is clicked twice below: once before the fields are typed and once
		// after the sex is chosen, and the second click leads to the success toast.
		detail.findViewById(R.id.id_contact_head).performClick();
		next(detail, ImgActivity.class);

		detail.findViewById(R.id.id_right_text).performClick();
		type(detail, R.id.id_contact_mobile_num, "010-12345678");
		type(detail, R.id.id_contact_remark_conent, "Ten years in sales");
		((TextView) detail.findViewById(R.id.id_contact_brithday_conent)).setText("1990-05-20");
		((TextView) detail.findViewById(R.id.id_contact_date_text_conent)).setText("2020-03-01");
		// Clicking the view with id id_contact_email_num opens ModifyActiveStateActivity, which
		// serves as the sex picker in this flow.
		detail.findViewById(R.id.id_contact_email_num).performClick();
		ModifyActiveStateActivity picker = next(detail, ModifyActiveStateActivity.class);
		// Row 1 is chosen; the stored sex of 2 and the visible text checked below follow from that
		// row.
		shadowOf((ListView) picker.findViewById(R.id.id_modify_state_list)).performItemClick(1);
		picker.findViewById(R.id.id_right_text).performClick();
		// Robolectric does not deliver the picker's result by itself, so the picker's result
		// intent is handed to the profile screen as an OK result.
		shadowOf(detail).receiveResult(new Intent(detail, ModifyActiveStateActivity.class), Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
		detail.findViewById(R.id.id_right_text).performClick();

		toastShown("个人信息编辑成功!");
		assertEquals(2, liWei().getInt("sex"));
		assertEquals("010-12345678", liWei().getString("tel"));
		assertEquals("Ten years in sales", liWei().getString("description"));
		assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("女"));
		assertEquals(2, HXPreferenceUtils.getInstance().getUserInfo().getSex());

		// A new login (the splash, with the saved password) takes the dates from the server.
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		// Idling one second lets the splash's delayed start run, which relies on the password
		// saved by the earlier login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SwitchCompanyActivity companies = awaitNext(next(start, LoginActivity.class), SwitchCompanyActivity.class);
		MainActivity main = awaitNext(companies, MainActivity.class);
		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.individual_ll).performClick();
		List<String> texts = visibleTexts(next(main, IndividualDetailActivity.class).getWindow().getDecorView());
		// The dates were set directly on the TextViews, and only a fresh profile screen after a
		// new login shows that the save carried them to the server.
		assertTrue(texts.toString(), texts.contains("1990-05-20") && texts.contains("2020-03-01"));
	}

	@Test
	public void aWrongPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
		IndividualDetailActivity detail = openProfile();
		detail.findViewById(R.id.id_right_text).performClick();
		// Five digits fail the phone check; the tel field still holds an empty string, so no save
		// was sent.
		type(detail, R.id.id_contact_mobile_num, "12345");
		detail.findViewById(R.id.id_right_text).performClick();
		assertEquals("请输入正确的联系电话", ShadowToast.getTextOfLatestToast());
		assertEquals("", liWei().getString("tel"));
	}

	@Test
	public void changeMyAvatarFromAGalleryPicture() throws Exception {
		IndividualDetailActivity detail = openProfile();
		detail.findViewById(R.id.id_right_text).performClick();
		detail.findViewById(R.id.id_contact_head).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogText("图片").performClick();
		// The gallery pick is started for a result with ACTION_GET_CONTENT, and the test answers
		// it itself.
		IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// A real 40 by 30 PNG is written to the cache dir so the returned file Uri points at a
		// decodable image.
		File picture = new File(detail.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		toastShown("头像设置成功!");
		String image = liWei().getString("personImage");
		// The upload stores a path starting with upload/, and the same path is saved in the user
		// info.
		assertTrue(image, image.startsWith("upload/"));
		assertEquals(image, HXPreferenceUtils.getInstance().getUserInfo().getPersonImage());
	}

	@Test
	public void changeMyPassword() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.change_pwd_rl).performClick();
		ChangePwdActivity change = next(main, ChangePwdActivity.class);
		type(change, R.id.id_old_pwd, "secret1");
		type(change, R.id.id_new_pwd, "secret9");
		type(change, R.id.id_sure_pwd, "secret9");
		change.findViewById(R.id.id_right_text).performClick();
		toastShown("密码修改成功!");
		// The server record keeps the password as typed, so it is compared directly.
		assertEquals("secret9", liWei().getString("password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void aPasswordChangeNeedsTheOldPasswordAndTheSameNewOneTwice() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.change_pwd_rl).performClick();
		ChangePwdActivity change = next(main, ChangePwdActivity.class);
		// With all fields empty the old-password toast comes first and is read at once, since no
		// request is made.
		change.findViewById(R.id.id_right_text).performClick();
		assertEquals("旧密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(change, R.id.id_old_pwd, "secret1");
		type(change, R.id.id_new_pwd, "secret9");
		type(change, R.id.id_sure_pwd, "secret8");
		change.findViewById(R.id.id_right_text).performClick();
		assertEquals("两次输入新密码不一致!", ShadowToast.getTextOfLatestToast());

		// Only the old password is wrong now and the confirmation matches again, so the local
		// checks pass and the server's refusal is awaited.
		type(change, R.id.id_old_pwd, "wrong");
		type(change, R.id.id_sure_pwd, "secret9");
		change.findViewById(R.id.id_right_text).performClick();
		toastShown("旧密码错误");
		assertEquals("secret1", liWei().getString("password"));
		assertFalse(change.isFinishing());
	}

	/**
	 * Opens the security screen, waits until the unverified label shows that the verification
	 * states have loaded, then clicks the state view given by statId to choose phone or email
	 * binding.
	 */
	private static InputValidationActivity openBinding(int statId) throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.security_rl).performClick();
		final SecurityActivity security = next(main, SecurityActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(security.getWindow().getDecorView()).contains("未验证");
			}
		});
		security.findViewById(statId).performClick();
		return next(security, InputValidationActivity.class);
	}

	@Test
	public void bindMyMobileWithACheckCode() throws Exception {
		InputValidationActivity input = openBinding(R.id.id_phone_veri_stat);
		type(input, R.id.register_name_et, "13900000009");
		input.findViewById(R.id.check_code_btn).performClick();
		toastShown("验证码发送成功!");
		// The code is read from the server's checkCodes table for that login name, so the test
		// needs no fixed code.
		String code = server.find("checkCodes", "loginName", "13900000009").getString("code");
		type(input, R.id.check_code_et, code);
		input.findViewById(R.id.id_right_text).performClick();
		toastShown("绑定成功!");
		assertEquals("13900000009", liWei().getString("mobileTel"));
		assertEquals(1, liWei().getInt("mobileVerify"));
	}

	@Test
	public void bindingRefusesABadAddressATakenOneAndAWrongCode() throws Exception {
		InputValidationActivity input = openBinding(R.id.id_email_veri_stat);
		// An address with nothing after the @ is refused before any request; the next address
		// already belongs to another user and is refused by the server.
		type(input, R.id.register_name_et, "li.wei@");
		input.findViewById(R.id.check_code_btn).performClick();
		assertEquals("请输入正确邮箱地址", ShadowToast.getTextOfLatestToast());

		type(input, R.id.register_name_et, "zhao.min@example.com");
		input.findViewById(R.id.check_code_btn).performClick();
		toastShown("该邮箱地址已被注册!");

		type(input, R.id.register_name_et, "wei@northwind.example");
		input.findViewById(R.id.check_code_btn).performClick();
		toastShown("验证码发送成功!");
		String code = server.find("checkCodes", "loginName", "wei@northwind.example").getString("code");
		// Types a code sure to differ from the issued one: 222222 when the issued code is 111111,
		// otherwise 111111.
		type(input, R.id.check_code_et, code.equals("111111") ? "222222" : "111111");
		input.findViewById(R.id.id_right_text).performClick();
		toastShown("验证码错误");
		assertEquals("li.wei@example.com", liWei().getString("email"));
		// optInt gives 0 when emailVerify is absent, so the check holds whether or not the record
		// has that field.
		assertEquals(0, liWei().optInt("emailVerify"));
	}

	private static SetActivity openSettings(MainActivity main) {
		main.findViewById(R.id.id_set_layout).performClick();
		return next(main, SetActivity.class);
	}

	@Test
	public void settingsCheckTheVersionCallUsClearChatsAndLogOut() throws Exception {
		SetActivity set = openSettings(openMe());
		set.findViewById(R.id.id_version_layout).performClick();
		toastShown("已是最新版本");

		set.findViewById(R.id.id_contact_us_layout).performClick();
		dialogText("400-000-0000").performClick();
		// The dialog's number entry starts an intent whose data is a tel: Uri of that number.
		assertEquals("tel:400-000-0000", shadowOf(set).getNextStartedActivity().getData().toString());

		// Sending a message to conversation 2_1 gives the clear action something to remove.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("See you at ten", "2_1"));
		set.findViewById(R.id.id_clear_im_layout).performClick();
		dialogText("确定").performClick();
		assertEquals(0, EMChatManager.getInstance().getConversation("2_1").getAllMessages().size());

		set.findViewById(R.id.btn_logout).performClick();
		// Logout clears the remembered password and returns to the splash, which then shows its
		// login entry.
		assertFalse(HXPreferenceUtils.getInstance().isSavePassword());
		StartPageActivity start = next(set, StartPageActivity.class);
		assertTrue(visibleTexts(start.getWindow().getDecorView()).contains("登录"));

		// Another user's login: her picker starts with nothing chosen.
		SwitchCompanyActivity picker = openPicker(start, "zhao.min@example.com", "secret2");
		ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		// Pressing enter before choosing a row gives the choose-company toast; row 0 is chosen
		// next.
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();
		assertEquals("请选择公司", ShadowToast.getTextOfLatestToast());
		companies.getAdapter().getView(0, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();
		enterMainWindow(picker);
		assertEquals(2, HXPreferenceUtils.getInstance().getUserInfo().getUserId());
	}

	@Test
	public void aNewerVersionIsOfferedWithItsNotes() throws Exception {
		// Adds a version row for platform 1 with a download url on the test server's port, so the
		// version check has a version to offer and its alert must show the notes.
		server.table("versions").put(new JSONObject().put("platform", "1").put("versionNo", "1.1")
				.put("url", "http://127.0.0.1:" + server.port() + "/upload/crm-1.1.apk").put("notes", "Faster lists"));
		SetActivity set = openSettings(openMe());
		set.findViewById(R.id.id_version_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The alert may appear only after the request answers, so both its presence and
				// the notes text are polled.
				return ShadowAlertDialog.getLatestAlertDialog() != null && findText(
						ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Faster lists") != null;
			}
		});
	}

	@Test
	public void switchToTheOtherCompany() throws Exception {
		MainActivity main = openMe();
		SetActivity set = openSettings(main);
		set.findViewById(R.id.id_switch_layout).performClick();
		final SwitchCompanyActivity picker = next(set, SwitchCompanyActivity.class);
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() == 2;
			}
		});
		companies.getAdapter().getView(1, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "进入该公司").performClick();

		// One main window: the picker's start comes back to it (singleTask clears 设置 above it),
		// and it shows the company switched to.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(picker).peekNextStartedActivity() != null;
			}
		});
		// Confirms MainActivity is declared singleTask, which matches delivering the picker's
		// intent to the existing controller below.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager()
				.getActivityInfo(new ComponentName(main, MainActivity.class), 0).launchMode);
		// The shadow keeps the activity's controller in a private field; newIntent on it hands the
		// picker's intent to the running window.
		ActivityController<?> window = ReflectionHelpers.getField(shadowOf(main), "controller");
		window.newIntent(shadowOf(picker).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity other = (MainActivity) window.get();
		// The controller now holds a new instance and the old one is destroyed, so the checks
		// below read from other.
		assertTrue(other != main && main.isDestroyed());
		other.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(other.getWindow().getDecorView()).contains("Bluebay Logistics"));
		assertEquals(2, other.getSupportFragmentManager().getFragments().size());
		assertEquals(2, HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId());
		// The saved login stays, so the next start logs in by itself.
		assertEquals("li.wei@example.com", HXPreferenceUtils.getInstance().getUserName());
	}

	/**
	 * Clicks the tab, idles so its fragment is attached, and returns the first attached fragment
	 * of the given class, or null when there is none.
	 */
	private static Fragment tab(MainActivity main, int tabId, Class<? extends Fragment> type) {
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	/** Opens a tab's settings from its gear, switches one entry off, leaves and comes back. */
	private static <T extends Activity> void switchOff(MainActivity main, Fragment tab, Class<T> settings, int toggleId) {
		// The gear is the right-hand text in the tab's own view. The screen it asks for is built
		// from the recorded intent, because Robolectric does not run started activities by itself.
		tab.getView().findViewById(R.id.id_right_text).performClick();
		ActivityController<T> screen = Robolectric.buildActivity(settings, shadowOf(main).getNextStartedActivity()).setup();
		screen.get().findViewById(toggleId).performClick();
		// The left-hand text leaves the screen, which is then torn down in lifecycle order.
		onScreen(screen.get(), R.id.id_left_text).performClick();
		screen.pause().stop().destroy();
		// Pausing and resuming the main window runs whatever it does on resume before the
		// visibility checks.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchedOffEntriesLeaveTheCrmAndOfficeTabs() throws Exception {
		MainActivity main = logIn();
		Fragment crm = tab(main, R.id.main_tab_crm, CRMPageFragment.class);
		assertEquals(View.VISIBLE, crm.getView().findViewById(R.id.campaign_ll).getVisibility());
		switchOff(main, crm, CRMSettingActivity.class, R.id.crm_setting_campaign_iv);
		// Only the switched-off entry disappears, and kh_rl staying visible shows the other
		// entries are untouched.
		assertEquals(View.GONE, crm.getView().findViewById(R.id.campaign_ll).getVisibility());
		assertEquals(View.VISIBLE, crm.getView().findViewById(R.id.kh_rl).getVisibility());

		Fragment office = tab(main, R.id.main_tab_office, OfficPageFragment.class);
		assertEquals(View.VISIBLE, office.getView().findViewById(R.id.task_rl).getVisibility());
		switchOff(main, office, OfficSettingActivity.class, R.id.crm_setting_task_iv);
		assertEquals(View.GONE, office.getView().findViewById(R.id.task_rl).getVisibility());
	}

	@Test
	public void helpFeedbackAndAbout() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.help_center_rl).performClick();
		HelpFeedbackActivity help = next(main, HelpFeedbackActivity.class);
		help.findViewById(R.id.id_right_text).performClick();
		next(help, FeedBackActivity.class);
		main.findViewById(R.id.feedback_rl).performClick();
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		feedback.findViewById(R.id.id_left_text).performClick();
		assertTrue(feedback.isFinishing());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("V1.0"));
		findText(about.getWindow().getDecorView(), "服务条款").performClick();
		ShowWebViewActivity page = next(about, ShowWebViewActivity.class);
		assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("服务条款"));
		assertEquals("http://www.acme.example/data/service_agreement.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		onScreen(page, R.id.id_left_text).performClick();
		assertTrue(page.isFinishing());

		about.findViewById(R.id.id_call_text).performClick();
		dialogText("010-0000-0000").performClick();
		assertEquals("tel:010-0000-0000", shadowOf(about).getNextStartedActivity().getData().toString());
	}

	@Test
	public void companyManagerShowsTheCompanyAndRelievesIt() throws Exception {
		// Gives company 1 a company code before login so the manager screen has one to show.
		server.find("companies", "enterpriseId", 1).put("companyCode", "800001");
		logIn();
		final CompanyManagerActivity manager = Robolectric.buildActivity(CompanyManagerActivity.class).setup().get();
		// The name is asserted right after setup, but the code line is waited for because it
		// appears later.
		assertTrue(visibleTexts(manager.getWindow().getDecorView()).contains("Northwind Trading"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(manager.getWindow().getDecorView()).contains("公司编号：800001");
			}
		});
		findText(manager.getWindow().getDecorView(), "解除公司").performClick();
		toastShown("已解除该公司");
		// relieveState 1 in the server record and the missing button both confirm the release.
		assertEquals(1, server.find("companies", "enterpriseId", 1).getInt("relieveState"));
		assertNull(findText(manager.getWindow().getDecorView(), "解除公司"));
	}

	@Test
	public void editContentChecksTheFieldItEdits() throws Exception {
		// The title extra picks the check that applies; with the email title an incomplete address
		// is refused and the screen stays open.
		Intent intent = new Intent().putExtra("title", "邮箱").putExtra("contentStr", "li.wei@");
		EditContentActivity edit = Robolectric.buildActivity(EditContentActivity.class, intent).setup().get();
		edit.findViewById(R.id.id_right_text).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.id_edit_content, "li.wei@example.com");
		edit.findViewById(R.id.id_right_text).performClick();
		// A valid value finishes with RESULT_OK and returns the text under the content extra.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("li.wei@example.com", shadowOf(edit).getResultIntent().getStringExtra("content"));
	}
}
