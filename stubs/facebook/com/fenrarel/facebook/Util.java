/*
 * Stand-in for the Facebook Android SDK's Util: an alert dialog and parsing of Graph answers.
 */
package com.fenrarel.facebook;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).show();
	}

	/** Parses a Graph answer; an answer carrying "error" throws FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Only the "error" key is checked here; the SDK's parseJson also throws for legacy
		// error_code or error_msg answers and a bare "false".
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
