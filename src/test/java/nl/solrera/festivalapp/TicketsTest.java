/*
 * Covers the My tickets list, the barcode pager and the ticket history web page, signing in
 * through MyFestivalAccountTest helpers. Tickets are answered per device id, so tests that need
 * their own tickets put a fresh id on the shadow TelephonyManager and pass it to signIn. The
 * history test loads the user's page and fetches its HTML directly to find a barcode link. It then
 * calls the WebViewClient's URL override to start the PDF download and to close the screen on the
 * login URL.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.FavoritesTest.titles;
import static nl.solrera.festivalapp.MyFestivalAccountTest.fetch;
import static nl.solrera.festivalapp.MyFestivalAccountTest.latestAlertMessage;
import static nl.solrera.festivalapp.MyFestivalAccountTest.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.MyTicketsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.activities.TicketsActivity;

/** Jobs 20 (my tickets) and 22 (ticket history page). */
public class TicketsTest extends AppTestCase {

	@Test
	public void myTicketsListsBundlesAndPagesThroughBarcodes() {
		// The device id is set before signing in and is passed to signIn.
		String device = newDevice();
		MainMenu menu = startMainMenu();
		MyFestivalAccountTest.signIn(menu, uniqueEmail(), device);
		menu.findViewById(R.id.buttonF).performClick();
		SearchListActivity tickets = next(menu, SearchListActivity.class);
		// The list is filled asynchronously. Once The Long Night is present, the other title is
		// checked without waiting.
		waitUntil(() -> titles(tickets).contains("The Long Night"));
		assertTrue(titles(tickets).contains("Harbour Lights"));

		click(tickets.getListView(), titles(tickets).indexOf("The Long Night"));
		MyTicketsActivity barcodes = next(tickets, MyTicketsActivity.class);
		TextView index = barcodes.findViewById(R.id.barcodeIndex);
		// The index reads position/total: The Long Night has two barcodes, and the first is shown.
		waitUntil(() -> "1/2".equals(index.getText().toString()));
		assertEquals("The Long Night", ((TextView) barcodes.findViewById(R.id.barcodeTitle)).getText().toString());

		// A left swipe moves to the next barcode. At the last one a further swipe stays at 2/2
		// instead of wrapping.
		swipeLeft(barcodes.findViewById(R.id.barcodeScrollView));
		assertEquals("2/2", index.getText().toString());
		swipeLeft(barcodes.findViewById(R.id.barcodeScrollView));
		assertEquals("2/2", index.getText().toString());
	}

	@Test
	public void noTicketsShowsEmptyLabel() {
		String device = newDevice();
		MainMenu menu = startMainMenu();
		// Signed in elsewhere: the server knows no tickets for this device.
		// (My tickets without a token: MyFestivalAccountTest.loginFromMyTickets...)
		MyFestivalAccountTest.signIn(menu, uniqueEmail(), device + "-other");
		menu.findViewById(R.id.buttonF).performClick();
		SearchListActivity tickets = next(menu, SearchListActivity.class);
		TextView empty = tickets.findViewById(R.id.searchlist_listempty_label);
		// Visibility, not the text, marks the moment the empty reply has been handled.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("You have no tickets yet.", empty.getText().toString());
	}

	@Test
	public void ticketHistoryLoadsUserPageAndDownloadsBarcodePdf() throws Exception {
		MainMenu menu = startMainMenu();
		// signIn returns the account id. The history URL carries it twice: as visitorId and inside
		// the login key vk-<id>.
		String id = MyFestivalAccountTest.signIn(menu, uniqueEmail(), null);
		// Nothing in the app starts this screen.
		TicketsActivity history = Robolectric.buildActivity(TicketsActivity.class).setup().get();
		WebView web = history.findViewById(R.id.tickets_webview);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = "tickets.festival.example/ViewHistory.aspx?visitorId=" + id + "&visitorLoginKey=vk-" + id + "&cult=en";
		// The page is opened over https, while the links inside it and the direct fetch below use
		// http.
		assertEquals("https://" + page, shadowOf(web).getLastLoadedUrl());

		// The group captures the Show value, which also names the saved PDF.
		Matcher link = Pattern.compile("http://tickets\\.festival\\.example/GetBarcode\\.aspx\\?Show=([^\"]+)").matcher(fetch("http://" + page));
		assertTrue(link.find());
		// true means the client handles the barcode URL itself and the WebView doesn't load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group()));
		// The download runs in the background while its progress dialog shows.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> history.getString(R.string.tickets_download_ok).equals(latestAlertMessage()));
		File pdf = new File(Environment.getExternalStorageDirectory(), link.group(1) + ".pdf");
		// The file under external storage is read as ASCII and must start with the %PDF signature.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));

		// The login URL is also taken over by the client, and the screen closes itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://tickets.festival.example/Login.aspx"));
		assertTrue(history.isFinishing());
	}

	@Test
	public void ticketHistoryClosesOnAnInvalidToken() {
		MainMenu menu = startMainMenu();
		UserSettings.storeUserToken("expired-token", "1", "B-1", menu);
		TicketsActivity history = Robolectric.buildActivity(TicketsActivity.class).setup().get();
		// With a token the server rejects, the screen finishes instead of staying open.
		waitUntil(history::isFinishing);
	}

	@Test
	public void barcodesScreenIsRestoredFromItsSavedState() {
		startMainMenu();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTicketsActivity.class).putExtra("Key", "b-none");
		Bundle state = new Bundle();
		// saveInstanceState fills state from this first instance; the second build below restores
		// from it.
		Robolectric.buildActivity(MyTicketsActivity.class, intent).setup().saveInstanceState(state);
		// As after the process was ended: the retained fragment is made anew from the saved state.
		assertTrue(Robolectric.buildActivity(MyTicketsActivity.class, intent).setup(state).get().isFinishing());
	}

	/** A device id of its own, so the stand-in's tickets (answered per device) are this test's. */
	private static String newDevice() {
		// nanoTime gives each call a different id within the JVM.
		String device = "device-" + System.nanoTime();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The app reads the device id through TelephonyManager, so setting it on the shadow is
		// what ties the server's tickets to this test.
		shadowOf(telephony).setDeviceId(device);
		return device;
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at x=300, move to 200 and up at 100 make a 200-pixel drag to the left over 20 ms at
		// a constant y.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
