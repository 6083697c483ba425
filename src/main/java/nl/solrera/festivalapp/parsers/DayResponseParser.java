/*
 * Parses a root "DayResponse" element into a ServerResponse whose type marks either a list of days
 * or a single day, and hands each nested "Da" element to a DayItemParser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class DayResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new DayItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("DayResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		// ContentType must be present; the exact value "List" selects the days-list type and any
		// other value the single-day type.
		if (atts.getValue("ContentType").equals("List"))
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeDays;
		else
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeDay;		
		
		return mItem;
	}
}
