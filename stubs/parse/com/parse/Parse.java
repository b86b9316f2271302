// Stand-in for the Parse SDK (com.parse), written from the app's calls: no network; it keeps
// what it is given.
package com.parse;

import android.content.Context;

public class Parse {

	static Context context;
	static String applicationId, clientKey;

	public static void initialize(Context c, String appId, String key) {
		context = c.getApplicationContext();
		applicationId = appId;
		clientKey = key;
	}
}
