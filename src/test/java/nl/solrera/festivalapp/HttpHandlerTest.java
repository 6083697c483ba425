/*
 * Checks the HTTP request and image retrieve paths behind the screens. A request whose screen is
 * left before its reply is handled must reach no handler while later requests still run. List rows
 * must show the thumbnail their item retrieved. A reused icon must keep the image of the item it
 * was last given. The last test uses the shared HttpImageRetrieveQueue singleton directly, queuing
 * a retrieve at low priority as a marker that earlier retrieves are done.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Issue 4: the request handler's cancel and the thumbnail retrieves behind the list rows. */
public class HttpHandlerTest extends AppTestCase {

	@Test
	public void cancelledRequestReachesNoHandlerAndTheNextOneRuns() {
		MainMenu menu = startMainMenu();
		// The about screen's info request is in flight (its reply not yet handled, as the main
		// looper has not run) when the screen is left.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).create().start().resume();
		// Pausing before the looper runs leaves the about screen's request outstanding when the
		// screen goes away.
		about.pause();

		menu.findViewById(R.id.buttonC).performClick();
		SearchListActivity news = next(menu, SearchListActivity.class);
		// The news list filling up shows that the next request still ran after the cancelled one.
		waitUntil(() -> news.getListView().getAdapter().getCount() > 0);
		// The client's aboutInfo and the about title both stayed unset, so the cancelled reply was
		// dropped rather than delivered late.
		assertNull(ApplicationGlobals.festivalClient.aboutInfo);
		assertEquals("", ((TextView) about.get().findViewById(R.id.about_title)).getText().toString());
	}

	@Test
	public void thumbnailReachesTheListRowsIcon() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonA).performClick();
		SearchListActivity films = next(menu, SearchListActivity.class);
		ListView list = films.getListView();
		waitUntil(() -> list.getChildCount() > 1);
		// Child 1 is taken because child 0 is the "#" section header, which has no film behind it.
		View row = list.getChildAt(1);
		FestivalItem item = (FestivalItem) row.getTag();
		ImageView icon = row.findViewById(R.id.listitem_icon);
		// The thumbnail is retrieved after the row is shown, so the icon is compared only once the
		// item holds a bitmap.
		waitUntil(() -> item.thumbnail() != null);
		Drawable shown = icon.getDrawable();
		assertEquals(item.thumbnail(), ((BitmapDrawable) shown).getBitmap());
	}

	@Test
	public void reusedIconKeepsTheImageOfItsNewItem() {
		FestivalItemImageView icon = new FestivalItemImageView(RuntimeEnvironment.getApplication());
		FestivalItem previous = new FestivalItem(), cached = new FestivalItem();
		previous.key = "previous";
		previous.imageUrl = "http://media.festival.example/images/previous_{0}.png";
		cached.key = "cached";
		// cached already holds a bitmap, while previous has only an image URL that needs a
		// retrieve; loading both into one icon in turn is what a reused row does.
		cached.ImageRetrieved(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		icon.loadImage(previous);
		icon.loadImage(cached);

		// A retrieve queued last reports after the previous item's retrieve is done.
		boolean[] done = { false };
		// Success and failure both set the flag, so the retrieve to an unreachable port serves
		// only to signal that the queue got this far.
		HttpImageRetrieveQueue.getInstance().enqueue(new HttpImageRetrieveThread("last", "http://localhost:1/", new HttpImageRetrievedHandler() {
			public void ImageRetrieved(Bitmap image) {
				done[0] = true;
			}

			public void ImageRetrieveFailed() {
				done[0] = true;
			}
		}), HttpImageRetrieveQueue.RetrievePriority.PriorityLow);
		waitUntil(() -> done[0]);
		// Even after previous's retrieve has finished, the icon still shows cached's bitmap, so a
		// late result for the earlier item did not replace it.
		assertEquals(cached.thumbnail(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}
}
