package nl.solrera.festivalapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.AboutActivity;
import nl.solrera.festivalapp.activities.AccountsActivity;
import nl.solrera.festivalapp.activities.MyFestivalAccountActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.activities.SearchListActivity.DayToDayFilter;
import nl.solrera.festivalapp.activities.SearchListActivity.SearchListType;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

/** Main menu activity that allows for navigation in the application.
 */
public class MainMenu extends Activity implements FestivalClientResponseHandler {

    // fields for entire screen
	private ImageButton accountsButton = null;
    private ImageButton dayByDayButton = null;
    private ImageButton filmsButton = null;
    private ImageButton locationsButton = null;
    private ImageButton newsButton = null;
    private ImageButton myFestivalButton = null;
    private ImageButton myTicketsButton = null;
    private ImageButton infoButton = null;
    private ImageButton ticketsAvailableButton = null;
    
    /** 
     * Used for unified event handling for activities from main menu
     */
    protected View.OnClickListener ButtonListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		// the default is that we want to open the list of some search query
    		Intent intent = new Intent(MainMenu.this, SearchListActivity.class);
    		// only open activities that have been selected
            if (v != null) {
    	        // Views are compared by identity with the fields assigned in onCreate.
    	        if (v.equals(dayByDayButton)) {
    	        	// show all items day by day
    	        	intent.putExtra("ListType", SearchListType.DayToDay.toString());
    	        	// The day-by-day list opens unfiltered; the tickets-available button uses the
    	        	// same list type with another filter.
    	        	intent.putExtra("DayToDayFilter", DayToDayFilter.All.toString());
    	        } else if (v.equals(filmsButton)) {
    	        	intent.putExtra("ListType", SearchListType.FilmEvents.toString());
    	        } else if (v.equals(locationsButton)) {
    	        	intent.putExtra("ListType", SearchListType.Locations.toString());
    	        } else if (v.equals(newsButton)) {
    	        	intent.putExtra("ListType", SearchListType.News.toString());
    	        } else if (v.equals(myFestivalButton)) {
    	        	// show my festival activity
    	        	intent = new Intent(MainMenu.this, MyFestivalActivity.class);
    	        } else if (v.equals(myTicketsButton)) {
    	        	// we always use the list now but we have to authenticate first
    	        	if (UserSettings.hasUserToken(MainMenu.this)) {
        	        	intent.putExtra("ListType", SearchListType.Tickets.toString());
    	        	}
    	        	else {
    	        		intent = new Intent(MainMenu.this, MyFestivalAccountActivity.class);
    	        	}
    	        } else if (v.equals(ticketsAvailableButton)) {
    	        	// show items that have tickets available
    	        	intent.putExtra("ListType", SearchListType.DayToDay.toString());
    	        	intent.putExtra("DayToDayFilter", DayToDayFilter.TicketsAvailable.toString());
    	        }
                startActivityForResult(intent, 0);
            }
    	}
    };
    
    /** 
     * Used for unified event handling for activities from main menu
     */
    protected View.OnClickListener AccountsButtonListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		Intent intent = new Intent(MainMenu.this, AccountsActivity.class);
            startActivity(intent);
    	}
    };

    /** 
     * Used for unified event handling for activities from main menu
     */
    protected View.OnClickListener InfoButtonListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		Intent intent = new Intent(MainMenu.this, AboutActivity.class);
            startActivity(intent);
    	}
    };

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, or Android throws.
        super.onCreate(savedInstanceState);
        
        // set custom title for this screen
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        // setFeatureInt installs window_title as the custom title bar.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        
        // set background of main menu
        LinearLayout backgroundLayout = (LinearLayout) this.findViewById(R.id.title_background);
        backgroundLayout.setBackgroundResource(R.color.promocolor_color);
        
        // grab GUI elements
        dayByDayButton = (ImageButton)findViewById(R.id.buttonB);
        dayByDayButton.setOnClickListener(ButtonListener);
        filmsButton = (ImageButton)findViewById(R.id.buttonA);
        filmsButton.setOnClickListener(ButtonListener);
        locationsButton = (ImageButton)findViewById(R.id.buttonD);
        locationsButton.setOnClickListener(ButtonListener);
        newsButton = (ImageButton)findViewById(R.id.buttonC);
        newsButton.setOnClickListener(ButtonListener);
        myFestivalButton = (ImageButton)findViewById(R.id.buttonE);
        myFestivalButton.setOnClickListener(ButtonListener);
        myTicketsButton = (ImageButton)findViewById(R.id.buttonF);
        myTicketsButton.setOnClickListener(ButtonListener);

        // define title bar button actions
        accountsButton = (ImageButton)findViewById(R.id.title_leftbutton);
    	// The title bar buttons are made visible explicitly here.
    	accountsButton.setVisibility(View.VISIBLE);
    	accountsButton.setOnClickListener(AccountsButtonListener);

        infoButton = (ImageButton)findViewById(R.id.title_rightbutton);
    	infoButton.setImageResource(R.drawable.info);
    	infoButton.setVisibility(View.VISIBLE);
    	infoButton.setOnClickListener(InfoButtonListener);
    	
    	// initialize shared code globals
		TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE ));
		// The device id is passed to FestivalClient as the installation identifier.
		String installation = telephonyManager.getDeviceId();
		String appVersion = "";
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appVersion = pi.versionName;
		}
		catch (Exception e) {
		}
		// These globals are replaced each time onCreate runs; screens opened from the menu use
		// them.
		ApplicationGlobals.displayDensity = getResources().getDisplayMetrics().density;
		ApplicationGlobals.festivalClient = new FestivalClient(installation, appVersion, getString(R.string.setting_festival_hostname), 
				getString(R.string.setting_festival_edition), getString(R.string.url_language));
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
	    GoogleTracker.trackScreen(this, "MainMenu");
    }
    
    /** 
     * Handles responses from the festival client.
     */
	@Override
	public void responseReceived(ServerResponse response) {
		// we don't use this here
	}
}
