/*
 * Serves as the logged-in hub. It has one list with calendar and favourites rows, plus a tickets
 * row when that setting is on, and a separate one-row logout list. onResume rebuilds both lists
 * each time and sizes each ListView by its row count and the display density. When no user token
 * is stored, it sends the user to MyFestivalAccountActivity and closes instead. Tapping a row
 * opens SearchListActivity with extras chosen by the row's position; tapping logout clears the
 * token and the client cache and returns to the account screen. A thread started in onCreate calls
 * forceLayout on the list's table row every second until onDestroy interrupts it.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.adapters.TextAdapter;

public class MyFestivalActivity extends Activity {

	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private ListView mMyFestivalList = null;
	private ListView mMyFestivalLogoutList = null;
	/**
	 * Row order is what the click listener's switch relies on: 0 calendar, 1 favourites, 2
	 * tickets.
	 */
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayList<String> mLogoutRows = new ArrayList<String>();
	private TableRow mMyFestivalListTableRow = null;
	private TableRow mMyFestivalLogoutTableRow = null;
	/**
	 * Stays null when onCreate finished early for a missing client, which is why onDestroy checks
	 * it.
	 */
	private Thread mLayoutThread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "MyFestival");
		
		if (mClient == null)
			finish();
		else {
			
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.myfestival);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			
			mMyFestivalList = (ListView) findViewById(R.id.myfestival_list);
			mMyFestivalListTableRow = (TableRow) findViewById(R.id.myfestival_list_section);
			mMyFestivalList.setOnItemClickListener(mMyFestivalListOnClickListener);
			
			mMyFestivalLogoutList = (ListView) findViewById(R.id.myfestival_logout);
			mMyFestivalLogoutTableRow = (TableRow) findViewById(R.id.myfestival_logout_section);
			mMyFestivalLogoutList.setOnItemClickListener(mMyFestivalLogoutListOnClickListener);
			
			// Periodically forces a new layout of the table row, until onDestroy interrupts it
			mLayoutThread = new Thread() 
			{
			    @Override
			    public void run() 
			    {
			    	try
			    	{
			    		// Runs until sleep throws InterruptedException, which happens once
			    		// onDestroy interrupts the thread.
			    		while (true)
			    		{
			    			sleep(1000);
			    			mMyFestivalListTableRow.forceLayout();
			    		}
			    	}
			    	catch(InterruptedException e)
			    	{
			    		e.printStackTrace();
			    	}
			    }
			};
			mLayoutThread.start();			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLayoutThread != null)
			mLayoutThread.interrupt();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a fresh login or a changed tickets setting shows up without
		// recreating the activity.
		if (UserSettings.hasUserToken(this)) {
			// Cleared first so that repeated resumes don't append duplicate rows.
			mRows.clear();
			mRows.add(getString(R.string.myfestival_calendar));
			mRows.add(getString(R.string.myfestival_favorites));
			if (FestivalAppSettings.myFestivalTickets(this)) {
				mRows.add(getString(R.string.myfestival_tickets));
			}
			TextAdapter adapter = new TextAdapter(this, mRows);
			mMyFestivalList.setAdapter(adapter);
			mMyFestivalList.getBackground().setDither(true);			
			// Fixed height of 33 dp per row, converted to pixels. For example, 3 rows at density
			// 2.0 give 3*33*2 = 198 px, and 2 rows at density 1.5 give 99 px; the cast drops any
			// fraction.
			int height = (int) (mRows.size() * 33 * ApplicationGlobals.displayDensity);
			// The height is written into the existing LayoutParams object, and requestLayout on
			// the list and its parent makes the new height take effect.
			ViewGroup.LayoutParams params = mMyFestivalList.getLayoutParams();
			params.height = height;
			mMyFestivalList.requestLayout();
			mMyFestivalList.getParent().requestLayout();
			
			mLogoutRows.clear();
			mLogoutRows.add(getString(R.string.myfestival_account_logout));
			adapter = new TextAdapter(this, mLogoutRows);
			mMyFestivalLogoutList.setAdapter(adapter);
			mMyFestivalLogoutList.getBackground().setDither(true);
			// The same sizing for the logout list; with its single row it is 33 dp high.
			height = (int) (mLogoutRows.size() * 33 * ApplicationGlobals.displayDensity);
			params = mMyFestivalLogoutList.getLayoutParams();
			params.height = height;
			mMyFestivalLogoutList.requestLayout();
			mMyFestivalLogoutList.getParent().requestLayout();
		}
		else {
			// Without a token this screen cannot be used, so it hands over to the account screen
			// and removes itself.
			Intent myIntent = new Intent(this, MyFestivalAccountActivity.class);
			startActivity(myIntent);
			finish();
		}
	}
	
	private AdapterView.OnItemClickListener mMyFestivalListOnClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			Intent myIntent = new Intent(MyFestivalActivity.this, SearchListActivity.class);
			
			// Positions follow mRows. Position 2 only exists when the tickets row was added, and
			// any other position starts SearchListActivity with no extras.
			switch (position)
			{
			case 0: 
				myIntent.putExtra("ListType", SearchListActivity.SearchListType.Calendar.toString());
				break;
			case 1: 
				myIntent.putExtra("ListType", SearchListActivity.SearchListType.FilmEvents.toString());
				// Favourites are film events with a filter extra, not a separate list type.
				myIntent.putExtra("FilmEventFilter", SearchListActivity.FilmEventFilter.Favorites.toString());
				break;
			case 2:
				myIntent.putExtra("ListType", SearchListActivity.SearchListType.Tickets.toString());
				break;
			default: 
				break;
			}
			
			MyFestivalActivity.this.startActivity(myIntent);
		}
	};
	
	private AdapterView.OnItemClickListener mMyFestivalLogoutListOnClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			// Any position logs out, since this list only ever holds the logout row.
			UserSettings.clearUserToken(MyFestivalActivity.this);
			mClient.clearCache();
			
			Intent myIntent = new Intent(MyFestivalActivity.this, MyFestivalAccountActivity.class);
			MyFestivalActivity.this.startActivity(myIntent);
			MyFestivalActivity.this.finish();
		}
	};
	
}
