/*
 * Robolectric tests of the Audio tab, its category detail screens, the media player and the
 * pull-to-refresh list, run against the server behind backend. Helpers read list rows through the
 * adapter, click rows by position and move the main looper's clock one second at a time. Each test
 * starts from the launcher or builds the player directly with an audio_url and duration.
 * Conditions that become true after background loading are checked through waitFor.
 */
package com.fenrarel.com;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrarel.host.AppHost;
import com.fenrarel.host.AppTest;
import com.fenrarel.pulltorefresh.PullToRefreshView;
import com.fenrarel.search.AudioListSearch;
import com.fenrarel.search.AudioSearch;
import com.fenrarel.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8, 9, 10: the Audio tab, the audio detail screen and the player, on the stand-in's data. */
public class AudioTest extends AppTest {

	/** The row titles a list shows (header and footer rows left out). */
	static List<String> rows(ListView list) {
		// Reads titles through the adapter rather than the visible children, so rows scrolled off
		// screen count too. isEnabled skips header and footer rows added as not selectable, and
		// only the text before the first tab is kept.
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.isEnabled(i))
				out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_title)).getText().toString().split("\t")[0]);
		return out;
	}

	static void click(ListView list, int position) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted. The position itself goes in as both the position and the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static int icon(ListView list, int position) {
		// position is used as a child index here, so it matches the list position only while the
		// list is scrolled to its top.
		View thumb = list.getChildAt(position).findViewById(R.id.iv_thumb);
		// Compares the resource id the drawable was created from, as recorded by its shadow,
		// rather than its pixels.
		return shadowOf(thumb.getBackground()).getCreatedFromResId();
	}

	/** The Audio tab from the launcher, its categories loaded. */
	AudioActivity audioTab() {
		AudioActivity audio = (AudioActivity) tap(start(), R.id.tab_audio);
		assertTrue(waitFor(() -> page(audio, "Family Immigration") != null));
		return audio;
	}

	/** The list of the pager's page that shows the category. */
	static ListView page(AudioActivity audio, String category) {
		ViewGroup pager = (ViewGroup) audio.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are matched by the rows they show, not by their child index in the pager.
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.ptrv_data);
			if (rows(list).contains(category))
				return list;
		}
		return null;
	}

	/** The detail screen of the category at row of the Audio tab's first page. */
	AudioDetailActivity detail(int row) {
		click(page(audioTab(), "Family Immigration"), row);
		return (AudioDetailActivity) next();
	}

	static ListView list(Activity detail) {
		// On the detail screen ptrv_data is the PullToRefreshView. Its ListView has the header at
		// position 0, so the first data row is position 1.
		return ((PullToRefreshView) detail.findViewById(R.id.ptrv_data)).getRefreshableView();
	}

	@Test
	public void audioTabPagesCategoriesAndSearches() {
		AudioActivity audio = audioTab();
		List<String> first = rows(page(audio, "Family Immigration"));
		// Ten categories fill the first page and two the second. The right arrow then selects page
		// 2, the last, so it hides and the left arrow shows.
		assertEquals(10, first.size());
		assertEquals("Waivers", first.get(9));
		ListView second = page(audio, "Office Announcements");
		assertEquals(asList("Consular Processing", "Office Announcements"), rows(second));
		audio.findViewById(R.id.iv_pageRight).performClick();
		assertEquals("2", ((TextView) audio.findViewById(R.id.tv_pageSelected)).getText().toString());
		assertEquals(View.GONE, audio.findViewById(R.id.iv_pageRight).getVisibility());
		assertEquals(View.VISIBLE, audio.findViewById(R.id.iv_pageLeft).getVisibility());

		// A search with no match shows a message in the panel. The upper-case "VISA" still matches
		// the "Visas" categories, and AudioSearch receives them as a serializable list of maps.
		search(audio, "zzz");
		assertEquals("No result found.", panel());
		search(audio, "VISA");
		Activity found = next();
		assertTrue(found instanceof AudioSearch);
		List<String> names = new ArrayList<String>();
		for (Object hm : (List<?>) found.getIntent().getSerializableExtra("searchedList"))
			names.add(((HashMap<?, ?>) hm).get("cat_name").toString());
		assertEquals(asList("Employment Visas", "Student Visas", "Investor Visas"), names);

		// a category with no audio (and no sub-categories) says so
		click(second, 1);
		Activity empty = next();
		// Loading runs after the screen opens, so the check waits until the no-audio text shows.
		assertTrue(waitFor(() -> empty.findViewById(R.id.tv_no_audio).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, empty.findViewById(R.id.ptrv_data).getVisibility());
	}

	@Test
	public void anAudioTabTheServerGivesNothingShowsOneEmptyPage() {
		Activity video = start();
		// Set before the tab is opened, so the tab's requests go to a path the server does not
		// serve. The pager still gets an adapter, with one page.
		Utils.url = "http://127.0.0.1:" + backend.port() + "/gone/";
		AudioActivity audio = (AudioActivity) tap(video, R.id.tab_audio);
		assertTrue(waitFor(() -> ((ViewPager) audio.findViewById(R.id.pager)).getAdapter() != null));
		assertEquals(1, ((ViewPager) audio.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void firstLaunchCopiesTheDatabaseWhenItsFolderIsThere() {
		// Creating the databases folder first sends the first launch down the copy path, and the
		// tab must still list its ten categories.
		new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases").mkdirs();
		assertEquals(10, rows(page(audioTab(), "Family Immigration")).size());
	}

	@Test
	public void detailDrillsIntoSubCategoriesAndBackWalksUp() {
		AudioDetailActivity detail = detail(0);
		ListView list = list(detail);
		// Each click on position 1 opens the first sub-category shown. Each back press walks up
		// one level, and the press on the top level finishes the screen.
		List<String> level1 = asList("Spouses and Fiances", "Parents and Siblings");
		List<String> level13 = asList("K-1 Fiance Visas", "Marriage Interviews");
		assertTrue(waitFor(() -> rows(list).equals(level1)));
		click(list, 1);
		assertTrue(waitFor(() -> rows(list).equals(level13)));
		click(list, 1);
		assertTrue(waitFor(() -> rows(list).equals(asList("Proving You Met in Person", "Wedding Within Ninety Days"))));

		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(waitFor(() -> rows(list).equals(level13)));
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(waitFor(() -> rows(list).equals(level1)));
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void audioRowsAreNewUntilPlayedAndPullReloadsAndLongPressShares() {
		AudioDetailActivity detail = detail(2);
		ListView list = list(detail);
		// Waits for at least three children, the header and two rows, so icon can read children 1
		// and 2.
		assertTrue(waitFor(() -> list.getChildCount() >= 3 && rows(list).size() == 2));
		assertEquals(asList("F-1 Visa Interview Questions", "Optional Practical Training Rules"), rows(list));
		assertEquals(R.drawable.new_audio_mp, icon(list, 1));

		click(list, 1);
		Activity player = next();
		assertTrue(player instanceof MediaPlayerActivity);
		String server = "http://127.0.0.1:" + backend.port();
		// Clicking a row opens the player with the stream URL and the duration in seconds as
		// extras. The database still stores "false" for the item at this point.
		assertEquals(server + "/audio/talk.mp3", player.getIntent().getStringExtra("audio_url"));
		assertEquals("6", player.getIntent().getStringExtra("duration"));
		assertEquals("false", Utils.dbHelper.getSingleAudio("Student Visas", "101"));
		player.findViewById(R.id.iv_back).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		// After a pause and resume, the played row shows the plain icon while the other row keeps
		// the new one.
		assertTrue(waitFor(() -> icon(list, 1) == R.drawable.audio_mp));
		assertEquals(R.drawable.new_audio_mp, icon(list, 2));

		// a pull down past the threshold reloads the list from the stand-in
		ListAdapter before = list.getAdapter();
		PullToRefreshView pull = (PullToRefreshView) detail.findViewById(R.id.ptrv_data);
		long t = SystemClock.uptimeMillis();
		// Y positions of one gesture, 20 ms apart: down at 10, moves to 40, 300 and 600, then up
		// at 600. The first move starts the pull once past the touch slop. At 600 the indicator is
		// (600 - 10) / 2 = 295 px, past the 60 dp threshold at any density up to 4, so the release
		// refreshes.
		int[] ys = { 10, 40, 300, 600, 600 };
		for (int i = 0; i < ys.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		// The reload shows up as the list getting a different adapter object.
		assertTrue(waitFor(() -> list.getAdapter() != before));
		assertEquals(2, rows(list).size());

		// a long press offers sharing the item, and plays nothing
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog offers four choices. Choosing Email starts a chooser whose wrapped
		// intent carries the item's aac link, and no further activity is started.
		assertEquals(asList("Email", "Facebook", "Twitter", "Cancel"), names(share));
		shadowOf(share).clickOnItem(0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(server + "/audio/talk.aac", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		search(detail, "practical");
		// Searching from the detail screen opens AudioListSearch.
		assertTrue(next() instanceof AudioListSearch);
	}

	@Test
	public void playerCountsDownStopResetsAndTheSeekBarSetsTheVolume() {
		ListView list = list(detail(2));
		assertTrue(waitFor(() -> rows(list).size() == 2));
		click(list, 1);
		Activity player = next();
		TextView time = (TextView) player.findViewById(R.id.tv_time);
		ImageView play = (ImageView) player.findViewById(R.id.iv_playPauseBtn);
		ImageView stop = (ImageView) player.findViewById(R.id.iv_stopBtn);
		// The player first shows the full six seconds. Play disables itself and gives stop its
		// enabled image.
		assertEquals("00:00:06", time.getText().toString());
		play.performClick();
		assertFalse(play.isEnabled());
		assertEquals(R.drawable.stopbtn, shadowOf(stop.getDrawable()).getCreatedFromResId());
		seconds(3);
		assertEquals("00:00:04", time.getText().toString());
		// the stand-in plays the stream to its end; the controls then reset
		assertTrue(waitFor(() -> play.isEnabled() && time.getText().toString().equals("00:00:06")));

		play.performClick();
		seconds(2);
		assertEquals("00:00:05", time.getText().toString());
		stop.performClick();
		// Stop puts the full time back at once, re-enables play and gives stop its disabled image.
		assertEquals("00:00:06", time.getText().toString());
		assertTrue(play.isEnabled());
		assertEquals(R.drawable.disablestopbtn, shadowOf(stop.getDrawable()).getCreatedFromResId());

		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) player.findViewById(R.id.sb_volume);
		// The seek bar's range is the music stream's maximum volume, and moving the bar sets that
		// stream's volume directly.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(volume.getMax() / 2 + 1);
		assertEquals(volume.getMax() / 2 + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	MediaPlayerActivity player() {
		// Builds the player alone, with the same extras a row click gives, without going through
		// the launcher and lists.
		return (MediaPlayerActivity) AppHost.build(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("audio_url", "http://127.0.0.1:" + backend.port() + "/audio/talk.mp3").putExtra("duration", "6"));
	}

	@Test
	public void theCountdownGoesOnOnceTheBufferIsFilled() {
		MediaPlayerActivity player = player();
		player.findViewById(R.id.iv_playPauseBtn).performClick();
		// the player reports its buffer filling, then playing
		player.playerPCMFeedBuffer(false, 0, 1500);
		player.playerPCMFeedBuffer(true, 1500, 1500);
		// With the buffer callbacks fed by hand, three seconds still read 00:00:04, as in an
		// ordinary play.
		seconds(3);
		assertEquals("00:00:04", ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void playRightAfterStopCountsDownFromTheFullTime() {
		MediaPlayerActivity player = player();
		View play = player.findViewById(R.id.iv_playPauseBtn);
		play.performClick();
		seconds(2);
		player.findViewById(R.id.iv_stopBtn).performClick();
		play.performClick();
		seconds(2);
		// Play, stop and play again must count from the full six seconds, so two seconds later the
		// display reads 5, the same as after a first play.
		assertEquals("00:00:05", ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
	}

	/** The clock moves on second by second. */
	static void seconds(int n) {
		for (int i = 0; i < n; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aStreamThatFailsShowsItsError() {
		Activity player = AppHost.build(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("audio_url", "http://127.0.0.1:" + backend.port() + "/audio/missing.aac").putExtra("duration", "6"));
		player.findViewById(R.id.iv_playPauseBtn).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The failed stream's error reaches an alert dialog whose message includes the HTTP
		// status, 404 for the file the server lacks.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("HTTP 404"));
	}

	static List<String> names(AlertDialog dialog) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = dialog.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(a.getItem(i).toString());
		return out;
	}
}
