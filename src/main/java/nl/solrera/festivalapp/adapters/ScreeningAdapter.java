/*
 * Shows screenings in a three-line row: the first line comes from dateLocationSoldoutString, the
 * second is the title and the third is the program type. getView tolerates a failed lookup by
 * leaving the row unfilled, and it reuses rows the list passes in.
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
import nl.solrera.festivalapp.festivalobjects.Screening;

public class ScreeningAdapter extends ArrayAdapter<Screening>
{
	private Activity mContext = null;
	private ArrayList<Screening> mScreenings = null;

	public ScreeningAdapter(Activity context, ArrayList<Screening> screenings)
	{
		// The super constructor receives festival_listitem, but the overridden getView inflates
		// its own three-line layout instead.
		super(context, R.layout.festival_listitem, screenings);
		mContext = context;
		mScreenings = screenings;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		Screening item = null;

		try
		{
			item = mScreenings.get(position);
		}
		catch(Exception e)
		{
		}

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.textview_listitem_three_lines, null);
		}

		TextView textview1 = (TextView) row.findViewById(R.id.textview_listitem_text);
		TextView textview2 = (TextView) row.findViewById(R.id.textview_listitem_text_line2);
		TextView textview3 = (TextView) row.findViewById(R.id.textview_listitem_text_line3);

		if (item != null)
		{
			textview1.setText(item.dateLocationSoldoutString(getContext()));
			textview2.setText(item.title);

			// A null or empty program type collapses the third line with GONE. Otherwise the line
			// is made VISIBLE again, because a recycled row may still carry GONE.
			if (item.programType == null || item.programType.length() == 0)
			{
				// hide third text
				textview3.setVisibility(View.GONE);
			}
			else
			{
				textview3.setVisibility(View.VISIBLE);
				textview3.setText(item.programType);
			}

		}

		ListItemTextColors.setTextColors(textview1);
		return (row);
	}
}
