/*
 * Parses a root "NewsResponse" element into a ServerResponse typed as a news list or one news
 * item, and hands each nested "Nw" element to a NewsItemParser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class NewsResponseParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new NewsItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{		
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("NewsResponse"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		// ContentType must be present; the exact value "List" selects the list type and any other
		// value the single news-item type.
		if (atts.getValue("ContentType").equals("List"))
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeNewsList;
		else
			((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeNewsItem;		
		
		return mItem;
	}
}
