/*
 * Turns a root "HandShakeResponse" element into a ServerResponse of handshake type and, when its
 * "Token" child closes, wraps that text in a HandShakeToken stored as the response item.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.HandShakeToken;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class HandShakeResponseParser extends BaseParser
{
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("HandShakeResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		ServerResponse response;
		
		response = new ServerResponse();
		
		response.responseType = ServerResponseType.ServerResponseTypeHandShake;
		
		mItem = response;
		
		return response;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// Matched ignoring case; any other end tag is dropped here without reaching the base
		// class.
		if (elementName.equalsIgnoreCase("Token"))
		{
			// Each matching end tag creates a new HandShakeToken, so if the element repeats, the
			// last token replaces the earlier one.
			HandShakeToken item = new HandShakeToken();
			((ServerResponse) mItem).item = item;
			
			item.token = value;
		}		
	}
}
