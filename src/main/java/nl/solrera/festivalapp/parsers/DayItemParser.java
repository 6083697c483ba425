/*
 * Builds one Day item from a "Da" element, turning its "Dt" text into a date and collecting each
 * nested "Sc" screening that a ScreeningItemParser produces. canParseElement claims the element,
 * createNewItem makes the Day held in mItem, foundSubItem adds finished screenings, and endElement
 * passes end tags to an active sub-parser before reading them itself.
 */
package nl.solrera.festivalapp.parsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.solrera.festivalapp.festivalobjects.Day;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.Screening;

import org.xml.sax.Attributes;

public class DayItemParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new ScreeningItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		// Claiming an existing Day empties its screenings first, so the screenings parsed next
		// replace the old list instead of being appended to it.
		if (Day.class.isInstance(itemToExtend))
		{
			((Day) itemToExtend).screenings.clear();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("Da"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		if (elementName.equals("Sc"))
		{
			((Day) mItem).screenings.addFestivalItem((Screening) subItem);
		}
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{		
		mItem = new Day();
		
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// While a nested element's parser is active, end tags belong to it, so a Day field is only
		// set from a tag closed directly inside the Day.
		if (mSubItemParser != null)
    	{
    		mSubItemParser.endElement(elementName, value);
    	}
		else if (elementName.equalsIgnoreCase("Dt"))
		{
			// Expects year-month-day, a literal T, then hours:minutes:seconds; text that cannot be
			// parsed leaves date unchanged and only prints the stack trace.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			try 
			{
				((Day) mItem).date = formatter.parse(value);
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			super.endElement(elementName, value);
		}
	}
}
