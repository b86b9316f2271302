package com.fenrarel.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import backend.BackendServer;

import com.fenrarel.com.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tests run the app as AppHost does: a new process on the backend stand-in, screens closed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer backend;

	@Before
	public void newProcess() throws Exception {
		backend = AppHost.newProcess();
	}

	@After
	public void closeScreens() {
		AppHost.closeAll();
	}

	/** From the launcher until the splash hands over: the Video tab. */
	protected Activity start() {
		AppHost.launch();
		return next();
	}

	/** The screen the app opened next, waiting up to 15 s for it. */
	protected Activity next() {
		Activity[] screen = new Activity[1];
		AppHost.runUntil(() -> (screen[0] = AppHost.next()) != null, 15000);
		assertNotNull("no screen opened", screen[0]);
		return screen[0];
	}

	/** Taps the view and returns the screen it opens. */
	protected Activity tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return next();
	}

	protected boolean waitFor(BooleanSupplier done) {
		return AppHost.runUntil(done, 10000);
	}

	/** The device loses its network. */
	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The message of the info or error panel shown last, or null. */
	protected static String panel() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView subtitle = dialog == null ? null : (TextView) dialog.findViewById(R.id.subtitle);
		return subtitle == null ? null : subtitle.getText().toString();
	}
}
