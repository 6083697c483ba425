/*
 * Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps v1, not served as a jar),
 * written from the app's calls. populate() reads size() and createItem(i); only populated items
 * can be tapped (through MapView.tap), which calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected final void populate() {
		mItems.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	/** A tap at p: the first populated item whose point equals p gets onTap(index). */
	boolean tap(GeoPoint p) {
		for (int i = 0; i < mItems.size(); i++) {
			// Exact point equality here, where the library hit-tests the tap against each drawn
			// marker's bounds.
			if (p.equals(mItems.get(i).getPoint())) {
				return onTap(i);
			}
		}
		return false;
	}
}
