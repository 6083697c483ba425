/*
 * Shows festival locations as pins on a Google map. With Type "List" it adds one overlay per
 * location, optionally only those of the Filter type, tracks the bounding box of their points in
 * microdegrees and zooms and centers on that box. Any other Type shows only the location for the
 * Key extra, centered at a fixed zoom.
 */
package nl.solrera.festivalapp.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.LocationItemizedOverlay;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.Location;

public class LocationOnMapActivity extends MapActivity {
	
	/**
	 * The shared client; when it is null the screen closes without building the map.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;

    /**
     * This map never shows a route, so it reports false.
     */
    @Override 
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Tracking runs before the null check, so the screen is logged even when it closes at
        // once.
        GoogleTracker.trackScreen(this, "Map");
        
        if(mClient == null) {
        	finish();
        }
        else {

			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.location_on_map_activity);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		    		
			MapView mapView = (MapView) findViewById(R.id.mapview);
			MapController mapController = mapView.getController();
			mapView.setBuiltInZoomControls(true);
	
			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = this.getResources().getDrawable(R.drawable.red_pin);
    	
	    	// A Type extra is required and is compared ignoring case, so "list" also selects the
	    	// list view.
	    	if(getIntent().getStringExtra("Type").equalsIgnoreCase("List")) {
	    		    		
	    		// Show the complete list of locations
	    		
	    		String filter = getIntent().getStringExtra("Filter");
	    		
				// Loop through the locations
	    		int minLat = 0, maxLat = 0, minLong = 0, maxLong = 0;
				// Marks that no point has been added yet, so the first point sets the bounding box
				// instead of widening it.
				boolean first = true;
				for(FestivalItem i : mClient.locations.getItems()) {
					Location location = (Location) i;
					
					GeoPoint point = location.point();
					
					// An exception for one location, such as a null type while a filter is set,
					// only skips that location and the loop goes on.
					try {
						if(filter == null || filter.length() == 0 || location.type.equalsIgnoreCase(filter)) {
							// Points whose latitude is zero or below are left off the map and out
							// of the span.
							if(point.getLatitudeE6() > 0) {
								// Each location gets its own overlay, and its pins open Details.
								LocationItemizedOverlay itemizedOverlay = 
										new LocationItemizedOverlay(drawable, this, location, LocationItemizedOverlay.CalloutTarget.Details);
								OverlayItem overlayItem = new OverlayItem(point, location.title, location.getAddressSingleLine());
								itemizedOverlay.addOverlay(overlayItem);
								mapOverlays.add(itemizedOverlay);
								
								// Extend the span with this location
								if(first) {
									first = false; 
									minLat = point.getLatitudeE6();
									maxLat = point.getLatitudeE6();
									minLong = point.getLongitudeE6();
									maxLong = point.getLongitudeE6();
								}
								else {
									// Widens the box; for latitudes 51900000 and 51920000 the box
									// becomes 51900000 to 51920000, a span of 20000.
									if(minLat > point.getLatitudeE6()) minLat = point.getLatitudeE6();
									if(maxLat < point.getLatitudeE6()) maxLat = point.getLatitudeE6();
									if(minLong > point.getLongitudeE6()) minLong = point.getLongitudeE6();
									if(maxLong < point.getLongitudeE6()) maxLong = point.getLongitudeE6();
								}
							}
						}
					} catch (Exception e) { }
				}
	    		
				// Zoom to the chosen span size
				mapView.getController().zoomToSpan(maxLat - minLat, maxLong - minLong);
				// Centers on the box midpoint; with the numbers above the latitude center is
				// 51910000. If no point was added, all four bounds stay 0 and both span and center
				// are 0.
				mapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLong + minLong) / 2));
	    		
	    	}
	    	else {

				// Show only the location belonging to the passed-in key
				
	    		String key = getIntent().getStringExtra("Key");
				// The marker uses the Maps callout target, not Details as in the list view.
				Location location = (Location) mClient.locations.itemWithKey(key);
	    		           
		        // Add the marker
				LocationItemizedOverlay itemizedOverlay = new LocationItemizedOverlay(drawable, this, location, LocationItemizedOverlay.CalloutTarget.Maps);
				OverlayItem overlayItem = new OverlayItem(location.point(), location.title, location.getAddressSingleLine());
				itemizedOverlay.addOverlay(overlayItem);
				mapOverlays.add(itemizedOverlay);
				
				// Center on the marker at a fixed zoom level
				mapController.setCenter(location.point());
				// Zoom 15 is used because a single point gives no span to zoom to.
				mapController.setZoom(15);
	    	}
	    }
    }
}
