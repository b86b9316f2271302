/*
 * Stand-in for the Facebook SDK sample's SessionEvents: the registered auth listeners, told
 * when LoginButton signs in.
 */
package com.fenrarel.facebook.login;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		/**
		 * Nothing in this stub calls onAuthFail; the sample calls it when sign-in fails.
		 */
		void onAuthFail(String error);
	}

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}
}
