/*
 * Unit-tests, under Robolectric and without the app's screens, the rules behind the app's lists,
 * maps, favourites and sharing. These cover collection sorting, search and section headers, film
 * and screening subtitles and end times, location parsing, map and mail intents, the user token
 * settings and locally kept favourites. Small factories build FilmEvent and Screening objects with
 * only the fields each rule reads. Screening.sortField and ApplicationGlobals.festivalClient are
 * static and outlive a test, so the tests that touch them either restore them in a finally block
 * or set them up themselves first.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;

import nl.norvera.utilities.DateUtilities;
import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FestivalItemCollection;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendar;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Rules of the festival objects and helpers that the lists, maps, favourites and sharing rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalRulesTest {

	/**
	 * The same text becomes title and sort title, so ordering and headers follow the given title;
	 * type goes to the FilmEvent constructor and decides which subtitle form is used.
	 */
	private static FilmEvent film(String type, String key, String sortedTitle) {
		FilmEvent film = new FilmEvent(type);
		film.key = key;
		film.title = sortedTitle;
		film.setSortedTitle(sortedTitle);
		return film;
	}

	/**
	 * begin is parsed by DateUtilities.parseDate from ISO form; length stays a string so tests can
	 * pass null or non-numeric text.
	 */
	private static Screening screening(String key, String title, String location, String begin, String length) {
		Screening screening = new Screening();
		screening.key = key;
		screening.setSortedTitle(title);
		screening.locationTitle = location;
		screening.beginDate = DateUtilities.parseDate(begin);
		screening.lengthInMinutes = length;
		return screening;
	}

	/**
	 * Returns the keys in the collection's current order, which is what sort and remove are
	 * checked against.
	 */
	private static ArrayList<String> keys(FestivalItemCollection collection) {
		ArrayList<String> keys = new ArrayList<String>();
		for (FestivalItem item : collection.getItems())
			keys.add(item.key);
		return keys;
	}

	@Test
	public void listRules() {
		FestivalItemCollection films = new FestivalItemCollection();
		films.addFestivalItem(film("Film", "f1", "zebra Crossing"));
		films.addFestivalItem(film("Film", "f2", "Apple Pie"));
		films.addFestivalItem(film("Film", "f3", "9 Songs"));
		films.addFestivalItem(film("Film", "f4", "banana Split"));
		// Sorting ignores case and puts the digit-led title first: "9 Songs", "Apple Pie", "banana
		// Split", "zebra Crossing" gives f3, f2, f4, f1.
		films.sort();
		assertEquals(Arrays.asList("f3", "f2", "f4", "f1"), keys(films));
		// A title starting with a digit gets the header "#", while a lowercase first letter keeps
		// its case, giving "b" for "banana Split".
		assertEquals("#", films.itemWithKey("f3").sectionIndex());
		assertEquals("b", films.itemWithKey("f4").sectionIndex());

		// Search is a case-sensitive title match; empty text keeps the whole collection.
		assertEquals(Arrays.asList("f4"), keys(films.search("ana")));
		// "Banana" finds nothing because the stored title is "banana Split", which shows the match
		// is case-sensitive.
		assertEquals(0, films.search("Banana").size());
		assertEquals(4, films.search("").size());
		assertNull(films.itemWithKey("f9"));
		// Removing by key leaves the rest in their sorted order.
		films.removeFestivalItem("f2");
		assertEquals(Arrays.asList("f3", "f4", "f1"), keys(films));

		// Subtitles: present film details joined by " - "; events show their type only.
		Context context = RuntimeEnvironment.getApplication();
		// The lowercase type "film" still gets the film subtitle, and the empty directors field is
		// left out rather than leaving a doubled " - ".
		FilmEvent film = film("film", "f5", "Low Tide");
		film.productionCountries = "NL";
		film.directors = "";
		film.lengthInMinutes = "90";
		assertEquals("NL - 90 min.", film.subtitle(context));
		film.directors = "A. Director";
		assertEquals("NL - A. Director - 90 min.", film.subtitle(context));
		// The type "Event" yields the event string resource even though a production country is
		// set.
		FilmEvent event = film("Event", "e1", "Opening Night");
		event.productionCountries = "NL";
		assertEquals(context.getString(R.string.event), event.subtitle(context));

		// Screenings sort and get headers by the shared sortField.
		FestivalItemCollection day = new FestivalItemCollection();
		day.addFestivalItem(screening("s1", "Beta", "Grand Cinema", "2015-01-28T23:10:00", "95"));
		day.addFestivalItem(screening("s2", "Alpha", "Studio 3", "2015-01-28T23:10:00", null));
		day.addFestivalItem(screening("s3", "Gamma", "Grand Cinema", "2015-01-28T20:30:00", "abc"));
		// sortField is static and shared by every Screening, so the finally block puts it back to
		// BeginDate for later tests.
		try {
			Screening.sortField = Screening.ScreeningSortField.BeginDate;
			day.sort();
			// By begin date, 20:30 comes first; the two 23:10 screenings are not kept in insertion
			// order, since s2 (Alpha) comes before s1 (Beta) though it was added after it.
			assertEquals(Arrays.asList("s3", "s2", "s1"), keys(day));
			// Begin-date headers span the whole hour: 20:30 falls under "20:00 - 21:00", and 23:10
			// under "23:00 - 24:00", which writes the end as 24 rather than 00.
			assertEquals("20:00 - 21:00", day.itemWithKey("s3").sectionIndex());
			assertEquals("23:00 - 24:00", day.itemWithKey("s1").sectionIndex());
			Screening.sortField = Screening.ScreeningSortField.Location;
			day.sort();
			// By location, both Grand Cinema screenings (s3, then s1) come before Studio 3, and
			// each header is the location title.
			assertEquals(Arrays.asList("s3", "s1", "s2"), keys(day));
			assertEquals("Studio 3", day.itemWithKey("s2").sectionIndex());
		} finally {
			Screening.sortField = Screening.ScreeningSortField.BeginDate;
		}
		// The end time is begin plus length: 23:10 plus 95 minutes crosses midnight to 00:45. A
		// null or non-numeric length gives an empty string rather than an error.
		assertEquals("00:45", ((Screening) day.itemWithKey("s1")).endTimeString());
		assertEquals("", ((Screening) day.itemWithKey("s2")).endTimeString());
		assertEquals("", ((Screening) day.itemWithKey("s3")).endTimeString());
	}

	@Test
	public void locationPointAndMap() {
		Location grand = new Location("Cinemas");
		grand.ll = "51.922500,4.479170";
		// ll is "lat,lon" in degrees, scaled by a million into GeoPoint units, so 51.922500
		// becomes 51922500.
		assertEquals(new GeoPoint(51922500, 4479170), grand.point());
		grand.ll = "-0.5000000,4.47917099";
		// Digits past the sixth decimal are cut off, not rounded: 4.47917099 gives 4479170, and
		// the negative latitude keeps its sign.
		assertEquals(new GeoPoint(-500000, 4479170), grand.point());
		grand.ll = "51.9,4.4";
		// With only one decimal per part, the result is GeoPoint(0, 0) rather than 51900000,
		// 4400000.
		assertEquals(new GeoPoint(0, 0), grand.point());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapUtils.showOnMap(activity, "51.922500,4.479170");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// showOnMap passes the coordinates unchanged into a geo: URI with zoom 20.
		assertEquals("geo:51.922500,4.479170?z=20", view.getDataString());

		// No map app: an alert instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MapUtils.showOnMap(activity, "51.922500,4.479170");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.map_failed), shadowOf(alert).getMessage().toString());
	}

	/** Context whose setting_myfestival reads "false", so Favorites keeps favourites locally. */
	private static class LocalFavoritesContext extends ContextWrapper implements FestivalClientResponseHandler {
		/**
		 * Built from the base's assets, metrics and configuration, and overrides getString only
		 * for setting_myfestival; every other id reads the real resources.
		 */
		private final Resources mResources;

		LocalFavoritesContext(Context base) {
			this(base, "false");
		}

		/**
		 * myFestival is the text returned for setting_myfestival; "true" switches Favorites to its
		 * My Festival path instead of local storage.
		 */
		LocalFavoritesContext(Context base, String myFestival) {
			super(base);
			Resources resources = base.getResources();
			mResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.setting_myfestival ? myFestival : super.getString(id);
				}
			};
		}

		@Override
		public Resources getResources() {
			return mResources;
		}

		/**
		 * Implements the handler interface only so the context can be passed where the client
		 * expects one; replies are ignored.
		 */
		@Override
		public void responseReceived(ServerResponse response) {
		}
	}

	@Test
	public void userTokenAndLocalFavorites() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(UserSettings.hasUserToken(context));
		// storeUserToken keeps token, user id and badge together, and clearUserToken drops them
		// all, after which getSetting returns an empty string rather than null.
		UserSettings.storeUserToken("token-7", "uid-7", "badge-7", context);
		assertTrue(UserSettings.hasUserToken(context));
		assertEquals("token-7", UserSettings.getUserToken(context));
		assertEquals("uid-7", UserSettings.getSetting(UserSettings.Setting.UserId, context));
		assertEquals("badge-7", UserSettings.getSetting(UserSettings.Setting.UserBadge, context));
		UserSettings.clearUserToken(context);
		assertFalse(UserSettings.hasUserToken(context));
		assertEquals("", UserSettings.getSetting(UserSettings.Setting.UserId, context));

		LocalFavoritesContext local = new LocalFavoritesContext(context);
		FilmEvent f12 = film("Film", "12", "Twelve");
		// Key "112" contains "12" as text, so isFavorite(f12) staying false after only 112 is
		// added shows that matching is by whole delimited key.
		FilmEvent f112 = film("Film", "112", "One Twelve");
		Favorites.addFavorite(f112, local);
		assertFalse(Favorites.isFavorite(f12, local));
		Favorites.addFavorite(f12, local);
		// Adding twice keeps a single entry. The value is read from the application's own
		// preferences, because the wrapper replaces only resources. It is pipe-delimited with a
		// bar at both ends, in the order the keys were added: |112|12|.
		Favorites.addFavorite(f12, local);
		assertEquals("|112|12|", context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("favorites", null));
		Favorites.removeFavorite(f12, local);
		assertFalse(Favorites.isFavorite(f12, local));
		assertTrue(Favorites.isFavorite(f112, local));
		FestivalItemCollection films = new FestivalItemCollection();
		films.addFestivalItem(f12);
		films.addFestivalItem(f112);
		// getFavorites keeps only items that are favourites, so f112 alone is left after f12 was
		// removed.
		assertEquals(Arrays.asList(f112), films.getFavorites(local));

		// With My Festival on and nobody logged in, removing, like adding, leaves all as it is.
		LocalFavoritesContext server = new LocalFavoritesContext(context, "true");
		// A client aimed at an unreachable host becomes the global one; with nobody logged in,
		// removeFavorite must leave the local state unchanged and the client's user null.
		ApplicationGlobals.festivalClient = new FestivalClient(null, "1.0", "localhost:1", "2015", "en");
		Favorites.removeFavorite(f12, server);
		assertFalse(Favorites.isFavorite(f12, server));
		assertNull(ApplicationGlobals.festivalClient.user);
	}

	@Test
	public void eachListReplyFillsOnlyItsOwnCollection() {
		FestivalClient client = new FestivalClient(null, "1.0", "localhost:1", "2015", "en");
		FestivalItemCollection themes = client.themes;
		ServerResponse tags = new ServerResponse(ServerResponse.ServerResponseType.ServerResponseTypeTagList);
		// The Request path decides which collection the reply fills; the LocalFavoritesContext
		// serves only as some response handler.
		client.responseReceived(tags, new Request("/taglists/sections", new LocalFavoritesContext(RuntimeEnvironment.getApplication())));
		assertEquals(tags.list, client.sectionsTagList);
		// themes must still equal what it held before, showing that a sections reply does not also
		// overwrite other lists.
		assertEquals(themes, client.themes);
	}

	@Test
	public void shareMail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Film links get the festival site prefixed; "$1" in a title stays literal.
		FilmEvent film = film("Film", "f1", "Pay $1 Now");
		film.url = "/films/f1";
		MailUtils.sendMail(film, activity);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// sendMail wraps the ACTION_SEND intent in a chooser, so the mail itself is read from the
		// chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Festival film: Pay $1 Now", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is trimmed before the comparison, so trailing whitespace in the mail text is
		// not part of the rule.
		assertEquals("Take a look at Pay $1 Now at the festival: http://www.festival.example/films/f1",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

		// The calendar link is used as given.
		MyFestivalCalendar calendar = new MyFestivalCalendar();
		calendar.emailShareURL = "http://share.festival.example/c/abc";
		MailUtils.sendMail(calendar, activity);
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A calendar gets its own subject and body wording, and its link gets no site prefix.
		assertEquals("My festival calendar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("This is my festival calendar: http://share.festival.example/c/abc",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}
}
