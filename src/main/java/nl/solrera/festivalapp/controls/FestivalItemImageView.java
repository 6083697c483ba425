package nl.solrera.festivalapp.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/**
 * ImageView for a FestivalItem thumbnail. It shows the default image until the item's queued
 * retrieve delivers a bitmap.
 */
public class FestivalItemImageView extends ImageView  {
	
	/**
	 * Item whose image retrieve was last queued for this view; null until the first queue.
	 */
	private FestivalItem mItem = null;
	
	public FestivalItem getItem() {
		return mItem;
	}
	
	public FestivalItemImageView(Context context, AttributeSet attrs) { 
		this(context, attrs, 0); 
	}
	public FestivalItemImageView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		Log.v("FIMGV","Constructor");
	}
	
	public FestivalItemImageView(Context context) {
		super(context);
		Log.v("FIMGV","Constructor");
	}
	
	private void defaultImage() {
		Log.v("FIMGV","defaultImage");
		try {
		super.setImageResource(R.drawable.thumb_default);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Checks run in order: cached thumbnail, missing URL, flinging, then queueing a retrieve.
	 */
	public void loadImage(FestivalItem item) {
		
		Log.v("FIMGV",String.format("LoadImage: %s - %s",item.key,item.imageUrl));
		
		// A reused view drops the retrieve queued for its previous item first, whichever way the
		// new item is shown, so that bitmap can not replace the new item's image later.
		if (mItem != null && !mItem.key.equals(item.key)) {
			Log.v("FIMGV",String.format("LoadImage - a different image for this view is already queued, remove it from the queue, old image: %s - new image: %s",mItem.key, item.key));
			mItem.dequeueImageRetrieve(this);
			mItem = null;
		}
		
		// Do we already have an image to show?
		if (item.thumbnail() != null)
		{
			Log.v("FIMGV",String.format("LoadImage - thumbnail was already loaded, use it: %s",item.key));
			super.setImageBitmap(item.thumbnail());
			return;
		}
		
		// If no url is set, use the default image
		if (item.imageUrl == null || item.imageUrl.length() == 0) {
			Log.v("FIMGV",String.format("LoadImage - image url is not set, use default image: %s",item.key));
			defaultImage();
			return;
		}
		
		// Only a SearchListActivity host can suppress loading while flinging. Any other context
		// always loads.
		Boolean setImage = true;
		// If we're flinging, show the default image and don't load the image
		if (this.getContext() != null && SearchListActivity.class.isInstance(this.getContext())) {
			SearchListActivity list = (SearchListActivity) this.getContext();
			setImage = !list.flinging;
		}
		
		if (!setImage) {
			Log.v("FIMGV",String.format("LoadImage - Flinging, skip loading: %s",item.key));
			defaultImage();
			return;
		}
		
		// Are we busy loading an image for this item?? (A different item's was dropped above.)
		
		if (mItem != null) {
			Log.v("FIMGV",String.format("LoadImage - an image for this view is already queued, same image, wait for it to complete: %s",item.key));
			setImage = false;
		}
		
		mItem = item;
		
		
		if (setImage) {	
			Log.v("FIMGV",String.format("LoadImage - show default image and load from url: %s - %s",item.key,item.imageUrl));
			defaultImage();
			mItem.queueImageRetrieve(this);
		}
		
		return;
	}
	
	/**
	 * The url argument is ignored; only the bitmap is applied.
	 */
	public void setImageBitmap(Bitmap bitmap, String url) {
		super.setImageBitmap(bitmap);
	}
	
}
