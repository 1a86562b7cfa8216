/*
 * Launches the start page and checks that its guide pager has six pages and shows the free-use
 * entry, then follows the log-in entry to LoginActivity and the free-use entry to
 * RegisterActivity. Both clicks are made on the same start activity, so each next() reads the
 * intent that the click just before it started.
 */
package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldara.crm.activity.LoginActivity;
import com.eldara.crm.activity.RegisterActivity;
import com.eldara.crm.activity.StartPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartPageTest extends CrmTestBase {

	@Test
	public void launcherShowsTheGuidePagesWithLogInAndFreeUse() {
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		ViewPager pages = (ViewPager) start.findViewById(R.id.viewpager);
		assertEquals(6, pages.getAdapter().getCount());
		assertTrue(visibleTexts(start.getWindow().getDecorView()).contains("免费使用"));

		TextView logIn = (TextView) start.findViewById(R.id.click_login);
		assertEquals("登录", logIn.getText().toString());
		logIn.performClick();
		next(start, LoginActivity.class);

		start.findViewById(R.id.free_use).performClick();
		next(start, RegisterActivity.class);
	}
}
