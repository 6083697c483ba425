/*
 * Shows plain strings in the action list item layout with its icon hidden. Each call gives the
 * text view new layout parameters, so the text spans the row width at a fixed height and sits
 * vertically centred.
 */
package nl.solrera.festivalapp.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;

public class TextAdapter extends ArrayAdapter<String>
{
	private Activity mContext = null;
	private ArrayList<String> mStrings = null;

	public TextAdapter(Activity context, ArrayList<String> strings)
	{
		super(context, R.layout.action_listitem, strings);
		mContext = context;
		mStrings = strings;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		String item = mStrings.get(position);

		if (row == null)
		{
			// inflate view
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.action_listitem, null);
		}

		ImageView imageView = (ImageView) row.findViewById(R.id.action_listitem_icon);
		TextView textView = (TextView) row.findViewById(R.id.action_listitem_text);

		// INVISIBLE rather than GONE, so the icon view still occupies its space in the layout.
		imageView.setVisibility(View.INVISIBLE);

		// 33 dp is converted to pixels for this screen's density; at a density of 2.0, for
		// example, it becomes 66 px.
		int heightPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33,
				mContext.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, heightPX);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(params);

		textView.setText(item);
		ListItemTextColors.setTextColors(textView);

		return (row);
	}
}
