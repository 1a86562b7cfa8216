package com.eldara.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eldara.crm.activity.StartPageActivity;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (see README): runs the launcher activity with the real application and
 * manifest against the CRM server stand-in, follows the screens the program opens by itself,
 * then saves a screenshot of the screen it reaches to target/start-screen.png and prints its
 * visible texts. -Dstart.saved=name:password saves a password first, so the splash shows and
 * login runs by itself.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends CrmTestBase {

	@Test
	public void start() throws Exception {
		String saved = System.getProperty("start.saved");
		if (saved != null && saved.contains(":")) {
			String[] namePassword = saved.split(":", 2);
			HXPreferenceUtils.getInstance().setSavaUserAndPassword(namePassword[0],
					MD5Util.getMD5String(namePassword[1]));
		}
		Activity current = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(current).getNextStartedActivity();
			if (intent != null) {
				@SuppressWarnings("unchecked")
				Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				current = Robolectric.buildActivity(screen, intent).setup().get();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + current.getClass().getSimpleName());
		for (String text : visibleTexts(root)) {
			System.out.println("  " + text);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
