/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs a Facebook request on a
 * thread of its own and hands the response to the listener.
 */
package com.fenrarel.facebook;

public class AsyncFacebookRunner {

	/**
	 * Only onComplete is declared here; the SDK's RequestListener also has callbacks for IO,
	 * file-not-found, malformed URL and Facebook errors.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(facebook.request(graphPath), null);
			}
		}.start();
	}
}
