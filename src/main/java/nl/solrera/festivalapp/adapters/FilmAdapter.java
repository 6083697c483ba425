/*
 * Builds one row per film event: getView reads the event at the row's position from its own field
 * rather than through getItem, inflates the festival list item layout, and fills in the icon,
 * title and subtitle. It then applies the shared selected and pressed text colours from
 * ListItemTextColors to both text lines.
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
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;

public class FilmAdapter extends ArrayAdapter<FilmEvent>
{
	Activity mContext = null;
	ArrayList<FilmEvent> mFilms = null;

	public FilmAdapter(Activity context, ArrayList<FilmEvent> films)
	{
		super(context, R.layout.festival_listitem, films);
		mContext = context;
		mFilms = films;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FilmEvent item = null;

		try
		{
			// Any exception from the lookup, such as a position past the end, is swallowed and
			// item stays null. The row is then inflated and coloured but left unfilled.
			item = mFilms.get(position);
		}
		catch(Exception e)
		{
		}

		// convertView is not recycled; a fresh row is inflated every time
		LayoutInflater inflater = mContext.getLayoutInflater();
		View row = inflater.inflate(R.layout.festival_listitem, null);

		FestivalItemImageView icon = (FestivalItemImageView) row.findViewById(R.id.listitem_icon);
		TextView title = (TextView) row.findViewById(R.id.festivallistitem_title);
		TextView subtitle = (TextView) row.findViewById(R.id.festivallistitem_subtitle);
		View favorite = row.findViewById(R.id.festivallistitem_favorite);

		if (item != null)
		{
			icon.loadImage(item);
			title.setText(item.title);
			subtitle.setText(item.subtitle(getContext()));
			// INVISIBLE hides the favorite marker but still keeps its space in the row.
			favorite.setVisibility(View.INVISIBLE);
		}

		ListItemTextColors.setTextColors(title);
		ListItemTextColors.setTextColors(subtitle);

		return (row);
	}
}
