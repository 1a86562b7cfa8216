package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.CaptureActivity;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmLocationActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.FieldSignActivity;
import com.eldara.crm.activity.FieldSignListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.CrmBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FieldSignTest extends CrmTestBase {

	/** Where the phone is (the location stand-in) and the picture its camera takes (the camera stand-in). */
	@Before
	public void device() throws Exception {
		System.setProperty("crm.location.lat", "31.2304");
		System.setProperty("crm.location.lng", "121.4737");
		System.setProperty("crm.location.addr", "12 Harbour Road");
		File photo = File.createTempFile("camera", ".jpg");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		System.setProperty("crm.camera.photo", photo.getPath());
	}

	@After
	public void noDevice() {
		System.clearProperty("crm.location.lat");
		System.clearProperty("crm.location.lng");
		System.clearProperty("crm.location.addr");
		System.clearProperty("crm.camera.photo");
	}

	/** The sign-in screen, reached through the manifest (nothing in the program opens it). */
	private static FieldSignActivity openSignIn(MainActivity main) {
		return Robolectric.buildActivity(FieldSignActivity.class, new Intent(main, FieldSignActivity.class)).setup().get();
	}

	private static CrmBean picked(String id, String name) {
		CrmBean bean = new CrmBean();
		bean.setCrmId(id);
		bean.setCrmName(name);
		return bean;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The photo taken on the capture screen the sign-in opened, handed back to it. */
	private static void takePhoto(FieldSignActivity sign) throws Exception {
		final CaptureActivity capture = next(sign, CaptureActivity.class);
		// The camera opens on its own thread; the shutter does nothing before.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				capture.findViewById(R.id.take_photo).performClick();
				return capture.isFinishing();
			}
		});
		shadowOf(sign).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void signInWithPlaceClientPhotoVoiceAndColleagues() throws Exception {
		server.table("customers").put(new JSONObject().put("customer_id", 501).put("customer_name", "Acme Ltd").put("enterprise_id", 1));
		server.table("contacts").put(new JSONObject().put("contact_id", 601).put("contact_name", "Wang Lei")
				.put("customer_id", 501).put("enterprise_id", 1));
		MainActivity main = logIn();
		final FieldSignActivity sign = openSignIn(main);

		// The place, from the map.
		sign.findViewById(R.id.rl_fieldSignAddress).performClick();
		CrmLocationActivity map = next(sign, CrmLocationActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		shadowOf(sign).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("12 Harbour Road", text(sign, R.id.txtFieldSignAddress));

		// The client, then a contact of his, from the record search in select mode.
		sign.findViewById(R.id.rl_fieldSignClient).performClick();
		Intent search = shadowOf(sign).getNextStartedActivity();
		assertEquals(CrmSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(3, search.getIntExtra("data_list_page", -1));
		assertEquals(1, search.getIntExtra("crmSelectMode", -1));
		shadowOf(sign).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("crmBean", picked("501", "Acme Ltd")));
		sign.findViewById(R.id.rl_fieldSignContact).performClick();
		search = shadowOf(sign).getNextStartedActivity();
		assertEquals(4, search.getIntExtra("data_list_page", -1));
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
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return people.getAdapter().getCount() > 1;
			}
		});
		ListAdapter rows = people.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof ContactBean && "Zhao Min".equals(((ContactBean) rows.getItem(i)).getUserName())) {
				rows.getView(i, null, people).findViewById(R.id.id_contact_layout).performClick();
			}
		}
		colleagues.findViewById(R.id.id_add_sure_text).performClick();
		shadowOf(sign).receiveResult(colleagues.getIntent(), shadowOf(colleagues).getResultCode(), shadowOf(colleagues).getResultIntent());
		assertEquals("1个同事", text(sign, R.id.send_rang_count));

		((EditText) sign.findViewById(R.id.editFieldSignContent)).setText("Showed Acme the new catalogue");

		// A photo (stamped and shown before the cell that takes another) and a voice note.
		sign.findViewById(R.id.imgSignCamera).performClick();
		takePhoto(sign);
		assertEquals(2, ((GridView) sign.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		sign.findViewById(R.id.imgSignVoice).performClick();
		View talk = sign.findViewById(R.id.imgPlayVoice);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.rl_voice).getVisibility());

		sign.findViewById(R.id.id_crm_titleView).findViewById(R.id.id_right_text).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sign.isFinishing();
			}
		});
		JSONObject saved = server.table("errandCheckins").getJSONObject(server.table("errandCheckins").length() - 1);
		assertEquals("Showed Acme the new catalogue", saved.getString("checkinContent"));
		assertEquals("12 Harbour Road", saved.getString("address"));
		assertEquals("Acme Ltd", saved.getString("customerName"));
		assertEquals("Wang Lei", saved.getString("contactName"));
		assertEquals("[2]", saved.getJSONArray("receiveUserIds").toString());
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
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Li Wei", "12 Harbour Road", "Acme Ltd", "Wang Lei",
				"Counted the stock at the harbour office")));
	}
}
