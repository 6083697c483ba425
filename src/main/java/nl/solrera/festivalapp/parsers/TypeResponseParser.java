/*
 * Matches a TypeResponse root element and parses each Ty child with TypeItemParser. The Content
 * attribute sets the response type to either location types or news types.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;

public class TypeResponseParser extends BaseParser {

	@Override
	public void createSubParsers() {
		mParsers.add(new TypeItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}

	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		return localName.equals("TypeResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		
		String content = atts.getValue("Content");
		// Both matches are exact and case-sensitive. Any other Content value leaves responseType
		// at whatever ServerResponse starts with, and a missing attribute throws
		// NullPointerException.
		if (content.equals("location")) {
			((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeLocationTypes;
		} else if (content.equals("news")) {
			((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeNewsTypes;
		}
		
		return mItem;
	}
}
