/*
 * Builds a Type from a Ty element, copying the Nu child's text into number. Every other end tag
 * goes to the base class. No sub-parsers are registered, and foundSubItem discards whatever it is
 * given.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.Type;

import org.xml.sax.Attributes;

public class TypeItemParser extends BaseParser {
	
	@Override
	public void createSubParsers() {

	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return Type.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		boolean result;
	
		// The Ty match is case-sensitive. The accepted name is recorded in mCurrentElementName
		// before returning true.
		if (localName.equals("Ty")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void foundSubItem(String localName, Attributes atts, Object subItem) {
		
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new Type();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
		
			// Nu is matched case-insensitively and stored as raw text, without conversion to a
			// number.
			if (localName.equalsIgnoreCase("Nu")) {
				((Type)mItem).number = currentValue;
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
