/*
 * Covers the News tab: a failed feed, search, and the detail screen with its previous and next
 * arrows and its Back. The test reaches into NewsActivity.pager, which is null until the feed is
 * shown, and waits on it. When Back is pressed, the detail saves the page of its current item
 * under "pagePosition" in Utils.sp. News moves its pager there only in onResume, so the test
 * drives pause and resume through Instrumentation.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrarel.host.AppTest;
import com.fenrarel.search.NewsSearch;
import com.fenrarel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Jobs 5 and 6: the News tab on the stand-in's feed of 12 items, and the news detail. */
public class NewsTest extends AppTest {

	@Test
	public void aFeedThatFailsIsReportedAndReadAgainHoursLater() {
		Activity video = start();
		// Overwrites the stored news feed after the splash and before the tab opens, so its load
		// fails.
		Utils.sp.edit().putString("news", "http://127.0.0.1:" + backend.port() + "/feeds/missing.xml").commit();
		tap(video, R.id.tab_news);
		assertTrue(waitFor(() -> "Loading failed. Please try again later.".equals(panel())));
		// The Updater still sleeps after the failure, so the feed is read again later.
		assertTrue(waitFor(() -> VideoTabTest.updaterSleeps(NewsActivity.class)));
	}

	@Test
	public void searchOpensNewsSearchWithTheHits() {
		NewsActivity news = (NewsActivity) tap(start(), R.id.tab_news);
		// A non-null pager means the feed has loaded and the pages exist.
		assertTrue(waitFor(() -> news.pager != null));
		search(news, "processing");
		Activity results = next();
		assertTrue(results instanceof NewsSearch);
		// The hits travel as the serializable extra "searchedList", a list of maps keyed by field
		// such as "title".
		List<HashMap<String, String>> hits = (List<HashMap<String, String>>) results.getIntent().getSerializableExtra("searchedList");
		// The lower-case "processing" matches both capitalised titles, so matching ignores case.
		assertEquals(2, hits.size());
		assertEquals("Processing Times Improve at Service Centers", hits.get(0).get("title"));
		assertEquals("Premium Processing Resumes", hits.get(1).get("title"));
	}

	@Test
	public void rowsOpenTheDetailWhichWrapsAroundAndBackReopensItsPage() throws Exception {
		NewsActivity news = (NewsActivity) tap(start(), R.id.tab_news);
		assertTrue(waitFor(() -> news.pager != null));

		View row = shownPage(news).getChildAt(0);
		assertEquals("Office Holiday Schedule Announced", text(row, R.id.tv_title));
		// month and day as the device shows "Mon, 16 Dec 2013 10:00:00 +0000"
		String[] date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
				.parse("Mon, 16 Dec 2013 10:00:00 +0000").toString().split(" ");
		assertEquals(date[1], text(row, R.id.tv_postMonth));
		assertEquals(date[2], text(row, R.id.tv_postDay));

		// The 12 items make a second page of two rows, so row 1 there is the last item.
		news.findViewById(R.id.iv_pageRight).performClick();
		ListView list = shownPage(news);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = next();
		assertTrue(detail instanceof NewDetailActivity);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(news); // covered by the detail, as on a phone
		assertEquals("Seminar on Startup Founders", text(detail, R.id.tv_title));
		assertEquals("<p>Join our free evening seminar on visa options for startup founders.</p>", body(detail));

		// next from the last item wraps to the first, previous from the first to the last
		detail.findViewById(R.id.iv_right).performClick();
		assertEquals("Office Holiday Schedule Announced", text(detail, R.id.tv_title));
		assertTrue(body(detail).startsWith("<p>Our offices close"));
		detail.findViewById(R.id.iv_left).performClick();
		assertEquals("Seminar on Startup Founders", text(detail, R.id.tv_title));
		// Steps back to the first item, so Back below leaves from page 1's item.
		detail.findViewById(R.id.iv_right).performClick();

		// Back on the first item: News reopens on page 1
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
		// Back saved page 0, but the pager stays on page 1 until News resumes.
		assertEquals(0, Utils.sp.getInt("pagePosition", -1));
		assertEquals(1, news.pager.getCurrentItem());
		in.callActivityOnResume(news);
		// onResume reads the saved position and moves the pager.
		assertEquals(0, news.pager.getCurrentItem());
	}
}
