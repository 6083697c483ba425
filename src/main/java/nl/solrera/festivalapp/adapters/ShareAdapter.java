/*
 * Lists the share targets as icon-and-label rows. The ShareType at each position selects a fixed
 * string and drawable pair for email, Facebook, SMS or Twitter. Rows are reused when the list
 * offers one.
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
import nl.solrera.festivalapp.ShareType;

public class ShareAdapter extends ArrayAdapter<ShareType>
{
	private Activity mContext = null;
	private ArrayList<ShareType> mShareTypes = null;

	public ShareAdapter(Activity context, ArrayList<ShareType> shareTypes)
	{
		super(context, R.layout.action_listitem, shareTypes);
		mContext = context;
		mShareTypes = shareTypes;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		ShareType item = null;

		try
		{
			// Any exception from the lookup, such as a position past the end, is ignored and item
			// stays null. The row then keeps its current icon and text.
			item = mShareTypes.get(position);
		}
		catch(Exception e)
		{
		}

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.action_listitem, null);
		}

		ImageView icon = (ImageView) row.findViewById(R.id.action_listitem_icon);
		TextView text = (TextView) row.findViewById(R.id.action_listitem_text);

		if (item != null)
		{
			// A ShareType outside these four cases sets nothing, so the row keeps its earlier icon
			// and label.
			switch (item)
			{
			case Email:
				text.setText(mContext.getString(R.string.email));
				icon.setImageResource(R.drawable.email);
				break;
			case Facebook:
				text.setText(mContext.getString(R.string.facebook));
				icon.setImageResource(R.drawable.facebook);
				break;
			case SMS:
				text.setText(mContext.getString(R.string.sms));
				icon.setImageResource(R.drawable.messages);
				break;
			case Twitter:
				text.setText(mContext.getString(R.string.twitter));
				icon.setImageResource(R.drawable.twitter);
				break;
			}
		}

		ListItemTextColors.setTextColors(text);

		return (row);
	}

}
