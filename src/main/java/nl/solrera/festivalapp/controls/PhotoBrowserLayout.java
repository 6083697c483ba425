/*
 * Pages horizontally through a list of Assets, with one full-window AssetImageView per asset, and
 * keeps only the active page and its neighbours loaded. setAssets builds the row and a touch
 * listener. Like the barcode pager, a fling moves one page and any other release snaps to the
 * nearest page. After every index change, setDistances tells each view its offset from the active
 * page, and AssetImageView shows a bitmap only at offsets -1, 0 and 1.
 */
package nl.solrera.festivalapp.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.solrera.festivalapp.festivalobjects.Asset;

public class PhotoBrowserLayout extends HorizontalScrollView {
	
	private ArrayList<Asset> mAssets;
	private ArrayList<AssetImageView> mImageViews = new ArrayList<AssetImageView>();
	private int mActiveAsset = 0;
	
	private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private GestureDetector mGestureDetector;
	
	public PhotoBrowserLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoBrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoBrowserLayout(Context context) {
		super(context);
	}
	
	public void setAssets(ArrayList<Asset> assets) {
		
		// setAssets may run only once per view, since HorizontalScrollView accepts a single direct
		// child.
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(internalWrapper);
		
		mAssets = assets;
		
		// The context must be an Activity; each page is exactly the display's width and height.
		Activity activity = (Activity)getContext();
		int windowWidth= activity.getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		mImageViews.clear();

		internalWrapper.removeAllViews();
		
		for (int idx = 0; idx < assets.size(); idx++) {
			AssetImageView v = new AssetImageView(getContext());
			v.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, windowHeight));
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// At the default distance this only clears the view; loading waits for setDistances
			// below.
			v.setAsset(mAssets.get(idx));
			mImageViews.add(v);
			internalWrapper.addView(v);
		}

		setDistances();
		
		this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = PhotoBrowserLayout.this.getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Nearest page: with 1080 px pages and scrollX 500, (500 + 540) / 1080 gives
                    // index 0, so it scrolls back to 0.
                    PhotoBrowserLayout.this.mActiveAsset = (scrollX + (featureWidth/2))/featureWidth;
                    int scrollTo = PhotoBrowserLayout.this.mActiveAsset*featureWidth;
                    PhotoBrowserLayout.this.smoothScrollTo(scrollTo, 0);
                    PhotoBrowserLayout.this.setDistances();
                    return true;
                }
                return false;
            }
        });
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		
	}
	
	/**
	 * Each view gets the offset i - mActiveAsset. With active index 2, views 1, 2 and 3 get -1, 0
	 * and 1 and show their images, while views 0 and 4 get -2 and 2 and are cleared.
	 */
	private void setDistances() {
        for (int i = 0; i < mAssets.size(); i++) {
        	mImageViews.get(i).setDistance(i - mActiveAsset);
        }
    }
	
	 class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A leftward swipe of more than 5 px at more than 300 px/s advances one page, up
                // to the last asset; the mirrored swipe goes back one page, down to 0.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = PhotoBrowserLayout.this.getMeasuredWidth();
                    PhotoBrowserLayout.this.mActiveAsset = (PhotoBrowserLayout.this.mActiveAsset < (PhotoBrowserLayout.this.mAssets.size() - 1))? PhotoBrowserLayout.this.mActiveAsset + 1:PhotoBrowserLayout.this.mAssets.size() - 1;
                    PhotoBrowserLayout.this.smoothScrollTo(PhotoBrowserLayout.this.mActiveAsset*featureWidth, 0);
                    PhotoBrowserLayout.this.setDistances();
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = PhotoBrowserLayout.this.getMeasuredWidth();
                    PhotoBrowserLayout.this.mActiveAsset = (PhotoBrowserLayout.this.mActiveAsset > 0)? PhotoBrowserLayout.this.mActiveAsset - 1:0;
                    PhotoBrowserLayout.this.smoothScrollTo(PhotoBrowserLayout.this.mActiveAsset*featureWidth, 0);
                    PhotoBrowserLayout.this.setDistances();
                    return true;
                }
            } catch (Exception e) {
               
            }
            // Any exception during a fling leaves it unhandled, so the touch listener snaps to the
            // nearest page instead.
            return false;
        }
    }
}
