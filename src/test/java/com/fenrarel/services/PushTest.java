/*
 * Runs the app against the backend server to check push polling. Starting the app must raise
 * exactly one notification, whose intent opens the message, and must store its id; a repeat poll
 * must then raise none. The settings toggle must stop and restart the service and its polling
 * thread and store pushStatus each time. endPolling runs before the base class's closeScreens and
 * waits for the polling thread, so the thread does not outlive the test.
 */
package com.fenrarel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrarel.asyncTask.pushMessage;
import com.fenrarel.com.R;
import com.fenrarel.host.AppHost;
import com.fenrarel.host.AppTest;
import com.fenrarel.utils.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 11 and 19: push polling from the start, its notification, and the More tab's toggle. */
public class PushTest extends AppTest {

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@After
	public void endPolling() throws Exception {
		Thread thread = Utils.thread;
		if (thread != null) {
			thread.interrupt();
			// Waits up to 5 s for the thread to end, since newProcess only interrupts it.
			thread.join(5000);
		}
	}

	@Test
	public void aNewPushIdRaisesOneNotificationThatOpensTheMessage() throws Exception {
		start();
		assertTrue(waitFor(() -> notes.size() == 1));
		// The test expects the id to be stored by the time the notification shows.
		assertEquals("42", Utils.sp.getString("pushID", ""));

		// The notification's PendingIntent is unwrapped to the Intent it carries, and that Intent
		// is built the way a tap would open it.
		Intent intent = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent();
		Activity screen = AppHost.build(intent);
		ScrollView page = (ScrollView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		TextView shown = (TextView) page.getChildAt(0);
		assertEquals("The January 2014 Visa Bulletin is out: cutoff dates moved forward.", shown.getText().toString());
		// Opening the message must also clear the notification.
		assertEquals(0, notes.size());

		// the same id again: no notification
		new pushMessage(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		assertEquals(0, notes.size());
	}

	@Test
	public void theSettingsToggleStopsAndStartsPolling() throws Exception {
		Activity more = tap(start(), R.id.tab_more);
		assertTrue(waitFor(() -> Utils.isMyServiceRunning(app) && Utils.thread != null));
		// Kept to show that turning push on again starts a new thread rather than reusing this
		// one.
		Thread first = Utils.thread;

		more.findViewById(R.id.iv_setting).performClick();
		ToggleButton toggle = (ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.tb_pushNotification);
		assertTrue(toggle.isChecked());

		toggle.performClick();
		// Off means the service is gone and the old thread has actually ended, not just been
		// interrupted.
		assertTrue(waitFor(() -> !Utils.isMyServiceRunning(app) && !first.isAlive()));
		assertFalse(Utils.sp.getBoolean("pushStatus", true));

		toggle.performClick();
		assertTrue(waitFor(() -> Utils.isMyServiceRunning(app) && Utils.thread != first && Utils.thread.isAlive()));
		assertTrue(Utils.sp.getBoolean("pushStatus", false));
	}

	@Test
	public void turningPushOffAfterTheServiceEndedIsKept() {
		Activity more = tap(start(), R.id.tab_more);
		assertTrue(waitFor(() -> Utils.isMyServiceRunning(app)));
		// the system ends the service
		app.stopService(Utils.serviceIntent);
		assertTrue(waitFor(() -> !Utils.isMyServiceRunning(app)));

		more.findViewById(R.id.iv_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tb_pushNotification).performClick();
		// Checked without waiting, so the preference must be written during the click itself.
		assertFalse(Utils.sp.getBoolean("pushStatus", true));
	}
}
