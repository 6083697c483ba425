/*
 * Shows the festival's about page as a table. It starts with rows of HTML, then adds a version
 * row, a local-cache heading and a row that clears the cache when touched. onCreate builds the
 * view and, if the shared client holds no about info yet, asks it to fetch some. reload draws
 * whatever is present, and responseReceived calls reload again once an info response arrives.
 * Pending requests for this screen are cancelled in onPause.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.WebViewHelper;
import nl.solrera.festivalapp.festivalobjects.AboutInfo;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class AboutActivity extends Activity implements FestivalClientResponseHandler
{
	/**
	 * Read from the application-wide client when the activity object is constructed; when it is
	 * null, onCreate finishes at once.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	private TableLayout mInfoTable = null;
	private TextView mTitle = null;
		
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        if (mClient == null)
		{
			finish();
		}
		else
		{
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.about);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

			mTitle = (TextView)findViewById(R.id.about_title);
			mInfoTable = (TableLayout)findViewById(R.id.about_table);
						
			if (mClient.aboutInfo == null)
			{
				// The request is asynchronous, so the reload below still runs and shows the fixed
				// rows; the info rows appear later, when responseReceived reloads.
				mClient.getAboutInfo(this);
			}
			
			reload();
		}
		
		// track screen with google analytics
        GoogleTracker.trackScreen(this, "About");
    }

    @Override
	protected void onPause()
	{
    	super.onPause();

    	mClient.cancelRequests(this);
    }

    public void responseReceived(ServerResponse response)
	{
		switch (response.responseType)
		{
		case ServerResponseTypeInfo:
			reload();
			break;
		
		default:
			break;
		}
    }
    
    private void reload()
	{
        AboutInfo info = mClient.aboutInfo;
        LayoutInflater inflater = getLayoutInflater();
        TableRow row;
        WebView webSynopsis;
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// A margin of 8 density-independent pixels, e.g. 8 * 2 = 16 pixels at density 2.
		layoutParams.topMargin = (int)(8 * ApplicationGlobals.displayDensity);
		
        // Row 0 is kept and every row after it is dropped, so a second reload rebuilds the rows
        // instead of appending duplicates.
        if (mInfoTable.getChildCount() > 1)
        {
			mInfoTable.removeViews(1,  mInfoTable.getChildCount() - 1);
        }
        
        if (info != null)
        {
        	mTitle.setText(info.title);
        	
        	for(String htmlText : info.strings)
        	{
        		// Null entries are skipped, so they produce no empty rows.
        		if (htmlText != null)
        		{
					row = (TableRow)inflater.inflate(R.layout.tablerow_webview, null);
					webSynopsis = (WebView)row.findViewById(R.id.tablerow_webview);
					WebViewHelper.loadHtml(webSynopsis, htmlText);
					mInfoTable.addView(row, layoutParams);
        		}
        	}
        }
        
		row = (TableRow)inflater.inflate(R.layout.tablerow_webview, null);
		webSynopsis = (WebView)row.findViewById(R.id.tablerow_webview);
		String text = getResources().getString(R.string.about_version);
		// The "%@" placeholder in the resource text is replaced by the version string the client
		// reports.
		text = text.replace("%@", mClient.getApplicationVersion());
			WebViewHelper.loadHtml(webSynopsis, text);
    		mInfoTable.addView(row, layoutParams);
			
		row = (TableRow)inflater.inflate(R.layout.tablerow_title, null);
		TextView tvTitle = (TextView)row.findViewById(R.id.tablerow_title);
		tvTitle.setText(getResources().getString(R.string.about_local_cache));
		mInfoTable.addView(row, layoutParams);
		
		row = (TableRow)inflater.inflate(R.layout.tablerow_webview, null);
		webSynopsis = (WebView)row.findViewById(R.id.tablerow_webview);
		WebViewHelper.loadHtml(webSynopsis, getResources().getString(R.string.about_local_cache_clear));
		mInfoTable.addView(row, layoutParams);	
		// The listener is attached only to the WebView of this last row, so only touching the
		// clear-cache text triggers it.
		webSynopsis.setOnTouchListener(ClearOnTouchListener);
    }
    
    private View.OnTouchListener ClearOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			// Any touch event, not only a completed tap, clears the cache and closes the screen;
			// returning true consumes the event.
			mClient.clearCache();
			finish();
			
			return true;
		}
	};
}
