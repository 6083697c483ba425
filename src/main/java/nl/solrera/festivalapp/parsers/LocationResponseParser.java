/*
 * Parses a root "LocationResponse" element into a ServerResponse typed as a location list or one
 * location, and hands each nested "Lo" element to a LocationItemParser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class LocationResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new LocationItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("LocationResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		// ContentType must be present; the exact value "List" selects the list type and any other
		// value the single-location type.
		if (atts.getValue("ContentType").equals("List"))
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeLocations;
		else
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeLocation;		
		
		return mItem;
	}
}
