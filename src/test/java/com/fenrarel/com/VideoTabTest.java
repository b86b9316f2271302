/*
 * Covers the Video tab, which is the first screen after start: paging ten per page, search with
 * its loading overlay, the player intent and the transcript's font slider. videoTab() opens the
 * screen and waits for its pager before any test uses the shared field video. updaterSleeps
 * inspects every live thread's stack for a screen's Updater and is also used by the News and
 * Bulletin tests. The transcript's slider value persists under "progress" in Utils.sp across
 * openings.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrarel.host.AppHost;
import com.fenrarel.host.AppTest;
import com.fenrarel.search.VideoSearch;
import com.fenrarel.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Jobs 2 and 4: the Video tab on the stand-in's feed of 12 videos, and the transcript. */
public class VideoTabTest extends AppTest {

	/**
	 * Set by videoTab(), and read by each test after that call.
	 */
	videoActivity video;

	void videoTab() {
		video = (videoActivity) start();
		assertTrue(waitFor(() -> video.pager != null));
	}

	/** Whether the screen's Updater sleeps its three hours on some thread. */
	static boolean updaterSleeps(Class<?> screen) {
		// A match needs a frame in the screen's nested Updater class on a thread whose top frame
		// is sleep, meaning that thread is parked in Thread.sleep.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(screen.getName() + "$Updater") && stack[0].getMethodName().equals("sleep"))
					return true;
		return false;
	}

	@Test
	public void closingTheTabEndsItsUpdater() {
		videoTab();
		assertTrue(waitFor(() -> updaterSleeps(videoActivity.class)));
		AppHost.closeAll();
		// After closeAll no such thread remains, so the Updater ends with its screen.
		assertTrue(waitFor(() -> !updaterSleeps(videoActivity.class)));
	}

	@Test
	public void pagesOfTenWithArrowsAndAThumbnailOpensThePlayer() {
		videoTab();
		View left = video.findViewById(R.id.iv_pageLeft), right = video.findViewById(R.id.iv_pageRight);
		// The 12 videos make pages of 10 and 2. The left arrow is hidden on the first page and the
		// right arrow on the last.
		assertEquals(10, shownPage(video).getCount());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		right.performClick();
		assertEquals(1, video.pager.getCurrentItem());
		// The page label counts from 1 while the pager counts from 0.
		assertEquals("2", ((TextView) video.findViewById(R.id.tv_pageSelected)).getText().toString());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		ListView list = shownPage(video);
		assertEquals(2, list.getCount());

		// the last video: http://youtube.com/v/Ei5WcS9yNh4
		list.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
		Activity player = next();
		assertTrue(player instanceof videoDetailActivity);
		assertEquals("Employer Sponsorship Steps", player.getIntent().getStringExtra("title"));
		// The youtubeId extra is the id taken from the last video's media URL.
		assertEquals("Ei5WcS9yNh4", player.getIntent().getStringExtra("youtubeId"));
	}

	@Test
	public void searchOpensTheHitsAfterTheOverlayOrSaysNoResult() {
		videoTab();
		search(video, "zzz");
		assertEquals("No result found.", panel());

		// The upper-case query matches two titles, so matching ignores case.
		search(video, "VISA");
		View overlay = video.findViewById(R.id.myloadinglayout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Right after the tap the results screen has not started yet; next() then waits for it,
		// and the overlay is hidden by the time it appears.
		assertNull(AppHost.next());
		Activity results = next();
		assertTrue(results instanceof VideoSearch);
		assertEquals(View.GONE, overlay.getVisibility());
		List<HashMap<String, String>> hits = (List<HashMap<String, String>>) results.getIntent().getSerializableExtra("searchedList");
		assertEquals(2, hits.size());
		assertEquals("Understanding the Visa Bulletin", hits.get(0).get("title"));
		assertEquals("Fiance Visa Timeline", hits.get(1).get("title"));
	}

	@Test
	public void transcriptShowsTheDescriptionAndKeepsTheFontSize() {
		videoTab();
		View row = shownPage(video).getChildAt(0);
		Activity transcript = tap(row, R.id.tv_trascript);
		assertTrue(transcript instanceof TranscriptActivity);
		assertEquals("Green Card Interview Tips", text(transcript, R.id.tv_title));
		assertTrue(body(transcript).startsWith("Bring originals of every document you filed."));
		WebView web = (WebView) transcript.findViewById(R.id.wv_description);

		SeekBar sb = (SeekBar) transcript.findViewById(R.id.seekBar);
		// The slider starts at 15 when nothing is saved.
		assertEquals(15, sb.getProgress());
		sb.setProgress(22);
		// Moving the slider both saves the value under "progress" and sets it as the WebView's
		// font size.
		assertEquals(22, Utils.sp.getInt("progress", 0));
		assertEquals(22, web.getSettings().getDefaultFontSize());

		transcript.finish();
		// Reopening reads the saved value, so the new slider starts at 22.
		transcript = tap(row, R.id.tv_trascript);
		assertEquals(22, ((SeekBar) transcript.findViewById(R.id.seekBar)).getProgress());
	}

	/**
	 * An overload of tap for a control inside a list row; it clicks it and returns the activity
	 * that click started.
	 */
	Activity tap(View row, int id) {
		row.findViewById(id).performClick();
		return next();
	}
}
