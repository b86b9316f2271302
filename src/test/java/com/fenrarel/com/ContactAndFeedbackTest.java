/*
 * Exercises the contact dialog behind the phone icon and the feedback form on the More tab,
 * checking the intents they start and what the backend records. Helpers wrap Robolectric shadows:
 * contact opens the dialog and picks an item, started pops the next recorded activity intent, sim
 * sets the SIM state, and submit fills the four fields and clicks send. An accepted message
 * reaches the backend as one tab-separated line in CONTACTS. Tests delete that file first and read
 * it back through contactLines. The last test calls the signed PHP endpoint directly with
 * JSONParser and SaltSign values.
 */
package com.fenrarel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.fenrarel.host.AppTest;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 16 and 17: the Contact dialog and the Feedback form, on the backend stand-in; signed calls. */
public class ContactAndFeedbackTest extends AppTest {

	/**
	 * This path is relative to the directory the tests run in, and the backend appends one line
	 * per accepted message.
	 */
	static final Path CONTACTS = Paths.get("target/backend/contact_messages.txt");

	/** Taps the phone icon and picks the dialog's item. */
	static AlertDialog contact(Activity screen, int item) {
		screen.findViewById(R.id.iv_phone).performClick();
		// Must follow the click: the latest dialog is the one that click just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	static Intent started() {
		// Each call takes the intent off the shadow application's queue, so the next call returns
		// a later intent or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void sim(int state) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
	}

	@Test
	public void contactMailsTheAdminAndDialsOnlyWithASim() {
		Activity video = start();
		video.findViewById(R.id.iv_phone).performClick();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// The list holds exactly three items in a fixed order, and their positions are the indices
		// that contact() clicks.
		assertEquals(3, items.getCount());
		assertEquals("Email", items.getItem(0));
		assertEquals("Phone", items.getItem(1));
		assertEquals("Cancel", items.getItem(2));
		// the address arrives from get_admin_email.php a moment later
		assertTrue(waitFor(() -> !Utils.email.isEmpty()));
		// Picking Email only after the address has arrived means the ACTION_SEND inside the
		// chooser carries one fetched address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@sample-firm.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// With a ready SIM, choosing Phone starts ACTION_DIAL with a tel: URI.
		sim(TelephonyManager.SIM_STATE_READY);
		contact(video, 1);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());

		// from the More tab, without a SIM: a warning and no call
		Activity more = tap(video, R.id.tab_more);
		sim(TelephonyManager.SIM_STATE_ABSENT);
		contact(more, 1);
		assertEquals("Sim card not ready.", panel());
		// The refusal starts no activity, so the queue stays empty.
		assertNull(started());
	}

	static String submit(Activity form, String name, String email, String subject, String message) {
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_email)).setText(email);
		((EditText) form.findViewById(R.id.et_subject)).setText(subject);
		((EditText) form.findViewById(R.id.et_message)).setText(message);
		form.findViewById(R.id.iv_submit).performClick();
		// Refused forms set the panel at once. Accepted ones send later, so callers wait on
		// panel() themselves.
		return panel();
	}

	@Test
	public void feedbackChecksTheFormAndPostsItToTheBackend() throws Exception {
		// Removing the file first lets its absence prove that the refused forms posted nothing.
		Files.deleteIfExists(CONTACTS);
		Activity form = tap(tap(start(), R.id.tab_more), R.id.feedback_layout);
		assertTrue(form instanceof FeedbackActivity);

		assertEquals("Please enter your name", submit(form, "", "", "", ""));
		assertEquals("Please enter your email address", submit(form, "Anna", "", "", ""));
		assertEquals("Please enter valid email address", submit(form, "Anna", "anna@mail", "Visa", "Hi"));
		assertEquals("Please enter subject", submit(form, "Anna", "anna@mail.example.com", "", "Hi"));
		assertEquals("Please enter your message", submit(form, "Anna", "anna@mail.example.com", "Visa", ""));
		assertFalse(Files.exists(CONTACTS));

		submit(form, "Anna Lee", "anna@mail.example.com", "Work visa", "How long & how much?");
		// Sending happens later, so the test polls the panel until the success message appears.
		assertTrue(waitFor(() -> "Mail sent successfully.".equals(panel())));
		// one line: the refused forms posted nothing, even later
		String line = new String(Files.readAllBytes(CONTACTS), StandardCharsets.UTF_8);
		assertEquals(line, 1, line.split("\n").length);
		// Spaces and "&" arrive unchanged, and the category is "Technical Issues" although the
		// test never sets one.
		assertTrue(line, line.contains("username=Anna Lee\temail=anna@mail.example.com\tsubject=Work visa\t"
				+ "category=Technical Issues\tmessage=How long & how much?\n"));
		// A successful send empties all four fields.
		for (int id : new int[] { R.id.et_name, R.id.et_email, R.id.et_subject, R.id.et_message })
			assertEquals("", ((EditText) form.findViewById(id)).getText().toString());

		// a second message on the same screen carries the category as it is set, not encoded again
		submit(form, "Ben", "ben@mail.example.com", "Visa", "Again");
		// Polls until the second line exists; contactLines returns an empty array while the file
		// cannot be read.
		assertTrue(waitFor(() -> contactLines().length == 2));
		String second = contactLines()[1];
		// The file ends in "\n", and split drops the trailing empty string, so the last element
		// ends with the message itself.
		assertTrue(second, second.endsWith("username=Ben\temail=ben@mail.example.com\tsubject=Visa\tcategory=Technical Issues\tmessage=Again"));
	}

	@Test
	public void aSendThatGetsNoAnswerIsNotReportedAsSent() {
		Activity form = tap(tap(start(), R.id.tab_more), R.id.feedback_layout);
		submit(form, "Anna Lee", "anna@mail.example.com", "Work visa", "Hello");
		assertTrue(waitFor(() -> "Mail sent successfully.".equals(panel())));
		// the backend goes away: nothing answers at the proxy's port
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			submit(form, "Ben", "ben@mail.example.com", "Visa", "Again");
			assertTrue(waitFor(() -> "Mail could not be sent. Please try again later.".equals(panel())));
			// After a failure the fields keep their text, unlike after a success.
			assertEquals("Again", ((EditText) form.findViewById(R.id.et_message)).getText().toString());
		} finally {
			// Restoring the port in finally keeps later tests reaching the backend even if an
			// assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}

	static String[] contactLines() {
		try {
			return new String(Files.readAllBytes(CONTACTS), StandardCharsets.UTF_8).split("\n");
		} catch (java.io.IOException e) {
			// A missing or unreadable file counts as no lines instead of an error, so polling can
			// continue.
			return new String[0];
		}
	}

	@Test
	public void aCallWithAWrongSignIsRefused() throws Exception {
		// Each SaltSign makes its own salt with a matching sign. A second instance's sign belongs
		// to another salt, the server refuses it, and JSONParser yields null.
		SaltSign ss = new SaltSign("coco");
		String url = Utils.url + "get_admin_email.php?salt=" + ss.salt + "&sign=";
		// a sign made for another salt
		assertNull(new JSONParser().getJSONFromUrl(url + new SaltSign("coco").sign));
		JSONObject json = new JSONParser().getJSONFromUrl(url + ss.sign);
		assertNotNull(json);
		// The JSON carries the address percent-encoded, so "@" reads as %40.
		assertEquals("info%40sample-firm.example", json.getString("email"));
	}
}
