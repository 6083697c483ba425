/*
 * Matches a TagResponse root element and produces a ServerResponse typed as a single tag. The Ta
 * element inside it is parsed by TagItemParser, and canExtend always refuses an existing item.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;

public class TagResponseParser extends BaseParser {
	@Override
	public void createSubParsers() {
		mParsers.add(new TagItemParser());
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		return localName.equals("TagResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeTag;
		return mItem;
	}

}
