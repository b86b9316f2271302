/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not be initialised. The stand-in player always initialises, so nothing produces these here.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING, INTERNAL_ERROR;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	/**
	 * requestCode is ignored; the library's dialog uses it to report back through
	 * onActivityResult.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("YouTube")
				.setMessage("The YouTube player is not available (" + name() + ").")
				.setPositiveButton("OK", null).create();
	}
}
