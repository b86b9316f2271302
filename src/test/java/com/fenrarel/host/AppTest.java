/*
 * Base class that gives every test a fresh app state through AppHost.newProcess, closes its
 * screens afterwards, and adds helpers that drive and read the UI. The navigation helpers wait
 * with AppHost.runUntil and then assert, so a screen or row that never appears fails the test with
 * a message instead of hanging. The readers take text from views, from the WebView's loaded data
 * and from the latest dialog.
 */
package com.fenrarel.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fenrarel.com.R;

import java.util.List;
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

	/**
	 * Only screens are closed; the backend server stays up and the next test's newProcess reuses
	 * it.
	 */
	@After
	public void closeScreens() {
		AppHost.closeAll();
	}

	/** From the launcher until the splash hands over: the Video tab. */
	protected Activity start() {
		// The launcher's own activity is not returned; the result is the screen it opens next.
		AppHost.launch();
		return next();
	}

	/** The screen the app opened next, waiting up to 15 s for it. */
	protected Activity next() {
		Activity[] screen = new Activity[1];
		// runUntil's result is not checked: a timeout leaves the slot null, and the assertion
		// reports it.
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
		// With no active network info set, getActiveNetworkInfo returns null, the usual sign of no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The list of the page the screen's pager shows, once its rows are laid out. */
	protected static ListView shownPage(Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		ListView[] page = new ListView[1];
		AppHost.runUntil(() -> {
			// each page's fragment gets its position in its arguments; none yet is a null list
			Fragment fragment = null;
			List<Fragment> pages = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
			// The support library's list can be null before any fragment is added, and it can hold
			// null slots for removed fragments.
			if (pages != null)
				for (Fragment f : pages)
					if (f != null && f.getArguments() != null && f.getArguments().getInt("position", -1) == pager.getCurrentItem())
						fragment = f;
			page[0] = fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.ptrv_data);
			// Polls until at least one row view is laid out, not merely until the adapter has
			// data.
			return page[0] != null && page[0].getChildCount() > 0;
		}, 15000);
		assertNotNull("no rows", page[0]);
		return page[0];
	}

	/** Types the query in the screen's search field and presses the keyboard's search key. */
	protected static void search(Activity screen, String query) {
		EditText field = (EditText) screen.findViewById(R.id.et_search);
		field.setText(query);
		// The text is set first so the action handler sees the query, as when a user types and
		// then presses search.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** What a detail screen's WebView shows. */
	protected static String body(Activity detail) {
		// Reads the data of the last loadDataWithBaseURL call; a page loaded only through loadUrl
		// does not show up here.
		return shadowOf((WebView) detail.findViewById(R.id.wv_description)).getLastLoadDataWithBaseURL().data;
	}

	/** The message of the info or error panel shown last, or null. */
	protected static String panel() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView subtitle = dialog == null ? null : (TextView) dialog.findViewById(R.id.subtitle);
		// Null when no dialog was shown or when the latest dialog has no subtitle view.
		return subtitle == null ? null : subtitle.getText().toString();
	}
}
