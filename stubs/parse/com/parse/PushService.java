// Stand-in for the Parse SDK's PushService (com.parse): no push channel; it keeps the activity
// class that a push would open.
package com.parse;

import android.content.Context;

public class PushService {

	static Class<?> defaultPushCallback;

	public static void setDefaultPushCallback(Context c, Class<?> cls) {
		defaultPushCallback = cls;
	}
}
