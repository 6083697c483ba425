/*
 * Checks the main menu. Starting it with no global festival client must create one. Each button
 * must be visible, carry its content description and, when clicked, start its screen with the
 * expected "ListType" extra. One table row per button drives a single loop.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;
import nl.solrera.festivalapp.activities.AccountsActivity;
import nl.solrera.festivalapp.activities.MyFestivalAccountActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;

/** Job 1: the main menu. */
public class MainMenuTest extends AppTestCase {

	/** The six menu buttons and the accounts/info title buttons show and open their screens; the client is made. */
	@Test
	public void showsButtonsOpeningTheirScreensAndCreatesTheClient() {
		// Clearing the client first means the non-null check below shows the menu made it.
		ApplicationGlobals.festivalClient = null;
		MainMenu menu = startMainMenu();
		assertNotNull(ApplicationGlobals.festivalClient);

		// Each row holds {view id, content description or null to skip that check, started
		// activity, expected ListType extra or null when none is set}.
		Object[][] buttons = {
				{ R.id.buttonA, "Films", SearchListActivity.class, "FilmEvents" },
				{ R.id.buttonB, "Day by day", SearchListActivity.class, "DayToDay" },
				{ R.id.buttonC, "News", SearchListActivity.class, "News" },
				{ R.id.buttonD, "Locations", SearchListActivity.class, "Locations" },
				{ R.id.buttonE, "My Festival", MyFestivalActivity.class, null },
				{ R.id.buttonF, "My tickets", MyFestivalAccountActivity.class, null },
				{ R.id.title_leftbutton, "Accounts", AccountsActivity.class, null },
				{ R.id.title_rightbutton, null, AboutActivity.class, null } };
		for (Object[] b : buttons) {
			View button = menu.findViewById((Integer) b[0]);
			assertEquals(View.VISIBLE, button.getVisibility());
			if (b[1] != null)
				assertEquals(b[1], button.getContentDescription());
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) b[2]).getName(), started.getComponent().getClassName());
			assertEquals(b[3], started.getStringExtra("ListType"));
		}
	}
}
