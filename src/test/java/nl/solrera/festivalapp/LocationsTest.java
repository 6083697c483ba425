/*
 * Drives the locations screens under Robolectric: the list opened from the main menu, its type
 * segments, the map for one location or for a whole type, the callout dialog a map tap raises, and
 * the details screen. Each test chains AppTestCase helpers such as openList, next, click and
 * waitUntil, and next hands one activity's started intent to the next, so the steps run in screen
 * order. Coordinates are integer microdegrees, the unit GeoPoint takes. The static titles helper
 * is also used by NewsTest to read list rows.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.LocationDetailsActivity;
import nl.solrera.festivalapp.activities.LocationOnMapActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Jobs 7 and 8: locations by type, their maps and callouts, and location details. */
public class LocationsTest extends AppTestCase {

	@Test
	public void locationOfATypeOpensItsMapAndTheCalloutOpensMaps() {
		SearchListActivity locations = openList(R.id.buttonD);
		ListView list = locations.getListView();
		// Rows alternate a one-letter section header with the location under it, so the first
		// segment lists three locations under three headers.
		assertEquals("[G, Grand Cinema, L, Lumière Theatre, S, Studio 3]", titles(list));

		RadioGroup types = locations.findViewById(R.id.searchlist_segmentbar);
		// Child 1 of the segment bar is the second location type. The same list view is refilled,
		// so the list reference read earlier shows the new rows.
		types.getChildAt(1).performClick();
		assertEquals("[F, Festival Hub, H, Harbour Hall]", titles(list));

		// Position 3 is Harbour Hall; position 2 is its "H" header.
		click(list, 3);
		LocationOnMapActivity map = next(locations, LocationOnMapActivity.class);
		MapView mapView = map.findViewById(R.id.mapview);
		// A map opened for a single location carries a single overlay, the one tapped below.
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.tap(new GeoPoint(51920100, 4488900)));
		AlertDialog callout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Harbour Hall", shadowOf(callout).getTitle().toString());
		assertEquals("Pier 5", shadowOf(callout).getMessage().toString());
		assertEquals("Open in Maps", callout.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The button's click is posted, so the main looper is idled before the started intent is
		// read.
		callout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI is the tapped point divided by a million, with zoom 20: 51920100 becomes
		// 51.920100 and 4488900 becomes 4.488900.
		assertEquals("geo:51.920100,4.488900?z=20", geo.getDataString());
	}

	@Test
	public void mapOfATypeShowsItsLocationsAndTheCalloutOpensDetails() {
		SearchListActivity locations = openList(R.id.buttonD);
		// The title bar's right button maps every location of the selected type instead of a
		// single one.
		locations.findViewById(R.id.title_rightbutton).performClick();
		LocationOnMapActivity map = next(locations, LocationOnMapActivity.class);
		MapView mapView = map.findViewById(R.id.mapview);

		// The three cinemas, centred on the middle of their bounds.
		assertEquals(3, mapView.getOverlays().size());
		// The spans and centre fit the bounds. 51921050 − 7500/2 = 51917300 and 4477265 + 14510/2
		// = 4484520, which is the Lumière Theatre point tapped below, so that theatre sits on a
		// corner of the shown area.
		assertEquals(7500, mapView.getLatitudeSpan());
		assertEquals(14510, mapView.getLongitudeSpan());
		assertEquals(new GeoPoint(51921050, 4477265), mapView.getMapCenter());
		// Harbour Hall is not of this type, so a tap on its point hits no overlay.
		assertTrue(!mapView.tap(new GeoPoint(51920100, 4488900)));

		assertTrue(mapView.tap(new GeoPoint(51917300, 4484520)));
		AlertDialog callout = ShadowAlertDialog.getLatestAlertDialog();
		// On a type map, the callout's positive button opens the details screen instead of Maps.
		assertEquals("Details", callout.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		callout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		LocationDetailsActivity details = next(map, LocationDetailsActivity.class);
		TextView url = details.findViewById(R.id.location_details_url);
		// The URL view is filled only after the details arrive, so a non-empty URL shows that the
		// fields are set.
		waitUntil(() -> url.getText().length() > 0);
		assertEquals("Lumière Theatre", ((TextView) details.findViewById(R.id.location_title)).getText().toString());
		// The address view puts the street, then postcode and town, then the phone number on
		// separate lines.
		assertEquals("Quay 12\n3011 BC  Harbourtown\n+31 10 000 0002", ((TextView) details.findViewById(R.id.location_address)).getText().toString());
		assertTrue(shadowOf((WebView) details.findViewById(R.id.location_details_info)).getLastLoadDataWithBaseURL().data
				.contains("Historic theatre from 1912"));
		assertEquals("http://www.lumiere.example", url.getText().toString());
		// One URL span shows that the link text was made clickable.
		assertEquals(1, url.getUrls().length);
	}

	@Test
	public void detailsOpenedWithoutLoadedLocationsFetchThemAndDropAMissingLink() {
		startMainMenu();
		// The activity is built straight from an intent that carries only the key. No list has
		// loaded the locations first, so the screen must fetch them.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LocationDetailsActivity.class).putExtra("Key", "loc-festival-hub");
		LocationDetailsActivity details = org.robolectric.Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
		WebView info = details.findViewById(R.id.location_details_info);
		// The load into the info web view shows that the fetched location has been applied.
		waitUntil(() -> shadowOf(info).getLastLoadDataWithBaseURL() != null);
		// A location without a link has its whole URL row removed from the layout, so the lookup
		// returns null.
		assertNull(details.findViewById(R.id.location_details_url_row));
		assertEquals("Festival Hub", ((TextView) details.findViewById(R.id.location_title)).getText().toString());
	}

	@Test
	public void mapButtonWaitsForTheLocationAndAnUnknownKeyStaysEmpty() {
		startMainMenu();
		FestivalClient client = ApplicationGlobals.festivalClient;
		// The global client is swapped before the screen is built, so that screen uses the one
		// from silentFestivalClient.
		ApplicationGlobals.festivalClient = silentFestivalClient();
		LocationDetailsActivity waiting = Robolectric.buildActivity(LocationDetailsActivity.class, location("loc-grand")).setup().get();
		waiting.findViewById(R.id.location_button).performClick();
		// With no location loaded, the map button starts nothing.
		assertNull(shadowOf(waiting).getNextStartedActivity());

		// The original client is restored before the second screen is built, so that screen finds
		// the locations loaded below.
		ApplicationGlobals.festivalClient = client;
		client.getLocations(waiting);
		// Locations arrive asynchronously, and the size check waits for the reply.
		waitUntil(() -> client.locations.size() > 0);
		LocationDetailsActivity unknown = Robolectric.buildActivity(LocationDetailsActivity.class, location("loc-none")).setup().get();
		// A key that matches no loaded location leaves the title empty.
		assertEquals("", ((TextView) unknown.findViewById(R.id.location_title)).getText().toString());
	}

	@Test
	public void detailsLeftBeforeTheLocationArrivedLoadItOnReturn() {
		startMainMenu();
		// The screen is returned after being left and resumed while the reply was still
		// outstanding. The title must still fill in afterwards.
		LocationDetailsActivity details = leftAndResumedBeforeTheReply(LocationDetailsActivity.class, location("loc-grand"));
		TextView title = details.findViewById(R.id.location_title);
		waitUntil(() -> "Grand Cinema".equals(title.getText().toString()));
	}

	/**
	 * Builds a details intent whose "Key" extra names the location to show.
	 */
	private static Intent location(String key) {
		return new Intent(RuntimeEnvironment.getApplication(), LocationDetailsActivity.class).putExtra("Key", key);
	}

	/**
	 * Joins each adapter item's title in list order, in the bracketed, comma-separated form of
	 * List.toString, so header rows appear as their letters or dates.
	 */
	static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ", ").append(((FestivalItem) list.getAdapter().getItem(i)).title);
		return "[" + sb + "]";
	}
}
