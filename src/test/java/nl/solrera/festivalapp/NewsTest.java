/*
 * Walks the news list and the details of one news item. The list shows items of the selected type
 * segment under date header rows, read through LocationsTest.titles. Tapping an item opens its
 * details, whose media and share lists are read through rows, which builds each row view and takes
 * its text. The second test checks that an item without media has its media rows dropped from the
 * layout.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.LocationsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.NewsDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.News;

/** Job 9: news by type under date headers, and a news item's details. */
public class NewsTest extends AppTestCase {

	@Test
	public void newsOfATypeUnderDateHeadersOpensDetailsWithTextImageMediaAndShareRows() {
		SearchListActivity newsList = openList(R.id.buttonC);
		ListView list = newsList.getListView();
		// Each date header comes before the items of that date, so here the rows alternate header
		// and item.
		assertEquals("[Monday 20 January, Harbour Lights opens the festival, Friday 10 January, Full programme online]", titles(list));

		RadioGroup types = newsList.findViewById(R.id.searchlist_segmentbar);
		types.getChildAt(1).performClick();
		assertEquals("[Wednesday 22 January, Jury announced, Sunday 5 January, Press accreditation open]", titles(list));
		// The first type is selected again before row 3, the item under Friday 10 January, is
		// picked.
		types.getChildAt(0).performClick();

		News item = (News) list.getAdapter().getItem(3);
		// Waiting for the thumbnail lets the details reuse that same bitmap, which assertSame
		// checks below.
		waitUntil(() -> item.thumbnail() != null);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		NewsDetailsActivity details = next(newsList, NewsDetailsActivity.class);
		ListView media = details.findViewById(R.id.news_details_video);
		// The media list fills after the details arrive, so its rows show that the screen is
		// complete.
		waitUntil(() -> media.getAdapter().getCount() > 0);

		assertEquals("Full programme online", text(details, R.id.news_details_title));
		assertEquals("Friday 10 January", text(details, R.id.news_details_date));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.news_details_text)).getLastLoadDataWithBaseURL().data
				.contains("The full programme of this year's festival is now online."));
		assertSame(item.thumbnail(), ((BitmapDrawable) ((ImageView) details.findViewById(R.id.news_details_icon)).getDrawable()).getBitmap());
		// The video, then one row for all photos.
		assertEquals("[Festival trailer, Photos]", rows(media));
		// The four share rows are listed in this fixed order.
		assertEquals("[E-mail, Facebook, Twitter, SMS]", rows(details.findViewById(R.id.news_details_share)));
	}

	@Test
	public void newsWithoutMediaHasNoMediaRows() {
		SearchListActivity newsList = openList(R.id.buttonC);
		ListView list = newsList.getListView();
		((RadioGroup) newsList.findViewById(R.id.searchlist_segmentbar)).getChildAt(1).performClick();
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		NewsDetailsActivity details = next(newsList, NewsDetailsActivity.class);
		WebView text = details.findViewById(R.id.news_details_text);
		// Nothing is loaded into the text view until the details have arrived.
		waitUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null
				&& shadowOf(text).getLastLoadDataWithBaseURL().data.contains("accreditation"));
		// Both media rows are removed from the layout rather than hidden, so their lookups return
		// null.
		assertNull(details.findViewById(R.id.news_details_video_row));
		assertNull(details.findViewById(R.id.news_details_video_title_row));
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ", ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.action_listitem_text)).getText());
		return "[" + sb + "]";
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
