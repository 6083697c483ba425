/*
 * Matches a TagListResponse root element and creates a ServerResponse typed as a tag list. Ta
 * children are handed to the TagItemParser sub-parser. canExtend always returns false, so an
 * existing item is never extended.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;

public class TagListResponseParser extends BaseParser {
	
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
		return localName.equals("TagListResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeTagList;
		return mItem;
	}
}
