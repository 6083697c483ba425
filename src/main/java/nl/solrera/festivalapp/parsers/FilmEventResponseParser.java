/*
 * Parses a root "FilmEventResponse" element into a ServerResponse typed as a list of film events
 * or one film event, and hands each nested "Fe" element to a FilmEventItemParser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class FilmEventResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new FilmEventItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("FilmEventResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		// ContentType must be present; the exact value "List" gives the film-events type and any
		// other value the single film-event type.
		if (atts.getValue("ContentType").equals("List"))
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeFilmEvents;
		else
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeFilmEvent;		
		
		return mItem;
	}
}
