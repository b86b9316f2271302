/*
 * Stand-in for the AAC decoder library's ArrayAACPlayer, the AACPlayer that decodes through an
 * ArrayDecoder. The stand-in decodes nothing; see AACPlayer.
 */
package com.spoledge.aacplayer;

public class ArrayAACPlayer extends AACPlayer {

	/**
	 * Ignores the decoder, which the library decodes through.
	 */
	public ArrayAACPlayer(ArrayDecoder decoder, PlayerCallback playerCallback,
			int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		super(playerCallback, audioBufferCapacityMs, decodeBufferCapacityMs);
	}
}
