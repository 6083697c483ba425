/*
 * Turns an In element into an AboutInfo and appends the text of each Sg child to its strings list.
 * Other end tags fall through to BaseParser, which fills the shared FestivalItem fields when
 * AboutInfo is one.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.AboutInfo;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

import org.xml.sax.Attributes;

public class AboutInfoItemParser extends BaseParser {

	@Override
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		// Recording the name lets the base isEndElement recognise the closing In tag.
		if(elementName.equals("In")){
			returnValue = true;
			mCurrentElementName = elementName;
		}
		return returnValue;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new AboutInfo();
		return mItem;
	}
	
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem) {
	}
	

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}

	@Override
	public void endElement(String elementName, String value) {
		// Each Sg appends, so repeated strings are kept in document order.
		if(elementName.equals("Sg")){
			((AboutInfo)mItem).strings.add(value);
		}else{
			super.endElement(elementName, value);
		}
	}
}
