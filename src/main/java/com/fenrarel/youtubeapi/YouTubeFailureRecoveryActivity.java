/*
 * Subclasses supply the player provider and handle success; this class handles only failure. The
 * request code ties the error dialog's result back here. Any result for it, even a cancel, starts
 * a new initialize with the developer key.
 */
package com.fenrarel.youtubeapi;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base for screens with a YouTube player: a failed initialization shows the result's recovery
 * dialog when the user can fix it, else a toast; coming back from recovery initializes again.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	/**
	 * The request code given to the error dialog, which onActivityResult matches to know that the
	 * recovery screen has returned.
	 */
	private static final int RECOVERY_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			Toast.makeText(this, "Could not start the YouTube player (" + result + ")", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_REQUEST) {
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
		}
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
