/*
 * Shows map markers whose tap opens a dialog with the marker's title and snippet, plus a confirm
 * button whose action depends on the target chosen at construction. Markers are added through
 * addOverlay, and the base overlay reads them back through size and createItem from the same list.
 * The confirm action always uses the single Location given to the constructor, not the tapped
 * marker.
 */
package nl.solrera.festivalapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.LocationDetailsActivity;
import nl.solrera.festivalapp.festivalobjects.Location;

public class LocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	// define the possible targets
	public enum CalloutTarget {
		Details,
		Maps,
	}
	
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	 
	private Context mContext = null;
	private Location mLocation = null;
	private CalloutTarget mTarget = CalloutTarget.Details;
	
	public LocationItemizedOverlay(Drawable defaultMarker, Context context, Location location, CalloutTarget target) {
		// boundCenterBottom sets the marker bounds so the drawable's bottom center sits on the map
		// point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		mLocation = location;
		mTarget = target;
	}

	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate must run after each add so the base class re-reads size and createItem; without
	    // it the new marker is not drawn.
	    populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	
	@Override
	protected boolean onTap(int index) {
		// create popup dialog, intercept events of the ok button
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		String buttonLabel = null;
		// The button label follows the target: Details shows the details string, Maps the
		// open-in-maps string.
		switch (mTarget) {
			case Details:
				buttonLabel = mContext.getString(R.string.details);
				break;
			case Maps:
				buttonLabel = mContext.getString(R.string.open_in_maps);
				break;
		}
		dialog.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (mTarget) {
					case Details:
						// show location of this item on details screen
						Intent intent = new Intent();
						intent.setClass(mContext, LocationDetailsActivity.class);
						// The details screen reads the location key from the "Key" extra.
						intent.putExtra("Key", mLocation.key); // key of the location should be used by the activity
						mContext.startActivity(intent);
						break;
					case Maps:
						// show location of this item on maps screen
						MapUtils.showOnMap(mContext, mLocation.ll);
						break;
				}
				
			}
		});
		dialog.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Returning true marks the tap as handled.
		return true;
	}
	 
}
