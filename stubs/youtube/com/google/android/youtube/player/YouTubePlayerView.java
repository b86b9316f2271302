/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: no network and no video.
 * initialize() hands the listener a player at once; cueVideo shows "YouTube video: <id>" in
 * white on a dark background and reports onLoading, then onLoaded(id).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView label;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF202020);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setTextSize(18);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// developerKey is ignored, wasRestored is always false, and the listener is called before
		// initialize returns; the library checks the key, answers asynchronously and reports true
		// after a restore.
		listener.onInitializationSuccess(this, new Player(), false);
	}

	private class Player implements YouTubePlayer {
		private boolean fullscreen;
		private OnFullscreenListener fullscreenListener;
		private PlayerStateChangeListener stateListener;

		// The stand-in has no fullscreen controls of its own, so the flags change nothing.
		public void addFullscreenControlFlag(int flag) {
		}

		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		public void cueVideo(String videoId) {
			label.setText("YouTube video: " + videoId);
			if (stateListener != null) {
				stateListener.onLoading();
				stateListener.onLoaded(videoId);
			}
		}

		public void setFullscreen(boolean fullscreen) {
			if (this.fullscreen != fullscreen) {
				this.fullscreen = fullscreen;
				if (fullscreenListener != null) {
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		}
	}
}
