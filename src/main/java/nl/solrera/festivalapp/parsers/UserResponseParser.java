/*
 * Matches a UserResponse root element and creates a ServerResponse typed as a user response. The
 * Us child is parsed through UserItemParser. canExtend always returns false, so this parser never
 * fills an existing item.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;

public class UserResponseParser extends BaseParser {

	@Override
	public void createSubParsers() {
		mParsers.add(new UserItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}

	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		return localName.equals("UserResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeUser;
		return mItem;
	}
}
