/*
 * Shows one news item found by the "Key" intent extra: title, date, HTML text, thumbnail, a media
 * list and a fixed share list. If details are not yet loaded, the festival client is asked to
 * extend the item with this activity as handler. A news item response later comes back through
 * responseReceived, and reload redraws from the same News object. onPause cancels pending requests
 * and onResume resends them while details are still missing. Media taps open the photo browser or
 * video player; share taps start mail, SMS, Twitter or Facebook.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.MailUtils;
import nl.solrera.festivalapp.ShareType;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.adapters.MediaAdapter;
import nl.solrera.festivalapp.adapters.ShareAdapter;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.News;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class NewsDetailsActivity extends Activity implements FestivalClientResponseHandler {
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private News mNews = null;
	/**
	 * Row order of the share list; a tapped position indexes straight back into this list.
	 */
	private ArrayList<ShareType> mShareTypes = new ArrayList<ShareType>();
	
	private TextView mDate = null;
	private FestivalItemImageView mIcon = null;
	private ListView mMedia = null;
	private WebView mText = null;
	private TextView mTitle = null;
	private ListView mShare = null;
	private TableRow mVideoRow = null;
	private TableRow mVideoTitleRow = null;
	/**
	 * True from onPause until the next onResume, so onResume knows a details request may have been
	 * cancelled.
	 */
	private boolean mPaused = false;
	
	/**
	 * Runs at the end of onCreate and again after the details response. Once details are loaded
	 * with no assets, the video rows leave the layout. Otherwise the media list gets a new
	 * adapter, and this also happens while details are still loading.
	 */
	private void reload() {
		this.mTitle.setText(mNews.title);
		this.mDate.setText(mNews.localDate());
		WebViewHelper.loadHtml(this.mText, mNews.text);
		this.mIcon.setImageBitmap(mNews.thumbnail());
		if(mNews.assets.size() == 0 && mNews.detailsLoaded) {
			// On a later reload the rows are already detached, so getParent returns null and the
			// resulting exception is ignored here.
			try {
				ViewGroup parentView = (ViewGroup)mVideoRow.getParent();
				parentView.removeView(mVideoRow);
				parentView.removeView(mVideoTitleRow);
			}
			catch(Exception e) {
				
			}
		}
		else {
			MediaAdapter adapter = new MediaAdapter(this, mNews.assets.getAssetsForAdapter(), MediaAdapter.MediaAdapterType.News);
			this.mMedia.setAdapter(adapter);
			this.mMedia.getBackground().setDither(true);
			
			// Each row gets 33 units scaled by display density: 3 rows at density 2.0 give
			// 3*33*2.0 = 198 pixels.
			int height = (int)(adapter.getCount()*33*ApplicationGlobals.displayDensity);
			ViewGroup.LayoutParams params = this.mMedia.getLayoutParams();
			params.height = height;
			this.mMedia.requestLayout();
			this.mMedia.getParent().requestLayout();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "NewsDetails");
		
		// Without the client there is nothing to look up, so the activity closes at once.
		if(this.mClient == null) {
			this.finish();
			return;
		}
		
		// Android needs the custom title feature requested before setContentView and the title
		// layout set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.news_details);		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	
		this.mIcon = (FestivalItemImageView) this.findViewById(R.id.news_details_icon);
		this.mTitle = (TextView) this.findViewById(R.id.news_details_title);
		this.mDate = (TextView) this.findViewById(R.id.news_details_date);
		this.mText = (WebView) this.findViewById(R.id.news_details_text);
	
		String key = getIntent().getStringExtra("Key");
		this.mNews = (News)this.mClient.news.itemWithKey(key);
		
		if(!mNews.detailsLoaded) {
			this.mClient.extendNews(this.mNews, this);
		}
				
		this.mMedia = (ListView) this.findViewById(R.id.news_details_video);
		this.mVideoRow = (TableRow) this.findViewById(R.id.news_details_video_row);
		this.mVideoTitleRow = (TableRow) this.findViewById(R.id.news_details_video_title_row);
		this.mMedia.setOnItemClickListener(mMediaOnClickListener);
		
		this.mShare = (ListView) this.findViewById(R.id.news_details_share);
		this.mShare.setOnItemClickListener(mShareOnClickListener);
		
		// This order fixes what the share list shows and what each tapped position means.
		this.mShareTypes.add(ShareType.Email);
		this.mShareTypes.add(ShareType.Facebook);
		this.mShareTypes.add(ShareType.Twitter);
		this.mShareTypes.add(ShareType.SMS);
		
		ShareAdapter adapter = new ShareAdapter(this, mShareTypes);
		this.mShare.setAdapter(adapter);
		this.mShare.getBackground().setDither(true);
		
		int height = (int)(this.mShareTypes.size()*33*ApplicationGlobals.displayDensity);
		ViewGroup.LayoutParams params = this.mShare.getLayoutParams();
		params.height = height;
		this.mShare.requestLayout();
		this.mShare.getParent().requestLayout();
		
		reload();
	}
	
	protected void onPause() {
		super.onPause();
		// Stops a late response from reloading a paused screen; mPaused then lets onResume send
		// the request again.
		this.mClient.cancelRequests(this);
		this.mPaused = true;
	}
	
	protected void onResume() {
		super.onResume();
		// Details that onPause cancelled before they arrived are asked for again.
		if(this.mPaused && !mNews.detailsLoaded) {
			this.mClient.extendNews(this.mNews, this);
		}
		this.mPaused = false;
	}
	
	private AdapterView.OnItemClickListener mMediaOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Asset item = mNews.assets.getAssetsForAdapter().get(position);
			
			Intent intent = new Intent();
			intent.putExtra("Key", mNews.key);
			intent.putExtra("Type", "News");
			
			switch(item.type) {
				case Photo:
					intent.setClass(NewsDetailsActivity.this, PhotoBrowserActivity.class);
					
					break;
				case Video:
					// Only videos get an index; the photo browser loads all photo assets of the
					// item itself.
					intent.putExtra("Index", position);
					intent.setClass(NewsDetailsActivity.this, VideoPlayerActivity.class);
					
					break;
				default:
					break;
			}
			
			NewsDetailsActivity.this.startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener mShareOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShareType shareType = mShareTypes.get(position);
			
			switch(shareType) {
			case Email:
				MailUtils.sendMail(mNews, view.getContext());
				break;
			case SMS:
				String url = mNews.shortUrl;
				// The template's {title} and {url} placeholders are filled with the item's title
				// and short URL.
				String body = NewsDetailsActivity.this.getString(R.string.news_sms_body).replace("{title}", mNews.title).replace("{url}", url);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// An sms: URI with no number plus the sms_body extra opens a messaging app with
				// the text prefilled.
				intent.setData(Uri.parse("sms:"));
				intent.putExtra("sms_body", body);
				NewsDetailsActivity.this.startActivity(intent);
				break;
			case Twitter:{
				Intent twitterIntent = new Intent(NewsDetailsActivity.this, TwitterStatusUpdateActivity.class);
				twitterIntent.putExtra("Key", mNews.key);
				twitterIntent.putExtra("Type", "News");
				NewsDetailsActivity.this.startActivity(twitterIntent);	
				break;
			}case Facebook:{
				Intent facebookIntent = new Intent(NewsDetailsActivity.this, FacebookActivity.class);
				facebookIntent.putExtra("Key", mNews.key);
				facebookIntent.putExtra("Type", "News");
				NewsDetailsActivity.this.startActivity(facebookIntent);
				break;
			}default:
				break;
			}
		}
	};
	
	/**
	 * Only a news item response triggers a redraw; other response types are ignored.
	 */
	public void responseReceived(ServerResponse response) {
		switch(response.responseType) {
		case ServerResponseTypeNewsItem:
			this.reload();
			break;
		default:
			break;
		}
	}
}
