// Stand-in for the Parse SDK's ParseInstallation (com.parse): one installation per process;
// saving only marks it saved (no network).
package com.parse;

public class ParseInstallation {

	static ParseInstallation current;
	boolean saved;

	public static ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
		}
		return current;
	}

	public void saveInBackground() {
		saved = true;
	}
}
