/*
 * Stand-in for the AAC decoder library's PlayerCallback: what a player reports to its owner,
 * from the player's own thread.
 */
package com.spoledge.aacplayer;

public interface PlayerCallback {

	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);
}
