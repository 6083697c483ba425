/*
 * Builds an InfoItem from an "In" element as a label and value pair taken from its "La" and "Va"
 * children; it collects no sub-items and never extends an existing item.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.InfoItem;

import org.xml.sax.Attributes;

public class InfoItemParser extends BaseParser
{
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("In"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		
		mItem = new InfoItem();
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// Label and value tags are matched case-sensitively; any other end tag is passed to the
		// base class.
		if (elementName.equals("La"))
		{
			((InfoItem) mItem).label = value;
		}
		else if (elementName.equals("Va"))
		{
			((InfoItem) mItem).value = value;
		}
		else
			super.endElement(elementName, value);
	}
}
