/*
 * Builds a MyFestivalFavorite from a Uf element and stores its Ke child text as the key. Every
 * other end tag is passed to the base class. No sub-parsers are registered and canExtend always
 * returns false, so each Uf yields a fresh favorite for the enclosing user parser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalFavorite;

import org.xml.sax.Attributes;

public class UserFavoriteParser extends BaseParser {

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
	
		if (localName.equals("Uf")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new MyFestivalFavorite();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
		
			// The match is case-sensitive, so a differently cased Ke element falls through to the
			// base class and leaves key unset.
			if (localName.equals("Ke")) {
				((MyFestivalFavorite) mItem).key = currentValue;
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
