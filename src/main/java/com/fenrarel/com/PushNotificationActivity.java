/*
 * Shows a pushed message's text full screen in a scrolling text view built in code, with no layout
 * file, and removes the matching notification from the status bar.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Opened from a push notification: shows the "msgBody" extra and clears the notification whose
 * id is the "notificationId" extra.
 */
public class PushNotificationActivity extends Activity {

	TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or the platform throws. The
		// title bar is dropped and the window is made full screen before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tv_message = new TextView(this);
		tv_message.setPadding(20, 20, 20, 20);
		tv_message.setTextSize(18);
		tv_message.setText(getIntent().getStringExtra("msgBody"));
		ScrollView sv = new ScrollView(this);
		sv.addView(tv_message);
		setContentView(sv);

		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A missing notificationId extra reads as 0, so the notification with id 0 is the one
		// cancelled.
		mgr.cancel(getIntent().getIntExtra("notificationId", 0));
	}
}
