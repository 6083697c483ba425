/*
 * Starts the main menu under Robolectric and prints its visible view tree, depth first, to
 * standard output as a text picture of the first screen.
 */
package nl.solrera.festivalapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches MainMenu in Robolectric with the stand-in servers running
 * and prints what the main screen shows. Not part of the test suite (surefire runs *Test classes).
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		MainMenu menu = startMainMenu();
		System.out.println("MainMenu started; the festival client talks to "
				+ menu.getString(nl.solrera.IFFR2015.R.string.setting_festival_hostname)
				+ " through the stand-in on port " + System.getProperty("http.proxyPort"));
		print(menu.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String name = view.getClass().getSimpleName();
		// Text wins over the content description. A view with neither prints nothing, but its
		// children are still visited, two spaces deeper per level.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		else if (view.getContentDescription() != null)
			System.out.println(indent + name + ": " + view.getContentDescription());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
