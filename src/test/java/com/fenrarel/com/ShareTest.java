/*
 * Opens the share popup of the first Bulletin detail and checks each channel: email, Twitter and
 * Facebook. Email and Twitter end in a chooser around ACTION_SEND, read through chosen(). Twitter
 * sharing depends on which packages answer the image/jpeg query that install() registers. Facebook
 * posts are recorded in Facebook.posts and the user id in Utils.sp, and a later share reuses the
 * session without a second login. Sharing hides the popup, so tests tap iv_mail again before each
 * new share.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.fenrarel.facebook.Facebook;
import com.fenrarel.host.AppTest;
import com.fenrarel.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 18: the share popup of a detail screen (Bulletin -> the first row). */
public class ShareTest extends AppTest {

	/**
	 * The text every channel shares for the first bulletin is its description, a blank line, then
	 * the PDF link's text. Comparisons trim it.
	 */
	static final String TEXT = "Cutoff dates for January 2014 are published. Family and employment charts are inside."
			+ "\n\nDownload the January 2014 bulletin (PDF)";

	/** Bulletin -> the first row's detail, its share popup opened. */
	Activity openSharePopup() {
		ListView page = shownPage(tap(start(), R.id.tab_bulletin));
		// Row 0 is the January 2014 bulletin that TEXT describes.
		page.performItemClick(page.getChildAt(0), 0, 0);
		Activity detail = next();
		assertTrue(detail instanceof BulletinDetailActivity);
		detail.findViewById(R.id.iv_mail).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_sharePopup).getVisibility());
		return detail;
	}

	static Intent chosen() {
		// Takes the next started intent and unwraps the chooser's EXTRA_INTENT, asserting both
		// actions along the way.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** Installs an app that takes ACTION_SEND of image/jpeg. */
	static void install(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".ShareActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
	}

	@Test
	public void emailSendsTheText() {
		Activity detail = openSharePopup();
		detail.findViewById(R.id.iv_shareEmail).performClick();

		assertEquals(TEXT, chosen().getStringExtra(Intent.EXTRA_TEXT).trim());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_sharePopup).getVisibility());
	}

	@Test
	public void twitterNeedsAnAppNamedTwi() {
		// With only this package installed, Twitter sharing shows an alert and starts nothing.
		install("com.example.mail");
		Activity detail = openSharePopup();
		detail.findViewById(R.id.iv_shareTwitter).performClick();
		assertEquals("Please install Twitter applicaiton from Google Play.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		install("com.twitter.android");
		// Reopens the popup before the second try.
		detail.findViewById(R.id.iv_mail).performClick();
		detail.findViewById(R.id.iv_shareTwitter).performClick();
		Intent send = chosen();
		// The send is addressed to the Twitter package and typed text/plain, although the app was
		// found through an image/jpeg query.
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals("text/plain", send.getType());
		assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT).trim());
	}

	@Test
	public void facebookLogsInOnceThenPosts() {
		Activity detail = openSharePopup();
		detail.findViewById(R.id.iv_shareFacebook).performClick();
		// Without a session the first tap posts nothing; the login button has to be tapped first.
		assertTrue(Facebook.posts.isEmpty());
		detail.findViewById(R.id.iv_facebook_login).performClick();
		// The waitFor result is not asserted, so a timeout shows up in the checks that follow.
		waitFor(() -> "Article is shared successfully.".equals(panel()));
		assertEquals(1, Facebook.posts.size());
		assertEquals(TEXT, Facebook.posts.get(0).getString("message").trim());
		// Login stores the user id under "facebook_id".
		assertEquals("100001", Utils.sp.getString("facebook_id", ""));

		// the session is restored: the next share posts at once
		detail.findViewById(R.id.iv_mail).performClick();
		detail.findViewById(R.id.iv_shareFacebook).performClick();
		// A second post with no login confirms that the session is reused.
		waitFor(() -> Facebook.posts.size() == 2);
		assertEquals(TEXT, Facebook.posts.get(1).getString("message").trim());
	}
}
