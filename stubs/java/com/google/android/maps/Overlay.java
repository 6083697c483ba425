/*
 * Stand-in for com.google.android.maps.Overlay (Google Maps v1, not served as a jar): the type of
 * MapView.getOverlays(). Nothing is drawn here.
 */
package com.google.android.maps;

public abstract class Overlay {
}
