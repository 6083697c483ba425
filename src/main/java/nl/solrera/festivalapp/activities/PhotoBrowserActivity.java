/*
 * Shows the photo assets of one festival item full screen without a title bar. The item is found
 * by the "Key" and "Type" intent extras: "FilmEvent" looks in the client's film events and "News"
 * in its news. The photo assets of the matching item are then handed to the PhotoBrowserLayout. If
 * the client is missing, the activity finishes before any layout is set.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.controls.PhotoBrowserLayout;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.News;

public class PhotoBrowserActivity extends Activity {

	private ArrayList<Asset> mAssets;
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "Photos");
		
		if(this.mClient == null) {
			this.finish();
			return;
		}
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.photobrowser);
		
		if(this.mAssets == null) {
			PhotoBrowserLayout layout = (PhotoBrowserLayout) this.findViewById(R.id.photobrowser_layout);
			
			String key = this.getIntent().getStringExtra("Key");
			String type = this.getIntent().getStringExtra("Type");
			
			FestivalItem item;
			
			if(type.equals("FilmEvent")) {
				Class<FilmEvent> c = FilmEvent.class;
				item = this.mClient.filmEvents.itemWithKey(key);
				
				// The class check keeps the cast from failing; if the item is missing or of
				// another class, mAssets stays null and setAssets receives that null.
				if(c.isInstance(item)) {
					FilmEvent film = (FilmEvent)item;
					this.mAssets = film.assets.getPhotoAssets();
				}
				
			}else if(type.equals("News")) {
				Class<News> c = News.class;
				item = this.mClient.news.itemWithKey(key);
				
				if(c.isInstance(item)) {
					News news = (News)item;
					this.mAssets = news.assets.getPhotoAssets();
				}
			}
			layout.setAssets(this.mAssets);
		}
	}
}
