/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer: the player interface and its
 * listener types, as far as the app uses them. YouTubePlayerView implements it.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

	void addFullscreenControlFlag(int flag);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean fullscreen);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		/**
		 * Only NOT_PLAYABLE exists here; the library's enum has many more reasons.
		 */
		NOT_PLAYABLE
	}
}
