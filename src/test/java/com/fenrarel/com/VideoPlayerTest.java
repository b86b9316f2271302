/*
 * Checks that a video thumbnail opens videoDetailActivity and that its player cues the id taken
 * from the feed's media URL, in portrait and in landscape. play() taps the row's thumbnail, takes
 * the next activity and reads the text of the player view's first child.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a video's thumbnail opens the detail screen, whose player cues the feed's video id. */
public class VideoPlayerTest extends AppTest {

	/** Taps the thumbnail of the row and returns what the opened player shows. */
	String play(Activity tab, int row) {
		shownPage(tab).getChildAt(row).findViewById(R.id.iv_thumb).performClick();
		Activity detail = next();
		assertTrue(detail instanceof videoDetailActivity);
		ViewGroup player = (ViewGroup) detail.findViewById(R.id.vv_youtube);
		// The first child of vv_youtube is a TextView reading "YouTube video: " plus the cued id.
		return ((TextView) player.getChildAt(0)).getText().toString();
	}

	@Test
	public void thumbnailOpensThePlayerCueingTheVideo() {
		Activity tab = start();
		// the feed's first item has the media URL http://youtube.com/v/Xq3LmT8vZa1
		assertEquals("YouTube video: Xq3LmT8vZa1", play(tab, 0));

		// held in landscape, the screen sets up only the player, which cues as well
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals("YouTube video: Rb7NpW2kYc4", play(tab, 1));
	}
}
