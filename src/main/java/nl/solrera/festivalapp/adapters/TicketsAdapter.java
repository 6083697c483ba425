/*
 * Gives every row the same two fixed lines from string resources: a purchase-tickets title and its
 * description. The list passed in only sets the row count through ArrayAdapter, since getView
 * never reads its entries.
 */
package nl.solrera.festivalapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;

public class TicketsAdapter extends ArrayAdapter<String>
{
	private Activity mContext = null;

	public TicketsAdapter(Activity context, ArrayList<String> lines)
	{
		super(context, R.layout.tickets_listitem, lines);
		mContext = context;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.tickets_listitem, null);
		}

		TextView text = (TextView) row.findViewById(R.id.tickets_listitem_text);
		TextView textLine2 = (TextView) row.findViewById(R.id.tickets_listitem_text_line2);

		text.setText(mContext.getString(R.string.filmeventdetailsactivity_purchase_tickets));
		textLine2.setText(mContext
				.getString(R.string.filmeventdetailsactivity_purchase_tickets_description));

		// Only the first line gets the selected and pressed colours; the description line keeps
		// the colour from its layout.
		ListItemTextColors.setTextColors(text);

		return (row);
	}
}
