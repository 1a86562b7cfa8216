package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.IndividualDetailActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.activity.ModifyActiveStateActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends CrmTestBase {

	private static MainActivity openMe() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void toastShown(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void editMyProfile() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.individual_ll).performClick();
		IndividualDetailActivity detail = next(main, IndividualDetailActivity.class);
		System.out.println(visibleTexts(detail.getWindow().getDecorView()));
		TextView edit = (TextView) detail.findViewById(R.id.id_right_text);
		edit.performClick();
		((EditText) detail.findViewById(R.id.id_contact_mobile_num)).setText("010-12345678");
		((EditText) detail.findViewById(R.id.id_contact_remark_conent)).setText("Ten years in sales");
		detail.findViewById(R.id.id_contact_email_num).performClick();
		ModifyActiveStateActivity picker = next(detail, ModifyActiveStateActivity.class);
		ListView sexes = (ListView) picker.findViewById(R.id.id_modify_state_list);
		shadowOf(sexes).performItemClick(1);
		picker.findViewById(R.id.id_right_text).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
		edit.performClick();
		toastShown("个人信息编辑成功!");
		JSONObject user = server.find("users", "userId", 1);
		System.out.println(user);
		System.out.println(visibleTexts(detail.getWindow().getDecorView()));
	}

	@Test
	public void changeMyAvatar() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.individual_ll).performClick();
		IndividualDetailActivity detail = next(main, IndividualDetailActivity.class);
		detail.findViewById(R.id.id_right_text).performClick();
		detail.findViewById(R.id.id_contact_head).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(visibleTexts(sheet.getWindow().getDecorView()));
		findText(sheet.getWindow().getDecorView(), "图片").performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		System.out.println(pick.intent + " " + pick.requestCode);
		java.io.File png = new java.io.File(detail.getCacheDir(), "me.png");
		long t0=System.currentTimeMillis();
		java.io.FileOutputStream out = new java.io.FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("T " + (System.currentTimeMillis()-t0) + " " + png.length());
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		t0=System.currentTimeMillis();
		toastShown("头像设置成功!");
		System.out.println("T2 " + (System.currentTimeMillis()-t0));
		System.out.println(server.find("users", "userId", 1).optString("personImage"));
	}

	@Test
	public void changeMyPassword() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.change_pwd_rl).performClick();
		com.eldara.crm.activity.ChangePwdActivity change = next(main, com.eldara.crm.activity.ChangePwdActivity.class);
		System.out.println(visibleTexts(change.getWindow().getDecorView()));
		((EditText) change.findViewById(R.id.id_old_pwd)).setText("secret1");
		((EditText) change.findViewById(R.id.id_new_pwd)).setText("secret9");
		((EditText) change.findViewById(R.id.id_sure_pwd)).setText("secret9");
		change.findViewById(R.id.id_right_text).performClick();
		toastShown("密码修改成功!");
		System.out.println(server.find("users", "userId", 1).optString("password") + change.isFinishing());
	}

	@Test
	public void bindMyMobile() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.security_rl).performClick();
		final com.eldara.crm.activity.SecurityActivity security = next(main, com.eldara.crm.activity.SecurityActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(security.getWindow().getDecorView()).contains("验证");
			}
		});
		System.out.println(visibleTexts(security.getWindow().getDecorView()));
		security.findViewById(R.id.id_phone_veri_stat).performClick();
		com.eldara.crm.activity.InputValidationActivity input = next(security, com.eldara.crm.activity.InputValidationActivity.class);
		((EditText) input.findViewById(R.id.register_name_et)).setText("13900000009");
		input.findViewById(R.id.check_code_btn).performClick();
		toastShown("验证码发送成功!");
		String code = server.table("checkCodes").getJSONObject(0).getString("code");
		((EditText) input.findViewById(R.id.check_code_et)).setText(code);
		input.findViewById(R.id.id_right_text).performClick();
		toastShown("绑定成功!");
		System.out.println(server.find("users", "userId", 1));
	}

	@Test
	public void settings() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.id_set_layout).performClick();
		com.eldara.crm.activity.SetActivity set = next(main, com.eldara.crm.activity.SetActivity.class);
		System.out.println(visibleTexts(set.getWindow().getDecorView()));
		set.findViewById(R.id.id_version_layout).performClick();
		toastShown("This is the newest version");
		server.table("versions").put(new JSONObject().put("platform", "1").put("versionNo", "1.1").put("url", "http://x/crm.apk").put("notes", "Faster lists"));
		set.findViewById(R.id.id_version_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		System.out.println(visibleTexts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		set.findViewById(R.id.id_contact_us_layout).performClick();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(visibleTexts(sheet.getWindow().getDecorView()));
		findText(sheet.getWindow().getDecorView(), "400-000-0000").performClick();
		System.out.println(shadowOf(set).getNextStartedActivity());
		com.easemob.chat.EMChatManager.getInstance().sendMessage(com.easemob.chat.EMMessage.createTxtSendMessage("hi", "2_1"));
		set.findViewById(R.id.id_clear_im_layout).performClick();
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(visibleTexts(ask.getWindow().getDecorView()));
		findText(ask.getWindow().getDecorView(), "OK").performClick();
		System.out.println(com.easemob.chat.EMChatManager.getInstance().getConversation("2_1").getAllMessages().size());
		set.findViewById(R.id.btn_logout).performClick();
		System.out.println(shadowOf(set).getNextStartedActivity() + " " + com.eldara.crm.applib.utils.HXPreferenceUtils.getInstance().isSavePassword());
	}

	@Test
	public void switchCompany() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.id_set_layout).performClick();
		com.eldara.crm.activity.SetActivity set = next(main, com.eldara.crm.activity.SetActivity.class);
		set.findViewById(R.id.id_switch_layout).performClick();
		com.eldara.crm.activity.SwitchCompanyActivity picker = next(set, com.eldara.crm.activity.SwitchCompanyActivity.class);
		final ListView companies = (ListView) picker.findViewById(R.id.id_company_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return companies.getAdapter().getCount() == 2;
			}
		});
		companies.getAdapter().getView(1, null, companies).performClick();
		findText(picker.getWindow().getDecorView(), "Enter this company").performClick();
		MainActivity other = awaitNext(picker, MainActivity.class);
		other.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(visibleTexts(other.getWindow().getDecorView()));
	}

	@Test
	public void customiseTabs() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.Fragment crm = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.eldara.crm.activity.CRMPageFragment) crm = f;
		}
		System.out.println(crm.getView().findViewById(R.id.campaign_ll).getVisibility());
		crm.getView().findViewById(R.id.id_right_text).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<com.eldara.crm.activity.CRMSettingActivity> c = org.robolectric.Robolectric.buildActivity(com.eldara.crm.activity.CRMSettingActivity.class, intent).setup();
		c.get().findViewById(R.id.crm_setting_campaign_iv).performClick();
		c.get().findViewById(R.id.id_left_text).performClick();
		c.pause().stop().destroy();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(crm.getView().findViewById(R.id.campaign_ll).getVisibility());
	}

	@Test
	public void helpAboutCompany() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.help_center_rl).performClick();
		com.eldara.crm.activity.HelpFeedbackActivity help = next(main, com.eldara.crm.activity.HelpFeedbackActivity.class);
		System.out.println(visibleTexts(help.getWindow().getDecorView()));
		help.findViewById(R.id.id_right_text).performClick();
		com.eldara.crm.activity.FeedBackActivity fb = next(help, com.eldara.crm.activity.FeedBackActivity.class);
		System.out.println(visibleTexts(fb.getWindow().getDecorView()));
		main.findViewById(R.id.feedback_rl).performClick();
		next(main, com.eldara.crm.activity.FeedBackActivity.class);
		com.eldara.crm.activity.AboutActivity about = org.robolectric.Robolectric.buildActivity(com.eldara.crm.activity.AboutActivity.class, new Intent(main, com.eldara.crm.activity.AboutActivity.class)).setup().get();
		System.out.println(visibleTexts(about.getWindow().getDecorView()));
		about.serviceTerms(null);
		com.eldara.crm.activity.ShowWebViewActivity web = next(about, com.eldara.crm.activity.ShowWebViewActivity.class);
		System.out.println(visibleTexts(web.getWindow().getDecorView()) + shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		about.findViewById(R.id.id_call_text).performClick();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		findText(sheet.getWindow().getDecorView(), "010-0000-0000").performClick();
		System.out.println(shadowOf(about).getNextStartedActivity().getData());
		final com.eldara.crm.activity.CompanyManagerActivity cm = org.robolectric.Robolectric.buildActivity(com.eldara.crm.activity.CompanyManagerActivity.class, new Intent(main, com.eldara.crm.activity.CompanyManagerActivity.class)).setup().get();
		System.out.println(visibleTexts(cm.getWindow().getDecorView()));
		cm.findViewById(R.id.btnRelieveCompany).performClick();
		toastShown("The company has been relieved");
		System.out.println(visibleTexts(cm.getWindow().getDecorView()) + " " + server.find("companies", "enterpriseId", 1));
		com.eldara.crm.activity.EditContentActivity ec = org.robolectric.Robolectric.buildActivity(com.eldara.crm.activity.EditContentActivity.class, new Intent(main, com.eldara.crm.activity.EditContentActivity.class).putExtra("title", "邮箱").putExtra("contentStr", "a@b")).setup().get();
		System.out.println(visibleTexts(ec.getWindow().getDecorView()));
		ec.findViewById(R.id.id_right_text).performClick();
		System.out.println(ShadowToast.getTextOfLatestToast());
		((EditText) ec.findViewById(R.id.id_edit_content)).setText("a@b.com");
		ec.findViewById(R.id.id_right_text).performClick();
		System.out.println(shadowOf(ec).getResultIntent().getStringExtra("content"));
	}
}
