package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Issue 4: the request handler's cancel and the thumbnail retrieves behind the list rows. */
public class HttpHandlerTest extends AppTestCase {

	@Test
	public void cancelledRequestReachesNoHandlerAndTheNextOneRuns() {
		MainMenu menu = startMainMenu();
		// The about screen's info request is in flight (its reply not yet handled, as the main
		// looper has not run) when the screen is left.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).create().start().resume();
		about.pause();

		menu.findViewById(R.id.buttonC).performClick();
		SearchListActivity news = next(menu, SearchListActivity.class);
		waitUntil(() -> news.getListView().getAdapter().getCount() > 0);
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
		View row = list.getChildAt(1);
		FestivalItem item = (FestivalItem) row.getTag();
		ImageView icon = row.findViewById(R.id.listitem_icon);
		waitUntil(() -> item.thumbnail() != null);
		Drawable shown = icon.getDrawable();
		assertEquals(item.thumbnail(), ((BitmapDrawable) shown).getBitmap());
	}
}
