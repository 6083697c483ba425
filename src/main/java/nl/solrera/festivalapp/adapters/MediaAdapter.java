/*
 * Lists the photo and video assets of a film event or a news item, one icon-and-label row each.
 * The type given to the constructor picks which set of string resources labels the rows. Within
 * that, the asset's own type picks the icon and whether the label is a fixed string or the asset's
 * title. Rows are recycled when the list supplies one.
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
import nl.solrera.festivalapp.festivalobjects.Asset;

public class MediaAdapter extends ArrayAdapter<Asset>
{
	public enum MediaAdapterType
	{
		FilmEvent, News
	};

	private Activity mContext = null;
	private ArrayList<Asset> mAssets = null;
	private MediaAdapterType mType = MediaAdapterType.FilmEvent;

	public MediaAdapter(Activity context, ArrayList<Asset> assets, MediaAdapterType type)
	{
		super(context, R.layout.action_listitem, assets);
		mContext = context;
		mAssets = assets;
		mType = type;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		Asset asset = mAssets.get(position);

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.action_listitem, null);
		}

		ImageView imageView = (ImageView) row.findViewById(R.id.action_listitem_icon);
		TextView textView = (TextView) row.findViewById(R.id.action_listitem_text);

		switch (mType)
		{
		case FilmEvent:
			// Any asset type other than Photo or Video matches no case, so the icon and text stay
			// as they were, either from the layout or from a recycled row.
			switch (asset.type)
			{
			case Photo:
				imageView.setImageResource(R.drawable.photos);
				textView.setText(getContext().getString(R.string.filmevent_photos));
				break;
			case Video:
				imageView.setImageResource(R.drawable.video);

				// A video with a null or empty title falls back to the generic trailer string for
				// this adapter type; otherwise its own title is shown.
				if (asset.title == null || asset.title.length() == 0)
				{
					textView.setText(getContext().getString(R.string.filmevent_trailer));
				}
				else
				{
					textView.setText(asset.title);
				}

				break;
			}
			break;

		case News:
			switch (asset.type)
			{
			case Photo:
				imageView.setImageResource(R.drawable.photos);
				textView.setText(getContext().getString(R.string.news_photos));
				break;
			case Video:
				imageView.setImageResource(R.drawable.video);

				if (asset.title == null || asset.title.length() == 0)
				{
					textView.setText(getContext().getString(R.string.news_trailer));
				}
				else
				{
					textView.setText(asset.title);
				}

				break;
			}
			break;
		}

		ListItemTextColors.setTextColors(textView);
		return (row);
	}
}
