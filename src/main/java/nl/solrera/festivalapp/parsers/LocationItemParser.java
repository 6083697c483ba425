/*
 * Builds a Location from an "Lo" element, passing the element's "Type" attribute to the
 * constructor and filling address, contact and content fields from its child end tags. canExtend
 * accepts any existing Location.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.Location;

import org.xml.sax.Attributes;

public class LocationItemParser extends BaseParser
{
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return Location.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("Lo"))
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
		// getValue returns null when "Type" is absent, and that null is passed to the constructor
		// as it is.
		mItem = new Location(atts.getValue("Type"));
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// Each child tag maps to one String field with no conversion, so "Ll" is stored raw rather
		// than split or parsed; tags match case-sensitively and unmatched ones go to the base
		// class.
		if (elementName.equals("Ll"))
			((Location) mItem).ll = value;
		else if (elementName.equals("Ad"))
			((Location) mItem).address = value;
		else if (elementName.equals("Ab"))
			((Location) mItem).abbreviation = value;
		else if (elementName.equals("Zi"))
			((Location) mItem).zipCode = value;
		else if (elementName.equals("Ci"))
			((Location) mItem).city = value;
		else if (elementName.equals("Co"))
			((Location) mItem).content = value;
		else if (elementName.equals("Ph"))
			((Location) mItem).phone = value;
		else
			super.endElement(elementName, value);
	}
}
