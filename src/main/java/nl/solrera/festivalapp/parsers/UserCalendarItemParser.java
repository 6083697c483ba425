/*
 * Builds a MyFestivalCalendarItem from a Uc element and keeps only its Ke child text as the key.
 * Every other end tag goes to the base class. It registers no sub-parsers and canExtend always
 * returns false, so it only produces new items that UserItemParser collects.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;

import org.xml.sax.Attributes;

public class UserCalendarItemParser extends BaseParser {

	@Override
	public void createSubParsers() {

	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		boolean result;
	
		if (localName.equals("Uc")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new MyFestivalCalendarItem();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
		
			// Ke is compared case-sensitively here, so "ke" or "KE" reaches the base class instead
			// of setting key.
			if (localName.equals("Ke")) {
				((MyFestivalCalendarItem) mItem).key = currentValue;
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
