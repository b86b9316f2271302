/*
 * Stand-in for the Facebook SDK sample's SessionStore: keeps the access token in the context's
 * SharedPreferences ("facebook-session") and gives it back to a Facebook object.
 */
package com.fenrarel.facebook.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrarel.facebook.Facebook;

public class SessionStore {

	private static final String NAME = "facebook-session";
	private static final String TOKEN = "access_token";

	public static void save(Facebook session, Context context) {
		// Only the token is kept; the sample also stores and restores its expiry time.
		prefs(context).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	/** Sets the stored token on the session; true when that gives a valid session. */
	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(prefs(context).getString(TOKEN, null));
		return session.isSessionValid();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
