/*
 * Covers the splash screen. On success it writes five feed URLs to the default SharedPreferences,
 * leaves the audio database readable through Utils.dbHelper and opens the video screen. When
 * offline, or when the feed list fails, it shows the message panel and opens nothing.
 * AppHost.launch starts only the splash, while start() from AppTest ends on the screen after it.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.fenrarel.host.AppHost;
import com.fenrarel.host.AppTest;
import com.fenrarel.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the splash. */
public class ImmigrationTest extends AppTest {

	@Test
	public void splashStoresTheFeedUrlsAndOpensTheVideoTab() {
		Activity screen = start();

		assertTrue(screen instanceof videoActivity);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String server = "http://127.0.0.1:" + backend.port();
		// Each URL is built from the backend's port, which shows the feed list came from the local
		// backend.
		assertEquals(server + "/feeds/video.xml", sp.getString("video", ""));
		assertEquals(server + "/feeds/bulletin.xml", sp.getString("bulletin", ""));
		assertEquals(server + "/feeds/news.xml", sp.getString("news", ""));
		assertEquals(server + "/forum.php?styleid=23", sp.getString("forum", ""));
		assertEquals(server + "/feeds/blog.xml", sp.getString("blog", ""));
		// the audio database was copied from the assets where the helper's queries read it
		assertEquals("0", Utils.dbHelper.countRecords());
	}

	@Test
	public void offlineShowsTheErrorPanelAndStays() {
		offline();
		Activity splash = AppHost.launch();
		// The condition never holds, so this runs the looper for the full 1000 ms, giving the
		// splash time to move on if it were going to.
		AppHost.runUntil(() -> false, 1000);

		assertEquals("No internet connection.", panel());
		assertNull(AppHost.next());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void aFeedListThatFailsToLoadShowsTheError() {
		// nothing answers at this address
		Utils.url = "http://127.0.0.1:1/iphone/";
		// Utils.url is static and set before launch, so the splash's feed-list request uses it.
		AppHost.launch();

		assertTrue(waitFor(() -> "Loading failed. Please try again later.".equals(panel())));
		assertNull(AppHost.next());
	}

	@Test
	public void thePanelClosedWithBackFreesTheOrientation() {
		offline();
		Activity splash = AppHost.launch();
		// the back key closes the panel before its timed hide
		ShadowDialog.getLatestDialog().onBackPressed();

		// Once the panel is dismissed with Back, the splash asks for sensor orientation again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, splash.getRequestedOrientation());
	}
}
