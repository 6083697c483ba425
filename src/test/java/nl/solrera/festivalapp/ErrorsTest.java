/*
 * Checks how failures reach the user. A server refusal shows its own message in an alert. An
 * unreachable or unserved host shows the generic communication error and leaves the about title
 * empty. An invalid token signs the user out. Screens are built straight from intents with a Key
 * extra, after MainMenu has created the shared client.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;
import nl.solrera.festivalapp.activities.ScreeningDetailsActivity;

/** Job 23 (and issue 4's unreachable host): failed and refused calls, and an invalid token. */
public class ErrorsTest extends AppTestCase {

	@Test
	public void refusedCallShowsTheServersMessage() {
		startMainMenu();
		openScreening("s-999");
		// s-999 is a key the server rejects, and its message reaches the alert unchanged.
		waitUntil(() -> alert() != null);
		assertEquals("Unknown screening: s-999", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void unreachableOrUnservedHostShowsTheCommunicationError() {
		// localhost bypasses the proxy, so the closed port refuses the connection; the stand-in
		// answers a host it does not serve with 404.
		for (String host : new String[] { "localhost:" + closedPort(), "unknown.festival.example" }) {
			MainMenu menu = startMainMenu();
			// The shared client is swapped after MainMenu created it, so the about screen's
			// request goes to the failing host.
			ApplicationGlobals.festivalClient = new FestivalClient(null, "1.0", host, "2015", "en");
			menu.findViewById(R.id.title_rightbutton).performClick();
			AboutActivity about = next(menu, AboutActivity.class);
			waitUntil(() -> alert() != null);
			assertEquals(about.getString(R.string.error_communication), shadowOf(alert()).getMessage().toString());
			assertEquals("", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
			// Dismissed so that the next pass's waitUntil does not find this alert still showing.
			alert().dismiss();
		}
	}

	@Test
	public void invalidTokenLogsTheUserOut() {
		MainMenu menu = startMainMenu();
		UserSettings.storeUserToken("expired-token", "1", "B-1", menu);
		ScreeningDetailsActivity details = openScreening("s-202");
		// Logged out, the screen drops its calendar row.
		waitUntil(() -> details.findViewById(R.id.screening_calendar_row) == null);
		assertFalse(UserSettings.hasUserToken(details));
		// The location requests still queued finish within this test.
		TextView place = details.findViewById(R.id.location_title);
		waitUntil(() -> place.getText().length() > 0);
	}

	/** The showing alert, not the client's progress dialog (also an AlertDialog). */
	private static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null while the latest dialog is hidden or none exists, so waitUntil keeps polling.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	private static ScreeningDetailsActivity openScreening(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreeningDetailsActivity.class).putExtra("Key", key);
		return Robolectric.buildActivity(ScreeningDetailsActivity.class, intent).setup().get();
	}
}
