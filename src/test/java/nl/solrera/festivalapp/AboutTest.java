/*
 * Opens the about screen from the main menu's right title button and waits for its title, which
 * the festival server started by AppTestCase supplies asynchronously. The test then checks the
 * table's seven rows through the HTML each row's web view last loaded. Finally it touches the
 * clear-cache row and expects the client's about info to be gone and the screen to finish.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;

/** Job 21: the about screen's info texts, version and clear-cache row. */
public class AboutTest extends AppTestCase {

	@Test
	public void aboutShowsInfoTextsVersionAndClearsTheCache() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.title_rightbutton).performClick();
		AboutActivity about = next(menu, AboutActivity.class);
		TextView title = about.findViewById(R.id.about_title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("About the festival", title.getText().toString());

		// The title, three info texts, the version, the cache caption and the clear-cache row.
		TableLayout table = about.findViewById(R.id.about_table);
		assertEquals(7, table.getChildCount());
		assertTrue(html(table, 1).contains("The Harbourtown Film Festival shows new independent films"));
		assertTrue(html(table, 3).contains("Questions? Write to info@festival.example."));
		assertTrue(html(table, 4).contains("Version 1.0"));
		assertEquals("Local cache", ((TextView) table.getChildAt(5).findViewById(R.id.tablerow_title)).getText().toString());
		assertTrue(html(table, 6).contains("Tap here to clear the local cache."));

		View clear = table.getChildAt(6).findViewById(R.id.tablerow_webview);
		// The row reacts to a touch-down alone: only an ACTION_DOWN at (1, 1) is sent, with no
		// matching up event.
		clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(ApplicationGlobals.festivalClient.aboutInfo);
		assertTrue(about.isFinishing());
	}

	private static String html(TableLayout table, int row) {
		// Reads the data that Robolectric's shadow recorded for the row web view's last
		// loadDataWithBaseURL call.
		return shadowOf((WebView) table.getChildAt(row).findViewById(R.id.tablerow_webview)).getLastLoadDataWithBaseURL().data;
	}
}
