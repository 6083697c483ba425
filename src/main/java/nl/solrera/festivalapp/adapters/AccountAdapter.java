/*
 * Renders each AccountType in a list as a row from the action_listitem layout, with a label and
 * icon chosen by which account type it is. The adapter keeps its own reference to the same list it
 * hands to ArrayAdapter, so getView indexes the same data whose size the base class reports as the
 * count.
 */
package nl.solrera.festivalapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.AccountType;

public class AccountAdapter extends ArrayAdapter<AccountType> {

	private Activity mContext = null;
	private ArrayList<AccountType> mAccountTypes = null;
	
	public AccountAdapter(Activity context, ArrayList<AccountType> accountTypes) {
        super(context, R.layout.action_listitem, accountTypes);
        mContext = context;
        mAccountTypes = accountTypes;
    }	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
    	
    	//Get object
		AccountType item = null;
		
		try
		{
			// An index outside the list throws here and is swallowed, leaving item null, so the
			// row is returned without its text or icon set.
			item = mAccountTypes.get(position);
		}
		catch(Exception e) { }
		
		
		//Setup view
		if(row == null)
		{
			// A recycled row is reused as is; only a null convertView inflates a new one.
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.action_listitem, null);
		}
		
		ImageView icon = (ImageView)row.findViewById(R.id.action_listitem_icon);
		TextView text1 = (TextView)row.findViewById(R.id.action_listitem_text);

		if(item != null)
		{
			switch(item)
			{
			case Twitter:
				text1.setText(mContext.getString(R.string.twitter));
				icon.setImageResource(R.drawable.twitter);
				break;
			case Facebook:
				text1.setText(mContext.getString(R.string.facebook));
				icon.setImageResource(R.drawable.facebook);
				break;
				
			case MyFestival:
				text1.setText(mContext.getString(R.string.myfestival));
				icon.setImageResource(R.drawable.myfestival_logo_small);
				
				break;
			}
		}
		
		//Set list item text colors
		ListItemTextColors.setTextColors(text1);
		
		return row;
	}
}
