/*
 * Backs a festival list screen: it sorts the given items, inserts a ListHeader before each run of
 * items sharing a section index, and draws each row with a layout chosen by the SearchListType
 * passed in. All position-based calls read mFiltered, the list with headers, while mItems keeps
 * the source list without headers, which the filter searches. Filtering builds a new list with
 * headers in performFiltering, then swaps it into mFiltered in publishResults and calls
 * notifyDataSetChanged. Headers and content rows are reported as two view types, so a recycled row
 * handed to a row builder is of the same kind as the one it is about to fill.
 */
package nl.solrera.festivalapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.Favorites;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.controls.FestivalItemImageView;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.ListHeader;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalTicket;
import nl.solrera.festivalapp.festivalobjects.News;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.TicketBundle;

public class FestivalItemAdapter extends ArrayAdapter<FestivalItem> implements Filterable {

	private Activity mContext = null;
	private FestivalClientResponseHandler mResponseHandler = null;
	private Filter mFilter = null;
	private ArrayList<FestivalItem> mItems = null;
	/**
	 * The list the ListView actually sees: sorted items with ListHeader entries mixed in, replaced
	 * wholesale by each filter pass.
	 */
	private ArrayList<FestivalItem> mFiltered = null;
	private SearchListActivity.SearchListType mListType;
		
	public FestivalItemAdapter(Activity context, FestivalClientResponseHandler responseHandler,
			ArrayList<FestivalItem> festivalItems, SearchListActivity.SearchListType listType) {
        super(context, R.layout.festival_listitem, festivalItems);
        mContext = context;
        mResponseHandler = responseHandler;
        // Must be set before addHeaders runs on the next line, because addHeaders tests mItems
        // rather than its argument to decide whether to sort and insert headers.
        mItems = festivalItems;
        mFiltered = addHeaders(festivalItems);
        
        mListType = listType;
    }	

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the ListView ask isEnabled for each position, which is how header
		// rows become unclickable.
		return false;
	}

	@Override
	public int getCount()
	{
		return mFiltered.size();
	}

	@Override
	public FestivalItem getItem(int position)
	{
		return mFiltered.get(position);
	}

	@Override
	public boolean isEnabled(int position)
	{
		Class<ListHeader> c = ListHeader.class;
		return !c.isInstance(mFiltered.get(position));
	}
	
	private ArrayList<FestivalItem> addHeaders(ArrayList<FestivalItem> items)
	{
		ArrayList<FestivalItem> returnValue = new ArrayList<FestivalItem>();
		
		String sectionIndex;
		String currentHeader = "";

		// When the source list is empty, the argument is returned as is, without sorting or
		// headers; otherwise items is sorted in place, so the caller's list changes order too.
		if(mItems.size() > 0)
		{
			//Sort items
			Collections.sort(items);
			
			//Add headers
			for(FestivalItem item : items)
			{
				sectionIndex = item.sectionIndex();
				
				// Section indexes are compared in upper case, so items indexed "a" and "A" share
				// one header, which keeps the case of the first item of the run. Example: indexes
				// a, A, b give header a, two items, header b, one item.
				if(!currentHeader.toUpperCase(Locale.getDefault()).equals(sectionIndex.toUpperCase(Locale.getDefault())))
				{
					returnValue.add(new ListHeader(item.sectionIndex()));
					currentHeader = item.sectionIndex();
				}
				
				returnValue.add(item);
			}
		}
		else
			returnValue = items;
		
		return returnValue;
	}
			
	private View getViewCalendar(FestivalItem item, View row)
	{
		MyFestivalCalendarItem calendarItem = (MyFestivalCalendarItem)item;
		int tickets = 0;
		
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.calendar_listitem, null);
		}
		
		// The ticket count comes from the logged-in user's ticket for this item's key; with no
		// user or no ticket it stays 0 and no count is appended.
		if(ApplicationGlobals.festivalClient.user != null)
		{
			MyFestivalTicket ticketItem = ApplicationGlobals.festivalClient.user.ticketWithKey(item.key);
			
			if(ticketItem != null)
				tickets = ticketItem.tickets;
		}
				
		TextView text1 = (TextView)row.findViewById(R.id.calendarlistitem_title);
		TextView text2 = (TextView)row.findViewById(R.id.calendarlistitem_subtitle);
		FestivalItemImageView icon = (FestivalItemImageView)row.findViewById(R.id.listitem_icon);
		icon.setAdjustViewBounds(true);
		
		if(item != null)
		{	
			text1.setText(item.title);
			
			String subTitle = calendarItem.listText(mContext);

			// One ticket uses the singular string, more use the plural, and zero adds nothing; for
			// 3 tickets the subtitle ends with " - 3 " followed by the plural word.
			if(tickets == 1)
				subTitle += " - " + Integer.toString(tickets) + " " + mContext.getString(R.string.ticket);
			else if(tickets > 1)
				subTitle += " - " + Integer.toString(tickets) + " " + mContext.getString(R.string.tickets);
			
			text2.setText(subTitle);
			
			// Screening entries load their image through FestivalItemImageView, while both
			// appointment kinds show a fixed drawable.
			switch(calendarItem.type)
			{
			case Screening:
				icon.loadImage(item);
				break;				

			case Appointment:
				icon.setImageResource(R.drawable.thumb_myfestival);
				break;				

			case AppointmentPushed:
				icon.setImageResource(R.drawable.thumb_myfestival_push);
				break;				
			}
		}
		
		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);
		
		row.setTag(item);

		return row;
	}
	
	private View getViewDefault(FestivalItem item, View row)
	{	
		// Unlike the other row builders, this one inflates a new festival_listitem view on every
		// call and does not reuse row.
		LayoutInflater inflater = mContext.getLayoutInflater();
		View view = inflater.inflate(R.layout.festival_listitem, null);
		TextView text1 = (TextView)view.findViewById(R.id.festivallistitem_title);
		TextView text2 = (TextView)view.findViewById(R.id.festivallistitem_subtitle);
		FestivalItemImageView icon = (FestivalItemImageView)view.findViewById(R.id.listitem_icon);
		ImageView imgFavorite = (ImageView)view.findViewById(R.id.festivallistitem_favorite);
		icon.setAdjustViewBounds(true);
		
		view.setTag(item);
		imgFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		if(item != null)
		{	
			text1.setText(item.title);
			text2.setText(((FilmEvent)item).subtitle(this.getContext()));
			icon.loadImage(item);
			
			// The favorite star is hidden when the MyFestival setting is on and the user has no
			// token; INVISIBLE keeps its space, so the row layout does not shift. Otherwise it is
			// gold for favorites and grey for the rest, and tagged with the item.
			if(FestivalAppSettings.myFestival(mContext) && !UserSettings.hasUserToken(mContext)) {
				imgFavorite.setVisibility(View.INVISIBLE);
			}else{
				imgFavorite.setVisibility(View.VISIBLE);
				if(Favorites.isFavorite(item, mResponseHandler)) {
					imgFavorite.setImageResource(R.drawable.fav_goud);
				}else{
					imgFavorite.setImageResource(R.drawable.fav_grijs);
				}
				imgFavorite.setTag(item);
			}
		}

		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);

		return view;
	}

	private View getViewHeader(FestivalItem item, View row)
	{
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.list_header, null);
		}
		
		TextView text = (TextView)row.findViewById(R.id.listheader_title);
		
		if(item != null && item.title != null)
		{
			// Single-character titles, such as a letter section index, are shown in upper case, so
			// "a" becomes "A"; longer titles are shown as stored.
			if(item.title.length() == 1)
				text.setText(item.title.toUpperCase(Locale.getDefault()));
			else
				text.setText(item.title);
		}
		
		row.setTag(item);
		
		return row;
	}

	private View getViewTitleOnly(FestivalItem item, View row)
	{
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.searchview_titleonly_listitem, null);
		}
		
		TextView text1 = (TextView)row.findViewById(R.id.searchview_titleonly_listitem_text);
		
		if(item != null)
			text1.setText(item.title);
		
		ListItemTextColors.setTextColors(text1);

		row.setTag(item);

		return row;
	}
	
	private View getViewLocation(FestivalItem item, View row)
	{
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.location_listitem, null);
		}
		
		TextView text1 = (TextView)row.findViewById(R.id.festivallistitem_title);
		TextView text2 = (TextView)row.findViewById(R.id.festivallistitem_subtitle);
		
		row.setTag(item);
		
		if(item != null)
		{	
			text1.setText(item.title);
			text2.setText(((Location)item).address);
		}
		
		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);

		return row;
	}
	
	private View getViewNews(FestivalItem item, View row)
	{
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.news_listitem, null);
		}
		
		TextView text1 = (TextView)row.findViewById(R.id.news_listitem_title);
		TextView text2 = (TextView)row.findViewById(R.id.news_listitem_subtitle);
		FestivalItemImageView icon = (FestivalItemImageView)row.findViewById(R.id.listitem_icon);
		icon.setAdjustViewBounds(true);
		
		if(item != null)
		{	
			text1.setText(item.title);
			text2.setText(((News)item).localDate());
			icon.loadImage(item);
		}
		
		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);
		
		row.setTag(item);

		return row;
	}
	
	private View getViewScreening(FestivalItem item, View row)
	{
		Screening screening = (Screening)item;
		int tickets = 0;
		
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.screening_listitem, null);
		}

		if(ApplicationGlobals.festivalClient.user != null)
		{
			MyFestivalTicket ticketItem = ApplicationGlobals.festivalClient.user.ticketWithKey(screening.key);
			
			if(ticketItem != null)
				tickets = ticketItem.tickets;
		}

		TextView text1 = (TextView)row.findViewById(R.id.screeninglistitem_title);
		TextView text2 = (TextView)row.findViewById(R.id.screeninglistitem_subtitle);
		TextView text3 = (TextView)row.findViewById(R.id.screeninglistitem_subtitle2);
		FestivalItemImageView icon = (FestivalItemImageView)row.findViewById(R.id.listitem_icon);
		icon.setAdjustViewBounds(true);

		if(item != null)
		{	
			text1.setText(item.title);

			String subTitle = screening.timeLocationSoldoutString(this.getContext());
			if(tickets == 1)
				subTitle += " - " + Integer.toString(tickets) + " " + mContext.getString(R.string.ticket);
			else if(tickets > 1)
				subTitle += " - " + Integer.toString(tickets) + " " + mContext.getString(R.string.tickets);

			text2.setText(subTitle);
			
			switch(screening.type)
			{
			case Film:
				// Film clears text3 explicitly because a recycled row may still show the label
				// from a previous screening.
				text3.setText("");
				break;
				
			case Event:
				text3.setText(getContext().getString(R.string.event));
				break;
				
			case CombinedProgramme:
				text3.setText(getContext().getString(R.string.combined_programme));
				break;
			}
			
			// A non-empty program type is appended to the type label, or shown alone when the
			// label is empty: an Event with program type P shows the event string, " - ", then P,
			// while a Film shows just P.
			if(screening.programType != null && screening.programType.length() > 0)
			{
				if(text3.getText() != null && text3.getText().length() == 0)
					text3.setText(screening.programType);
				else
					text3.setText(text3.getText() + " - " + screening.programType);
			}
			
			icon.loadImage(item);
		}

		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);
		ListItemTextColors.setTextColors(text3);
		
		row.setTag(item);

		return row;
	}

	private View getViewTicket(FestivalItem item, View row)
	{
		TicketBundle ticketBundle = (TicketBundle)item;
		
		if(row == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.ticketbundle_listitem, null);
		}
		
		TextView text1 = (TextView)row.findViewById(R.id.ticketbundlelistitem_title);
		TextView text2 = (TextView)row.findViewById(R.id.ticketbundlelistitem_subtitle);
		FestivalItemImageView icon = (FestivalItemImageView)row.findViewById(R.id.listitem_icon);
		icon.setAdjustViewBounds(true);
		
		if(item != null)
		{	
			text1.setText(item.title);
			
			String subTitle = ticketBundle.subtitle();
			// Ticket bundles always show a count; any value other than 1, zero included, gets the
			// plural string.
			if(ticketBundle.ticketCount.intValue() == 1)
				subTitle += " - " + Integer.toString(ticketBundle.ticketCount.intValue()) + " " + mContext.getString(R.string.ticket);
			else
				subTitle += " - " + Integer.toString(ticketBundle.ticketCount.intValue()) + " " + mContext.getString(R.string.tickets);

			text2.setText(subTitle);
			icon.loadImage(item);
		}

		ListItemTextColors.setTextColors(text1);
		ListItemTextColors.setTextColors(text2);
		
		row.setTag(item);

		return row;
	}
	
	@Override
	public Filter getFilter()
	{
		// Created lazily and then reused, so repeated getFilter calls share one filter.
		if(mFilter == null)
			mFilter  = new FestivalItemFilter();
		
		return mFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
    	
    	//Get object
		FestivalItem item = null;
		
		try
		{
			// A position outside mFiltered throws and is swallowed, leaving item null; a null item
			// is not a ListHeader, so it is routed by list type like a content row.
			item = mFiltered.get(position);
		}
		catch(Exception e) { }
		
		//Headers get their own view, other items a view based on the list type
		Class<ListHeader> c = ListHeader.class;
		if(c.isInstance(item))
			row = getViewHeader(item, row);
		else
		{
			// FilmEvents and Tag share the default film row; Calendar checks the item's calendar
			// type, and each of its three cases reaches getViewCalendar.
			switch(mListType)
			{
			case FilmEvents:
			case Tag:
				row = getViewDefault(item, row);
				break;
			case Locations:
				row = getViewLocation(item, row);
				break;
			case News:
				row = getViewNews(item, row);
				break;				
			case DayToDay:
				row = getViewScreening(item, row);
				break;
			case TagList:
				row = getViewTitleOnly(item, row);
				break;
			case Calendar:
				switch(((MyFestivalCalendarItem)item).type)
				{
				case Screening:
					row = getViewCalendar(item, row);
					break;
					
				case Appointment:
				case AppointmentPushed:
					row = getViewCalendar(item, row);
					break;
				}
				break;

			case Tickets:
				row = getViewTicket(item, row);
				break;
			}
		}

		return row;
	}	
	
	@Override
    public int getViewTypeCount()
    {
		// Two view types, 0 for content rows and 1 for headers, matching getItemViewType, so
		// ListView only recycles header views into header positions and content views into content
		// positions.
		return 2;
    }
    	
	@Override
	public int getItemViewType(int position)
	{
		Class<ListHeader> c = ListHeader.class;
		FestivalItem item = mFiltered.get(position);
		
		return c.isInstance(item) ? 1 : 0;
	}

	private class FestivalItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			
			ArrayList<FestivalItem> filtered;
			
			// A null or empty constraint selects all of mItems; otherwise an item matches when its
			// title, or for a FilmEvent its subtitle, contains the constraint, compared in lower
			// case with the default locale. Example: "doc" matches the title "Documentary Night".
			if(constraint != null && constraint.toString().length() > 0)
			{
				String s = constraint.toString().toLowerCase(Locale.getDefault());
				
				filtered = new ArrayList<FestivalItem>();
				
				for(FestivalItem item : mItems)
				{
					if(item.title != null && item.title.toLowerCase(Locale.getDefault()).contains(s))
						filtered.add(item);
					else if(FilmEvent.class.isInstance(item) && ((FilmEvent)item).subtitle(FestivalItemAdapter.this.getContext()).toLowerCase(Locale.getDefault()).contains(s))
						filtered.add(item);
				}
			}
			else
			{
				// With no constraint, the source list itself goes to addHeaders, which sorts
				// mItems in place again.
				filtered = mItems;
			}
			
			// Headers are rebuilt from the filtered items, so a section with no matches gets no
			// header.
			ArrayList<FestivalItem> withHeaders = addHeaders(filtered);
			
			result.values = withHeaders;
			result.count = withHeaders.size();
			
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; replacing mFiltered and notifying makes getCount, getItem and
			// getView read the new list with headers.
			mFiltered = (ArrayList<FestivalItem>)results.values;
			notifyDataSetChanged();
		}

		
	}
}
