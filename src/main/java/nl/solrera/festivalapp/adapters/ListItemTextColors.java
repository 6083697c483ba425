/*
 * Gives a TextView a colour state list that shows the text_selected colour when the view is
 * selected or pressed, and otherwise its existing colour.
 */
package nl.solrera.festivalapp.adapters;

import android.content.res.ColorStateList;
import android.widget.TextView;

import nl.solrera.IFFR2015.R;

public abstract class ListItemTextColors
{
	public static void setTextColors(TextView textView)
	{
		int textSelected = textView.getContext().getResources().getColor(R.color.text_selected);
		int textPressed = textSelected;
		int textUnselected = textView.getTextColors().getColorForState(null, textView.getContext().getResources().getColor(R.color.text_normal));

		// State sets are matched in order, so the empty set must come last to catch every other
		// state; placed first, it would hide selected and pressed.
		int[][] states = new int[][]
		{
			new int[]
			{
				android.R.attr.state_selected
			},
			new int[]
			{
				android.R.attr.state_pressed
			},
			new int[]
			{}
		};

		int[] colors = new int[]
		{
			textSelected,
			textPressed,
			textUnselected
		};

		ColorStateList Colors = new ColorStateList(states, colors);
		textView.setTextColor(Colors);
	}
}
