/*
 * Shows ImageTextItem entries as an icon next to a line of text in the action list item layout.
 * getView reuses the row the list passes in, or inflates a new one, then overwrites both views so
 * nothing from an earlier position remains.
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
import nl.solrera.festivalapp.ImageTextItem;

public class ImageTextAdapter extends ArrayAdapter<ImageTextItem>
{
	private Activity mContext = null;
	private ArrayList<ImageTextItem> mItems = null;

	public ImageTextAdapter(Activity context, ArrayList<ImageTextItem> items)
	{
		super(context, R.layout.action_listitem, items);
		mContext = context;
		mItems = items;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		// No guard here, unlike the adapters that catch lookup errors: a bad position throws out
		// of getView.
		ImageTextItem imagetextitem = mItems.get(position);

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.action_listitem, null);
		}

		ImageView imageView = (ImageView) row.findViewById(R.id.action_listitem_icon);
		TextView textView = (TextView) row.findViewById(R.id.action_listitem_text);

		imageView.setImageDrawable(imagetextitem.drawable);
		textView.setText(imagetextitem.text);

		ListItemTextColors.setTextColors(textView);

		return (row);
	}
}
