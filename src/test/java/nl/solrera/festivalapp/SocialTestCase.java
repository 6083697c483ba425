/*
 * Shared steps for the sharing and Twitter tests, built on AppTestCase's startMainMenu, next and
 * waitUntil. The navigation helpers reach a details screen through a main menu button and a list
 * row, and share clicks a share row and pops the intent it started. The Twitter helpers act out
 * the user's side of PIN authorization. pinFromBrowser takes the URL the activity opened in a
 * browser, pinFrom fetches that page and extracts the PIN, and enterPin resumes the activity and
 * types the PIN into its dialog. pinFromBrowser consumes the browser intent and must come before
 * enterPin.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.FilmEventDetailsActivity;
import nl.solrera.festivalapp.activities.NewsDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/**
 * Helpers of the sharing and account tests: open a film's or a news item's details the way a user
 * does, click share rows, and play the user's part of Twitter's PIN authorization.
 */
public abstract class SocialTestCase extends AppTestCase {

	/** Share rows of film and news details, in the order the screens add them. */
	static final int EMAIL = 0, FACEBOOK = 1, TWITTER = 2, SMS = 3;

	/** Films list from the main menu, then the row of Harbour Lights. */
	static FilmEventDetailsActivity openFilm() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonA).performClick();
		// next builds the list from the menu's intent, openRow clicks the film's row, and the
		// second next builds the details screen from the intent that row started.
		return next(openRow(next(menu, SearchListActivity.class), "Harbour Lights"), FilmEventDetailsActivity.class);
	}

	/** News list from the main menu, then the row of "Full programme online". */
	static NewsDetailsActivity openNews() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonC).performClick();
		return next(openRow(next(menu, SearchListActivity.class), "Full programme online"), NewsDetailsActivity.class);
	}

	/** Waits until the list shows a row with the title, clicks it and returns the list. */
	static SearchListActivity openRow(SearchListActivity list, String title) {
		// The adapter is filled asynchronously, and position returns -1 until the title appears.
		waitUntil(() -> position(list.getListView(), title) >= 0);
		// The position is looked up again because the waiting lambda's result isn't kept.
		clickRow(list.getListView(), position(list.getListView(), title));
		return list;
	}

	private static int position(ListView listView, String title) {
		ListAdapter adapter = listView.getAdapter();
		// A null adapter means the data hasn't arrived and counts as not found. Items are cast to
		// FestivalItem, so this only suits lists of festival items.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (title.equals(((FestivalItem) adapter.getItem(i)).title))
				return i;
		return -1;
	}

	static void clickRow(ListView listView, int position) {
		// The row view is built from the adapter, so the click works before layout. The position
		// also serves as the id handed to the click listener.
		View row = listView.getAdapter().getView(position, null, listView);
		listView.performItemClick(row, position, position);
	}

	/** Clicks a share row of a details screen and returns the intent that it started. */
	static Intent share(Activity details, int shareListId, int row) {
		clickRow((ListView) details.findViewById(shareListId), row);
		// getNextStartedActivity removes the intent from the shadow's queue, so each call returns
		// a newer intent, or null if the click started nothing.
		return shadowOf(details).getNextStartedActivity();
	}

	/** Builds the activity that `from` started last and keeps its controller (for pause/resume). */
	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The || short-circuits, so a null intent fails without being dereferenced. The controller
		// is returned after setup so tests can pause and resume the activity later.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Waits until an alert dialog with the message is showing and returns it. */
	static AlertDialog waitForAlert(Activity activity, int message) {
		String text = activity.getString(message);
		// Only the latest alert counts: it must exist, be showing and carry the text. An older
		// alert with the same message no longer matches once another dialog has opened.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The user's part of authorization: the activity has opened the authorization page in a
	 * browser; read the PIN it shows.
	 */
	static String pinFromBrowser(Activity activity) {
		// peek waits without consuming the intent; get then takes it, so later checks start from
		// an empty queue.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		if (!Intent.ACTION_VIEW.equals(browser.getAction()))
			fail("expected the authorization page to open, got " + browser);
		return pinFrom(browser.getDataString());
	}

	/** Reads the PIN from the stand-in's authorization page (local, so no proxy). */
	static String pinFrom(String authorizationUrl) {
		// try-with-resources closes the stream even when fail throws because no PIN was found.
		try (InputStream in = new URL(authorizationUrl).openConnection(Proxy.NO_PROXY).getInputStream()) {
			// Decodes the whole page as UTF-8 and takes the content of the first code element; the
			// non-greedy group stops at the first closing tag.
			Matcher m = Pattern.compile("<code>(.*?)</code>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find())
				fail("no PIN on the authorization page");
			return m.group(1);
		} catch (java.io.IOException e) {
			// The IOException becomes an AssertionError, so callers need not declare it and the
			// test fails with the cause attached.
			throw new AssertionError(e);
		}
	}

	/** Back from the browser: the activity resumes, shows the PIN dialog and the PIN is typed and confirmed. */
	static void enterPin(ActivityController<? extends Activity> controller, String pin) {
		// Pausing and then resuming acts out the return from the browser, after which the PIN
		// dialog is expected.
		controller.pause().resume();
		AlertDialog dialog = waitForAlert(controller.get(), R.string.twitter_pin_text);
		((android.widget.EditText) shadowOf(dialog).getView()).setText(pin);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps a dialog button; the dialog hands the click on through the main looper. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click is passed on through a message on the main looper. Without idling, that
		// message wouldn't run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
