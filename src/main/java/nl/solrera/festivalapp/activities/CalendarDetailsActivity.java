/*
 * Shows one MyFestival calendar item, chosen by the "Key" intent extra, with its title, details,
 * synopsis, location and an add/remove calendar row. Data arrives in stages: reload asks the
 * shared client for the calendar, then the item's details, then the locations list and the
 * location's details. After each request it returns and waits for responseReceived to call reload
 * again. onResume starts this chain and onPause cancels the screen's outstanding requests. Tapping
 * the calendar row toggles the item on the calendar, and the location button opens the location on
 * a map.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.HttpImageRetrieveQueue;
import nl.solrera.festivalapp.ImageTextItem;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.adapters.ImageTextAdapter;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendar;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class CalendarDetailsActivity extends Activity implements FestivalClientResponseHandler
{
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	/**
	 * Resolved once from the calendar and kept for later reloads.
	 */
	private MyFestivalCalendarItem mCalendarItem = null;
	private MyFestivalCalendar mCalendar = null;
	private TableRow mCalendarRow = null;
	private ListView mCalendarList = null;
	private TextView mTitle = null;
	private TextView mSubtitle = null;
	private TextView mLocationTitle = null;
	private TextView mLocationAddress = null;
	private ImageButton mLocationButton = null;
	/**
	 * Cached after the first successful lookup, so later reloads only check whether its details
	 * are loaded.
	 */
	private Location mLocation = null;
	private WebView mSynopsis = null;
	private FestivalItemImageView mIcon = null;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        if (mClient == null)
		{
			finish();
		}
		else
		{
			// The shared image retrieve queue is emptied before this screen builds its views.
			HttpImageRetrieveQueue queue = HttpImageRetrieveQueue.getInstance();
			queue.clear();
			
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.calendar_details);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	        
			mTitle = (TextView)findViewById(R.id.calendar_details_title);
			mSubtitle = (TextView)findViewById(R.id.calendar_details_subtitle);
			mSynopsis = (WebView)findViewById(R.id.calendar_details_synopsis);
			mIcon = (FestivalItemImageView)findViewById(R.id.calendar_details_icon);
			mLocationTitle = (TextView)findViewById(R.id.location_title);
			mLocationAddress = (TextView)findViewById(R.id.location_address);
			mCalendarRow = (TableRow)findViewById(R.id.calendar_calendar_row);
			mCalendarList = (ListView)findViewById(R.id.calendar_calendar);
			mCalendarList.setOnItemClickListener(mCalendarOnClickListener);
			mLocationButton = (ImageButton)findViewById(R.id.location_button);
			mLocationButton.setOnClickListener(mLocationButtonOnClickListener);
		}

		// track screen with google analytics
        GoogleTracker.trackScreen(this, "CalendarDetails");
    }

    @Override
	protected void onPause()
	{
    	super.onPause();

    	mClient.cancelRequests(this);
    }

    @Override
	protected void onResume()
	{
    	super.onResume();
    	reload();
    }
    
    public void responseReceived(ServerResponse response)
	{
		switch (response.responseType)
		{
		case ServerResponseTypeCalendar:
			// Only the calendar response carries a payload this screen keeps; the other listed
			// types fall through to reload and then the default break.
			mCalendar = (MyFestivalCalendar) response.item;
			reload();
			break;		
		case ServerResponseTypeCalendarItem:
		case ServerResponseTypeLocation:
		case ServerResponseTypeLocations:
		case ServerResponseTypeStatus:
			reload();
		default:
			break;
		}
    }
    
    private void reload()
	{
    	// With no calendar yet, the request is sent and nothing below runs, because the item is
    	// still null.
    	if (mCalendar == null)
		{
			mClient.getCalendar(this);	
		}
    	else if (mCalendarItem == null)
		{
			String key = this.getIntent().getStringExtra("Key");
			mCalendarItem = mCalendar.getCalenderItem(key);
		}        
        
		if (mCalendarItem != null)
        {
			if (!mCalendarItem.detailsLoaded)
			{
				// Nothing is drawn until the extended item comes back through responseReceived.
				mClient.extendCalendarItem(mCalendarItem, this);
			}
			else
			{
		        mTitle.setText(mCalendarItem.title);
		        mSubtitle.setText(mCalendarItem.detailsText());
		    	WebViewHelper.loadHtml(mSynopsis, mCalendarItem.synopsis);
		        // The location texts are cleared first, so they stay blank until the location and
		        // its details are available.
		        mLocationTitle.setText("");
		        mLocationAddress.setText("");
		    	    
		    	if (mLocation == null)
		    	{
			    	// A missing or empty location list is fetched, and the key lookup happens on a
			    	// later reload.
			    	if ((mClient.locations == null) || (mClient.locations.size() == 0))
					{
			    		mClient.getLocations(this);
					}
			    	else
			    	{
			    		mLocation = (Location)mClient.locations.itemWithKey(mCalendarItem.locationKey);
			    	}
		    	}
		    	
		    	if (mLocation != null)
		    	{
					if (!mLocation.detailsLoaded)
					{
						// location is loaded, but it's details are not.
						// We'll do that now
						mClient.extendLocation(mLocation, this);
					}
					else
					{
				        mLocationTitle.setText(mLocation.title); 
				        mLocationAddress.setText(mLocation.getAddressLines());
					}
		    	}
		    	
		        switch (mCalendarItem.type)
				{
				case Appointment:
			        loadCalendarRow();
			        mIcon.setImageResource(R.drawable.thumb_myfestival);
					break;
				case AppointmentPushed:
			        mIcon.setImageResource(R.drawable.thumb_myfestival_push);
			    	// A pushed appointment offers no toggle, so the calendar row and list are
			    	// removed; the parent check skips the removal when an earlier reload already
			    	// detached the row.
			    	ViewGroup parentView = (ViewGroup)mCalendarRow.getParent();
			    	if (parentView != null)
			    	{
			    		parentView.removeView(mCalendarRow);
			    		parentView.removeView(mCalendarList);
			    	}
			    	break;
				}
		        
		        final ScrollView main = (ScrollView)findViewById(R.id.details_scrollview);
		        // Posted so that the scroll runs after the new content has been laid out, leaving
		        // the view at the top.
		        main.post(new Runnable()
		        {
		            public void run()
		            { 
		            	main.scrollTo(0, 0); 
		            }
		        });
			}
        }
    }
    
    private void loadCalendarRow()
	{
		ImageTextItem item = new ImageTextItem();
		// The label offers the opposite of the current state: remove when the key is already on
		// the calendar, add otherwise.
		if (mCalendar.hasKeyOnCalendar(mCalendarItem.key))
		{
			item.drawable = getResources().getDrawable(R.drawable.remove);
			item.text = getString(R.string.myfestival_calendar_remove);
		}
		else
		{
			item.drawable = getResources().getDrawable(R.drawable.add);
			item.text = getString(R.string.myfestival_calendar_add);
		}

		ArrayList<ImageTextItem> items = new ArrayList<ImageTextItem>();
		items.add(item);
		ImageTextAdapter adapter = new ImageTextAdapter(this, items);
		mCalendarList.setAdapter(adapter);
		mCalendarList.getBackground().setDither(true);

		// One row of 32 density-independent pixels, e.g. 1 * 32 * 1.5 = 48 pixels at density 1.5.
		int height = (int)(1 * 32 * ApplicationGlobals.displayDensity);  
		ViewGroup.LayoutParams params = mCalendarList.getLayoutParams();
		params.height = height;
		mCalendarList.requestLayout();
		mCalendarList.getParent().requestLayout();
    }
    
	private AdapterView.OnItemClickListener mCalendarOnClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The local calendar is changed before the server call and before loadCalendarRow, so
			// the rebuilt row already shows the new state.
			if (mCalendar.hasKeyOnCalendar(mCalendarItem.key))
			{
				mCalendar.removeCalendarItem(mCalendarItem);
				mClient.setCalendarForCalendarItem(mCalendarItem, false, CalendarDetailsActivity.this);
			}
			else
			{
				mCalendar.addCalendarItem(mCalendarItem);
				mClient.setCalendarForCalendarItem(mCalendarItem, true, CalendarDetailsActivity.this);
			}
			
			loadCalendarRow();
		}
	};
	
    private View.OnClickListener mLocationButtonOnClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Until the location is known there is nothing to show on the map.
			if (mLocation == null)
				return;
			Intent intent = new Intent(CalendarDetailsActivity.this, LocationOnMapActivity.class);
			// The map screen receives the location key and a "Location" type extra.
			intent.putExtra("Key", mLocation.key);
			intent.putExtra("Type", "Location");			
			startActivity(intent);
		}
	};	
}
