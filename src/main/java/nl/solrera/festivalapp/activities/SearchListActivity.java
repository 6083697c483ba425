/*
 * Drives one list screen for several festival lists, chosen by the ListType extra: film events,
 * locations, news, day-by-day screenings, sections, one tag's films, the personal calendar and
 * tickets. onCreate reads the list type and its filter and builds the navigation and segment bars,
 * and onResume starts loading either directly or through a user request. getData is entered many
 * times: when the shared FestivalClient lacks data it sends at most one request and installs an
 * empty list, and responseReceived calls it again when that response lands. As a result each list
 * fills in over several passes. Segment taps, day arrows and search typing change the filter
 * fields, then rebuild the adapter or filter it.
 */
package nl.solrera.festivalapp.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.Favorites;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.MailUtils;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.adapters.FestivalItemAdapter;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.controls.SegmentedRadioButton;
import nl.solrera.festivalapp.controls.SegmentedRadioButton.SegmentedRadioButtonType;
import nl.solrera.festivalapp.festivalobjects.Day;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FestivalItemCollection;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.FilmEvent.FilmEventType;
import nl.solrera.festivalapp.festivalobjects.ListHeader;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendar;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.News;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.Tag;
import nl.solrera.festivalapp.festivalobjects.TicketBundle;
import nl.solrera.festivalapp.festivalobjects.Type;

public class SearchListActivity extends ListActivity implements FestivalClientResponseHandler, TextWatcher {
	
	// The listview fires multiple scroll events, daunting task to keep track of the state of the res, so we do it ourself
	public Boolean flinging = false;

    /**
     * Static, so all instances share it. Its handleMessage does nothing, so any message sent to
     * this handler is ignored.
     */
    public static Handler mImageReceivedHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		// override in listviews
    	}
    };
    
	/**
	 * Parsed from the ListType extra with valueOf, so the extra must match a constant name
	 * exactly. The segment bar switches FilmEvents and TagList into each other at runtime, and Tag
	 * is opened from a TagList row.
	 */
	public enum SearchListType
	{
		FilmEvents,
		Locations,		
		News,	
		DayToDay,
		TagList,
		Tag,
		Calendar,
		Tickets
	}

	/**
	 * Narrows the FilmEvents list in getData. Sections has no case there, because the sections
	 * segment switches the list type to TagList instead.
	 */
	public enum FilmEventFilter
	{
		Films,
		Events,
		Favorites,
		Trailers,
		Sections
	}
	
	/**
	 * All shows a day's screenings unchanged. The other two copy only the screenings that are not
	 * sold out, or only those with free entrance.
	 */
	public enum DayToDayFilter
	{
		All,
		TicketsAvailable,
		FreeEntrance
	}

	/**
	 * Null until a ServerResponseTypeCalendar response arrives. getData requests the calendar
	 * while it is null, and the share menu does nothing until then.
	 */
	private MyFestivalCalendar mCalendar = null;
	/**
	 * Read from the global when the activity is constructed. onCreate finishes the activity when
	 * it is null, since every list path dereferences it.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private SearchListType mListType;
	/**
	 * Index into the client's days or the calendar's dates. -1 means no day has been chosen yet,
	 * and getData then resolves it through setInitialDayIndex.
	 */
	private int mCurrentDayIndex = -1;
	private DayToDayFilter mDayToDayFilter = DayToDayFilter.All;
	private FilmEventFilter mFilmEventFilter = FilmEventFilter.Films;
	private ImageButton mSearchButton = null;
	private EditText mSearchField = null;
	private LinearLayout mSegmentBarLayout = null;
	private RadioGroup mSegmentBar = null;
	/**
	 * The type title that locations must match. It is null until getData defaults it to the first
	 * location type, and later it is replaced by the tag of the tapped segment.
	 */
	private String mLocationFilter = null;
	private RelativeLayout mNavigationBar = null;
	private TextView mNavigationBarText = null;
	private ImageButton mNavigateBack = null;
	private ImageButton mNavigateForward = null;
	/**
	 * Works like mLocationFilter, but for news types.
	 */
	private String mNewsFilter = null;
	/**
	 * Resolved from mCurrentTagKey only once the sections tag list is loaded, and then kept for
	 * the rest of the activity.
	 */
	private Tag mCurrentTag = null;
	private String mCurrentTagKey = null;
	/**
	 * Keeps onResume from calling getData on every resume. onPause clears it when the list is
	 * still empty, so the next resume tries again.
	 */
	private Boolean mInitialLoadDone = false;
	/**
	 * Stops getData from requesting news again while the news collection is still empty, whether
	 * the request is pending or came back with nothing.
	 */
	private Boolean mNewsRetrieved = false;
	private TextView mListEmptyLabel = null;
	/**
	 * Set when the DayToDay list starts on today. getData uses it up on the first build whose
	 * first item is a Screening.
	 */
	private Boolean mScrollToCurrentHour = false;
	/**
	 * Set by the ticket response. An empty ticket list then shows the empty label instead of being
	 * requested again.
	 */
	private Boolean mTicketsRetrieved = false;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		try
		{
			// Only a detail screen that returned OK with a Key is handled. The key is looked up in
			// film events, and only the star of the row tagged with that item is redrawn, so the
			// list is not rebuilt. If no visible row carries that item, the lookup throws and the
			// empty catch ends the method.
			if (resultCode == RESULT_OK)
			{
				String key = data.getStringExtra("Key");
				
				if (key != null)
				{
					FestivalItem item;
					
					item = mClient.filmEvents.itemWithKey(key);
										
					ImageView favorite = (ImageView)getListView().findViewWithTag(item).findViewById(R.id.festivallistitem_favorite);
					
					// Gold when the item is now a favorite, grey otherwise.
					if (Favorites.isFavorite(item, this))
					{
						favorite.setImageResource(R.drawable.fav_goud);
					}
					else
					{
						favorite.setImageResource(R.drawable.fav_grijs);
					}
				}
			}
		}
		catch (Exception e)
		{}
    }
	
    /**
     * Opens the map in list mode with the currently selected location type. That type is null
     * until getData has run once on a loaded location list.
     */
    protected View.OnClickListener MapButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
    		Intent intent = new Intent();
    		intent.setClass(SearchListActivity.this, LocationOnMapActivity.class);
    		intent.putExtra("Type", "List");
    		intent.putExtra("Filter", mLocationFilter);
    		startActivity(intent);
        }           
    };
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Every later step uses the client, so without one the screen closes before any view is
    	// inflated.
    	if (mClient == null) { finish(); return; }
    	
    	// requestWindowFeature must come before setContentView, and the title layout is applied
    	// after it.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.searchlist);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title); 
    	    	
    	mSearchField = (EditText)findViewById(R.id.searchlist_searchfield);
    	mSearchField.addTextChangedListener(this);
    	mNavigationBar = (RelativeLayout)findViewById(R.id.searchlist_navigationbar);
    	mNavigationBarText = (TextView)findViewById(R.id.searchlist_navigationbar_text);
        mNavigateBack = (ImageButton)findViewById(R.id.searchlist_navigateback);
        mNavigateBack.setOnClickListener(mNavigateBackListener);
        mNavigateForward = (ImageButton)findViewById(R.id.searchlist_navigateforward);
        mNavigateForward.setOnClickListener(mNavigateForwardListener);
        // The title's right button starts hidden as a search toggle. FilmEvents and DayToDay show
        // it. Locations reuses the same view as a map button with its own listener.
        mSearchButton = (ImageButton)findViewById(R.id.title_rightbutton);
        mSearchButton.setImageResource(R.drawable.search);
        mSearchButton.setOnClickListener(ButtonListener);
        mSearchButton.setVisibility(View.INVISIBLE);
        mListEmptyLabel = (TextView)findViewById(R.id.searchlist_listempty_label);
        mListEmptyLabel.setVisibility(View.INVISIBLE);
    
        try
        {
	    	// A missing or unknown ListType makes valueOf throw, and the catch closes the screen.
	    	mListType = SearchListType.valueOf(getIntent().getStringExtra("ListType"));

	    	switch (mListType)
	    	{
		    	case FilmEvents:
		    		GoogleTracker.trackScreen(this, "FilmEvents");
		    		// This extra is optional; without it the list starts on Films.
		    		if (getIntent().hasExtra("FilmEventFilter")) mFilmEventFilter = FilmEventFilter.valueOf(getIntent().getStringExtra("FilmEventFilter"));
		    		mSearchButton.setVisibility(View.VISIBLE);
		    		break;
		    	case Locations:
		    		GoogleTracker.trackScreen(this, "Locations");
		            ImageButton button = (ImageButton)findViewById(R.id.title_rightbutton);
		            button.setImageResource(R.layout.mapbutton_selector);
		            button.setVisibility(View.VISIBLE);
		            button.setOnClickListener(MapButtonListener);
		    		break;
		    	case DayToDay:
		    		GoogleTracker.trackScreen(this, "Days");
		    		// Unlike the film filter this extra is required: a missing value throws in
		    		// valueOf and closes the screen.
		    		mDayToDayFilter = DayToDayFilter.valueOf(getIntent().getStringExtra("DayToDayFilter"));
		    		// The days may not be loaded yet. In that case the index stays -1 and getData
		    		// picks the day again once they arrive.
		    		setInitialDayIndex();
		    		mSearchButton.setVisibility(View.VISIBLE);
		    		break;
		    	case News:
		    		GoogleTracker.trackScreen(this, "News");
		    		break;
		    	case TagList:
		    		GoogleTracker.trackScreen(this, "TagList");
		    		break;
		    	case Calendar:
		    		GoogleTracker.trackScreen(this, "Calendar");
		    		break;
		    	case Tag:
		    		// A tag list records the tag's key here rather than tracking a screen.
		    		mCurrentTagKey = getIntent().getStringExtra("Key");
		    		break;
		    	case Tickets:
		    		GoogleTracker.trackScreen(this, "Tickets");
		    		break;
	    	}
        }
        catch (Exception e)
        {
        	finish();
        }
    	// Both bars are built from mListType, so they have to run after the switch above. The
    	// scroll listener drives image loading for visible rows.
    	initNavigationBar();
    	initSegmentBar();
    	getListView().setFastScrollEnabled(true);
    	getListView().getBackground().setDither(true);
    	getListView().setOnScrollListener(mOnScrollListener);
    }
    
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // SCROLL_STATE_FLING maps to true; idle and touch scroll both map to false.
            Boolean newFlinging = false;
            switch (scrollState)
            {
	            case OnScrollListener.SCROLL_STATE_FLING:
	            	newFlinging = true;
	                break;
	            case OnScrollListener.SCROLL_STATE_IDLE:
	            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                newFlinging = false;
	                break;
            }

            // Only a change of state matters. When a fling ends, every row now on screen is
            // checked and, where it applies, asked to load its image.
            if (newFlinging != flinging && newFlinging == false)
            {
                flinging = false;
                // Scrolling stopped: load the images of the visible items
                final int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View itemView = view.getChildAt(i);
                    FestivalItem item = (FestivalItem)itemView.getTag();
                    Boolean getImage = false;
                	// Rows for film events, screenings, news and ticket bundles get an image.
                	// Calendar rows get one only when they are screenings; appointments and pushed
                	// appointments get none. Headers and other items are skipped.
                	if (FilmEvent.class.isInstance(item) || Screening.class.isInstance(item) || News.class.isInstance(item) || TicketBundle.class.isInstance(item))
                	{
                		getImage = true;
                	}
                	else if (MyFestivalCalendarItem.class.isInstance(item))
                	{
                		MyFestivalCalendarItem calendarItem = (MyFestivalCalendarItem)item;
                		
                		switch (calendarItem.type)
                		{
	                		case Screening:
	                			getImage = true;
	                			break;
	                		case Appointment: 
	                		case AppointmentPushed:
	                			getImage = false;
	                			break;
                		}
                	}

                	if (getImage)
                    {
                    	FestivalItemImageView imageView = (FestivalItemImageView)itemView.findViewById(R.id.listitem_icon);
	                	
	
	            	    // A row without an icon view, or without a tagged item, is left alone.
	            	    if (imageView != null && item != null)
	            	    {
	            	    	imageView.loadImage(item);
	            	    }
                    }
                }
            } else if (newFlinging != flinging && newFlinging == true) {
                flinging = true;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Each segment button carries a string tag set in createRadioButton. What the tag means
     * depends on the current list type, and every branch changes a filter or sort field before
     * rebuilding through getData. Any exception, such as a null tag, is swallowed.
     */
    private View.OnClickListener mSegmentBarOnClickListener = new View.OnClickListener() {

    	public void onClick(View view)
    	{
    		try
    		{
    			String key = (String)view.getTag();
    		
    			switch (mListType)
    			{
    				case DayToDay:
    					// Screening.sortField is static, so the choice applies to every Screening
    					// sort from now on, including the items.sort call in getData.
    					if (key.equals("now_later"))
			    		{
    						Screening.sortField = Screening.ScreeningSortField.BeginDate;
    						getData();
			    		}
			    		else if (key.equals("cinemas"))
			    		{
			    			Screening.sortField = Screening.ScreeningSortField.Location;
    						getData();
			    		}
			    		else if (key.equals("atoz"))
			    		{
			    			Screening.sortField = Screening.ScreeningSortField.Title;
    						getData();
			    		}
			    		break;
    				// FilmEvents and TagList share one bar. A film filter picked while sections
    				// are shown switches back to FilmEvents, and sections switches to TagList; the
    				// bar itself is not rebuilt.
    				case FilmEvents:
    				case TagList:
	    				if (key.equals("films"))
			    		{
	    					mListType = SearchListType.FilmEvents;
	    					mFilmEventFilter = FilmEventFilter.Films;
	    					getData();
			    		}
	    				else if (key.equals("events"))
			    		{
	    					mListType = SearchListType.FilmEvents;
	    					mFilmEventFilter = FilmEventFilter.Events;
	    					getData();
			    		}
			    		else if (key.equals("trailers"))
			    		{
			    			mListType = SearchListType.FilmEvents;
	    					mFilmEventFilter = FilmEventFilter.Trailers;
	    					getData();
			    		}
			    		else if (key.equals("favorites"))
			    		{
			    			mListType = SearchListType.FilmEvents;
	    					mFilmEventFilter = FilmEventFilter.Favorites;
	    					getData();
			    		}
	    				else if (key.equals("sections"))
			    		{
	    					mListType = SearchListType.TagList;
	    					getData();
			    		}
			    		break;
    				// For news and locations the tag is the type title itself, used directly as
    				// the filter value.
    				case News:
			    		mNewsFilter = key;
						getData();
						break;
    				case Locations:
			    		mLocationFilter = key;
						getData();
						break;
    			}
    		}
    		catch (Exception e) {}
    	}
    	
    };
    /**
     * Builds one segment with a fixed width. The title is measured with a Paint, and a fixed
     * padding is added that is larger for shorter titles. For example, a title measuring 45 px
     * falls in the over-40 band and becomes 45 + 37 = 82 px wide, while one of 100 px becomes 120
     * px.
     */
    private SegmentedRadioButton createRadioButton(String title, String tag, SegmentedRadioButtonType buttonType)
    {
    	SegmentedRadioButton button = new SegmentedRadioButton(this);
    	
    	
    	button.setText(title);
    	button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	button.setOnClickListener(mSegmentBarOnClickListener);
    	button.setTag(tag);
    	button.setButtonType(buttonType);
    	
    	// Calculate the width of the text that will be displayed so we can hardcode the button width
    	Paint paint = new Paint();
    	// getTextSize returns pixels, already scaled from the 12 sp set above. The measurement
    	// uses that size plus 2.
    	paint.setTextSize(button.getTextSize() + 2);
    	float width = paint.measureText(title);
    	
    	if (width > 90)
    	{
    		width += 20;
    	}
    	else if (width > 60)
    	{
    		width += 30;
    	}
    	else if (width > 50)
    	{
    		width += 32;
    	}
    	else if (width > 40)
    	{
    		width += 37;
    	}
    	else if (width > 30)
    	{
    		width += 44;
    	}
    	else
    	{
    		width += 50;
    	}
    	button.setWidth((int)width);
    	return button;
    }
	
    /**
     * Switches between search and segments by collapsing one row to zero height and expanding the
     * other, so only one of them takes space at a time.
     */
    protected View.OnClickListener ButtonListener = new View.OnClickListener() {
        public void onClick(View button) {
        	ViewGroup.LayoutParams params = mSearchField.getLayoutParams();
        	if (mSearchField.getVisibility() == View.INVISIBLE)
        	{
        		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        		mSearchField.setVisibility(View.VISIBLE);
        		mSegmentBarLayout.getLayoutParams().height = 0;
        		mSegmentBar.requestLayout();
        	}
        	else
        	{
        		// Leaving search clears the text and the adapter filter, which restores the full
        		// list, and then hides the keyboard.
        		mSearchField.setText("");
        		((FestivalItemAdapter)getListAdapter()).getFilter().filter("");
        		mSearchField.setVisibility(View.INVISIBLE);
        		params.height = 0;
        		mSegmentBarLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        		mSegmentBar.requestLayout();        		   
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(button.getWindowToken(), 0);        		
        	}
        	// The field and its parent both lay out again so the height change takes effect.
        	mSearchField.requestLayout();
        	mSearchField.getParent().requestLayout();
        }    
    };
  
    @Override 
    protected void onResume()
    {
    	super.onResume();
    	// onResume runs on the main thread, so runOnUiThread runs the block at once instead of
    	// posting it.
    	runOnUiThread(new Runnable() {

			@Override
			public void run() {
	    		// With the personal festival enabled and a user token, calendar, film and day
	    		// lists first request the user, and that response decides whether getData runs.
	    		// Calendar also clears mInitialLoadDone, so a later resume without a token loads
	    		// again. All other lists load only once.
	    		if (FestivalAppSettings.myFestival(SearchListActivity.this) && UserSettings.hasUserToken(SearchListActivity.this))
	    		{
		    		switch (mListType)
		    		{
		    			case Calendar: 
		    				mInitialLoadDone = false;
		    				mClient.getUser(SearchListActivity.this);
		    				break;
		    				
		    			case FilmEvents:
		    			case DayToDay:
		    				mClient.getUser(SearchListActivity.this);
		    				break;
		    			default:
		    				if (!mInitialLoadDone)
		    				{
		    					mInitialLoadDone = true;
		    					getData();
		    				}
		    				break;
		    		}
	    		}
	    		else
	    		{
	    			if (!mInitialLoadDone)
	    			{
	    				mInitialLoadDone = true;
	    				getData();
	    			}
	    		}
	    		
			}
    		
    	});
    }
    
    @Override 
    protected void onPause()
    {
    	super.onPause();
        mClient.cancelRequests(this);
        // A list still waiting for its first data loads again on the next resume.
        if (getListAdapter() == null || getListAdapter().isEmpty())
        {
        	mInitialLoadDone = false;
        	// Clearing this as well lets the news request be sent again.
        	mNewsRetrieved = false;
        }
    }
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	Intent intent = new Intent();
    	
    	FestivalItemAdapter adapter = (FestivalItemAdapter)getListAdapter();
    	
    	// Every destination gets the tapped item's key; the target screen depends on the list
    	// type.
    	FestivalItem item = adapter.getItem(position);
		intent.putExtra("Key", item.key);
		
		switch (mListType)
		{
			// A section row reopens this same activity as a Tag list for that key.
			case TagList:
	    		intent.putExtra("ListType", SearchListType.Tag.toString());
	    		intent.setClass(this, SearchListActivity.class);
	    		startActivity(intent);
				break;
	    	case Locations:
	    		intent.setClass(this, LocationOnMapActivity.class);
	    		
	    		intent.putExtra("Key", item.key);
	    		intent.putExtra("Type", "Location");
	    		
	    		startActivity(intent);
	    		break;
			case FilmEvents:
			case Tag:
				intent.setClass(this, FilmEventDetailsActivity.class);
				// Only film details are started for a result, so that onActivityResult can refresh
				// the favorite star when they return.
				intent.putExtra("OpenedFromTrailersList", mFilmEventFilter == FilmEventFilter.Trailers);
				startActivityForResult(intent, 0);
				break;
			case News:
	    		intent.setClass(this, NewsDetailsActivity.class);
				startActivity(intent);
				break;
			case Calendar:
				// Calendar rows open screening details for screenings and calendar details for
				// every other type.
				switch (((MyFestivalCalendarItem)item).type)
				{
					case Screening:
			    		intent.setClass(this, ScreeningDetailsActivity.class);
			    		break;
					default:
			    		intent.setClass(this, CalendarDetailsActivity.class);
			    		break;
						
				}
				startActivity(intent);
				break;
			case DayToDay:
				intent.setClass(this, ScreeningDetailsActivity.class);
				// The day index is sent along with the key.
				intent.putExtra("DayIndex", mCurrentDayIndex);
				startActivity(intent);
				break;
			case Tickets:
				intent.putExtra("Key", item.key);
				intent.setClass(this, MyTicketsActivity.class);
				startActivity(intent);
				break;
		}
    }
    
    /**
     * Rebuilds the list for the current type. It either asks the client for the first missing
     * piece and ends up with no items, or assembles a filtered collection from the cached data.
     * Apart from the early return for film search, every pass sorts the result and installs a new
     * adapter.
     */
    private void getData()
    {
    	FestivalItemCollection items = null;
    		
    	switch (mListType)
    	{
	    	case FilmEvents:	    		
	    		mListEmptyLabel.setVisibility(View.INVISIBLE);
	    		
	    		// Film events are fetched all at once, so an empty cache means they are not loaded
	    		// yet.
	    		if (mClient.filmEvents.size() == 0) 
	    		{
	    			mClient.getFilmEvents(this);
	    		}
	    		else if (!mSearchField.isShown())
	    		{
	    			items = new FestivalItemCollection();
	    			
	    			switch (mFilmEventFilter)
	    			{
				    	case Films:	    					    		
				    		for (FestivalItem item : mClient.filmEvents.getItems())
				    		{
				    			FilmEvent filmEvent = (FilmEvent)item;
				    			// Combined programmes count as films.
				    			if (filmEvent.type == FilmEventType.Film || filmEvent.type == FilmEventType.CombinedProgramme) items.addFestivalItem(item);
				    		}
				    		break;
				    	case Events:			    			
				    		for (FestivalItem item : mClient.filmEvents.getItems())
				    		{
				    			if (((FilmEvent)item).type == FilmEventType.Event) items.addFestivalItem(item);
				    		}
				    		break;
				    	case Favorites:
				    		// The client supplies the favorites. An empty result shows the
				    		// favorites message.
				    		items = new FestivalItemCollection(mClient.filmEvents.getFavorites(this));
				    		if (items.size() == 0)
				    		{
				    			mListEmptyLabel.setText(R.string.searchlistactivity_empty_favorites);
				    			mListEmptyLabel.setVisibility(View.VISIBLE);
				    		}
				    		break;
				    	case Trailers:
				    		for (FestivalItem festivalItem : mClient.filmEvents.getItems())
				    		{
				    			if (((FilmEvent)festivalItem).hasVideo) items.addFestivalItem(festivalItem);
				    		}
				    		break;
	    			}
	    		}
	    		else
	    		{
	    			// Keep the current (filtered) list while the search field is shown
	    			return;
	    		}
	    		break;
	    	case Locations:
	    		// Types load before locations, because the default filter and the segment buttons
	    		// come from the type list. Each response calls getData again for the next step.
	    		if (mClient.locationTypes.size() == 0)
	    		{
	    			mClient.getLocationTypes(this);
	    		}
	    		else if (mClient.locations.size() == 0)
	    		{
	    			mClient.getLocations(this);
	    		}
	    		else
	    		{
	    			items = new FestivalItemCollection();
    				
	    			// Set default filter as first one
	    			if (mLocationFilter == null) mLocationFilter = mClient.locationTypes.itemWithIndex(0).title;
	    			
		    		for (FestivalItem item : mClient.locations.getItems())
		    		{
		    			Location location = (Location)item;
		    			
		    			// Locations whose type does not equal the selected title are left out,
		    			// including those with a null type.
		    			if (mLocationFilter.equals(location.type) == true)
			    		{
			    			items.addFestivalItem(item);
			    		}
		    		}
	    		}
	    		break;
	    	case News:
	    		// Same two-step order as locations: news types first, then the news itself.
	    		if (mClient.newsTypes.size() == 0) 
	    		{
	    			mClient.getNewsTypes(this);
	    		}
	    		else if (mClient.news.size() == 0)
	    		{
	    			// Only request the news once
	    			if (!mNewsRetrieved)
	    			{
	    				mNewsRetrieved = true;
	    				mClient.getNews(this);
	    			}
	    		}
	    		else
	    		{
	    			items = new FestivalItemCollection();
    				
	    			// Set default filter as first one
	    			if (mNewsFilter == null) mNewsFilter = mClient.newsTypes.itemWithIndex(0).title;
	    			
		    		for (FestivalItem item : mClient.news.getItems())
		    		{
		    			News news = (News)item;
		    			if (mNewsFilter.equals(news.type) == true)
			    		{
			    			items.addFestivalItem(item);
			    		}
		    		}
	    		}
	    		break;
	    	case DayToDay:
	    		// Days may have arrived since onCreate, so an unset index is resolved again here.
	    		// Film events, then the day list, then the chosen day's screenings are each loaded
	    		// by their own request, in that order.
	    		if (mCurrentDayIndex == -1) setInitialDayIndex();
	    		if (mClient.filmEvents.size() == 0) 
	    		{
	    			mClient.getFilmEvents(this);
	    		}
	    		else if (mClient.days.size() == 0)
	    		{
	    			mClient.getDays(this);
	    		}
	    		else if (mClient.days.itemWithIndex(mCurrentDayIndex).detailsLoaded == false)
	    		{
	    			mClient.extendDay((Day)mClient.days.itemWithIndex(mCurrentDayIndex), this);
	    		}
	    		else
	    		{
		    		Day day = (Day)mClient.days.itemWithIndex(mCurrentDayIndex);
				
					items = new FestivalItemCollection();
					switch (mDayToDayFilter)
					{
						case All:
							// All assigns the day's own collection, not a filtered copy.
							items = day.screenings;
							break;
						case TicketsAvailable:
							for (FestivalItem item : day.screenings.getItems())
				    		{
				    			if (((Screening)item).isSoldout == false) items.addFestivalItem(item);
				    		}
							break;
						case FreeEntrance:					
							for (FestivalItem item : day.screenings.getItems())
				    		{
				    			if (((Screening)item).freeEntrance == true) items.addFestivalItem(item);
				    		}
							break;
					}
					// The bar title follows the day shown.
					mNavigationBarText.setText(day.localDate());
				}
	    		break;
	    	case TagList:
	    		if (mClient.sectionsTagList.size() == 0) 
	    		{
	    			mClient.getTagListWithKey("sections", this);
	    		}
	    		else
	    		{
	    			items = mClient.sectionsTagList;
	    		}
	    		break;
	    	case Tag:
	    		// The tag is looked up by key in the sections list, which is requested first if it
	    		// is empty. The tag's film events then need their own extend request.
	    		if (mCurrentTag == null)
	    		{
		    		if (mClient.sectionsTagList.size() == 0) 
		    		{
		    			mClient.getTagListWithKey("sections", this);
		    		}
		    		else 
		    		{
		    			mCurrentTag = (Tag)mClient.sectionsTagList.itemWithKey(mCurrentTagKey);
		    		}
	    		}
	    		
	    		if (mCurrentTag != null)
	    		{
		    		if (mCurrentTag.detailsLoaded == false)	
		    		{
		    			mClient.extendTag(mCurrentTag, this);
		    		}
		    		else
		    		{
		    			items = mCurrentTag.filmEvents;
		    		}
	    		}
	    		break;
	    	case Calendar:
	    		if (mCalendar == null)
	    		{
		    		mClient.getCalendar(this);
	    		}
	    		else
	    		{
		    		if (mCurrentDayIndex == -1) setInitialDayIndex();
		    		
		    		// The calendar can have fewer days after a refresh. An index past its end is
		    		// pulled back to the last day, but never below 0. For example, index 5 with 3
		    		// days becomes 2.
		    		while (mCurrentDayIndex > (mCalendar.days().size() - 1) && mCurrentDayIndex > 0)
		    		{
		    			mCurrentDayIndex--;
		    		}
		    		
		    		if (mCalendar.days().size() > 0)
		    		{
			    		Date day = mCalendar.days().get(mCurrentDayIndex);
			    		
			    		items = mCalendar.itemsForDay(day);
			    		// Full weekday, day of month and full month name, formatted in the
			    		// device's locale.
			    		mNavigationBarText.setText(DateFormat.format("EEEE d MMMM", day).toString());
		    		}
		    		else
		    		{
		    			mListEmptyLabel.setText(R.string.searchlistactivity_empty_calendar);
		    			mListEmptyLabel.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		break;
	    	case Tickets:
	    		
	    		// Tickets need a user token; without one the screen closes.
	    		if (!UserSettings.hasUserToken(this))
	    		{
	    			finish();
	    		}
	    		else if (mClient.tickets == null || (mClient.tickets.size() == 0 && !mTicketsRetrieved))
	    		{
	    			mClient.getTickets(this);
	    		}
	    		else if (mClient.tickets == null || mClient.tickets.size() == 0)
	    		{
	    			mListEmptyLabel.setText(R.string.searchlistactivity_empty_tickets);
	    			mListEmptyLabel.setVisibility(View.VISIBLE);
	    		}
	    		else
	    		{
	    			items = mClient.tickets;
	    		}
	    		break;
	    }
    	    	
    	// A pass that only sent a request still installs an empty adapter, which clears any rows
    	// left from an earlier type or filter.
    	if (items == null) items = new FestivalItemCollection();
    	items.sort();
		    			
		FestivalItemAdapter adapter = new FestivalItemAdapter(this, this, items.getItems(), mListType);
		this.setListAdapter(adapter);	
		
		// Scroll to the first header after the current hour
		try
		{
			// Runs once, and only when the first item is a Screening. Each header title is read as
			// the hour before its colon, and the list jumps to the first header later than the
			// current hour. For example, at hour 14 the headers 13:00, 14:00 and 15:00 select
			// 15:00. A title that does not parse ends the attempt in the catch.
			if (mScrollToCurrentHour && items.size() > 0 && Screening.class.isInstance(items.getItems().get(0)))
			{
				mScrollToCurrentHour = false;
				
		        ListView list = super.getListView();
		        Calendar cal = Calendar.getInstance();
		        
		        int hour = cal.get(Calendar.HOUR_OF_DAY);
		                
		        for (int i = 0; i < list.getCount(); i++)
		        {
		        	if (ListHeader.class.isInstance(adapter.getItem(i)))
		        	{
		        		ListHeader header = (ListHeader)adapter.getItem(i);
		        		int headerHour = Integer.parseInt(header.title.split(":")[0]);
		        		if (headerHour > hour)
		        		{
				    		super.getListView().setSelection(i);
				    		break;
		        		}
		        	}
		        }
			}
		}
		catch (Exception e) {}
    }
    
    /**
     * Only the day-based lists keep the day bar. The others collapse it to zero height, so it
     * takes no space.
     */
    private void initNavigationBar()
    {
    	Boolean needNavigationBar = false;
    	
    	switch (mListType)
    	{
	    	case DayToDay:
	    	case Calendar:
	    		needNavigationBar = true;
	    		break;
    	}
    	
    	if (!needNavigationBar)
    	{
			mNavigationBar.getLayoutParams().height = 0;	    		
    		mNavigationBar.requestLayout();
    	}
    }
    
    /**
     * Fills the segment bar from mListType. It runs from onCreate and again when news or location
     * types arrive, so the type-based branches remove old buttons first. At onCreate those lists
     * may still be empty, which builds no buttons. With exactly one type the bar is hidden.
     */
    private void initSegmentBar()
    {
    	Boolean hideBar = false;
    	mSegmentBarLayout = (LinearLayout)findViewById(R.id.searchlist_segmentbar_layout);
    	mSegmentBar = (RadioGroup)findViewById(R.id.searchlist_segmentbar);
    	SegmentedRadioButton button;
    	
    	switch (mListType)
    	{
    		case FilmEvents:
    			// The favorites list is shown without a segment bar.
    			if (mFilmEventFilter == FilmEventFilter.Favorites)
    			{
    				hideBar = true;
    			}
    			else
    			{
	    			button = createRadioButton(getString(R.string.films), "films", SegmentedRadioButtonType.First);
	    			mSegmentBar.addView(button);
	    			mSegmentBar.addView(createRadioButton(getString(R.string.events), "events", SegmentedRadioButtonType.Middle));
	    			mSegmentBar.addView(createRadioButton(getString(R.string.sections), "sections", SegmentedRadioButtonType.Last));
	    			button.setChecked(true);
    			}
    			break;
    		case Locations:
    			if (mClient.locationTypes.size() == 1)
    			{
    				hideBar = true;
    			}
    			else
    			{
    				mSegmentBar.removeAllViews();
    				
	    			for (int i = 0; i < mClient.locationTypes.size(); i++) 
	    			{
	    				SegmentedRadioButtonType buttonType;
	    				Type type = (Type)mClient.locationTypes.itemWithIndex(i);
	    				
	    				// A button's position decides its shape: first, last, or middle for every
	    				// one in between. With two types the second one is Last.
	    				if (i == 0) buttonType = SegmentedRadioButtonType.First;
		    			else if (i == mClient.locationTypes.size() - 1) buttonType = SegmentedRadioButtonType.Last;
		    			else buttonType = SegmentedRadioButtonType.Middle;

		    			// The type title doubles as the tag, and the click listener uses that tag
		    			// as the filter.
		    			button = createRadioButton(type.title, type.title, buttonType);	
	    				mSegmentBar.addView(button);	    				
	    				
	    				if (i == 0) button.setChecked(true);
	    			}
    			}
    			break;
    		case News:
    			if (mClient.newsTypes.size() == 1)
    			{
    				hideBar = true;
    			}
    			else
    			{
    				mSegmentBar.removeAllViews();
    				
	    			for (int i = 0; i < mClient.newsTypes.size(); i++) 
	    			{
	    				SegmentedRadioButtonType buttonType;
	    				Type type = (Type)mClient.newsTypes.itemWithIndex(i);
	    				
	    				if (i == 0) buttonType = SegmentedRadioButtonType.First;
		    			else if (i == mClient.newsTypes.size() - 1) buttonType = SegmentedRadioButtonType.Last;
		    			else buttonType = SegmentedRadioButtonType.Middle;
		    			

		    			button = createRadioButton(type.title, type.title, buttonType);
	    				mSegmentBar.addView(button);
	    				
	    				if (i == 0) button.setChecked(true);
	    			}
    			}
    			break;
    		
    		case DayToDay:
    			button = createRadioButton(getString(R.string.now_later), "now_later", SegmentedRadioButtonType.First);
    			mSegmentBar.addView(button);
    			mSegmentBar.addView(createRadioButton(getString(R.string.cinemas), "cinemas", SegmentedRadioButtonType.Middle));
    			mSegmentBar.addView(createRadioButton(getString(R.string.atoz), "atoz", SegmentedRadioButtonType.Last));
    			button.setChecked(true);
    			// Resets the shared sort order to match the first segment, which is checked.
    			Screening.sortField = Screening.ScreeningSortField.BeginDate;
    			break;

    		case Calendar:
    			// The calendar puts a share button in the bar instead of segments. Tapping it
    			// opens the context menu registered for that button.
    			if (FestivalAppSettings.myFestivalShareCalendar(this))
    			{
	    			Button btn = new Button(this);
	                btn.setText(R.string.myfestival_calendar_share);
	                
	                // Sizes are given in dp and converted to pixels with the stored density. For
	                // example, 200 dp at density 2 is 400 px.
	                btn.setWidth((int)(200 * ApplicationGlobals.displayDensity));
	                btn.setHeight((int)(20 * ApplicationGlobals.displayDensity));
	                registerForContextMenu(btn);
	                btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							v.showContextMenu();
						}
					});
	                mSegmentBar.addView(btn);
    			}
    			break;
    			
    		default:
				hideBar = true;
				break;
    	}

    	// A hidden bar is made invisible and also given zero height, so the list moves up into its
    	// space.
    	if (hideBar == true)
    	{
    		mSegmentBarLayout.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = mSegmentBarLayout.getLayoutParams();    		
    		params.height = 0;    		
    		mSegmentBar.requestLayout();
    	}
    }
    
    /**
     * Shared by DayToDay and Calendar: steps back one day and reloads, stopping at the first day.
     */
    private OnClickListener mNavigateBackListener = new View.OnClickListener() {

        public void onClick(View v) {
        	if (mCurrentDayIndex > 0)
        	{
        		setCurrentDayIndex(mCurrentDayIndex - 1);
        		getData();
        	}
        }
        
    };
    
    private OnClickListener mNavigateForwardListener = new View.OnClickListener() {

        public void onClick(View v) {
    		// The bound is checked against the collection for the current type, so the index never
    		// passes the last day.
    		switch (mListType)
    		{
    			case DayToDay:
    				if (mClient.days.size() > mCurrentDayIndex + 1)
		        	{
		        		setCurrentDayIndex(mCurrentDayIndex + 1);
		        		getData();
		        	}
    				break;
    			case Calendar:
    				if (mCalendar.days().size() > mCurrentDayIndex + 1)
		        	{
		        		setCurrentDayIndex(mCurrentDayIndex + 1);
		        		getData();
		        	}
    		}
        }
    };
            
    /**
     * Stores the index and updates both arrows. Back is enabled above index 0, and forward only
     * while a later day exists. For example, index 2 of 3 days enables back and disables forward.
     */
    private void setCurrentDayIndex(int index)
    {
		mCurrentDayIndex = index;
		Boolean enable = false;
		
		if (mCurrentDayIndex > 0) enable = true;
    	mNavigateBack.setEnabled(enable);
    	mNavigateBack.setClickable(enable);

    	enable = false;
    	
    	switch (mListType)
    	{
    		case DayToDay:
    			if (mClient != null && mClient.days != null && mCurrentDayIndex < mClient.days.size() - 1) enable = true; 
    			break;
    		case Calendar:
    			if (mCalendar != null && mCurrentDayIndex < mCalendar.days().size() - 1) enable = true;
    			break;
    	}
    	mNavigateForward.setEnabled(enable);
    	mNavigateForward.setClickable(enable);
    }
    
    /**
     * Picks today's index if today appears in the list, and the first day otherwise. It gives -1
     * when no days are loaded yet, so getData tries again. Only a DayToDay list that finds today
     * asks for the scroll to the current hour.
     */
    private void setInitialDayIndex()
    {    		
		int dayIndex = 0;
		
		switch (mListType)
		{
			case DayToDay:				
				if (mClient.days.size() == 0)
				{
					dayIndex = -1;
				}
				else
				{
					for (int i = 0; i < mClient.days.size(); i++)
					{
						Day day = (Day)mClient.days.itemWithIndex(i);
						if (DateUtils.isToday(day.date.getTime()))
						{
							dayIndex = i;
							mScrollToCurrentHour = true;
							break;
						}
					}
				}
				break;
			case Calendar:
				if (mCalendar == null || mCalendar.days() == null || mCalendar.days().size() == 0)
				{
					dayIndex = -1;
				}
				else
				{
					for (int i = 0; i < mCalendar.days().size(); i++)
					{
						Date day = mCalendar.days().get(i);						
						if (DateUtils.isToday(day.getTime()))
						{
							dayIndex = i;
							break;
						}
					}
				}
				break;
		}
		setCurrentDayIndex(dayIndex);
    }

	@Override
	public void responseReceived(ServerResponse response) {
		// Every load response calls getData again, which either requests the next missing piece or
		// builds the list.
		switch (response.responseType)
		{
			case ServerResponseTypeFilmEvents:
			case ServerResponseTypeDays:
			case ServerResponseTypeDay:
			case ServerResponseTypeLocations:
			case ServerResponseTypeThemes:
			case ServerResponseTypeTheme:
			case ServerResponseTypeNewsTypes:
			case ServerResponseTypeTagList:
			case ServerResponseTypeTag:
				getData();
				break;
			case ServerResponseTypeNewsList:
			case ServerResponseTypeLocationTypes:
				// News and location-type responses rebuild the segment bar, because the types
				// decide its buttons.
				initSegmentBar();
				getData();
				break;
			case ServerResponseTypeCalendar:
				// The calendar is kept in this activity and taken from the response itself.
				mCalendar = (MyFestivalCalendar)response.item;
				getData();
				break;
			case ServerResponseTypeUser:
			case ServerResponseTypeInvalidTokenResponse:
				// A user response rebuilds only an empty list. A filled list is just invalidated
				// so its rows redraw.
				if (getListView().getAdapter() == null || getListView().getAdapter().isEmpty()) 
				{
					getData();
				}
				else
				{
					getListView().invalidate();
				}
				break;
			case ServerResponseTypeTicketBundleList:
				mTicketsRetrieved = true;
				getData();
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke filters the current adapter. With no adapter yet, the failing call is
		// caught and ignored.
		try 
		{
			((FestivalItemAdapter)getListAdapter()).getFilter().filter(s);
		}
		catch (Exception e) {}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The order values 0 to 3 are what onContextItemSelected switches on, and every item
		// shares the button's id.
		menu.setHeaderTitle(R.string.myfestival_calendar_share);  
        menu.add(0, v.getId(), 0, getString(R.string.email));
        menu.add(0, v.getId(), 1, getString(R.string.facebook));
        menu.add(0, v.getId(), 2, getString(R.string.twitter));
        menu.add(0, v.getId(), 3, getString(R.string.sms));
	}

	/**
	 * Email is sent directly. Every other choice builds an intent, which is started below after an
	 * empty Key and a Type of Calendar are added to it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Boolean returnValue = false;
		int order = item.getOrder();
		Intent intent = null;
		
		// Until the calendar has arrived there is nothing to share.
		if (mCalendar == null) return returnValue;
		
		switch (order)
		{
			case 0: // Email
				MailUtils.sendMail(mCalendar, this);
				returnValue = true;
				break;
			case 1: // Facebook
				intent = new Intent(this, FacebookActivity.class);
				intent.putExtra("Url", mCalendar.socialShareUrl);
				returnValue = true;
				break;
			case 2: // Twitter
				intent = new Intent(this, TwitterStatusUpdateActivity.class);
				intent.putExtra("Url", mCalendar.socialShareShortUrl);
				returnValue = true;
				break;
			case 3: // SMS
				// The share URL replaces the {url} placeholder in the localized text. The message
				// goes to the default SMS app through an sms: URI.
				String body = getString(R.string.calendar_sms_body).replace("{url}", mCalendar.socialShareUrl);
				intent = new Intent(Intent.ACTION_VIEW);  
		        intent.setData(Uri.parse("sms:"));  
		        intent.putExtra("sms_body", body);  
				break;
		}

		if (intent != null)
		{
			intent.putExtra("Key", "");
			intent.putExtra("Type", "Calendar");
			startActivity(intent);
		}
		
		return returnValue;
	}
}
