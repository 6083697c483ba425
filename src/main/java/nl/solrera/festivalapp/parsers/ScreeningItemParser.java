/*
 * Builds a Screening from an "Sc" element: the "Type" attribute picks its kind, child end tags
 * fill its date, location, flags and text, and nested "Fe" elements become FilmEvents in its films
 * list. A FilmEventItemParser handles those nested events, and because that parser registers a
 * ScreeningItemParser in turn, screenings and film events can contain one another.
 */
package nl.solrera.festivalapp.parsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.Screening.ScreeningType;

import org.xml.sax.Attributes;

public class ScreeningItemParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new FilmEventItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		// Claiming an existing Screening keeps its films list, so film events found now are added
		// to it.
		return Screening.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("Sc"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		if (elementName.equals("Fe"))
			((Screening) mItem).films.add((FilmEvent) subItem);
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{		
		mItem = new Screening();
		
		// Without a "Type" attribute the type keeps its default; "Film" and "Event" map directly,
		// and any other text, for example "Mixed", becomes CombinedProgramme.
		if (atts.getValue("Type") != null)
		{
			if (atts.getValue("Type").equals("Film"))
				((Screening) mItem).type = ScreeningType.Film;
			else if (atts.getValue("Type").equals("Event"))
				((Screening) mItem).type = ScreeningType.Event;
			else
				((Screening) mItem).type = ScreeningType.CombinedProgramme;
		}
		
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// While a nested film event is being parsed its end tags go to that parser, so its own
		// "Lm" sets the film's length and not this screening's; the flags Is, Fr, Ns and Ic become
		// true only for the exact text "true".
		if (mSubItemParser != null)
    	{
    		mSubItemParser.endElement(elementName, value);
    	}
		else if (elementName.equals("Bd"))
		{
			// Uses the same timestamp pattern as DayItemParser; text that cannot be parsed prints
			// the stack trace and leaves beginDate unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			try 
			{
				((Screening) mItem).beginDate = formatter.parse(value);
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		else if (elementName.equals("Lt"))
		{
			((Screening) mItem).locationTitle = value;
		}
		else if (elementName.equals("Is"))
		{
			((Screening) mItem).isSoldout = value.equals("true") ? true : false;
		}
		else if (elementName.equals("Fr"))
		{
			((Screening) mItem).freeEntrance = value.equals("true") ? true : false;
		}
		else if (elementName.equals("Ns"))
		{
			((Screening) mItem).notForSale = value.equals("true") ? true : false;
		}
		else if (elementName.equals("Ic"))
		{
			((Screening) mItem).isContinuous = value.equals("true") ? true : false;
		}
		else if (elementName.equals("Lk"))
		{
			((Screening) mItem).locationKey = value;
		}
		else if (elementName.equals("Lm"))
		{
			((Screening) mItem).lengthInMinutes = value;
		}		
		else if (elementName.equals("Ai"))
		{
			((Screening) mItem).audienceInfo = value;
		}
		else if (elementName.equals("Pt"))
		{
			((Screening) mItem).programType = value;
		}
		else
			super.endElement(elementName, value);
	}
}
