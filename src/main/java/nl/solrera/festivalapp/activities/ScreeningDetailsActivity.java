/*
 * Shows one festival screening: its title, a subtitle with date, location, sold-out state and the
 * user's ticket count, audience info as HTML, the venue, a ticket link, a calendar toggle and the
 * films shown. onCreate finds the Screening from the intent extras, then either asks the shared
 * FestivalClient to extend it or calls reload at once. reload fills whatever data is present and
 * asks the client for what is missing (locations, location details, the user). Each handled server
 * response calls reload again, so the screen fills in over several passes. onPause cancels pending
 * requests and onResume sends them again.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.HttpImageRetrieveQueue;
import nl.solrera.festivalapp.ImageTextItem;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.adapters.FilmAdapter;
import nl.solrera.festivalapp.adapters.ImageTextAdapter;
import nl.solrera.festivalapp.adapters.TicketsAdapter;
import nl.solrera.festivalapp.festivalobjects.Day;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalTicket;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class ScreeningDetailsActivity extends Activity implements FestivalClientResponseHandler {
	/**
	 * Taken from the global client when the activity is built; if it is null, onCreate finishes
	 * the activity before any view is touched.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	private Screening mScreening = null;
	
	private TableRow mCalendarRow = null;
	private ListView mCalendarList = null;

	private TableRow mFilmsTitleRow = null;
	private TableRow mFilmsRow = null;
	private ListView mFilms = null;

	private ListView mTickets = null;
	private TableRow mTicketsRow = null;
	private TableRow mTicketsTitleRow = null;

	private TextView mTitle = null;
	private TextView mSubtitle = null;
	private WebView mAudienceInfo = null;
	
	private TableRow mLocationRow = null;
	private TextView mLocationTitle = null;
	private TextView mLocationAddress = null;
	private ImageButton mLocationButton = null;
	private Location mLocation = null;
	
	/**
	 * reload runs many times, and once the ticket rows are detached their parent is null, so this
	 * flag keeps reload from entering the removal branch a second time.
	 */
	private Boolean mTicketsRemoved = false;
	/**
	 * Set only in onPause, so onResume re-requests data only after a real pause and not on the
	 * first resume that follows onCreate.
	 */
	private Boolean mPaused = false;
	
	/**
	 * Toggles the calendar entry in the local user state first and then tells the server, so
	 * loadCalendarRow can flip the icon and text right away without waiting for a response.
	 */
	private AdapterView.OnItemClickListener mCalendarOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				MyFestivalCalendarItem item = new MyFestivalCalendarItem();
				item.key = mScreening.key;
				
				if(mClient.user.hasScreeningOnCalendar(mScreening.key)) {
					mClient.user.removeCalendarItem(mScreening.key);
					mClient.setCalendarForScreening(mScreening.key, false, ScreeningDetailsActivity.this);
				}
				else {
					mClient.user.addCalendarItem(item);
					mClient.setCalendarForScreening(mScreening.key, true, ScreeningDetailsActivity.this);
				}
				loadCalendarRow();
			} catch(Exception e) {
			}
		}
	};
	
	private AdapterView.OnItemClickListener mFilmOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Intent intent = new Intent();
			    // The position indexes mScreening.films, the same list that reload hands to
			    // FilmAdapter, so rows and films line up.
			    intent.putExtra("Key", mScreening.films.get(position).key);
			    intent.setClass(ScreeningDetailsActivity.this, FilmEventDetailsActivity.class);
			    startActivity(intent);
			} catch(Exception e) {
			}
		}
	};

	/**
	 * Attached to both the location row and the location button; while mLocation is still null the
	 * catch block absorbs the failure and the tap does nothing.
	 */
	private OnClickListener mLocationButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent(ScreeningDetailsActivity.this, LocationOnMapActivity.class);
			    
			    intent.putExtra("Key", mLocation.key);
			    intent.putExtra("Type", "Location");
			    
			    startActivity(intent);
			} catch(Exception e) {
			}
		}
	};
	
	private AdapterView.OnItemClickListener mTicketsOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The screening's url is appended to the festival base URL from resources and opened
			// with ACTION_VIEW; the row is only kept by reload when that url is non-null.
			String location = getString(R.string.setting_festival_url) + mScreening.url;
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(location));
			startActivity(intent);
		}
	};
	
	/**
	 * Can be called any number of times: each pass derives every view from the current data and
	 * only starts requests for data that is still missing.
	 */
	private void reload() {
		this.mTitle.setText(mScreening.title);

		// Stays 0 when there is no user or the user holds no ticket for this screening key, and
		// then nothing is appended to the subtitle.
		int tickets = 0;
		if(ApplicationGlobals.festivalClient.user != null) {
			MyFestivalTicket ticket = ApplicationGlobals.festivalClient.user.ticketWithKey(mScreening.key);
			if(ticket != null) {
				tickets = ticket.tickets;
			}
		}
		
		String text = mScreening.dateLocationSoldoutString(this.getBaseContext());
		// For example, 1 ticket appends " - 1 " plus the singular string, 3 tickets appends " - 3
		// " plus the plural string, and 0 appends nothing.
		if(tickets == 1) {
			text += " - " + Integer.toString(tickets) + " " + this.getString(R.string.ticket);
		}
		else if(tickets > 1) {
			text += " - " + Integer.toString(tickets) + " " + this.getString(R.string.tickets);
		}
		this.mSubtitle.setText(text);
		
		String info = mScreening.audienceInfo;
		// Joins the two texts: audienceInfo "A" and programType "B" give "A - B"; an empty
		// audienceInfo gives just "B"; an empty programType leaves audienceInfo as it is.
		if(mScreening.programType != null && mScreening.programType.length() > 0) {
			if(info == null || info.length() == 0) {
				info = mScreening.programType;
			}
			else {
				info = mScreening.audienceInfo + " - " + mScreening.programType;
			}
		}
		WebViewHelper.loadHtml(mAudienceInfo, info);
		
		LayoutParams params = mAudienceInfo.getLayoutParams();
		// The WebView keeps its natural height while details are still loading and collapses to 0
		// only once details are loaded and there is no text to show.
		if(mScreening.detailsLoaded == false || (info != null && info.length() > 0)) {
			params.height = LayoutParams.WRAP_CONTENT;
		}
		else {
			params.height = 0;
		}
		mAudienceInfo.setLayoutParams(params);
		
		mLocationTitle.setText("");
		mLocationAddress.setText("");
		if(mLocation == null) {
			// With no locations cached, they are requested and the response calls reload, which
			// then looks the venue up by locationKey.
			if(mClient.locations == null || mClient.locations.size() == 0) {
				mClient.getLocations(this);
			}
			else {
				mLocation = (Location)mClient.locations.itemWithKey(mScreening.locationKey);
			}
		}
		if(mLocation != null) {
			// A venue without details is extended first; that response calls reload again, which
			// then fills in the title and address.
			if(!mLocation.detailsLoaded) {
				mClient.extendLocation(mLocation, this);
			}
			else {
				mLocationTitle.setText(mLocation.title);
				mLocationAddress.setText(mLocation.getAddressLines());
			}
		}
		
		// The ticket decision waits for the screening details, because the url and the sold-out,
		// free and not-for-sale flags come from them.
		if(mScreening.detailsLoaded && !mTicketsRemoved) {
			if(!FestivalAppSettings.showTicketsLink(this) || mScreening.url == null || mScreening.isSoldout == true || mScreening.freeEntrance == true || mScreening.notForSale == true) {
                ViewGroup parent = (ViewGroup) this.mTicketsRow.getParent();
				
				parent.removeView(this.mTicketsRow);
				parent.removeView(this.mTicketsTitleRow);
				
				mTicketsRemoved = true;
			}
			else {
				ArrayList<String> ticketList = new ArrayList<String>();

				// A single entry, so the adapter shows exactly one tappable ticket row.
				ticketList.add("1");
				
				TicketsAdapter adapter2 = new TicketsAdapter(this, ticketList);
				this.mTickets.setAdapter(adapter2);
				
				mTickets.getBackground().setDither(true);
				
				// The ListView sits inside a ScrollView, so its height is set explicitly; 36 dp at
				// density 2.0 gives 72 px.
				int height = (int)(36.0f * ApplicationGlobals.displayDensity);
				LayoutParams params2 = mTickets.getLayoutParams();
				params2.height = height;
				mTickets.requestLayout();
				mTickets.getParent().requestLayout();
			}
		}
		
		// The calendar row needs the myFestival setting and a stored user token; otherwise both
		// views are detached, and the parent null check makes repeated removal harmless.
		if(FestivalAppSettings.myFestival(this) && UserSettings.hasUserToken(this)) {			
			loadCalendarRow();
		}
		else {
			ViewGroup parent = (ViewGroup) this.mCalendarRow.getParent();
			if(parent != null) {
				parent.removeView(this.mCalendarRow);
				parent.removeView(this.mCalendarList);
			}
		}
		
		if(mScreening.films.size() > 0) {
			// The adapter null check builds the films list only once; the height is 64 dp per
			// film, so 3 films at density 1.5 give 288 px.
			if(this.mFilms.getAdapter() == null) {
				int height = (int)(64.0f * mScreening.films.size() * ApplicationGlobals.displayDensity);
				
				LayoutParams params3 = mFilms.getLayoutParams();
				params3.height = height;
				mFilms.requestLayout();
				mFilms.getParent().requestLayout();

				mFilms.getBackground().setDither(true);
				
				FilmAdapter adapter = new FilmAdapter(this, mScreening.films);
				this.mFilms.setAdapter(adapter);
			}
		}
		else if(mScreening.films.size() == 0 && mScreening.detailsLoaded) {
            ViewGroup parent = (ViewGroup) this.mFilmsRow.getParent();
			if(parent != null) {
				parent.removeView(this.mFilmsTitleRow);
				parent.removeView(this.mFilmsRow);
			}
		}
		
		// Posted so the scroll to the top runs after the pending layout changes above have taken
		// effect.
		final ScrollView main = (ScrollView)findViewById(R.id.details_scrollview);
		main.post(new Runnable() {
		    public void run() {
		    	main.scrollTo(0, 0);
		    }
		});
	}
	
	/**
	 * With no user loaded yet, it requests one; that response calls reload, which calls back here
	 * to build the single add or remove row.
	 */
	private void loadCalendarRow() {
		if(mClient.user == null) {
			mClient.getUser(this);
		}
		else {
			ImageTextItem item = new ImageTextItem();
			
			if(mClient.user.hasScreeningOnCalendar(mScreening.key)) {
				item.drawable = this.getResources().getDrawable(R.drawable.remove);
				item.text = this.getString(R.string.myfestival_calendar_remove);
			}
			else {
				item.drawable = this.getResources().getDrawable(R.drawable.add);
				item.text = this.getString(R.string.myfestival_calendar_add);
			}

			ArrayList<ImageTextItem> items = new ArrayList<ImageTextItem>();
			items.add(item);
			
			ImageTextAdapter adapter = new ImageTextAdapter(this, items);
			mCalendarList.setAdapter(adapter);
			
			mCalendarList.getBackground().setDither(true);

			// Height for one row: 32 dp, e.g. 64 px at density 2.0.
			int height = (int)(32.0f * ApplicationGlobals.displayDensity);
			LayoutParams params = mCalendarList.getLayoutParams();
			params.height = height;
			mCalendarList.requestLayout();
			mCalendarList.getParent().requestLayout();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoogleTracker.trackScreen(this, "ScreeningDetails");
		
		if(mClient == null) {
			finish();
			return;
		}
		
		HttpImageRetrieveQueue queue = HttpImageRetrieveQueue.getInstance();
		queue.clear();

		// The custom title feature must be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.screening_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		this.mTitle = (TextView)findViewById(R.id.screening_details_title);
		this.mSubtitle = (TextView)findViewById(R.id.screening_details_subtitle);
		this.mAudienceInfo = (WebView)findViewById(R.id.screening_details_audienceinfo);
		
		mLocationRow = (TableRow)findViewById(R.id.screening_details_location_row);
		mLocationRow.setOnClickListener(mLocationButtonOnClickListener);
		
		mLocationTitle = (TextView)findViewById(R.id.location_title);
		mLocationAddress = (TextView)findViewById(R.id.location_address);

		mTickets = (ListView)findViewById(R.id.screening_details_tickets);
		mTicketsRow = (TableRow)findViewById(R.id.screening_details_tickets_row);
		mTicketsTitleRow = (TableRow)findViewById(R.id.screening_details_tickets_title_row);

		mTickets.setOnItemClickListener(mTicketsOnClickListener);
		
		mCalendarRow = (TableRow)findViewById(R.id.screening_calendar_row);
		mCalendarList = (ListView)findViewById(R.id.screening_calendar);
		mCalendarList.setOnItemClickListener(mCalendarOnClickListener);
		
		// Films
		mFilmsTitleRow = (TableRow)findViewById(R.id.screening_details_films_title_row);
		mFilmsRow = (TableRow)findViewById(R.id.screening_details_films_row);
		mFilms = (ListView)findViewById(R.id.screening_details_films);
		mFilms.setOnItemClickListener(mFilmOnClickListener);
		
		mLocationButton = (ImageButton)findViewById(R.id.location_button);
		mLocationButton.setOnClickListener(mLocationButtonOnClickListener);
		
		mAudienceInfo.clearView();
		
		// The screening comes from one of three sources: a day index with a key, a film event key
		// with a screening index, or a bare key.
		int dayIndex = this.getIntent().getIntExtra("DayIndex", -1);
		if(dayIndex > -1) {
			String key = this.getIntent().getStringExtra("Key");
			Day day = (Day)mClient.days.itemWithIndex(dayIndex);
			mScreening = (Screening)day.screenings.itemWithKey(key);
		}
		else if(getIntent().hasExtra("FilmEventKey")) {
			String key = this.getIntent().getStringExtra("FilmEventKey");
			
			// Defaults to the film event's first screening when no index is passed.
			int screeningIndex = this.getIntent().getIntExtra("ScreeningIndex", 0);
			
			FestivalItem item = mClient.filmEvents.itemWithKey(key);
			mScreening = ((FilmEvent)item).screenings.get(screeningIndex);
		}
		else {
			// Only the key is known here; extendScreening below is expected to fill in the rest
			// from the server.
			mScreening = new Screening();
			mScreening.key = this.getIntent().getStringExtra("Key");
		}

		if(mScreening.detailsLoaded == false) {
			mClient.extendScreening(mScreening, this);
		}
		else {
			reload();
		}
	}
	
	 
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pending requests for this handler are dropped while the activity is not in front;
		// onResume sends them again.
		mClient.cancelRequests(this);
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The requests that onPause cancelled are sent again: the details, or what reload() still
		// needs.
		if(mPaused) {
			mPaused = false;
			if(mScreening.detailsLoaded == false) {
				mClient.extendScreening(mScreening, this);
			}
			else {
				reload();
			}
		}
	}
	
	/**
	 * Every handled response type triggers a full reload, which works out for itself what is now
	 * present; response types not listed are ignored.
	 */
	public void responseReceived(ServerResponse serverResponse) {
		switch(serverResponse.responseType) {
		case ServerResponseTypeScreening:
			reload();
			break;
		case ServerResponseTypeStatus:
			reload();
			break;
		case ServerResponseTypeUser:
			reload();
			break;
		case ServerResponseTypeLocations:
			reload();
			break;
		case ServerResponseTypeLocation:
			reload();
			break;
		case ServerResponseTypeInvalidTokenResponse:
			reload();
			break;
		}
	}
	public Activity getMe() {
		return this;
	}
}
