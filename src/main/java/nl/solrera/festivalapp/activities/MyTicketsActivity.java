/*
 * Shows the barcode images of one ticket bundle, chosen by the "Key" intent extra, in a scrolling
 * view with title, subtitle and an "n/total" index. A fragment tagged "data" carries the bundle
 * and active barcode index over to a new instance: onDestroy stores them, and onCreate reuses them
 * when the stored bundle's key matches. Otherwise the bundle is looked up in the client's ticket
 * list. If it has no barcodes yet, they are requested at a size derived from the screen, and
 * responseReceived takes the first item of the returned list and calls loadData. loadData fills
 * the texts and passes the non-null bitmaps to the view.
 */
package nl.solrera.festivalapp.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.controls.BarcodeScrollView;
import nl.solrera.festivalapp.controls.IndexChangedListener;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.TicketBundle;

public class MyTicketsActivity extends FragmentActivity implements FestivalClientResponseHandler {

	private BarcodeScrollView mBarcodesView;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private TextView mIndexTextView;
	
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private TicketBundle mTicketBundle;
	private RetainedFragment mDataFragment = null;
	/**
	 * Number of non-null bitmaps given to the view, used as the total in the index text; it stays
	 * 0 until loadData runs.
	 */
	private int mBarcodeCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TicketBundle ticketBundle = null;
	    FragmentManager fm = getSupportFragmentManager();
	    // A fragment found under "data" holds what an earlier instance stored in onDestroy; on
	    // first creation it is absent and a new one is added.
	    mDataFragment = (RetainedFragment)fm.findFragmentByTag("data");

	    // create the fragment and data the first time
	    if (mDataFragment != null) {
	        // re-use the previous data
	    	ticketBundle = mDataFragment.getTicketBundle();
	    } else {
	        // add the fragment
	    	mDataFragment = new RetainedFragment();
	        fm.beginTransaction().add(mDataFragment, "data").commit();
	    }
	    
		GoogleTracker.trackScreen(this, "MyTickets");

		if (mClient == null)
			finish();
		else {
			
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.accounts);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			
			setContentView(R.layout.barcodes);
			
			mTitleTextView = (TextView) findViewById(R.id.barcodeTitle);
			mSubtitleTextView = (TextView) findViewById(R.id.barcodeSubtitle);
			mBarcodesView = (BarcodeScrollView) findViewById(R.id.barcodeScrollView);
			mIndexTextView = (TextView) findViewById(R.id.barcodeIndex);
			
			mBarcodesView.setOnIndexChangedListener(new IndexChangedListener() {
				public void onIndexChanged(int index) {
					// Shown one-based, so index 0 of 5 barcodes reads "1/5".
					String text = String.format(Locale.getDefault(), "%d/%d", index+1, MyTicketsActivity.this.mBarcodeCount);
					mIndexTextView.setText(text);
				}
			});
			
			String key = getIntent().getStringExtra("Key");
			// The key must match so that data kept for another ticket is not shown. A missing
			// "Key" extra never matches, because equals(null) is false.
			if (ticketBundle != null && ticketBundle.key.equals(key)) {
				mTicketBundle = ticketBundle;
				// Restores the barcode that was active before the activity was recreated.
				mBarcodesView.setActiveBarCode(mDataFragment.getActiveIndex());
			}
			else
				mTicketBundle = (TicketBundle) mClient.tickets.itemWithKey(key);
			
			// Null when the key is not found in the client's tickets; the screen then closes.
			if (mTicketBundle == null)
				finish();
			else if (mTicketBundle.barcodes.size() == 0) {
				// The requested width is the longer screen side minus 40, and the height is a
				// third of that. For example, a 720x1280 display gives 680 and 1240, width becomes
				// 1240, and height becomes 1240/3 = 413 with integer division.
				int width = getWindowManager().getDefaultDisplay().getWidth() - 40;
				int height = getWindowManager().getDefaultDisplay().getHeight() - 40;
				if (height > width)
					width = height;
				height = width / 3;
				mClient.getTicketBundle(mTicketBundle.key, width, height, this);
			}
			else
				loadData();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mDataFragment is set early in onCreate, before the client check, so it exists here even
		// when onCreate finished early.
		mDataFragment.setTicketBundle(mTicketBundle);
		// Null when onCreate finished before the views were found.
		if (mBarcodesView != null)
			mDataFragment.setActiveIndex(mBarcodesView.getActiveBarCode());
	}
	
	private void loadData()
	{
		ArrayList<Bitmap> barcodes = new ArrayList<Bitmap>();
		if (mTicketBundle != null) {
			mTitleTextView.setText(mTicketBundle.title);
			mSubtitleTextView.setText(mTicketBundle.subtitle());
			for (Bitmap bmp : mTicketBundle.barcodes) {
				// Null bitmaps are skipped, so the view and mBarcodeCount agree on the total.
				if (bmp != null)
					barcodes.add(bmp);
			}
			mBarcodeCount = barcodes.size();
			mBarcodesView.setBarcodes(barcodes);
		}
	}

	@Override
	public void responseReceived(ServerResponse serverResponse) {
		if (serverResponse.responseType == ServerResponse.ServerResponseType.ServerResponseTypeTicketBundle) {
			// The first item of the returned list is taken as the bundle, replacing the one that
			// had no barcodes.
			mTicketBundle = (TicketBundle) serverResponse.list.getItems().get(0);
			loadData();
		}
	}
}
