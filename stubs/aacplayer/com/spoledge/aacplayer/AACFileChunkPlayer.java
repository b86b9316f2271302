/*
 * Stand-in for the AAC decoder library's AACFileChunkPlayer, a player for AAC files fetched in
 * chunks. The app only stops it; it plays like AACPlayer.
 */
package com.spoledge.aacplayer;

public class AACFileChunkPlayer extends AACPlayer {

	public AACFileChunkPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs,
			int decodeBufferCapacityMs) {
		super(playerCallback, audioBufferCapacityMs, decodeBufferCapacityMs);
	}
}
