/*
 * Opens screens from the More tab and checks what each one loads or launches. The forum, about and
 * help WebViews are checked by their last loaded URL. The social-media and tweet rows are checked
 * by the ACTION_VIEW intents they start. browser() pops the next started intent and asserts its
 * action, and loaded() reads a WebView shadow's last URL.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrarel.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13 (Forum, About us, Help), 14 (Social media) and 15 (Tweets), from the More tab. */
public class MoreScreensTest extends AppTest {

	static Intent browser() {
		// Consumes the intent, so each call sees the next one in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	static String loaded(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void forumAboutAndHelpLoadTheirPages() {
		Activity more = tap(start(), R.id.tab_more);
		// The forum URL comes from the preference the splash stored, while about and help load
		// fixed URLs; both of those use wv_aboutus.
		assertEquals("http://127.0.0.1:" + backend.port() + "/forum.php?styleid=23", loaded(tap(more, R.id.forum_layout), R.id.wv_forum));
		assertEquals("http://www.app-backend.example/iphone/get_content.php", loaded(tap(more, R.id.about_layout), R.id.wv_aboutus));
		assertEquals("http://www.sample-firm.example/iphone/get_help.php", loaded(tap(more, R.id.help_layout), R.id.wv_aboutus));
	}

	@Test
	public void socialMediaRowsOpenTheBrowser() {
		Activity social = tap(tap(start(), R.id.tab_more), R.id.social_layout);
		int[] rows = { R.id.facebook_layout, R.id.twitter_layout, R.id.linkedin_layout, R.id.youtube_layout };
		String[] urls = { "http://www.facebook.com/examplefirm", "https://twitter.com/examplefirm",
				"http://www.linkedin.com/in/exampleperson?_mSplash=1", "http://www.youtube.com/user/examplefirm/" };
		// rows and urls are matched by index; each click must start exactly one intent, or the
		// pairs shift.
		for (int i = 0; i < rows.length; i++) {
			social.findViewById(rows[i]).performClick();
			assertEquals(urls[i], browser().getDataString());
		}
	}

	@Test
	public void tweetsShowNameTextAndImageAndOpenTheirLink() {
		Activity tweets = tap(tap(start(), R.id.tab_more), R.id.tweet_layout);
		ListView l = shownPage(tweets);
		// Row 1 is the second tweet, the one the checks below expect.
		View row = l.getChildAt(1);
		assertEquals("VisaUpdates", text(row, R.id.tv_fromName));
		assertEquals("January 2014 Visa Bulletin: EB-2 India advances two months.", text(row, R.id.tv_text));
		// the full-size profile image (the answer names the _normal one, which the server lacks)
		assertTrue(waitFor(() -> ((ImageView) row.findViewById(R.id.iv_image)).getDrawable() != null));

		l.performItemClick(row, 1, 1);
		// The link is built from the sender's name and the status id.
		assertEquals("http://twitter.com/VisaUpdates/statuses/410000000000000011", browser().getDataString());
	}
}
