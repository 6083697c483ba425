/*
 * Lists the account types the user can link, Facebook followed by Twitter, and opens the matching
 * account screen when one is tapped. The list's height is set by hand in onCreate to fit its rows.
 * onActivityResult moves on to the MyFestival screen when a started activity reports result code
 * 1.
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

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.AccountType;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.adapters.AccountAdapter;

public class AccountsActivity extends Activity
{
	/**
	 * The order of this list is the display order, and click positions index into it directly.
	 */
	private ArrayList<AccountType> mAccountTypes = new ArrayList<AccountType>();
	private ListView mAccountsList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.accounts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		mAccountsList = (ListView)findViewById(R.id.accounts_list);
		mAccountsList.setOnItemClickListener(AccountsOnClickListener);
		
		mAccountTypes.add(AccountType.Facebook);
		mAccountTypes.add(AccountType.Twitter);
		AccountAdapter adapter = new AccountAdapter(this, mAccountTypes);
		mAccountsList.setAdapter(adapter);
		mAccountsList.getBackground().setDither(true);
		
		// Each row gets 33 density-independent pixels, e.g. 2 * 33 * 1.5 = 99 pixels at density
		// 1.5. The parent is asked to lay out again so the new height takes effect.
		int height = (int)(mAccountTypes.size() * 33 * ApplicationGlobals.displayDensity);  
		ViewGroup.LayoutParams params = mAccountsList.getLayoutParams();
		params.height = height;
		mAccountsList.requestLayout();
		mAccountsList.getParent().requestLayout();
	
		// track screen with google analytics
        GoogleTracker.trackScreen(this, "Accounts");
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Only result code 1 leads on; this activity finishes so that going back skips it.
		if (resultCode == 1)
		{
			startActivity(new Intent(this, MyFestivalActivity.class));
			finish();
		}
	}
	
    private AdapterView.OnItemClickListener AccountsOnClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			AccountType accountType = mAccountTypes.get(position);
			
			switch (accountType)
			{
			  case Twitter:
			    {
			    	Intent intent = new Intent(AccountsActivity.this, TwitterAccountActivity.class);
			    	startActivity(intent);
			    }
			    break;
			  case Facebook:
			    {
			    	Intent intent = new Intent(AccountsActivity.this, FacebookAccountActivity.class);
			    	startActivity(intent);
			    }
			    break;
			  case MyFestival:
				{
					Intent intent = new Intent(AccountsActivity.this, MyFestivalAccountActivity.class);
					// Started for a result so that onActivityResult can react when it returns 1.
					startActivityForResult(intent, 0);
				}
				break;
			}
		}
	};	
}
