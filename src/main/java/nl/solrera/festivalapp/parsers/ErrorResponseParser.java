/*
 * Turns a root "ErrorResponse" element into a ServerResponse of error type and stores the text of
 * its "Error" child as the error message; it registers no sub-parsers.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class ErrorResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("ErrorResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeError;
		
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// Only the "Error" end tag is handled here, matched case-sensitively; every other tag goes
		// to the base class.
		if (elementName.equals("Error"))
			((ServerResponse) mItem).errorMessage = value;
		else
			super.endElement(elementName, value);
	}
}
