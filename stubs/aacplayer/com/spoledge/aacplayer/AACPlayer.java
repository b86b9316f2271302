/*
 * Stand-in for the AAC decoder library's AACPlayer, which streams AAC from a URL into the sound
 * device. This one reads the stream over HTTP on its own thread at a modest pace, without
 * decoding it or making any sound, and reports to the callback as the real player would.
 */
package com.spoledge.aacplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AACPlayer {

	// 512 bytes each 100 ms: about the pace of a 40 kbit/s stream
	private static final int CHUNK = 512;
	private static final int CHUNK_MS = 100;

	private PlayerCallback playerCallback;
	private int audioBufferCapacityMs;
	private boolean stopped;

	/**
	 * decodeBufferCapacityMs is ignored in this stub, whereas the library's player sizes its
	 * decode buffer by it.
	 */
	public AACPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.playerCallback = playerCallback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
	}

	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				play(url);
			}
		}).start();
	}

	/** Ends the playback; the player then reports only playerStopped. */
	public synchronized void stop() {
		stopped = true;
	}

	private void play(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream in = conn.getInputStream();
			synchronized (this) {
				if (!stopped)
					playerCallback.playerStarted();
			}
			byte[] buf = new byte[CHUNK];
			int chunks = 0;
			while (in.read(buf) != -1) {
				chunks++;
				synchronized (this) {
					if (stopped)
						break;
					playerCallback.playerPCMFeedBuffer(true,
							Math.min(chunks * CHUNK_MS, audioBufferCapacityMs), audioBufferCapacityMs);
				}
				Thread.sleep(CHUNK_MS);
			}
			in.close();
			synchronized (this) {
				// played out: the buffer runs dry
				if (!stopped)
					playerCallback.playerPCMFeedBuffer(false, 0, audioBufferCapacityMs);
			}
		} catch (Exception e) {
			synchronized (this) {
				if (!stopped) {
					playerCallback.playerException(e);
					return;
				}
			}
		}
		// perf is always 100 in this stub, unlike the library, which reports measured decoder
		// speed.
		playerCallback.playerStopped(100);
	}
}
