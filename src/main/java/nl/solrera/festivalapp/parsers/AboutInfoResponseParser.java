/*
 * Handles the InfoResponse root by creating a ServerResponse tagged as an info response and
 * handing In elements to an AboutInfoItemParser. Because of that tag, BaseParser.foundSubItem
 * stores the parsed AboutInfo in the response's item field rather than in its list.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class AboutInfoResponseParser extends BaseParser {

	@Override
	public void createSubParsers() {
		mParsers.add(new AboutInfoItemParser());
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		// mCurrentElementName stays null here, so isEndElement never matches this parser's own
		// closing tag.
		if(elementName.equals("InfoResponse")){
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponseType.ServerResponseTypeInfo;
		return mItem;
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
}
