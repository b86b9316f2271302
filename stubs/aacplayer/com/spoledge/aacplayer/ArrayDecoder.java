/*
 * Stand-in for the AAC decoder library's ArrayDecoder, the native AAC decoder. Nothing is
 * decoded here.
 */
package com.spoledge.aacplayer;

public class ArrayDecoder {

	/**
	 * The decoder type is ignored in this stub.
	 */
	public static ArrayDecoder create(int decoder) {
		return new ArrayDecoder();
	}
}
