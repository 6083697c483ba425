/*
 * Shows one location's title, address, HTML info and web link, picked by the Key extra. The data
 * arrives in two steps through the shared FestivalClient: if the location list is empty it is
 * fetched first, and getData then looks up the location and asks for its details. Each server
 * reply comes back through responseReceived, which calls getData or reload. onPause cancels
 * pending requests and onResume asks again for whatever is still missing. reload fills title and
 * address as soon as the location is known, and the info and link rows only once its details are
 * loaded.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class LocationDetailsActivity extends Activity implements FestivalClientResponseHandler {

	/**
	 * The shared client; a null value means the screen closes at once in onCreate.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;

	private Location mLocation = null;

	private TextView mTitle = null;
	private ImageButton mLocationButton = null;
	private TextView mAddress = null;
	private WebView mInfo = null;
	private TableRow mInfoRow = null;
	private TextView mUrl = null;
	private TableRow mUrlRow = null;
	/**
	 * Set by onPause so onResume only asks again for data after a real pause, not on the first
	 * start.
	 */
	private boolean mPaused = false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
 	
        // Without a client there is no data to show, so the screen closes; the screen is still
        // tracked below.
        if(mClient == null) {
        	finish();
        }
        else {
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.location_details);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	
			mLocationButton = (ImageButton) this.findViewById(R.id.location_button);
			mLocationButton.setOnClickListener(mLocationButtonOnClickListener);
		
	        mTitle = (TextView) this.findViewById(R.id.location_title);
	        mAddress = (TextView) this.findViewById(R.id.location_address);
	
	        mInfo = (WebView) this.findViewById(R.id.location_details_info);
	        mInfoRow = (TableRow) this.findViewById(R.id.location_details_info_row);
	        mUrl = (TextView) this.findViewById(R.id.location_details_url);
	        mUrlRow = (TableRow) this.findViewById(R.id.location_details_url_row);
	
	        // Fetch the locations first if they are not loaded yet
	    	if(mClient.locations.size() == 0) mClient.getLocations(this);
	    	else getData();
	
	        // Shows whatever getData found in the cached list right away; when the list or the
	        // details are still being fetched, responseReceived calls reload again later.
	        reload();
        }
        
        GoogleTracker.trackScreen(this, "LocationDetails");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pending replies are dropped, so nothing updates the views while the screen is hidden.
    	if(mClient != null) mClient.cancelRequests(this);
    	mPaused = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// What onPause cancelled before it arrived is asked for again.
    	if(mPaused && (mLocation == null || !mLocation.detailsLoaded)) {
	    	if(mClient.locations.size() == 0) mClient.getLocations(this);
	    	else getData();
    	}
    	// Cleared so a plain onResume without an earlier pause never sends requests.
    	mPaused = false;
    }
        
	@Override
	public void responseReceived(ServerResponse response) {
		// The two response types follow each other: Locations triggers getData, which may send the
		// details request that comes back as Location.
		switch(response.responseType) {
		case ServerResponseTypeLocation:
			// This is the Location - reload
			reload();
			break;
		case ServerResponseTypeLocations:
			// Locations list is received - get the information for this Location
			// TODO: handle errors
			getData();
			break;
		default:
			// Ignore other events - not handled or relevant
			break;
		}
	}

    /**
     * Does nothing until getData has found the location. The title and address are set on every
     * call, and the detail rows only once detailsLoaded is true.
     */
    private void reload() {
    	
        if(mLocation != null) {
        	
    		mTitle.setText(mLocation.title);
    		mAddress.setText(mLocation.getAddressLines());
            
            // Only show the details once they are loaded
	    	if(mLocation.detailsLoaded) {
	    		
		        // Display the info content
		    	if(mLocation.content != null && mLocation.content.length() > 0) WebViewHelper.loadHtml(mInfo, mLocation.content);
		    	else {
		    		// Remove the complete row
		            ViewGroup parentView = (ViewGroup) mInfoRow.getParent();
		            // An empty info body removes the whole table row, so no blank label is left
		            // behind.
		            parentView.removeView(mInfoRow);
		    	}
	    		
		    	// A missing or empty url removes the link row in the same way.
		    	if(mLocation.url != null && mLocation.url.length() > 0) {
		    		mUrl.setText(mLocation.url);
		    		Linkify.addLinks(mUrl, Linkify.WEB_URLS);
		    		stripUnderlines(mUrl);
	    			mUrl.setMovementMethod(LinkMovementMethod.getInstance());
	    		}
		    	else {
		    		// Remove the complete row
		            ViewGroup parentView = (ViewGroup) mUrlRow.getParent();
		            parentView.removeView(mUrlRow);
		    	}
	    	}
    	}
    }
    
    
    /**
     * Opens the map for this single location, keyed by the same location key.
     */
    private OnClickListener mLocationButtonOnClickListener = new OnClickListener() {
    	public void onClick(View view) {
    		// Until the location is known there is nothing to show on the map.
    		if(mLocation == null) return;
    		Intent i = new Intent();
    		i.setClass(LocationDetailsActivity.this, LocationOnMapActivity.class);
    		i.putExtra("Key", mLocation.key);
    		i.putExtra("Type", "Location");
    		LocationDetailsActivity.this.startActivity(i);
    	}
    };
        
    /**
     * Keeps the link behaviour of URLSpan and only turns off the underline when the link is drawn.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Relies on Linkify having made the text spannable. Each URLSpan is swapped for a
     * URLSpanNoUnderline over the same start and end, with the same URL.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            URLSpan noUnderlineSpan = new URLSpanNoUnderline(span.getURL());
            // Setting the text again makes the view show the swapped spans.
            s.setSpan(noUnderlineSpan, start, end, 0);
        }
        textView.setText(s);
    }
    
    /**
     * A location whose details are already cached sends no request, so reload shows it at once.
     */
    private void getData() {
    	String key = getIntent().getStringExtra("Key");
    	mLocation = (Location) mClient.locations.itemWithKey(key);
    	// Details are fetched only once. The reply comes back as ServerResponseTypeLocation.
    	// A key that is not in the list leaves mLocation null and the screen empty.
    	if(mLocation != null && !mLocation.detailsLoaded) mClient.extendLocation(mLocation, this);
    }
}
