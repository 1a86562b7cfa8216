/*
 * Drives business-card flows through real activities under Robolectric: scanning a card photo into
 * the CRM contact form or into the card holder, browsing, editing, grouping and exporting held
 * cards, and confirming a web-client login from a scanned QR code. Each test starts from logIn and
 * walks the screens by clicking views and following started intents with next or awaitNext. It
 * then checks both what is shown and what the shared server object stored. What the card engine
 * sees is set per test through system properties holding a photo path, a vCard file and a QR text.
 * camera sets the photo before every test and noCamera clears all three after, so none leaks into
 * the next test.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.CameraScanActivity;
import com.eldara.crm.activity.CardBussinessCreateActivity;
import com.eldara.crm.activity.CardBussinessDetailActivity;
import com.eldara.crm.activity.CardHolderGroupActivity;
import com.eldara.crm.activity.CardHolderListActivity;
import com.eldara.crm.activity.CrmSheetActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.LoginWebActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.domain.CardHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Business cards: scanning one into the record form, the card holder, web login by QR code. */
public class CardsTest extends CrmTestBase {

	/**
	 * The FN, CELL-typed TEL, EMAIL and ORG values are the name, mobile number, email and company
	 * that the tests later expect on the forms and in the server's records; ORG's second part
	 * becomes a department.
	 */
	private static final String CARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Tan Yue\nN:Tan;Yue\nORG:Orchid Hotels;Purchasing\n"
			+ "TEL;TYPE=CELL:13512345678\nEMAIL:tan.yue@orchid.example\nEND:VCARD\n";

	/** The phone's camera (the camera stand-in) takes this picture; its media store is there. */
	@Before
	public void camera() throws Exception {
		// Each test gets a fresh blank JPEG from photo(), and the property is cleared again in
		// noCamera.
		System.setProperty("crm.camera.photo", photo().getPath());
		// Registering under MediaStore.AUTHORITY makes calls to that authority reach
		// MediaStoreProvider during the test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as far as a camera request needs it: for an app of targetSdk 22 the
	 * system has the photo's file scanned first, and passes the camera the address this gives back
	 * (here the file's own).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; it keeps no state of its own.
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name and extras are ignored: arg is taken as a file path and handed back
			// as a file: URI under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining operations answer nothing: no rows, no type, no inserted URI, and zero
		 * rows deleted or updated.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's contacts, refusing to add any (e.g. the app may not write them). */
	public static class RefusingContacts extends MediaStoreProvider {
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			// Every batch fails, which is how the export test makes writing to the contacts fail;
			// every other operation keeps the empty answers inherited from MediaStoreProvider.
			throw new OperationApplicationException("no contacts write permission");
		}
	}

	@After
	public void noCamera() {
		// Clearing a property that was never set does nothing, so tests that set no vCard or QR
		// text are unaffected.
		System.clearProperty("crm.camera.photo");
		System.clearProperty("crm.bcr.vcf");
		System.clearProperty("crm.bcr.qr");
	}

	private static File photo() throws Exception {
		File photo = File.createTempFile("card", ".jpg");
		photo.deleteOnExit();
		// The image is 64 by 40 with every pixel zero, so it is all black; each call makes a new
		// temp file that is deleted when the JVM exits.
		ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo;
	}

	/** The text on the card the run shows the card engine (its stand-in reads it as a vCard). */
	private static void cardReads(String vcf) throws Exception {
		File card = File.createTempFile("card", ".vcf");
		card.deleteOnExit();
		Files.write(card.toPath(), vcf.getBytes(StandardCharsets.UTF_8));
		// Only the path goes into the property, so each call replaces whatever card an earlier
		// call in the same test had set.
		System.setProperty("crm.bcr.vcf", card.getPath());
	}

	/**
	 * CRM tab, the entry's list, "+", "扫描名片": the phone's camera app takes the
	 * card's picture where the list asked, and returns.
	 */
	private static DataListActivity shootFromList(int entry) throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		// Idling runs the work posted by the tab click before the entry's view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		onScreen(main, entry).performClick();
		DataListActivity list = next(main, DataListActivity.class);
		onScreen(list, R.id.data_list_add_iv).performClick();
		findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "扫描名片")
				.performClick();
		// The list must have asked for ACTION_IMAGE_CAPTURE, and EXTRA_OUTPUT gives the path it
		// expects the picture at.
		Intent camera = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// REPLACE_EXISTING is needed because the list may already have created the output file
		// before starting the camera.
		Files.copy(photo().toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The OK result is handed back only after the file is in place, so the list finds a
		// picture when it handles the result.
		shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
		return list;
	}

	/** The card holder, reached through the manifest (nothing in the program opens it). */
	private static ActivityController<CardHolderListActivity> openHolder(MainActivity main) {
		// setup takes the activity through create, start and resume, so its views and loading are
		// live on return.
		return Robolectric.buildActivity(CardHolderListActivity.class, new Intent(main, CardHolderListActivity.class)).setup();
	}

	/** The names of the card holder's rows, once it shows this many. */
	private static List<String> cards(Activity list, final int count) throws Exception {
		final ListView view = (ListView) list.findViewById(R.id.listview_card_holder);
		final List<String> names = new ArrayList<String>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				names.clear();
				// Only CardHolder items count, so other adapter rows are skipped; names is rebuilt
				// on every check, so once the count matches it holds that pass's names, e.g. two
				// at first and three after a card is added.
				for (int i = 0; i < view.getAdapter().getCount(); i++) {
					if (view.getAdapter().getItem(i) instanceof CardHolder) {
						names.add(((CardHolder) view.getAdapter().getItem(i)).getUserName());
					}
				}
				return names.size() == count;
			}
		});
		return names;
	}

	/** The row of the list that shows the text, once it does. */
	private static View row(Activity activity, int listId, final String text) throws Exception {
		final ListView view = (ListView) activity.findViewById(listId);
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each row view is made fresh from the adapter and searched for the text; the loop
				// stops at the first match because row[0] is then non-null.
				for (int i = 0; i < view.getAdapter().getCount() && row[0] == null; i++) {
					View candidate = view.getAdapter().getView(i, null, view);
					row[0] = findText(candidate, text) != null ? candidate : null;
				}
				return row[0] != null;
			}
		});
		return row[0];
	}

	private static void waitText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The whole text of the TextView must equal the given text, so an empty string
				// matches a label that was cleared.
				return text.equals(text(activity, id));
			}
		});
	}

	/** Waits until the screen shows all these texts. */
	private static void shows(final Activity activity, final String... texts) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every given text must be among the visible texts under the decor view; their
				// order and any other texts do not matter.
				return visibleTexts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(texts));
			}
		});
	}

	/** The entry of the title's menu. */
	private static void menu(Activity activity, String entry) {
		onScreen(activity, R.id.id_right_text).performClick();
		// The entry is matched by its text inside the content of the latest popup that the title
		// button opened.
		findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
	}

	/** Hands the result of `child` (which `from` started for a result) back to `from`. */
	private static void returnTo(Activity from, Activity child) {
		// getNextStartedActivityForResult takes the intent that from started, and the child's code
		// and intent are delivered as its result; idling then lets from handle that result.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the threads started since `before` (the card recognition's) have ended or gone idle. */
	private static void settled(final Set<Thread> before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// A new thread still RUNNABLE counts as busy; threads that existed before, and
					// new ones that are waiting or have ended, do not hold the wait.
					if (!before.contains(thread) && thread.getState() == Thread.State.RUNNABLE) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The scan screen once its surface is there (the system makes it when the screen shows). */
	private static CameraScanActivity surfaceReady(CameraScanActivity scan) {
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.my_surfaceView);
		SurfaceHolder holder = surface.getHolder();
		// Each callback registered on the fake holder is told the surface exists, so code the scan
		// screen runs from surfaceCreated gets to run.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return scan;
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a later toast with other text keeps the
				// wait from passing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// ---- scan a card into a new contact ----

	@Test
	public void scanACardIntoANewContact() throws Exception {
		// The card is set before shooting, so the recognition that follows the camera result reads
		// it.
		cardReads(CARD);
		DataListActivity list = shootFromList(R.id.lxr_rl);

		// The contact form, filled from the card.
		CrmSheetActivity form = awaitNext(list, CrmSheetActivity.class);
		shows(form, "Tan Yue", "13512345678", "Orchid Hotels");
		// The title's right button saves the form.
		form.findViewById(R.id.id_right_text).performClick();
		toast("新增联系人成功!");
		JSONObject contact = server.find("contacts", "contact_name", "Tan Yue");
		assertEquals("13512345678", contact.getString("mobile_phone"));
		assertEquals("Orchid Hotels", contact.getString("customer_name"));
		assertEquals(1, contact.getInt("personal_user_id"));
	}

	@Test
	public void aCardTheEngineCannotReadOpensNoForm() throws Exception {
		// The snapshot is taken before shooting, so settled waits only on threads that the shot
		// and recognition start; no card text is set, so no form may follow.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		DataListActivity list = shootFromList(R.id.kh_rl);
		settled(before);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ---- keep a business-card holder ----

	@Test
	public void scanACardIntoTheCardHolderAndListAGroup() throws Exception {
		MainActivity main = logIn();
		ActivityController<CardHolderListActivity> holder = openHolder(main);
		CardHolderListActivity list = holder.get();
		// The holder opens with two cards from the server's starting data.
		assertEquals(Arrays.asList("Anna Berg", "Chen Jie"), cards(list, 2));

		// A card, scanned: its form, filled from what the card reads, then saved with a job title.
		cardReads(CARD);
		list.findViewById(R.id.id_add_card_layout).performClick();
		CameraScanActivity scan = surfaceReady(next(list, CameraScanActivity.class));
		final CardBussinessCreateActivity form = awaitNext(scan, CardBussinessCreateActivity.class);
		// The scan screen finishes itself once it has opened the form.
		assertTrue(scan.isFinishing());
		assertEquals("Tan Yue", text(form, R.id.editNameValue));
		assertEquals("13512345678", text(form, R.id.editPhoneValue));
		assertEquals("tan.yue@orchid.example", text(form, R.id.editEmailValue));
		assertEquals("Orchid Hotels", text(form, R.id.editCompanyValue));
		((EditText) form.findViewById(R.id.editBussinessPosValue)).setText("Purchasing manager");
		form.findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		JSONObject card = server.find("cardHolders", "userName", "Tan Yue");
		assertEquals("13512345678", card.getString("mobileTel"));
		assertEquals("Purchasing manager", card.getString("job"));
		assertEquals("Orchid Hotels", card.getString("companyName"));
		// The scanned photo was uploaded, and the card records a path under upload/.
		assertTrue(card.getString("visitcardIco").startsWith("upload/"));

		// Pausing and resuming the holder makes it show the new card as a third row.
		holder.pause().resume();
		assertEquals(Arrays.asList("Anna Berg", "Chen Jie", "Tan Yue"), cards(list, 3));

		// The groups, and the cards of one.
		list.findViewById(R.id.id_group_layout).performClick();
		CardHolderGroupActivity groups = next(list, CardHolderGroupActivity.class);
		row(groups, R.id.id_c_h_group_list, "Suppliers").performClick();
		CardHolderListActivity group = next(groups, CardHolderListActivity.class);
		assertEquals("Suppliers", text(group, R.id.data_list_title_name_tv));
		// Only one of the three cards belongs to the chosen group, and the group list's title
		// shows the group's name.
		assertEquals(Arrays.asList("Chen Jie"), cards(group, 1));
	}

	@Test
	public void aCardThePhonesContactsRefusedCanBeExportedAgain() throws Exception {
		// From here every contacts write throws, so the export fails.
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		final CardHolderListActivity list = openHolder(logIn()).get();
		cards(list, 2);
		onScreen(list, R.id.id_export_address_layut).performClick();
		row(list, R.id.listview_card_holder, "Chen Jie").performClick();
		// Selecting one row sets the selection label to a count of 1.
		assertEquals("已选：1", text(list, R.id.id_selected_num));
		list.findViewById(R.id.id_export_btn).performClick();
		// After the refused export the label is cleared; selecting the same card again gives a
		// count of 1 once more, so the refused card can still be chosen for export.
		waitText(list, R.id.id_selected_num, "");
		row(list, R.id.listview_card_holder, "Chen Jie").performClick();
		assertEquals("已选：1", text(list, R.id.id_selected_num));
	}

	@Test
	public void editGroupAndLinkACardToTheCrm() throws Exception {
		MainActivity main = logIn();
		CardHolderListActivity list = openHolder(main).get();
		cards(list, 2);
		row(list, R.id.listview_card_holder, "Chen Jie").performClick();
		ActivityController<CardBussinessDetailActivity> controller = Robolectric.buildActivity(
				CardBussinessDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		CardBussinessDetailActivity detail = controller.get();
		waitText(detail, R.id.txtNameValue, "Chen Jie");
		assertEquals("Suppliers", text(detail, R.id.txtGroupCardValue));
		onScreen(detail, R.id.rl_mobilephone).performClick();
		// Tapping the mobile row must start a tel: intent carrying the card's number.
		assertEquals("tel:13800001111", shadowOf(detail).getNextStartedActivity().getDataString());
		// These lookups only check that the phone row and the export button are on screen.
		onScreen(detail, R.id.rl_telephone);
		onScreen(detail, R.id.BtnExportCard);

		// Edited: the detail shows the new number once back.
		menu(detail, "编辑名片");
		final CardBussinessCreateActivity form = next(detail, CardBussinessCreateActivity.class);
		assertEquals("021-5550101", text(form, R.id.editTelephoneValue));
		((EditText) form.findViewById(R.id.editTelephoneValue)).setText("021-5550199");
		form.findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The edit form's result goes back to the detail, and the pause and resume that follow
		// make the detail show the new number.
		returnTo(detail, form);
		controller.pause().resume();
		waitText(detail, R.id.txtTelephoneValue, "021-5550199");

		// Into another group.
		menu(detail, "添加到分组");
		final CardHolderGroupActivity groups = next(detail, CardHolderGroupActivity.class);
		row(groups, R.id.id_c_h_group_list, "Trade fair").performClick();
		groups.findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return groups.isFinishing();
			}
		});
		returnTo(detail, groups);
		assertEquals("Trade fair", text(detail, R.id.txtGroupCardValue));
		// In the server's data that group has id 2, so the card's groupId changed to it.
		assertEquals(2, server.find("cardHolders", "userName", "Chen Jie").getInt("groupId"));

		// Linked to the CRM as a new contact, from the card.
		onScreen(detail, R.id.BtnReleateCRM).performClick();
		CrmSheetActivity sheet = next(detail, CrmSheetActivity.class);
		shows(sheet, "Chen Jie", "13800001111", "Buyer", "Harbor Textiles");
		sheet.findViewById(R.id.id_right_text).performClick();
		toast("新增联系人成功!");
		JSONObject contact = server.find("contacts", "contact_name", "Chen Jie");
		assertEquals("13800001111", contact.getString("mobile_phone"));
		assertEquals("Harbor Textiles", contact.getString("customer_name"));
		returnTo(detail, sheet);
		controller.pause().resume();
		// Once the card is linked, the button shows the linked label and is disabled, and the
		// card's contactId matches the new contact's id.
		waitText(detail, R.id.BtnReleateCRM, "已关联CRM");
		assertFalse(detail.findViewById(R.id.BtnReleateCRM).isEnabled());
		assertEquals(contact.getInt("contact_id"), server.find("cardHolders", "userName", "Chen Jie").getInt("contactId"));
	}

	// ---- log in to the web client by QR code ----

	@Test
	public void logInToTheWebClientByQrCode() throws Exception {
		MainActivity main = logIn();
		// The scanner reads on while no code is in view and after another app's code.
		CameraScanActivity scan = surfaceReady(Robolectric.buildActivity(CameraScanActivity.class,
				new Intent(main, CameraScanActivity.class).putExtra("scanType", 2)).setup().get());
		// Frames without any code must leave the scanner open.
		readFrames();
		// A code whose eocQrCode is not the app's own value must also leave the scanner open and
		// start nothing.
		System.setProperty("crm.bcr.qr", "{\"sid\":\"w-9c02\",\"eocQrCode\":\"otherApp\"}");
		readFrames();
		assertFalse(scan.isFinishing());
		assertNull(shadowOf(scan).peekNextStartedActivity());
		// A code with the app's eocQrCode opens the confirm screen, which receives the code's sid
		// as an extra.
		System.setProperty("crm.bcr.qr", "{\"sid\":\"w-5e1f\",\"eocQrCode\":\"samtonEocCrm\"}");
		LoginWebActivity confirm = awaitNext(scan, LoginWebActivity.class);
		assertEquals("w-5e1f", confirm.getIntent().getStringExtra("sid"));
		confirm.findViewById(R.id.login_web_sure).performClick();
		toast("网页版已登录");
		assertTrue(confirm.isFinishing());
		// The confirmation stores the logged-in user, id 1, against that sid.
		assertEquals(1, server.find("webLogins", "sid", "w-5e1f").getInt("userId"));
	}

	@Test
	public void aCardWhoseNameWasNotReadIsAddedOnceNamed() throws Exception {
		CardHolderListActivity list = openHolder(logIn()).get();
		cards(list, 2);
		cardReads("BEGIN:VCARD\nVERSION:3.0\nTEL;TYPE=CELL:13512345678\nEND:VCARD\n");
		list.findViewById(R.id.id_add_card_layout).performClick();
		CardBussinessCreateActivity form = awaitNext(surfaceReady(next(list, CameraScanActivity.class)),
				CardBussinessCreateActivity.class);
		// The card had no name, so the name field is empty and saving it shows a prompt to enter
		// one.
		assertEquals("", text(form, R.id.editNameValue));
		form.findViewById(R.id.id_right_text).performClick();
		toast("请输入名片上的姓名");
		assertFalse(form.isFinishing());
		// The server's table still has its four starting rows, so the nameless card was not
		// stored.
		assertEquals(4, server.table("cardHolders").length());
		((EditText) form.findViewById(R.id.editNameValue)).setText("Tan Yue");
		form.findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.find("cardHolders", "userName", "Tan Yue") != null;
			}
		});
		assertEquals("13512345678", server.find("cardHolders", "userName", "Tan Yue").getString("mobileTel"));
	}

	@Test
	public void aGroupNeedsANameOfItsOwn() throws Exception {
		CardHolderListActivity list = openHolder(logIn()).get();
		cards(list, 2);
		list.findViewById(R.id.id_group_layout).performClick();
		CardHolderGroupActivity groups = next(list, CardHolderGroupActivity.class);
		row(groups, R.id.id_c_h_group_list, "Suppliers");
		// The title's right button turns editing on, then adds a group.
		onScreen(groups, R.id.id_right_text).performClick();
		// The names tried are empty, one that already exists, then a new one; only the last adds a
		// row, so the list ends with three groups.
		for (String name : new String[] { "", "Suppliers", "Clients" }) {
			onScreen(groups, R.id.id_right_text).performClick();
			View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			((EditText) findEdit(prompt)).setText(name);
			findText(prompt, "确定").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (name.isEmpty()) {
				toast("请输入分组名称");
			} else if (name.equals("Suppliers")) {
				toast("已存在同名分组");
			}
		}
		row(groups, R.id.id_c_h_group_list, "Clients");
		assertEquals(3, ((ListView) groups.findViewById(R.id.id_c_h_group_list)).getAdapter().getCount());
	}

	@Test
	public void aWebLoginNeedsAFreshCodeOfTheWebClient() throws Exception {
		MainActivity main = logIn();
		Intent qr = new Intent(main, CameraScanActivity.class).putExtra("scanType", 2);

		// A code a browser showed before, and that another phone confirmed.
		System.setProperty("crm.bcr.qr", "{\"sid\":\"w-0a77\",\"eocQrCode\":\"samtonEocCrm\"}");
		CameraScanActivity scan = surfaceReady(Robolectric.buildActivity(CameraScanActivity.class, qr).setup().get());
		final LoginWebActivity confirm = awaitNext(scan, LoginWebActivity.class);
		confirm.findViewById(R.id.login_web_sure).performClick();
		toast("二维码已失效，请扫描浏览器上当前显示的二维码");
		assertFalse(confirm.isFinishing());
		// Confirming was refused because the sid is already held by user 2.
		assertEquals(2, server.find("webLogins", "sid", "w-0a77").getInt("userId"));

		// That browser is logged out and shows the code again: confirming again logs it in
		// (tapped until the refused request has finished, as a user would).
		server.find("webLogins", "sid", "w-0a77").put("userId", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (server.find("webLogins", "sid", "w-0a77").getInt("userId") == 0) {
					confirm.findViewById(R.id.login_web_sure).performClick();
				}
				return confirm.isFinishing();
			}
		});
		assertEquals("网页版已登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.find("webLogins", "sid", "w-0a77").getInt("userId"));

		// Another code: offered as a link.
		System.setProperty("crm.bcr.qr", "https://example.com/menu");
		scan = surfaceReady(Robolectric.buildActivity(CameraScanActivity.class, qr).setup().get());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow()
						.getDecorView(), "以下内容非Acme应用提供 :https://example.com/menu,是否打开？") != null;
			}
		});
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	/** Lets the camera hand the scanner a few preview frames. */
	private static void readFrames() throws Exception {
		// Ten rounds of idling the main looper with 20 ms pauses, about 200 ms in all, give the
		// preview frames time to be posted and handled.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static View findEdit(View view) {
		// This is a depth-first search that checks the view itself first and returns the first
		// EditText found, or null when there is none.
		if (view instanceof EditText) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findEdit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
