/*
 * Shows the details of one film event chosen by the "Key" intent extra, looking it up in the
 * shared festival client's film list. onCreate binds the views and listeners, then loadFilmDetails
 * either requests the whole film list, requests this event's details, or calls reload to fill the
 * screen. Each response comes back through responseReceived, which calls loadFilmDetails again, so
 * the screen is filled once the data is present. onPause cancels pending requests and clears the
 * once-per-show flags so onResume can send them again. In reload, sections that have no data once
 * details are loaded are removed from the layout, and each remaining list view gets a fixed pixel
 * height (dp per row times display density) so it fits inside the outer scroll view.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.Favorites;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.MailUtils;
import nl.solrera.festivalapp.ShareType;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.adapters.FilmAdapter;
import nl.solrera.festivalapp.adapters.MediaAdapter;
import nl.solrera.festivalapp.adapters.ScreeningAdapter;
import nl.solrera.festivalapp.adapters.ShareAdapter;
import nl.solrera.festivalapp.adapters.TagAdapter;
import nl.solrera.festivalapp.adapters.TicketsAdapter;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.InfoItem;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.Tag;

/**
 * Besides being the screen, the activity is the handler passed to every FestivalClient request it
 * makes, so responses arrive in responseReceived.
 */
public class FilmEventDetailsActivity extends Activity implements FestivalClientResponseHandler {

    /**
     * Taken from ApplicationGlobals when the activity is built; onCreate finishes at once when it
     * is null, because every lookup and request goes through it.
     */
    private FestivalClient mClient = ApplicationGlobals.festivalClient; 
    /**
     * Reassigned on each loadFilmDetails call; it stays null while the key is not yet in the
     * client's film list.
     */
    private  FilmEvent mFilmEvent = null;
	/**
	 * Filled in onCreate in the order Email, Facebook, Twitter, SMS; the share list's row position
	 * indexes this list in mShareOnClickListener, so that order must match the ShareAdapter rows.
	 */
	private ArrayList<ShareType> mShareTypes = new ArrayList<ShareType>(); 
	private ImageButton mFavoriteButton = null; 
	private TextView mInfoLabel = null;
	private TableLayout mInfoTable = null;
	private ListView mMedia = null;
	private TableRow mVideoRow = null; 
	private TableRow mVideoTitleRow = null; 
	private ListView mTags = null;
	private TableRow mTagsRow = null;
	private TableRow mTagsTitleRow = null;
	private ListView mTickets = null;
	private TableRow mTicketsRow = null;
	private TableRow mTicketsTitleRow = null;
	private ListView mScreenings = null;
	private TableRow mScreeningsRow = null;
	private TableRow mScreeningsTitleRow = null;
	private ListView mFilms = null;
	private TableRow mFilmsRow = null;
	private TableRow mFilmsTitleRow = null;
	private ListView mShare = null;
	private TextView mTitle = null;
	private TextView mSubtitle = null;
	private WebView mSynopsis = null;
	private TextView mSynopsisLabel;
	private FestivalItemImageView mIcon = null;
	/**
	 * Read from the "OpenedFromTrailersList" extra in onCreate and cleared by
	 * checkOpenedFromTrailersList once the video is launched, so autoplay happens at most once.
	 */
	private Boolean mOpenedFromTrailersList = false;
	/**
	 * Set after the ticket rows are detached, so a later reload skips both filling and removing
	 * them again.
	 */
	private Boolean mTicketsRemoved = false;
	/**
	 * True once the details request has been sent during this showing; onPause resets it so a
	 * request cancelled there is sent again on resume.
	 */
	private Boolean filmDetailsLoaded = false;
	/**
	 * Same role as filmDetailsLoaded, but for the request that fetches the whole film list.
	 */
	private Boolean filmsLoaded = false;
	
    /**
     * Flips the stored favorite state and swaps the icon to match: gold when the event is now a
     * favorite, grey when it was removed.
     */
    private View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (Favorites.isFavorite(mFilmEvent, FilmEventDetailsActivity.this)) {
				Favorites.removeFavorite(mFilmEvent, FilmEventDetailsActivity.this);
				mFavoriteButton.setImageResource(R.drawable.fav_grijs);
			}
			else {
				Favorites.addFavorite(mFilmEvent, FilmEventDetailsActivity.this);
				mFavoriteButton.setImageResource(R.drawable.fav_goud);
			}
		}
    	
    };
	
    /**
     * The row position indexes getAssetsForAdapter, the same list reload gives MediaAdapter, so
     * rows and assets line up. Photos open the photo browser with key and type; videos also pass
     * the position as "Index".
     */
    private AdapterView.OnItemClickListener mMediaOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Asset item = mFilmEvent.assets.getAssetsForAdapter().get(position); 
			
			Intent intent = new Intent();
			intent.putExtra("Key", mFilmEvent.key); 
			intent.putExtra("Type", "FilmEvent"); 
			
			switch (item.type) {
			case Photo:
				intent.setClass(FilmEventDetailsActivity.this, PhotoBrowserActivity.class);
				break;
			case Video:
				intent.putExtra("Index", position); 
				intent.setClass(FilmEventDetailsActivity.this, VideoPlayerActivity.class);
				break;
			}
			
			startActivity(intent);
			
		} 
    };
	
    /**
     * Row positions match mFilmEvent.tags, the list TagAdapter shows; the search list is opened in
     * tag mode with the tapped tag's key.
     */
    private AdapterView.OnItemClickListener mTagOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Tag currentTag = mFilmEvent.tags.get(position); 
			
			Intent intent = new Intent();
			intent.putExtra("ListType", SearchListActivity.SearchListType.Tag.toString()); 
			intent.putExtra("Key", currentTag.key); 
			intent.setClass(FilmEventDetailsActivity.this, SearchListActivity.class);
			
			startActivity(intent);

		} 
    };
    
    /**
     * Row positions match mFilmEvent.screenings, the list behind ScreeningAdapter, so the position
     * is sent as the screening index together with the event key.
     */
    private AdapterView.OnItemClickListener mScreeningOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("FilmEventKey", mFilmEvent.key); 
			intent.putExtra("ScreeningIndex", position); 
			intent.setClass(FilmEventDetailsActivity.this, ScreeningDetailsActivity.class);
			
			startActivity(intent);

		} 
    };
    
    /**
     * Opens a new instance of this same activity for the related film event at the tapped row of
     * mFilmEvent.filmEvents.
     */
    private AdapterView.OnItemClickListener mFilmOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			
			String filmKey = mFilmEvent.filmEvents.get(position).key;
			intent.putExtra("Key", filmKey); 
			intent.setClass(FilmEventDetailsActivity.this, FilmEventDetailsActivity.class);
			
			startActivity(intent);

		} 
    };
    
    /**
     * Facebook and Twitter get their own activities with key and type; email goes through
     * MailUtils. SMS opens an sms: URI through ACTION_VIEW with a prepared body.
     */
    private AdapterView.OnItemClickListener mShareOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ShareType shareType = mShareTypes.get(position); 
			Intent intent; 
			
			switch (shareType) {
			case Facebook:
				intent = new Intent(FilmEventDetailsActivity.this,FacebookActivity.class);
				intent.putExtra("Key", mFilmEvent.key); 
				intent.putExtra("Type", "FilmEvent"); 
				startActivity(intent);
				break;
			case Twitter:
				intent = new Intent(FilmEventDetailsActivity.this,TwitterStatusUpdateActivity.class);
				intent.putExtra("Key", mFilmEvent.key); 
				intent.putExtra("Type", "FilmEvent"); 
				startActivity(intent);
				break;
			case Email:
				MailUtils.sendMail(mFilmEvent, view.getContext()); 
				break;
			case SMS:
				String url = mFilmEvent.shortUrl;
				// String.replace fills every occurrence of the {title} and {url} placeholders in
				// the film_sms_body template with the event title and its short URL.
				String message = getString(R.string.film_sms_body).replace("{title}", mFilmEvent.title).replace("{url}", url); 
				Intent smsintent = new Intent(Intent.ACTION_VIEW);
				smsintent.setData(Uri.parse("sms:"));
				smsintent.putExtra("sms_body", message);  
				startActivity(smsintent);  				
				break;
			}
			
		} 
    };
    
    /**
     * The tickets list has a single row; tapping it opens the festival site page for this event in
     * a browser. The link is the setting_festival_url string with the event's url appended.
     */
    private AdapterView.OnItemClickListener mTicketsOnClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            String url = getString(R.string.setting_festival_url) + mFilmEvent.url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
		} 
    };

   public void onListItemClick(ListView parent, View v, int position, long id){
   }

    /**
     * Fills every section from mFilmEvent. It is called only from loadFilmDetails, once details
     * are loaded, and may run more than once per showing, for example after a later response.
     */
    private void reload() {
    	mTitle.setText(mFilmEvent.title);
    	mSubtitle.setText(mFilmEvent.subtitle(this.getBaseContext()));
    	
    	// The synopsis WebView is replaced by a new one with wrap-content height, so its height
    	// follows the loaded HTML. addView without an index puts it last among the parent's
    	// children, and mSynopsis then points at it so a later reload replaces this one in turn.
    	ViewGroup.LayoutParams sp = mSynopsis.getLayoutParams();
    	sp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	WebView wv = new WebView(this);
    	wv.setLayoutParams(sp);
    	ViewGroup vg = (ViewGroup)mSynopsis.getParent();
    	vg.removeView(mSynopsis);
    	vg.addView(wv);
    	WebViewHelper.loadHtml(wv,mFilmEvent.synopsis);
    	mSynopsis = wv;
    	
    	mIcon.loadImage(mFilmEvent);

        // The favorite button is hidden when the myFestival setting is on and no user token is
        // stored. Otherwise it is shown with the gold or grey icon for the stored state.
        if (FestivalAppSettings.myFestival(this) && UserSettings.hasUserToken(this)==false) {
            mFavoriteButton.setVisibility(View.INVISIBLE);
        } else {
            mFavoriteButton.setVisibility(View.VISIBLE);
            if (Favorites.isFavorite(mFilmEvent, this)) {
                mFavoriteButton.setImageResource(R.drawable.fav_goud);
            }
            else {
                mFavoriteButton.setImageResource(R.drawable.fav_grijs);
            }
        }
    	
    	// The label shows only for a non-empty synopsis: the synopsis text for films and the
    	// description text for any other event type.
    	if (mFilmEvent.synopsis != null && mFilmEvent.synopsis.length() > 0){
    		mSynopsisLabel.setVisibility(View.VISIBLE);
    		if (this.mFilmEvent.type == FilmEvent.FilmEventType.Film) {
    			mSynopsisLabel.setText(R.string.filmeventdetailsactivity_synopsis);
    		}
    		else {
    			mSynopsisLabel.setText(R.string.filmeventdetailsactivity_description);
    		}
    	}
    	else {
    		mSynopsisLabel.setVisibility(View.INVISIBLE); 
    	}

        // The info label and table are detached when the settings hide film info, or when loaded
        // details hold no info items. Otherwise each item becomes an inflated row.
        if (FestivalAppSettings.showFilmInfo(this)==false || (mFilmEvent.filmInfo.size()==0 && mFilmEvent.detailsLoaded==true)) {
        	ViewGroup parentView = (ViewGroup)mInfoTable.getParent();
    		parentView.removeView(mInfoLabel);
    		parentView.removeView(mInfoTable);
        }
        else {
            String lastLabel = "";
            for (InfoItem item: mFilmEvent.filmInfo) {
                TableRow row = new TableRow(this);
                LayoutInflater inflater = this.getLayoutInflater();
                row = (TableRow)inflater.inflate(R.layout.films_details_info, null);
                TextView label = (TextView)row.findViewById(R.id.film_details_info_label);
                TextView value = (TextView)row.findViewById(R.id.film_details_info_value);
               
                // Consecutive items with the same label only show it once
                if (label != null && !lastLabel.equals(item.label)) {
                	label.setText(item.label);
                };
                // lastLabel advances on every item, so for labels "Director", "Director", "Cast"
                // the rows show "Director", blank, then "Cast".
                lastLabel = item.label;
                value.setText(item.value);
              
                // Rows are appended, so the table grows with each pass through this loop.
                mInfoTable.addView(row, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
           }
        }
    	
    	// The ticket decision waits for loaded details and is taken once. The link needs at least
    	// one screening that is not sold out, not free entrance and not marked not-for-sale, plus
    	// the showTicketsLink setting and a non-null url.
    	if (mFilmEvent.detailsLoaded && mTicketsRemoved==false) {
            boolean canPurchaseTickets = false;
            for (Screening s : mFilmEvent.screenings) {
                if (s.isSoldout == false && s.freeEntrance == false && s.notForSale == false) {
                    canPurchaseTickets = true;
                    break;
                }
            }
            if (FestivalAppSettings.showTicketsLink(this) && mFilmEvent.url != null && canPurchaseTickets) {
        		ArrayList<String> list = new ArrayList<String>();
        		// A single placeholder item so that TicketsAdapter draws exactly one row.
        		list.add("1"); 
				TicketsAdapter adapter = new TicketsAdapter(this,list); 
            	mTickets.setAdapter(adapter); 
            	mTickets.getBackground().setDither(true);        
            	
            	// A fixed 36 dp for that single row; at density 2.0 this is 72 px.
            	int height = (int)(36.0f * ApplicationGlobals.displayDensity); 
             	
            	mTickets.getLayoutParams().height = height;	
            	mTickets.requestLayout();
            	mTickets.getParent().requestLayout(); 
            }
            else {
            	// Both the list row and its title row are detached, and the flag stops later
            	// passes from touching them again.
            	ViewGroup parentView = (ViewGroup)mTicketsRow.getParent();
            	parentView.removeView(mTicketsRow);
            	parentView.removeView(mTicketsTitleRow);
            	mTicketsRemoved= true;
            }
        }
    	
    	// Tags are removed only when the loaded details have none. Otherwise the list is 33 dp per
    	// tag: 3 tags at density 1.5 give 33*3*1.5 = 148.5, truncated to 148 px.
    	if (mFilmEvent.tags.size()==0 && mFilmEvent.detailsLoaded==true) {
        	ViewGroup parentView = (ViewGroup)mTagsRow.getParent();
        	parentView.removeView(mTagsRow);
        	parentView.removeView(mTagsTitleRow);
    	}
    	else if (mFilmEvent.tags.size() > 0){
			TagAdapter adapter = new TagAdapter(this,mFilmEvent.tags); 
        	mTags.setAdapter(adapter); 
        	mTags.getBackground().setDither(true);        
        	
        	int height = (int)(33*mFilmEvent.tags.size() * ApplicationGlobals.displayDensity); 
         	
        	mTags.getLayoutParams().height = height;	
        	mTags.requestLayout();
        	mTags.getParent().requestLayout(); 
    	}

        // Screenings use the same remove-or-size rule at 49 dp per row; 2 screenings at density
        // 2.0 give 196 px.
        if (mFilmEvent.screenings.size()==0 && mFilmEvent.detailsLoaded==true) {
        	ViewGroup parentView = (ViewGroup)mScreeningsRow.getParent();
        	parentView.removeView(mScreeningsRow);
        	parentView.removeView(mScreeningsTitleRow);
      }
      else if (mFilmEvent.screenings.size() > 0){
			ScreeningAdapter adapter = new ScreeningAdapter(this,mFilmEvent.screenings); 
        	mScreenings.setAdapter(adapter);
        	mScreenings.getBackground().setDither(true);        
        	
        	int height = (int)(49*mFilmEvent.screenings.size() * ApplicationGlobals.displayDensity);  
         	
        	mScreenings.getLayoutParams().height = height;	
        	mScreenings.requestLayout();
        	mScreenings.getParent().requestLayout(); 
    	}      

        // Related film events use 64 dp per row; 1 item at density 1.0 gives 64 px.
        if (mFilmEvent.filmEvents.size()==0 && mFilmEvent.detailsLoaded==true) {
        	ViewGroup parentView = (ViewGroup)mFilmsRow.getParent();
        	parentView.removeView(mFilmsRow);
        	parentView.removeView(mFilmsTitleRow);
      }
      else if (mFilmEvent.filmEvents.size() > 0){
			FilmAdapter adapter = new FilmAdapter(this,mFilmEvent.filmEvents); 
        	mFilms.setAdapter(adapter);
        	mFilms.getBackground().setDither(true);        
        	
        	int height = (int)(64*mFilmEvent.filmEvents.size() * ApplicationGlobals.displayDensity);  
         	
        	mFilms.getLayoutParams().height = height;	
        	mFilms.requestLayout();
        	mFilms.getParent().requestLayout(); 
    	}      

        // When there are no assets, the video rows are detached and any exception from that is
        // swallowed.
        if (mFilmEvent.assets.size() == 0 && mFilmEvent.detailsLoaded==true) {
        	try {
	        	ViewGroup parentView = (ViewGroup)mVideoRow.getParent();
	        	parentView.removeView(mVideoRow);
	        	parentView.removeView(mVideoTitleRow);
        	}
        	catch (Exception e) {
        		
        	}
        }
        else {
			MediaAdapter adapter = new MediaAdapter(this,mFilmEvent.assets.getAssetsForAdapter(), MediaAdapter.MediaAdapterType.FilmEvent); 
        	mMedia.setAdapter(adapter); 
        	mMedia.getBackground().setDither(true);
        	// The height counts the adapter's rows, built from getAssetsForAdapter, rather than
        	// assets.size().
        	int height = (int)(33*adapter.getCount() * ApplicationGlobals.displayDensity);  
        	mMedia.getLayoutParams().height = height;	
        	mMedia.requestLayout();
        	mMedia.getParent().requestLayout(); 
        }
        
        // The scroll to the top is posted, so it runs after the layout requests above, once
        // sections have changed height.
        final ScrollView main = (ScrollView)findViewById(R.id.film_details_scrollview); 
        main.post(new Runnable() {
             @Override
             public void run() {
            	 main.scrollTo(0,0); 
             }
        });
    		    	
    }


    /**
     * Window feature requests must come before setContentView and setFeatureInt after it, so the
     * custom title steps keep this order around the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the shared client no lookup is possible, so the activity finishes before
        // touching any view; the screen is still tracked.
        if (mClient == null) {
            finish();
            GoogleTracker.trackScreen(this, "FilmEventDetails");
            return;
        }

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.film_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

        mTitle = (TextView)findViewById(R.id.film_details_title); 
    	mSubtitle = (TextView)findViewById(R.id.film_details_subtitle); 
    	mSynopsis = (WebView)findViewById(R.id.film_details_synopsis);
    	mSynopsisLabel = (TextView)findViewById(R.id.film_details_synopsis_title);
    	mIcon = (FestivalItemImageView)findViewById(R.id.film_details_icon); 
    	mFavoriteButton = (ImageButton)findViewById(R.id.film_details_favorite); 
    	mInfoLabel = (TextView)findViewById(R.id.film_details_info_title);
    	mInfoTable = (TableLayout)findViewById(R.id.film_details_info); 
    	mTickets = (ListView)findViewById(R.id.film_details_tickets);
    	mTicketsRow = (TableRow)findViewById(R.id.film_details_tickets_row);
    	mTicketsTitleRow = (TableRow)findViewById(R.id.film_details_tickets_title_row);
    	mMedia = (ListView)findViewById(R.id.film_details_video); 
    	mVideoRow = (TableRow)findViewById(R.id.film_details_video_row); 
    	mVideoTitleRow = (TableRow)findViewById(R.id.film_details_video_title_row); 
    	mTags = (ListView)findViewById(R.id.film_details_tags);
    	mTagsRow = (TableRow)findViewById(R.id.film_details_tags_row); 
    	mTagsTitleRow = (TableRow)findViewById(R.id.film_details_tags_title_row); 
    	mScreenings = (ListView)findViewById(R.id.film_details_screenings);
    	mScreeningsRow = (TableRow)findViewById(R.id.film_details_screenings_row); 
    	mScreeningsTitleRow = (TableRow)findViewById(R.id.film_details_screenings_title_row); 
    	mFilms = (ListView)findViewById(R.id.film_details_films);
    	mFilmsRow = (TableRow)findViewById(R.id.film_details_films_row); 
    	mFilmsTitleRow = (TableRow)findViewById(R.id.film_details_films_title_row); 
    	mShare = (ListView)findViewById(R.id.film_details_share);
    	
    	mSynopsis.clearView();
    	
    	mFavoriteButton.setOnClickListener(mFavoriteOnClickListener); 
    	mTags.setOnItemClickListener(mTagOnClickListener);
    	mScreenings.setOnItemClickListener(mScreeningOnClickListener);
    	mFilms.setOnItemClickListener(mFilmOnClickListener);
    	mShare.setOnItemClickListener(mShareOnClickListener);
    	mMedia.setOnItemClickListener(mMediaOnClickListener);
    	mTickets.setOnItemClickListener(mTicketsOnClickListener);

		// This order fixes both the share rows and the positions used by mShareOnClickListener.
		mShareTypes.add(ShareType.Email); 
		mShareTypes.add(ShareType.Facebook); 
		mShareTypes.add(ShareType.Twitter); 
		mShareTypes.add(ShareType.SMS);
		ShareAdapter adapter = new ShareAdapter(this,mShareTypes); 
    	mShare.setAdapter(adapter); 
    	mShare.getBackground().setDither(true);        
    	
    	// 33 dp per share row: four rows at density 2.0 give 264 px.
    	int height = (int)(33*mShareTypes.size() * ApplicationGlobals.displayDensity); 
     	
    	ViewGroup.LayoutParams params = mShare.getLayoutParams();
		params.height = height;
		mShare.requestLayout();
		mShare.getParent().requestLayout();
    	
    	// Loads or requests data. The trailers flag is read later in onCreate, but autoplay is
    	// first checked in onResume, which runs after onCreate.
    	loadFilmDetails(); 
    	
        // The caller receives RESULT_OK with the key of the shown event.
        final String filmKey = getIntent().getStringExtra("Key");  
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Key", filmKey);
        // Set the result of this activity as OK, and include the result Intent.
        setResult(Activity.RESULT_OK, resultIntent);
        
        mOpenedFromTrailersList = getIntent().getBooleanExtra("OpenedFromTrailersList", false); 
        
        GoogleTracker.trackScreen(this, "FilmEventDetails");

    }

    /**
     * Acts only while the flag is set and details are loaded. It clears the flag first, then plays
     * the first asset of type Video, passing its index in the assets collection as "Index". If
     * there is no video, nothing starts and the flag stays cleared.
     */
    private void checkOpenedFromTrailersList() {
    	if (mOpenedFromTrailersList && this.mFilmEvent != null && this.mFilmEvent.detailsLoaded) {
    		mOpenedFromTrailersList = false; 
        	for (int i=0; i<mFilmEvent.assets.size(); i++){
        		Asset assetItem = mFilmEvent.assets.assetAtIndex(i);
        		if (assetItem.type == Asset.AssetType.Video) {
    				Intent newintent = new Intent();
    				newintent.putExtra("Key", mFilmEvent.key); 
    				newintent.putExtra("Type", "FilmEvent"); 
    				newintent.putExtra("Index",i); 
    				newintent.setClass(this, VideoPlayerActivity.class);
    				startActivity(newintent);
    				break;
        		}
        	}

        }
    	
    }
    @Override 
    protected void onResume() {
    	super.onResume();
    	// A request that onPause cancelled before it arrived is sent again.
    	if (mFilmEvent == null || !mFilmEvent.detailsLoaded) {
    		loadFilmDetails();
    	}

    	// When opened from the trailers list, start playing the first video
    	checkOpenedFromTrailersList();
	}

    
    /**
     * The lookup has three outcomes. If the event is not in the film list yet, the whole list is
     * fetched. If it is there without details, only its details are fetched. Otherwise the screen
     * is filled. Each request is sent at most once while the activity is shown, so a key that is
     * still missing after the list arrives leaves the screen unfilled rather than looping.
     */
    private void loadFilmDetails() {
    	// The key is read from the intent on every call, so repeated calls always look up the same
    	// event.
    	final String filmKey = getIntent().getStringExtra("Key");  
    	
        // itemWithKey returns null until the film list holds this key; the result is cast to
        // FilmEvent.
        mFilmEvent = (FilmEvent) mClient.filmEvents.itemWithKey(filmKey);
        
        
        if (mFilmEvent == null) {
        	if (filmsLoaded==false) {
        		mClient.getFilmEvents(this); 
        	}
        	// Set even when the request was skipped, so further calls in this showing never send
        	// it twice.
        	filmsLoaded = true;
        }
        else if (mFilmEvent.detailsLoaded == false) {
        	if (filmDetailsLoaded==false) {
        		mClient.extendFilm(mFilmEvent, this); 
        	}
        	// Same once-per-showing rule for the details request.
        	filmDetailsLoaded = true;
        }
        else {
        	reload();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Requests made with this activity as handler are cancelled while it is paused, and may be
        // sent again on resume.
        mClient.cancelRequests(this);
        // Clearing both flags lets onResume resend any request that was cancelled above.
        filmsLoaded = false;
        filmDetailsLoaded = false;
    }

	/**
	 * Both a film list response and a single event response go back through loadFilmDetails. That
	 * call sends the next request if needed or fills the screen.
	 */
	public void responseReceived(ServerResponse response) {
		switch (response.responseType) {
		case ServerResponseTypeFilmEvents:
			loadFilmDetails(); 
			break;
		case ServerResponseTypeFilmEvent:
			loadFilmDetails(); 
			break;
		default:
			break;
		}
		
		// Autoplay is checked only after a single event response, which is the response that
		// fetches this event's details.
		if (response.responseType==ServerResponse.ServerResponseType.ServerResponseTypeFilmEvent) {
    		checkOpenedFromTrailersList(); 
    	}
	}
	

}
