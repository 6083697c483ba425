/*
 * Lists tags as single bold lines and appends the abbreviation in parentheses when a tag has one.
 * The typeface and size are set again on every call, recycled rows included.
 */
package nl.solrera.festivalapp.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.festivalobjects.Tag;

public class TagAdapter extends ArrayAdapter<Tag>
{
	private Activity mContext = null;
	private ArrayList<Tag> mTags = null;

	public TagAdapter(Activity context, ArrayList<Tag> Tags)
	{
		super(context, R.layout.festival_listitem, Tags);
		mContext = context;
		mTags = Tags;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		Tag item = null;

		try
		{
			item = mTags.get(position);
		}
		catch(Exception e)
		{
		}

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.textview_listitem, null);
		}

		TextView textView = (TextView) row.findViewById(R.id.textview_listitem_text);
		textView.setTypeface(null, Typeface.BOLD);
		// Without a unit argument, setTextSize takes scaled pixels, so this is 14 sp.
		textView.setTextSize(14);

		if (item != null)
		{
			// Example: a title "Tiger" with abbreviation "T" shows "Tiger (T)". A null or empty
			// abbreviation shows the title alone.
			if (item.abbreviation != null && item.abbreviation.length() > 0)
			{
				textView.setText(String.format("%s (%s)", item.title, item.abbreviation));
			}
			else
			{
				textView.setText(item.title);
			}
		}

		ListItemTextColors.setTextColors(textView);

		return (row);
	}
}
