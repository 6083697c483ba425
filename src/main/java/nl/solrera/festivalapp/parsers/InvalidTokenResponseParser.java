/*
 * Recognises a root "InvalidTokenResponse" element and yields a ServerResponse carrying only the
 * invalid-token type; it reads no attributes, so that type is the only data it produces.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class InvalidTokenResponseParser extends BaseParser
{
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("InvalidTokenResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeInvalidTokenResponse;
		
		return mItem;
	}
}
