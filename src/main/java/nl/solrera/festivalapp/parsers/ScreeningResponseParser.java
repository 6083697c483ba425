/*
 * Parses a root "ScreeningResponse" element into a ServerResponse of screening type and hands each
 * nested "Sc" element to a ScreeningItemParser. Unlike the day, film-event, location and news
 * responses, it reads no ContentType and sets a single response type.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class ScreeningResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new ScreeningItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("ScreeningResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeScreening;
		
		return mItem;
	}
}
