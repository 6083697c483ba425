/*
 * Pages horizontally through a list of barcode bitmaps, one per screen width, and reports the
 * visible index. setBarcodes builds a horizontal row of ImageViews and installs a touch listener.
 * A fling moves one page left or right, and any other release snaps to the nearest page. Every
 * such move goes through the private setActiveBarcode, which stores the index and notifies each
 * registered IndexChangedListener, so listeners must be added before setBarcodes to receive the
 * initial index.
 */
package nl.solrera.festivalapp.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BarcodeScrollView extends HorizontalScrollView {
	
	public static final int BARCODE_MARGIN = 20;
	
	private ArrayList<Bitmap> mBarcodes;
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Index of the page currently shown; the fling handler keeps it between 0 and the last
	 * barcode.
	 */
	private int mActiveBarcode = 0;
	
	private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private GestureDetector mGestureDetector;
    private ArrayList<IndexChangedListener> mIndexChangedListeners = new ArrayList<IndexChangedListener>(); 
	
	public BarcodeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BarcodeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarcodeScrollView(Context context) {
		super(context);
	}
	
	/**
	 * Sets the index without notifying listeners or scrolling; a later setBarcodes call reports it
	 * to listeners.
	 */
	public void setActiveBarCode(int index) {
		mActiveBarcode = index;
	}
	public int getActiveBarCode() {
		return mActiveBarcode;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setBarcodes(ArrayList<Bitmap> barcodes) {
		
		// setBarcodes may run only once per view, since HorizontalScrollView accepts a single
		// direct child.
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        internalWrapper.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(internalWrapper);
		
		mBarcodes = barcodes;

		
		// The context must be an Activity; its display size fixes each page's dimensions.
		Activity activity = (Activity)getContext();
		int windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// Each image is the window width minus both margins, so image plus margins fill one page:
		// with a 1080 px window the image is 1040 px wide with 20 px on each side.
		windowWidth = windowWidth - (BARCODE_MARGIN * 2);
		
		mImageViews.clear();

		internalWrapper.removeAllViews();
		
		for (int idx = 0; idx < barcodes.size(); idx++) {
			ImageView v = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth, windowHeight);
			lp.setMargins(BARCODE_MARGIN, 0, BARCODE_MARGIN, 0);
			v.setLayoutParams(lp);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			v.setImageBitmap(mBarcodes.get(idx));
			mImageViews.add(v);
			internalWrapper.addView(v);
		}

		this.setActiveBarcode(mActiveBarcode);
		
		this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = BarcodeScrollView.this.getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: with pages 1080 px wide and scrollX 600, (600 +
                    // 540) / 1080 gives index 1, then it scrolls to 1080.
                    BarcodeScrollView.this.setActiveBarcode((scrollX + (featureWidth/2))/featureWidth);
                    int scrollTo = BarcodeScrollView.this.mActiveBarcode*featureWidth;
                    BarcodeScrollView.this.smoothScrollTo(scrollTo, 0);
                    return true;
                }
                return false;
            }
        });
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		
	}
	
	public void setOnIndexChangedListener(IndexChangedListener indexChangedListener)
	{
		mIndexChangedListeners.add(indexChangedListener);
	}
	
	private void setActiveBarcode(int index) {
		mActiveBarcode = index;
		// Listeners are notified on every call, even when the index is unchanged.
		for (IndexChangedListener indexListener : mIndexChangedListeners) {
			indexListener.onIndexChanged(index);
		}
	}
	
	 class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A leftward swipe of more than 5 px at more than 300 px/s advances one page,
                // clamped to the last barcode; the mirrored swipe goes back one page, clamped to
                // 0.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = BarcodeScrollView.this.getMeasuredWidth();
                    BarcodeScrollView.this.setActiveBarcode((BarcodeScrollView.this.mActiveBarcode < BarcodeScrollView.this.mBarcodes.size() - 1) ? BarcodeScrollView.this.mActiveBarcode + 1:BarcodeScrollView.this.mBarcodes.size() - 1);
                    BarcodeScrollView.this.smoothScrollTo(BarcodeScrollView.this.mActiveBarcode*featureWidth, 0);
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = BarcodeScrollView.this.getMeasuredWidth();
                    BarcodeScrollView.this.setActiveBarcode((BarcodeScrollView.this.mActiveBarcode > 0) ? BarcodeScrollView.this.mActiveBarcode - 1:0);
                    BarcodeScrollView.this.smoothScrollTo(BarcodeScrollView.this.mActiveBarcode*featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
               
            }
            // Any exception during a fling leaves it unhandled, so the touch listener falls back
            // to snapping to the nearest page.
            return false;
        }
    }
	
}
