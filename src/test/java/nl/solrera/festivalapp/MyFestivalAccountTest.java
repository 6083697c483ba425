/*
 * Covers the My Festival account flow: the account, register and login screens, and the My
 * Festival menu shown once a user token is stored. Tests create accounts on the server over HTTP
 * through fetch and registerOnServer, or store a token directly with signIn, so only the screen
 * under test talks to the server. uniqueEmail gives every test its own address, so registrations
 * do not clash across tests or runs. Dialog texts are read from the latest AlertDialog. Results of
 * activities started for a result are handed back by hand through returnResult.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.MyFestivalAccountActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.MyFestivalLoginActivity;
import nl.solrera.festivalapp.activities.MyFestivalRegisterActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;

/** Jobs 16 (My Festival account) and 17 (My Festival menu). */
public class MyFestivalAccountTest extends AppTestCase {

	@Test
	public void registerFromMainMenuOpensMyFestivalMenu() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonE).performClick();
		MyFestivalActivity noToken = next(menu, MyFestivalActivity.class);
		// Without a token, the My Festival screen forwards to the account screen and finishes
		// itself.
		MyFestivalAccountActivity account = next(noToken, MyFestivalAccountActivity.class);
		assertTrue(noToken.isFinishing());
		// When logged out, the login button shows and the logout button is hidden but keeps its
		// place.
		assertEquals(View.VISIBLE, account.findViewById(R.id.myfestival_account_login).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.myfestival_account_logout).getVisibility());

		account.findViewById(R.id.myfestival_account_register_button).performClick();
		MyFestivalRegisterActivity register = next(account, MyFestivalRegisterActivity.class);
		String email = uniqueEmail();
		type(register, R.id.MyFestivalRegister_EmailAddress, email);
		type(register, R.id.MyFestivalRegister_EmailAddressRepeat, email);
		type(register, R.id.MyFestivalRegister_Password, "secret");
		type(register, R.id.MyFestivalRegister_PasswordRepeat, "secret");
		type(register, R.id.MyFestivalRegister_ScreenName, "New Visitor");
		// Registration goes to the server, and the screen finishes only after a successful reply,
		// so waitUntil polls for that.
		register.findViewById(R.id.MyFestivalRegister_RegisterButton).performClick();
		waitUntil(register::isFinishing);

		// A successful registration stores the user token.
		assertTrue(UserSettings.hasUserToken(register));
		// Robolectric does not pass results back on its own. Handing the result over lets the
		// account screen react to it, finish, and open the My Festival menu.
		returnResult(register, account);
		assertTrue(account.isFinishing());
		next(account, MyFestivalActivity.class);
	}

	@Test
	public void registerAlertsOnMismatchingOrMissingFields() {
		startMainMenu();
		MyFestivalRegisterActivity register = Robolectric.buildActivity(MyFestivalRegisterActivity.class).setup().get();
		type(register, R.id.MyFestivalRegister_EmailAddress, "a@test.example");
		type(register, R.id.MyFestivalRegister_EmailAddressRepeat, "b@test.example");
		// The checks run in a fixed order: e-mail addresses first, then passwords, then the screen
		// name. Fixing one field uncovers the next alert.
		assertEquals(register.getString(R.string.myfestival_register_EmailAdressesDoNotMatch), alertAfterClick(register, R.id.MyFestivalRegister_RegisterButton));

		type(register, R.id.MyFestivalRegister_EmailAddressRepeat, "a@test.example");
		type(register, R.id.MyFestivalRegister_Password, "one");
		type(register, R.id.MyFestivalRegister_PasswordRepeat, "two");
		assertEquals(register.getString(R.string.myfestival_register_PasswordsDoNotMatch), alertAfterClick(register, R.id.MyFestivalRegister_RegisterButton));

		type(register, R.id.MyFestivalRegister_PasswordRepeat, "one");
		assertEquals(register.getString(R.string.myfestival_register_EnterScreenName), alertAfterClick(register, R.id.MyFestivalRegister_RegisterButton));
		// None of the failed checks finishes the screen.
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginFromMyTicketsAlertsOnEmptyFieldsAndServerRefusal() {
		String email = uniqueEmail();
		// The account exists before the app starts, so the login below can succeed with password
		// "secret".
		registerOnServer(email, null);
		MainMenu menu = startMainMenu();
		// Job 20: My tickets without a token sends the user to log in.
		menu.findViewById(R.id.buttonF).performClick();
		MyFestivalAccountActivity account = next(menu, MyFestivalAccountActivity.class);
		account.findViewById(R.id.myfestival_account_login).performClick();
		MyFestivalLoginActivity login = next(account, MyFestivalLoginActivity.class);
		// An empty e-mail is caught before an empty password, and both are caught before any
		// request is sent.
		assertEquals(login.getString(R.string.myfestival_register_EnterEmailAddress), alertAfterClick(login, R.id.MyFestivalLogin_LoginButton));
		type(login, R.id.MyFestivalLogin_EmailAddress, email);
		assertEquals(login.getString(R.string.myfestival_register_EnterPassword), alertAfterClick(login, R.id.MyFestivalLogin_LoginButton));

		type(login, R.id.MyFestivalLogin_Password, "wrong");
		login.findViewById(R.id.MyFestivalLogin_LoginButton).performClick();
		// The latest dialog is the request's progress dialog until the server's refusal arrives.
		waitUntil(() -> "Unknown e-mail address or wrong password.".equals(latestAlertMessage()));
		// A refused login leaves the screen open for another attempt.
		assertFalse(login.isFinishing());

		type(login, R.id.MyFestivalLogin_Password, "secret");
		login.findViewById(R.id.MyFestivalLogin_LoginButton).performClick();
		waitUntil(login::isFinishing);
		// Result code 1 is what the login screen sets after a successful login.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(UserSettings.hasUserToken(login));
	}

	@Test
	public void accountShowsEmailAndLogsOut() {
		String email = uniqueEmail();
		MainMenu menu = startMainMenu();
		// signIn registers on the server and stores the token directly, so no login screen is
		// involved.
		signIn(menu, email, null);
		// Nothing in the app opens this screen while logged in (AccountsActivity lists no My Festival row).
		MyFestivalAccountActivity account = Robolectric.buildActivity(MyFestivalAccountActivity.class).setup().get();
		TextView label = account.findViewById(R.id.myfestival_account_emailaddress_label);
		// The e-mail label becomes visible only once the account data is shown, so it is polled.
		waitUntil(() -> label.getVisibility() == View.VISIBLE);
		assertEquals(email, label.getText().toString());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.myfestival_account_login).getVisibility());

		account.findViewById(R.id.myfestival_account_logout).performClick();
		// Logging out clears the token and switches the screen back to its logged-out state
		// without any waiting.
		assertFalse(UserSettings.hasUserToken(account));
		assertEquals(View.VISIBLE, account.findViewById(R.id.myfestival_account_login).getVisibility());
		assertEquals(View.INVISIBLE, label.getVisibility());
	}

	@Test
	public void myFestivalMenuRowsOpenListsAndLogoutRowLogsOut() {
		MainMenu menu = startMainMenu();
		signIn(menu, uniqueEmail(), null);
		menu.findViewById(R.id.buttonE).performClick();
		MyFestivalActivity myFestival = next(menu, MyFestivalActivity.class);
		ListView rows = myFestival.findViewById(R.id.myfestival_list);
		// Menu rows are read as the string values of the adapter items.
		assertEquals(List.of("My calendar", "My favourites", "My tickets"), texts(rows));
		ListView logout = myFestival.findViewById(R.id.myfestival_logout);
		assertEquals(List.of("Log out"), texts(logout));

		// Each pair is the expected {ListType, FilmEventFilter}, where null means the extra is
		// absent. Only the favourites row narrows the film list.
		String[][] expected = { { "Calendar", null }, { "FilmEvents", "Favorites" }, { "Tickets", null } };
		for (int i = 0; i < expected.length; i++) {
			// getNextStartedActivity takes each intent away, so every pass checks only the click
			// of its own row.
			click(rows, i);
			Intent intent = shadowOf(myFestival).getNextStartedActivity();
			assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(expected[i][0], intent.getStringExtra("ListType"));
			assertEquals(expected[i][1], intent.getStringExtra("FilmEventFilter"));
		}

		click(logout, 0);
		assertFalse(UserSettings.hasUserToken(myFestival));
		// The logout row clears the token, closes the menu and opens the account screen.
		assertTrue(myFestival.isFinishing());
		next(myFestival, MyFestivalAccountActivity.class);
	}

	@Test
	public void myFestivalMenuStopsItsLayoutThreadWhenClosed() throws InterruptedException {
		MainMenu menu = startMainMenu();
		signIn(menu, uniqueEmail(), null);
		menu.findViewById(R.id.buttonE).performClick();
		// Threads alive before the menu is built are recorded so the one it starts can be told
		// apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The intent started by the menu click builds the activity under a controller, so its
		// lifecycle can be driven through to destroy.
		ActivityController<MyFestivalActivity> myFestival = Robolectric.buildActivity(MyFestivalActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		Thread layout = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getName().startsWith(MyFestivalActivity.class.getName())).findFirst().get();
		myFestival.pause().stop().destroy();
		// The five-second join bounds the wait, and a thread still alive after it fails the
		// assertion.
		layout.join(5000);
		assertFalse(layout.isAlive());
	}

	// helpers shared by the My Festival tests --------------------------------------------------

	static String uniqueEmail() {
		// nanoTime makes each address differ between calls and between runs.
		return "visitor" + System.nanoTime() + "@test.example";
	}

	/** Registers an account (password "secret") on the stand-in, as the app does; returns {token, user id}. */
	static String[] registerOnServer(String email, String deviceId) {
		// The server reads the fields as request headers, and a null device id leaves that header
		// out.
		String reply = fetch("http://api.festival.example/set/register", "username", email, "password", "secret",
				"screenname", "Visitor", "deviceid", deviceId);
		// The reply carries the token in To and the user id in Uid. If either is missing, the
		// reply itself becomes the failure message.
		Matcher m = Pattern.compile("<To>(.*)</To><Uid>(.*)</Uid>").matcher(reply);
		assertTrue(reply, m.find());
		return new String[] { m.group(1), m.group(2) };
	}

	/** A fresh account whose token the app holds, as after a login; returns its user id. */
	static String signIn(Activity context, String email, String deviceId) {
		String[] account = registerOnServer(email, deviceId);
		// The third argument is stored as an empty string.
		UserSettings.storeUserToken(account[0], account[1], "", context);
		return account[1];
	}

	/** GET over the JVM's proxy settings (the stand-in); headers as name/value pairs, null values left out. */
	static String fetch(String url, String... headers) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Headers come as name/value pairs, so the array must have an even length.
			for (int i = 0; i < headers.length; i += 2)
				if (headers[i + 1] != null)
					connection.setRequestProperty(headers[i], headers[i + 1]);
			try (InputStream in = connection.getInputStream()) {
				// The body is read whole and decoded as UTF-8.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, becomes
			// an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(String.valueOf(list.getAdapter().getItem(i)));
		return texts;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String alertAfterClick(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// The message is read straight after the click, so it must come from a check the screen
		// makes before any request.
		return latestAlertMessage();
	}

	static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Hands the finished activity's result to the one that started it for a result. */
	private static void returnResult(Activity finished, Activity caller) {
		// receiveResult delivers the finished screen's result code and data to the caller, matched
		// by the intent that started the finished screen.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
