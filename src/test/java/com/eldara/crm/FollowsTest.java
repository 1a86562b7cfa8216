/*
 * Exercises follow-ups on a client under Robolectric: reading the dynamic tab's cards and a
 * follow-up's replies, deleting by the author, publishing a visit with its place and an album
 * photo, text and voice notes from the record bar, a camera photo that needs text, picking a place
 * from a list, and paging through the company's activity records. openClient logs in and walks the
 * CRM tab to the client's screen, returning its controller so a test can pause and resume it to
 * reload the cards. The tests read the server's follows and followReplies tables after each send
 * or delete. MediaImages answers image queries with one generated photo, and ShadowMediaPlayer
 * settings fix the reported duration and how players behave in a wrong state.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.ContactRecordActivity;
import com.eldara.crm.activity.CrmFollowDetailActivity;
import com.eldara.crm.activity.CrmLocationActivity;
import com.eldara.crm.activity.CrmLocationListActivity;
import com.eldara.crm.activity.DataListActivity;
import com.eldara.crm.activity.MainActivity;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.photo.activity.AlbumActivity;
import com.eldara.crm.photo.activity.CrmFollowPublishActivity;
import com.eldara.crm.photo.activity.GalleryPreviewActivity;
import com.eldara.crm.photo.activity.ImageFile;
import com.eldara.crm.photo.activity.ShowAllPhoto;
import com.eldara.crm.widget.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Follow-ups on a record (the dynamic tab, publishing, replies) and the activity records. */
public class FollowsTest extends CrmTestBase {

	// ---- getting around ----

	/** CRM tab → Customers → the client: its screen, showing the dynamic tab. */
	private static ActivityController<ClientDetailActivity> openClient(final String name) throws Exception {
		// Each call logs in again from the start, so every test begins on the main screen.
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		onScreen(main, R.id.kh_rl).performClick();
		final DataListActivity list = next(main, DataListActivity.class);
		final ListView clients = (ListView) list.findViewById(R.id.client_listview);
		// A one-element array lets the anonymous Callable record the matched row; it stays -1
		// until a row's "customer_name" equals the name, and if several match the last one wins.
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
		// The list view itself is passed as the clicked view; only the position matters to the
		// click.
		clients.performItemClick(clients, row[0], 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The detail is built from the started intent instead of through next, so the caller gets
		// the controller and can pause and resume it.
		ActivityController<ClientDetailActivity> detail = Robolectric.buildActivity(ClientDetailActivity.class, intent)
				.setup();
		waitText(detail.get(), name);
		return detail;
	}

	private static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Succeeds once findText finds a view showing the text anywhere in the window.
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
		// The wait's condition holds only at exactly this many cards, so callers also wait through
		// a reload from one count to another.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getAdapter().getCount() == count;
			}
		});
		return cards;
	}

	/** The texts of card `position`. */
	private static List<String> card(ListView cards, int position) {
		// getView with a null convertView builds a fresh card, so its texts do not depend on which
		// cards are on screen.
		return visibleTexts(cards.getAdapter().getView(position, null, cards));
	}

	private static void sheetItem(String text) {
		// Clicks the item in the most recent dialog, then idles the main looper so the work posted
		// by the click runs before the caller continues.
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- read a record's follow-ups ----

	@Test
	public void readAFollowUpAndReplyToIt() throws Exception {
		// The client's dynamic tab opens with two cards; the first is the visit, with its author,
		// its place and its reply count of 2.
		ClientDetailActivity detail = openClient("Ivory Ceramics").get();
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
		onScreen(follow, R.id.send_comment).performClick();
		waitText(follow, "Quote received");
		// The follow-up had two seeded replies, so one more makes 3 rows in followReplies.
		assertEquals(3, server.table("followReplies").length());

		// the place of the visit on the map
		follow.findViewById(R.id.ly_mapinfo).performClick();
		CrmLocationActivity map = next(follow, CrmLocationActivity.class);
		assertEquals("9 Harbour Road", map.getIntent().getStringExtra("Address"));
		assertTrue(visibleTexts(map.getWindow().getDecorView()).contains("位置"));
	}

	@Test
	public void onlyTheAuthorDeletesAReplyOrAFollowUp() throws Exception {
		ActivityController<ClientDetailActivity> detail = openClient("Ivory Ceramics");
		ListView cards = cards(detail.get(), 2);
		// Zhao Min's visit: no delete for Li Wei
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		CrmFollowDetailActivity follow = next(detail.get(), CrmFollowDetailActivity.class);
		// The title bar's right view is hidden on a follow-up by another author.
		assertEquals(View.GONE, ((TitleView) follow.findViewById(R.id.id_crm_titleView)).getRightView().getVisibility());
		waitText(follow, "Quote requested");
		// Sending an empty reply gives the empty-content toast and adds nothing, so followReplies
		// stays at 2.
		onScreen(follow, R.id.send_comment).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.table("followReplies").length());

		// Zhao Min's reply offers nothing, Li Wei's own one a delete
		ListView replies = (ListView) follow.findViewById(R.id.list_follow_comment);
		// The latest dialog before the tap; tapping the other author's reply at position 1 must
		// not open a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		replies.performItemClick(replies.getChildAt(1), 1, 1);
		assertEquals(before, ShadowDialog.getLatestDialog());
		// The user's own reply at position 0 opens the sheet; deleting it leaves one row in
		// followReplies.
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		sheetItem("删除");
		toast("回复已删除");
		assertNull(server.find("followReplies", "replyContent", "Good samples, ask for a quote"));
		assertEquals(1, server.table("followReplies").length());

		// Li Wei's own record: deleted from its screen, gone from the client's
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		follow = next(detail.get(), CrmFollowDetailActivity.class);
		onScreen(follow, R.id.id_right_text).performClick();
		sheetItem("删除");
		toast("删除成功");
		assertTrue(follow.isFinishing());
		assertNull(server.find("follows", "activityId", 1));
		// Pausing and resuming the client reloads its cards, now one fewer.
		detail.pause().resume();
		cards(detail.get(), 1);
	}

	// ---- publish a follow-up ----

	/** The device's pictures: one image in the folder "Camera" (a file the test writes). */
	public static class MediaImages extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Writes an 8x8 PNG into the files directory on each query and returns one row of its path
		 * and "Camera" under the requested columns; MatrixCursor.addRow throws
		 * IllegalArgumentException unless the projection has exactly two columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			File photo = new File(getContext().getFilesDir(), "kiln.png");
			try {
				FileOutputStream out = new FileOutputStream(photo);
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				// query cannot throw a checked exception, so a write failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { photo.getAbsolutePath(), "Camera" });
			return cursor;
		}

		/**
		 * The album screens only query; every other operation returns null or 0 and changes
		 * nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void publishAVisitWithItsPlaceAndAPhoto() throws Exception {
		// The map screen reads these properties, and the saved record is later checked against the
		// same latitude and longitude.
		System.setProperty("crm.location.lat", "22.5431");
		System.setProperty("crm.location.lng", "114.0579");
		System.setProperty("crm.location.addr", "9 Harbour Road");
		// "media" is MediaStore's authority, so the album's image queries reach MediaImages.
		Robolectric.setupContentProvider(MediaImages.class, "media");
		ActivityController<ClientDetailActivity> detail = openClient("Ivory Ceramics");
		cards(detail.get(), 2);

		// The type icon opens a sheet; its visit item starts the map, whose confirm starts the
		// publish screen built from the map's next started intent.
		onScreen(detail.get(), R.id.img_type).performClick();
		sheetItem("拜访签到");
		CrmLocationActivity map = next(detail.get(), CrmLocationActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.id_right_text).performClick();
		ActivityController<CrmFollowPublishActivity> publish = Robolectric.buildActivity(CrmFollowPublishActivity.class,
				shadowOf(map).getNextStartedActivity()).setup();
		assertEquals("9 Harbour Road", ((TextView) publish.get().findViewById(R.id.txtLocationAddr)).getText().toString());
		((EditText) publish.get().findViewById(R.id.editFollowContent)).setText("Showed the new glaze samples");

		// album → its folders → the folder "Camera" → tick the photo → done
		onScreen(publish.get(), R.id.imgAlbum).performClick();
		AlbumActivity album = next(publish.get(), AlbumActivity.class);
		album.findViewById(R.id.id_left_text).performClick();
		ImageFile folders = next(album, ImageFile.class);
		GridView grid = (GridView) folders.findViewById(R.id.fileGridView);
		grid.getAdapter().getView(0, null, grid).performClick();
		ShowAllPhoto photos = next(folders, ShowAllPhoto.class);
		grid = (GridView) photos.findViewById(R.id.showallphoto_myGrid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_grid_toggle).performClick();
		photos.findViewById(R.id.showallphoto_ok_button).performClick();
		// the publish screen (single task) comes back to the front with the photo
		assertEquals(CrmFollowPublishActivity.class.getName(),
				shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
		// Stop, restart and resume take the publish screen back to the front, where it picks up
		// the selected photo.
		publish.pause().stop().restart().resume();
		final GridView picked = (GridView) publish.get().findViewById(R.id.noScrollgridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picked.getAdapter().getCount() == 2; // the photo and the add button
			}
		});

		// Publishing gives the published toast and closes the screen; the saved record is then
		// checked field by field.
		publish.get().findViewById(R.id.id_right_text).performClick();
		toast("活动记录已发布");
		assertTrue(publish.get().isFinishing());
		JSONObject visit = server.find("follows", "activityContent", "Showed the new glaze samples");
		// activityType 1 is a visit, and sourceId 9 is the client the record was published from.
		assertEquals(1, visit.getInt("activityType"));
		assertEquals(9, visit.getInt("sourceId"));
		assertEquals(22.5431, visit.getDouble("latitude"), 0);
		// The longitude is stored under "precisions", so it is read back from that key.
		assertEquals(114.0579, visit.getDouble("precisions"), 0);
		// attachmeType 1 on the first attachment is the photo.
		assertEquals(1, visit.getJSONArray("attachmes").getJSONObject(0).getInt("attachmeType"));

		// back on the client: the new visit first, with its place and photo
		detail.pause().resume();
		ListView cards = cards(detail.get(), 3);
		View card = cards.getAdapter().getView(0, null, cards);
		assertTrue(visibleTexts(card).contains("Showed the new glaze samples"));
		assertTrue(visibleTexts(card).contains("9 Harbour Road"));
		GridView cardPhotos = (GridView) card.findViewById(R.id.img_followgridview);
		assertEquals(1, cardPhotos.getAdapter().getCount());
		// Clicking the card's photo opens the preview at index "1/1", one photo of one.
		cardPhotos.performItemClick(cardPhotos, 0, 0);
		GalleryPreviewActivity preview = next(detail.get(), GalleryPreviewActivity.class);
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.gallery_preview_index)).getText().toString());
	}

	@Test
	public void theRecordBarPublishesTextAndVoiceNotes() throws Exception {
		// Every source reports a 2000 ms duration with no preparation delay, which the card shows
		// as 2".
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// players refuse calls in a wrong state, as on a device (one released cannot start again)
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		ClientDetailActivity detail = openClient("Ivory Ceramics").get();
		cards(detail, 2);
		((EditText) detail.findViewById(R.id.ed_comment)).setText("Asked for the catalogue");
		onScreen(detail, R.id.send_comment).performClick();
		ListView cards = cards(detail, 3);
		assertTrue(card(cards, 0).contains("Asked for the catalogue"));

		// empty text: send switches to voice; hold to talk for two seconds
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		onScreen(detail, R.id.send_comment).performClick();
		View speak = detail.findViewById(R.id.ed_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		// Press, two seconds of main-looper time, release at the same point: the note is long
		// enough to send and becomes a fourth card.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		cards = cards(detail, 4);
		// The newest row of follows is the voice note; attachmeType 2 is voice, where 1 was the
		// photo.
		JSONObject voice = server.table("follows").getJSONObject(server.table("follows").length() - 1);
		assertEquals(2, voice.getJSONArray("attachmes").getJSONObject(0).getInt("attachmeType"));

		// the clip downloads, then plays on a tap
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<DownloadTask> tasks = DownloadManager.getInstance().getAllDownloadTask();
				return !tasks.isEmpty() && tasks.get(tasks.size() - 1).getStatus() == DownloadTask.STATUS_FINISHED;
			}
		});
		View card = cards.getAdapter().getView(0, null, cards);
		assertTrue(visibleTexts(card).contains("2\""));
		// CrmVoicePlayClickListener.isPlaying is a static flag, so each tap is checked by reading
		// it right after: start, stop, start again, stop.
		card.findViewById(R.id.rl_voice).performClick();
		assertTrue(CrmVoicePlayClickListener.isPlaying);
		card.findViewById(R.id.rl_voice).performClick();
		assertFalse(CrmVoicePlayClickListener.isPlaying);
		// and again: it plays once more, its speaker moving, and stops
		card.findViewById(R.id.rl_voice).performClick();
		assertTrue(CrmVoicePlayClickListener.isPlaying);
		assertTrue("the speaker does not move",
				((ImageView) card.findViewById(R.id.imgVoice)).getDrawable() instanceof AnimationDrawable);
		card.findViewById(R.id.rl_voice).performClick();
		assertFalse(CrmVoicePlayClickListener.isPlaying);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as drawn
	public void aLongFollowUpIsListedWhole() throws Exception {
		ClientDetailActivity detail = openClient("Ivory Ceramics").get();
		cards(detail, 2);
		StringBuilder text = new StringBuilder();
		// Twelve copies of a 51-character sentence make 612 characters.
		for (int i = 0; i < 12; i++) {
			text.append("Asked for the catalogue and the spring price list. ");
		}
		((EditText) detail.findViewById(R.id.ed_comment)).setText(text);
		onScreen(detail, R.id.send_comment).performClick();
		ListView cards = cards(detail, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// All three cards are laid out, and the last one's bottom must lie within the list's
		// height.
		assertEquals(3, cards.getChildCount());
		assertTrue("the last card is cut", cards.getChildAt(2).getBottom() <= cards.getHeight());
	}

	@Test
	public void aPhotoFromTheCameraIsNotPublishedWithoutText() throws Exception {
		ClientDetailActivity detail = openClient("Ivory Ceramics").get();
		cards(detail, 2);
		// The photo button's sheet starts the camera for a result; the result is a RESULT_OK
		// intent with an 8x8 bitmap in the "data" extra.
		onScreen(detail, R.id.img_send_photo).performClick();
		sheetItem("拍照");
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		CrmFollowPublishActivity publish = next(detail, CrmFollowPublishActivity.class);
		// Without content, publishing gives the enter-content toast and the screen stays open.
		publish.findViewById(R.id.id_right_text).performClick();
		assertEquals("请输入活动内容", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		((EditText) publish.findViewById(R.id.editFollowContent)).setText("Photo of the broken crate");
		// the server fails the send: the user is told, and a second tap sends it
		server.failing.add("api/activity/insertActivityInfoApp");
		publish.findViewById(R.id.id_right_text).performClick();
		toast("提交活动记录失败");
		assertFalse(publish.isFinishing());
		server.failing.clear();
		publish.findViewById(R.id.id_right_text).performClick();
		toast("活动记录已发布");
		JSONObject record = server.find("follows", "activityContent", "Photo of the broken crate");
		// The camera photo's record has activityType 4 and one attachment.
		assertEquals(4, record.getInt("activityType"));
		assertEquals(1, record.getJSONArray("attachmes").length());
	}

	@Test
	public void aVoiceNoteTooShortOrCancelledIsNotSent() throws Exception {
		ClientDetailActivity detail = openClient("Ivory Ceramics").get();
		cards(detail, 2);
		// Sending with empty text switches the bar to voice and shows the hold-to-talk view.
		onScreen(detail, R.id.send_comment).performClick();
		View speak = detail.findViewById(R.id.ed_speak);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the touch handler returns false for the down event and shows the
		// SD card toast.
		assertFalse(speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertEquals("发送语音需要SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up with no looper time between them is too short to send, so the too-short
		// toast is shown.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		// released above the bar: the recording is dropped
		File recordings = new File(detail.getFilesDir(), "voice");
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		int recorded = recordings.list().length;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Releasing at y -40, above the bar, cancels the note and deletes its file, leaving one
		// file fewer.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -40, 0));
		assertEquals(recorded - 1, recordings.list().length);
	}

	/** CrmLocationListActivity: nothing in the program starts it; it is reached by its Intent. */
	@Test
	public void aPlaceIsPickedFromAList() throws Exception {
		// Two places whose longitudes differ, 114.01 and 114.06, so the result identifies which
		// row was picked.
		ArrayList<HashMap<String, Object>> places = new ArrayList<HashMap<String, Object>>();
		for (String address : new String[] { "1 Harbour Road", "9 Harbour Road" }) {
			HashMap<String, Object> place = new HashMap<String, Object>();
			place.put("Address", address);
			place.put("Latitude", 22.5);
			place.put("Longitude", address.startsWith("9") ? 114.06 : 114.01);
			places.add(place);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmLocationListActivity.class)
				.putExtra("locationDatas", places);
		CrmLocationListActivity pick = Robolectric.buildActivity(CrmLocationListActivity.class, intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.locationInfoList);
		View second = list.getAdapter().getView(1, null, list);
		assertTrue(visibleTexts(second).contains("9 Harbour Road"));
		// Picking row 1 closes the screen with RESULT_OK and that place's address and longitude as
		// extras.
		list.performItemClick(second, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("9 Harbour Road", shadowOf(pick).getResultIntent().getStringExtra("Address"));
		assertEquals(114.06, shadowOf(pick).getResultIntent().getDoubleExtra("Longitude", 0), 0);
	}

	// ---- review activity records ----

	@Test
	public void reviewTheCompanysActivityRecords() throws Exception {
		// ten older calls make a second page
		for (int i = 0; i < 10; i++) {
			// Ten more records of type 2 about contact 1, with createDate falling by one
			// millisecond each, so their order is fixed and together with the seed they fill more
			// than one page.
			server.table("follows").put(new JSONObject().put("activityId", 20 + i).put("enterpriseId", 1).put("moduleId", 1)
					.put("sourceId", 1).put("sourceName", "Wang Fang").put("activityType", 2).put("createDate", 1767000000000L - i));
		}
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		onScreen(main, R.id.activity_record_ll).performClick();
		ActivityController<ContactRecordActivity> controller = Robolectric.buildActivity(ContactRecordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.campaign_listview);
		// The first page shows 10 records; adapter index 0 is the pull header, so the records
		// checked start at index 1.
		rows(list, 10);
		assertTrue(visibleTexts(list.getAdapter().getView(1, null, list)).contains("联系人: Wang Fang"));
		assertTrue(visibleTexts(list.getAdapter().getView(2, null, list)).contains("客户: Ivory Ceramics"));
		assertTrue(visibleTexts(list.getAdapter().getView(3, null, list)).contains("客户: Ivory Ceramics"));

		// the footer loads the rest; back on the list, page 1 shows once
		list.getAdapter().getView(11, null, list).performClick();
		rows(list, 13);
		// Restarting the screen reloads from page 1, so the list shows 10 records again and not
		// the two pages together.
		controller.pause().stop().restart().start().resume();
		rows(list, 10);
	}

	/** Waits until the list holds this many records (besides the pull header and the footer). */
	private static void rows(final ListView list, final int records) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts the pull header and the footer as well, so it holds the
				// records plus 2.
				return list.getAdapter().getCount() == records + 2;
			}
		});
	}
}
