/*
 * Forms a tree of SAX element handlers in which each parser owns one item and a lazily built list
 * of child parsers. While a child is active, every start and end event is forwarded to it.
 * startElement picks the first child whose canParseElement accepts the tag, gives it a fresh item
 * or the response's itemToExtend, and reports a fresh item through foundSubItem. endElement fills
 * common FestivalItem fields from short tag names, and the active child is dropped once
 * isEndElement reports its closing tag.
 */
package nl.solrera.festivalapp.parsers;

import java.util.ArrayList;
import java.util.Iterator;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

/**
 * 
 * parser that parse an element, can create a new object, can let subparsers handle subelements
 * 
 *
 */
public abstract class BaseParser{
	/**
	 * Object being built: set by createNewItem or, when extending, assigned by the parent parser.
	 */
	protected Object mItem;
	/**
	 * Tag that ends this parser's element; while it is null, isEndElement never returns true for
	 * this parser.
	 */
	protected String mCurrentElementName = null;
	/**
	 * Child parsers, filled from createSubParsers on the first start tag this parser handles
	 * itself.
	 */
	protected ArrayList<BaseParser> mParsers = new ArrayList<BaseParser>();
	/**
	 * Child currently receiving events, or null when this parser handles events itself.
	 */
	protected BaseParser mSubItemParser = null;
		
	public void createSubParsers(){
	}
	
	public abstract boolean canParseElement(String elementName, Attributes atts);
	public abstract Object createNewItem(Attributes atts);
	public abstract boolean canExtend(FestivalItem itemToExtend);
	
	/**
	 * Attaches a new child item to a ServerResponse. Info and user responses keep a single item,
	 * and every other response type appends to the response list. Items that are not a
	 * ServerResponse and children that are not a FestivalItem are ignored.
	 */
	public void foundSubItem(String elementName, Attributes atts, Object subItem){
		if(ServerResponse.class.isInstance(mItem)){
			if(FestivalItem.class.isInstance(subItem)){
				ServerResponseType responseType = ((ServerResponse)mItem).responseType;
				switch(responseType){
				case ServerResponseTypeInfo:
				case ServerResponseTypeUser:
					((ServerResponse)mItem).item = (FestivalItem)subItem;
					break;
				default:
					((ServerResponse)mItem).list.addFestivalItem((FestivalItem)subItem);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Returns false whenever a child is active, even when the child's element has just ended. In
	 * that case the child is cleared, so the next end tag is checked against this parser. Example:
	 * closing As under an active AssetItemParser clears it and returns false.
	 */
	public boolean isEndElement(String elementName){
		boolean returnValue = false;
		if(mSubItemParser != null){
			if(mSubItemParser.isEndElement(elementName)){
				mSubItemParser = null;
				returnValue = false;
			}
		}else{
			returnValue = elementName.equals(mCurrentElementName);
		}
		return returnValue;
	}
	
	public void endElement(String elementName, String value){
		// A child's own closing tag clears it instead of being forwarded to it.
		if(mSubItemParser != null){
			if(mSubItemParser.isEndElement(elementName)){
				mSubItemParser = null;
			}else{
				mSubItemParser.endElement(elementName, value);
			}
		}else{
			// Unlisted tags are ignored, and St goes through setSortedTitle rather than a plain
			// field.
			if(FestivalItem.class.isInstance(mItem)){
				if(elementName.equalsIgnoreCase("Ke")){
					((FestivalItem)mItem).key = value;
				}else{
					if(elementName.equalsIgnoreCase("Ti")){
						((FestivalItem)mItem).title = value;
					}else{
						if(elementName.equalsIgnoreCase("Im")){
							((FestivalItem)mItem).imageUrl = value;
						}else{
							if(elementName.equalsIgnoreCase("St")){
								((FestivalItem)mItem).setSortedTitle(value);								
							}else{
								if(elementName.equalsIgnoreCase("Ur")){
									((FestivalItem)mItem).url = value;
								}else{
									if(elementName.equalsIgnoreCase("Su")){
										((FestivalItem)mItem).shortUrl = value;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void startElement(String elementName, Attributes atts) {
		if(mSubItemParser != null){
			mSubItemParser.startElement(elementName, atts);
		}else{
			// If createSubParsers adds nothing, it runs again on each later start tag.
			if(mParsers.size() == 0){
				createSubParsers();
			}
			
			Iterator<BaseParser> iterator = mParsers.iterator();
			while(iterator.hasNext()){
				BaseParser itemParser = iterator.next();
				// Only the first matching child is used, so the order in mParsers decides ties.
				if(itemParser.canParseElement(elementName, atts)){
					mSubItemParser = itemParser;
					
					if(ServerResponse.class.isInstance(mItem)){
						// When the child can extend the response's itemToExtend, that existing
						// item is reused and marked detailsLoaded. In that case no new item is
						// created or reported through foundSubItem.
						if(mSubItemParser.canExtend(((ServerResponse)mItem).itemToExtend)){
							itemParser.mItem =((ServerResponse)mItem).itemToExtend;
							((FestivalItem)itemParser.mItem).detailsLoaded = true;
							break;
						}
					}
					Object subItem = itemParser.createNewItem(atts);
					foundSubItem(elementName, atts, subItem);
					break;
				}
			}
		}
	}
}
