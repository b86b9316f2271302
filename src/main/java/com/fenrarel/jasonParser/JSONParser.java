/*
 * Fetches a URL with a plain GET and returns the body, either as a String decoded as UTF-8 or
 * parsed as a JSON object. getJSONFromUrl is built on getJSONTweetFromUrl, and both log failures
 * and return null instead of throwing.
 */
package com.fenrarel.jasonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.util.Log;

public class JSONParser {

	// The response body parsed as a JSON object, or null when the request or the parse fails
	// (callers check for null).
	public JSONObject getJSONFromUrl(String url) {
		String body = getJSONTweetFromUrl(url);
		if (body == null)
			return null;
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e("JSONParser", "Error parsing data " + e);
			return null;
		}
	}

	// The response body as a String, or null when the request fails.
	public String getJSONTweetFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getInputStream throws for an HTTP error status, so such a response is reported as
			// null, like a network failure.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until read returns -1. Bytes are decoded only at the end,
			// so a multi-byte character split across two chunks stays whole.
			while ((n = is.read(buf)) != -1)
				out.write(buf, 0, n);
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("JSONParser", "Error reading " + url + " " + e);
			return null;
		}
	}
}
