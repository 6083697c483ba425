/*
 * Drives the accounts screen, reached from the main menu's left title button, into the Facebook
 * row (0) and the Twitter row (1). Login and logout are checked by which of two buttons is visible
 * and by the stored token setting. The Facebook flow completes at once. The Twitter flow gets a
 * PIN from the opened browser, enters it through the activity controller, and then waits on the
 * main looper for the screen name. clickRow, nextController, pinFromBrowser and enterPin are
 * inherited.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.UserSettings.Setting;
import nl.solrera.festivalapp.activities.AccountsActivity;
import nl.solrera.festivalapp.activities.FacebookAccountActivity;
import nl.solrera.festivalapp.activities.TwitterAccountActivity;

/** Job 15: the accounts screen from the main menu: Facebook and Twitter log in and out. */
public class AccountsTest extends SocialTestCase {

	@Test
	public void facebookLogsInAndOut() {
		FacebookAccountActivity facebook = openAccount(0, FacebookAccountActivity.class).get();
		assertVisible(facebook, R.id.facebook_account_login, R.id.facebook_account_logout);

		facebook.findViewById(R.id.facebook_account_login).performClick();
		assertVisible(facebook, R.id.facebook_account_logout, R.id.facebook_account_login);
		// After logout the token setting reads as the empty string, not null.
		assertTrue(UserSettings.getSetting(Setting.FacebookToken, facebook).startsWith("token-facebook-app-id-"));

		facebook.findViewById(R.id.facebook_account_logout).performClick();
		assertVisible(facebook, R.id.facebook_account_login, R.id.facebook_account_logout);
		assertEquals("", UserSettings.getSetting(Setting.FacebookToken, facebook));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void twitterLogsInByPinShowsScreenNameAndLogsOut() {
		ActivityController<TwitterAccountActivity> controller = openAccount(1, TwitterAccountActivity.class);
		TwitterAccountActivity twitter = controller.get();
		TextView name = (TextView) twitter.findViewById(R.id.twitter_account_label);
		View login = twitter.findViewById(R.id.twitter_account_login);

		login.performClick();
		// The PIN comes from the browser that the login click opened and is entered through the
		// controller, so the activity sees it as a returned result.
		enterPin(controller, pinFromBrowser(twitter));
		// The screen name arrives asynchronously, so the test waits on the label's visibility
		// before reading its text.
		waitUntil(() -> name.getVisibility() == View.VISIBLE);
		assertEquals("festivalgoer", name.getText().toString());
		assertVisible(twitter, R.id.twitter_account_logout, R.id.twitter_account_login);

		twitter.findViewById(R.id.twitter_account_logout).performClick();
		waitUntil(() -> login.getVisibility() == View.VISIBLE);
		assertVisible(twitter, R.id.twitter_account_login, R.id.twitter_account_logout);
		assertEquals(View.INVISIBLE, name.getVisibility());
		assertEquals("", UserSettings.getSetting(Setting.TwitterToken, twitter));
	}

	/** The accounts button of the main menu's title, then the row of the account type. */
	private static <T extends Activity> ActivityController<T> openAccount(int row, Class<T> type) {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.title_leftbutton).performClick();
		AccountsActivity accounts = next(menu, AccountsActivity.class);
		clickRow((ListView) accounts.findViewById(R.id.accounts_list), row);
		return nextController(accounts, type);
	}

	/**
	 * Hidden means INVISIBLE exactly, so a button that is GONE fails the check.
	 */
	private static void assertVisible(Activity activity, int shown, int hidden) {
		assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(hidden).getVisibility());
	}
}
