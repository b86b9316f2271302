/*
 * Drives the Bulletin and Blog screens through the AppTest helpers (start, tap, next, shownPage,
 * search, panel, body) against a local backend reached at backend.port(). Each test begins on the
 * video screen and moves by tab or More-row taps. It then checks list rows, the message panel, the
 * detail WebView's HTML and the intents the WebView client starts. A test that breaks a feed
 * writes the URL to Utils.sp before tapping the tab, so that the screen's load reads it. The
 * overlay test visits tabs in a fixed order, because whether the overlay shows depends on how
 * often each tab has been opened.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenrarel.host.AppTest;
import com.fenrarel.search.BlogSearch;
import com.fenrarel.search.BulletinSearch;
import com.fenrarel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 (Bulletin), 12 (Blog) and 20 (info overlays, tab bar). */
public class BulletinBlogTest extends AppTest {

	@Test
	public void aBulletinFeedThatFailsIsReportedAndReadAgainHoursLater() {
		Activity video = start();
		// The splash has already stored the real feed, so this overwrites it with a path the
		// backend cannot serve, before the Bulletin tab loads.
		Utils.sp.edit().putString("bulletin", "http://127.0.0.1:" + backend.port() + "/feeds/missing.xml").commit();
		tap(video, R.id.tab_bulletin);
		assertTrue(waitFor(() -> "Loading failed. Please try again later.".equals(panel())));
		// Passes once some thread is inside BulletinActivity$Updater and blocked in sleep, so a
		// failed load still leaves the periodic reload running.
		assertTrue(waitFor(() -> VideoTabTest.updaterSleeps(BulletinActivity.class)));
	}

	@Test
	public void bulletinListsSearchesAndOpensTheDetailWithPdfLinksInTheViewer() throws Exception {
		Activity bulletin = tap(start(), R.id.tab_bulletin);
		ListView l = shownPage(bulletin);
		assertEquals(10, l.getCount());
		// The expected text comes from Date.toString in the JVM's default zone, the same zone the
		// row uses, so the check holds in any zone. That format is "EEE MMM dd HH:mm:ss zzz yyyy",
		// so index 1 is the month name and index 2 the day.
		String[] date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse("Mon, 16 Dec 2013 10:00:00 +0000").toString().split(" ");
		View row = l.getChildAt(0);
		assertEquals("Visa Bulletin for January 2014", text(row, R.id.tv_title));
		assertEquals(date[1], text(row, R.id.tv_postMonth));
		assertEquals(date[2], text(row, R.id.tv_postDay));

		search(bulletin, "nothing like it");
		assertEquals("No result found.", panel());
		// The query is upper case while the titles end in "ber 2013", so matching ignores case.
		// There are four hits, running from December back to September.
		search(bulletin, "BER 2013");
		Activity found = next();
		assertTrue(found instanceof BulletinSearch);
		ListView hits = shownPage(found);
		assertEquals(4, hits.getCount());
		assertEquals("Visa Bulletin for December 2013", text(hits.getChildAt(0), R.id.tv_title));
		assertEquals("Visa Bulletin for September 2013", text(hits.getChildAt(3), R.id.tv_title));

		// l still belongs to the Bulletin screen, because the search opened a separate activity;
		// row 1 is the December bulletin.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Activity detail = next();
		assertTrue(detail instanceof BulletinDetailActivity);
		assertEquals("Visa Bulletin for December 2013", text(detail, R.id.tv_title));
		String body = body(detail);
		assertTrue(body, body.contains("Cutoff dates for December 2013 are published."));
		// Captures the first href that ends in .pdf from the detail HTML; group 1 is the bare
		// link.
		Matcher pdf = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(body);
		assertTrue(pdf.find());
		WebView wv = (WebView) detail.findViewById(R.id.wv_description);
		// A non-PDF URL starts nothing. The PDF link starts an ACTION_VIEW intent whose data is
		// the viewer URL with the link appended unencoded.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/page.html");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, pdf.group(1));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://docs.google.com/viewer?url=" + pdf.group(1), view.getDataString());
	}

	@Test
	public void blogListsSearchesAndOpensTheFullPost() {
		// The blog is reached through the More tab's blog row, not through the tab bar.
		Activity blog = tap(tap(start(), R.id.tab_more), R.id.blog_layout);
		assertTrue(blog instanceof BlogActivity);
		ListView l = shownPage(blog);
		assertEquals("Why Priority Dates Retrogress", text(l.getChildAt(0), R.id.tv_title));

		search(blog, "nothing like it");
		assertEquals("No result found.", panel());
		// A lower-case "visa" finds exactly one post.
		search(blog, "visa");
		Activity found = next();
		assertTrue(found instanceof BlogSearch);
		ListView hits = shownPage(found);
		assertEquals(1, hits.getCount());
		assertEquals("Choosing Between Visa Categories", text(hits.getChildAt(0), R.id.tv_title));

		l.performItemClick(l.getChildAt(1), 1, 1);
		Activity detail = next();
		assertTrue(detail instanceof BlogDetailActivity);
		assertEquals("Five Mistakes on Citizenship Forms", text(detail, R.id.tv_title));
		// the full post (content:encoded), not the short description
		String body = body(detail);
		assertTrue(body, body.contains("Missing trips abroad, old addresses and unsigned forms"));
		// The single-quoted anchor to the backend's /blog/2 shows that the post's own markup
		// reaches the WebView unchanged.
		assertTrue(body, body.contains("<a href='http://127.0.0.1:" + backend.port() + "/blog/2'>"));
	}

	/** The info overlay shows on each tab's first load until tapped, and not on later visits. */
	@Test
	public void infoOverlayShowsOncePerTabAndTheTabBarIsOnEveryScreen() {
		Activity screen = start();
		// Visits go video (from start), then bulletin, video, bulletin. So for i from 0 to 3, even
		// i is the video screen and odd i is the bulletin screen.
		int[] tabs = { R.id.tab_bulletin, R.id.tab_video, R.id.tab_bulletin };
		for (int i = 0; i < 4; i++) {
			Activity s = screen;
			assertEquals(i % 2 == 0 ? videoActivity.class : BulletinActivity.class, s.getClass());
			// Waits until the pager has its adapter, so that the screen has finished loading
			// before the overlay and the tab bar are checked.
			assertTrue(waitFor(() -> ((ViewPager) s.findViewById(R.id.pager)).getAdapter() != null));
			for (int id : new int[] { R.id.tab_video, R.id.tab_news, R.id.tab_audio, R.id.tab_bulletin, R.id.tab_more }) {
				assertTrue(s.findViewById(id).isShown());
			}
			View info = s.findViewById(R.id.iv_info);
			// The overlay shows on the first visit to each tab (i = 0 and 1) and stays hidden on
			// the revisits (i = 2 and 3).
			assertEquals(i < 2, info.isShown());
			if (i < 2) {
				info.performClick();
				assertFalse(info.isShown());
			}
			// No tap after the fourth screen, because tabs has only three entries.
			if (i < 3) {
				screen = tap(s, tabs[i]);
			}
		}
	}

	@Test
	public void bulletinDetailSliderKeepsTheTextSizeAndPdfLinksStayOutOfThePage() {
		ListView l = shownPage(tap(start(), R.id.tab_bulletin));
		l.performItemClick(l.getChildAt(1), 1, 1);
		Activity detail = next();
		WebView wv = (WebView) detail.findViewById(R.id.wv_description);
		// The starting font size is 15, and the slider sets the size directly to its progress: 16
		// gives 16.
		assertEquals(15, wv.getSettings().getDefaultFontSize());
		((SeekBar) detail.findViewById(R.id.seekBar)).setProgress(16);
		assertEquals(16, wv.getSettings().getDefaultFontSize());

		Matcher pdf = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(body(detail));
		assertTrue(pdf.find());
		// Returning true means the WebView does not load the PDF itself.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, pdf.group(1)));
	}
}
