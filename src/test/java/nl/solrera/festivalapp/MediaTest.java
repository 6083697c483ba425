/*
 * Exercises the photo browser and video player, reached from news details and from film details.
 * Most tests go through openNewsDetails, which opens the news list, picks a type segment and a
 * row, and waits until the media list on the details screen is filled. clickMediaRow then taps a
 * media row, and next hands the started intent to the new activity. One test bypasses the screens:
 * it runs an AssetImageView against a local HTTP server that counts requests and answers each with
 * 404.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.FilmEventDetailsActivity;
import nl.solrera.festivalapp.activities.NewsDetailsActivity;
import nl.solrera.festivalapp.activities.PhotoBrowserActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.activities.VideoPlayerActivity;
import nl.solrera.festivalapp.controls.AssetImageView;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Jobs 10 and 11: the photo browser and the video player, opened from news and film screens. */
public class MediaTest extends AppTestCase {

	@Test
	public void photosRowBrowsesTheItemsPhotos() {
		NewsDetailsActivity details = openNewsDetails(0, 3);
		// Row 1 is the photos row; row 0 is the video.
		clickMediaRow(details, 1);
		PhotoBrowserActivity photos = next(details, PhotoBrowserActivity.class);
		// The browser's layout holds one container whose children are the photo pages, one per
		// photo of the item.
		ViewGroup pages = (ViewGroup) ((ViewGroup) photos.findViewById(R.id.photobrowser_layout)).getChildAt(0);
		assertEquals(2, pages.getChildCount());
		ImageView first = (ImageView) pages.getChildAt(0);
		// Photos load asynchronously, so the first page is polled until it holds a real bitmap.
		waitUntil(() -> first.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) first.getDrawable()).getBitmap() != null);
	}

	@Test
	public void failedPhotoIsNotFetchedAgainUntilShownAgain() throws IOException {
		AtomicInteger fetches = new AtomicInteger();
		// localhost bypasses the proxy; this host knows no photo.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", exchange -> {
			fetches.incrementAndGet();
			// A length of -1 sends the 404 with no body, and the exchange is then closed.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		host.start();
		try {
			Asset photo = new Asset();
			photo.value = "http://127.0.0.1:" + host.getAddress().getPort() + "/photo_{0}.jpg";
			AssetImageView view = new AssetImageView(RuntimeEnvironment.getApplication());
			view.setAsset(photo);
			view.setDistance(0);
			// The asset's image field being set marks that the failed request has been handled.
			waitUntil(() -> photo.image != null);
			// For half a second the main looper is idled over and over, so any retry posted to it
			// gets the chance to run. The count must still be one.
			long end = System.currentTimeMillis() + 500;
			while (System.currentTimeMillis() < end)
				shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, fetches.get());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			host.stop(0);
		}
	}

	@Test
	public void youTubeVideoIsHandedToAViewer() {
		// Row 3 of type 0 is a news item whose first media row is a YouTube video.
		NewsDetailsActivity details = openNewsDetails(0, 3);
		clickMediaRow(details, 0);
		VideoPlayerActivity player = next(details, VideoPlayerActivity.class);
		Intent viewer = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://www.youtube.com/watch?v=fEsTtRl0002", viewer.getDataString());
		// The player hands the link to another app and finishes itself instead of playing it.
		assertTrue(player.isFinishing());
	}

	@Test
	public void blueBillyWigClipIsFetchedThenItsSmallestIPodStreamPlays() {
		// Row 1 of type 1 is the first item under that type's first date header.
		NewsDetailsActivity details = openNewsDetails(1, 1);
		clickMediaRow(details, 0);
		VideoPlayerActivity player = next(details, VideoPlayerActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoplayer_videoView));
		// The clip's streams come from the video-clip host.
		waitUntil(() -> video.getVideoURIString() != null);
		assertEquals("http://media.festival.example/clips/bbw-2001_300.mp4", video.getVideoURIString());
		// START shows that play was called on the view once the URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void filmOpenedFromTheTrailersListStartsItsVideoDockStream() {
		startMainMenu();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
				.putExtra("ListType", "FilmEvents").putExtra("FilmEventFilter", "Trailers");
		SearchListActivity trailers = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
		ListView list = trailers.getListView();
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals("The Long Night", ((FestivalItem) list.getAdapter().getItem(3)).title);
		assertEquals(4, list.getAdapter().getCount());
		// performItemClick needs a row view, so the adapter builds the one for position 3. The
		// position doubles as the id.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

		FilmEventDetailsActivity film = next(trailers, FilmEventDetailsActivity.class);
		// peekNextStartedActivity waits for the film screen to start the player without taking the
		// intent, so next can still hand it on.
		waitUntil(() -> shadowOf(film).peekNextStartedActivity() != null);
		VideoPlayerActivity player = next(film, VideoPlayerActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoplayer_videoView));
		// Density 1.0 takes the low-bandwidth stream.
		assertEquals("http://idfa-download.videodock.com/the-long-night_400.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/** News details of the type segment's row at position (a row below its date header). */
	private static NewsDetailsActivity openNewsDetails(int type, int position) {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonC).performClick();
		SearchListActivity newsList = next(menu, SearchListActivity.class);
		ListView list = newsList.getListView();
		// Waits until the first news reply has filled the list before a segment is picked.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		((RadioGroup) newsList.findViewById(R.id.searchlist_segmentbar)).getChildAt(type).performClick();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		NewsDetailsActivity details = next(newsList, NewsDetailsActivity.class);
		ListView media = details.findViewById(R.id.news_details_video);
		// The media list fills after the details arrive, so callers get a screen whose media rows
		// can be tapped.
		waitUntil(() -> media.getAdapter().getCount() > 0);
		return details;
	}

	private static void clickMediaRow(NewsDetailsActivity details, int position) {
		ListView media = details.findViewById(R.id.news_details_video);
		media.performItemClick(media.getAdapter().getView(position, null, media), position, position);
	}
}
