// Stand-in for the Parse SDK's ParseAnalytics (com.parse): no network; it keeps the intent of the
// last app open.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	static Intent lastAppOpened;

	public static void trackAppOpened(Intent intent) {
		lastAppOpened = intent;
	}
}
