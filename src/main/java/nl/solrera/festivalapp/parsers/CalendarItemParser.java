/*
 * Parses a Cm element into a MyFestivalCalendarItem built from four element attributes, then fills
 * its fields from child end tags. These cover text fields, dates converted by
 * StringUtils.dateFromString, and flags that are true only for the exact text "true". Unknown tags
 * fall to BaseParser for the shared FestivalItem fields. canExtend lets a response parser fill an
 * already loaded calendar item instead of creating a new one.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.StringUtils;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;

import org.xml.sax.Attributes;

public class CalendarItemParser extends BaseParser {

	/**
	 * Registers no children, so the startElement loop finds no match and every nested tag arrives
	 * here as an end event.
	 */
	@Override
	public void createSubParsers(){
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		// Setting the name lets the parent's isEndElement find the closing Cm.
		if(elementName.equals("Cm")){
			returnValue = true;
			mCurrentElementName = elementName;
		}
		return returnValue;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		// SAX getValue returns null for an absent attribute, and such nulls are passed to the
		// constructor unchanged.
		String type = atts.getValue("Type");
		String screeningType = atts.getValue("ScreeningType");
		String appointmentType = atts.getValue("AppointmentType");
		String appointmentPushedType = atts.getValue("AppointmentPushedType");
		
		mItem = new MyFestivalCalendarItem(type, screeningType, appointmentType, appointmentPushedType);
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value){
		if(mSubItemParser != null){
			mSubItemParser.endElement(elementName, value);
		}else{
			// The cast holds for both new and extended items, because canExtend admits only
			// MyFestivalCalendarItem.
			if(elementName.equalsIgnoreCase("Ke")){
				((MyFestivalCalendarItem)mItem).key = value;
			}else{
				if(elementName.equalsIgnoreCase("Ti")){
					((MyFestivalCalendarItem)mItem).title = value;
				}else{
					if(elementName.equalsIgnoreCase("St")){
						((MyFestivalCalendarItem)mItem).setSortedTitle(value);
					}else{
						if(elementName.equalsIgnoreCase("Im")){
							((MyFestivalCalendarItem)mItem).imageUrl = value;
						}else{
							if(elementName.equalsIgnoreCase("Sy")){
								((MyFestivalCalendarItem)mItem).synopsis = value;
							}else{
								// Whatever StringUtils.dateFromString returns for bad input is
								// what ends up in beginDate and endDate.
								if(elementName.equalsIgnoreCase("Bd")){
									((MyFestivalCalendarItem)mItem).beginDate = StringUtils.dateFromString(value);
								}else{
									if(elementName.equalsIgnoreCase("Ed")){
										((MyFestivalCalendarItem)mItem).endDate = StringUtils.dateFromString(value);
									}else{
										if(elementName.equalsIgnoreCase("At")){
											((MyFestivalCalendarItem)mItem).attendees = value;
										}else{
											if(elementName.equalsIgnoreCase("Lk")){
												((MyFestivalCalendarItem)mItem).locationKey = value;
											}else{
												if(elementName.equalsIgnoreCase("Lt")){
													((MyFestivalCalendarItem)mItem).locationTitle = value;
												}else{
													// The flags compare case-sensitively with "true", so
													// "True" or "1" gives false.
													if(elementName.equalsIgnoreCase("Fr")){
														((MyFestivalCalendarItem)mItem).freeEntrance = value.equals("true");
													}else{
														if(elementName.equalsIgnoreCase("Is")){
															((MyFestivalCalendarItem)mItem).isSoldOut = value.equals("true");
														}else{
															if(elementName.equalsIgnoreCase("Ns")){
																((MyFestivalCalendarItem)mItem).notForSale = value.equals("true");
															}else{
																if(elementName.equalsIgnoreCase("Ic")){
																	((MyFestivalCalendarItem)mItem).isContinues = value.equals("true");
																}else{
																	// Remaining tags such as Ur or Su reach the base,
																	// which sets url or shortUrl when mItem is a
																	// FestivalItem.
																	super.endElement(elementName, value);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		// True only for a calendar item, so a CalendarItemResponse that carries itemToExtend fills
		// that existing item in place.
		return MyFestivalCalendarItem.class.isInstance(itemToExtend);
	}
}
