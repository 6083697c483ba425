/*
 * Mutable row data whose icon and text both start as null.
 */
package nl.solrera.festivalapp;

import android.graphics.drawable.Drawable;

/**
 * A row of an ImageTextAdapter: an icon and its text.
 */
public class ImageTextItem {

	public Drawable drawable = null;
	public String text = null;
}
