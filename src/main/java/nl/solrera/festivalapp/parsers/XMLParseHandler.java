/*
 * Turns one XML server reply into a ServerResponse through SAX callbacks. The first element
 * accepted by a registered top-level parser selects that parser and creates the response, which is
 * then tagged with the item to extend. Every later start and end tag, together with the text
 * gathered in between, is passed to that parser. Callers set the item to extend before parsing and
 * read getResponse afterwards.
 */
package nl.solrera.festivalapp.parsers;

import java.util.ArrayList;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseHandler extends DefaultHandler {
	
	/**
	 * Holds the text of the element being read. It is reset at each start tag below the root and
	 * trimmed before being passed on at the end tag.
	 */
	private String mCurrentValue = null;
	private FestivalItem mItemToExtend = null;
	private ServerResponse mResponse = null;
	
	/**
	 * Holds the parser chosen by the first accepted element. Until one is chosen, every start tag
	 * is offered to the whole list and end tags are ignored.
	 */
	private BaseParser mParser = null;
	private final ArrayList<BaseParser> mParsers = new ArrayList<BaseParser>();

	/**
	 * The first parser in this list whose canParseElement accepts an element wins, so list order
	 * decides ties.
	 */
	public XMLParseHandler() {
		mParsers.add(new AboutInfoResponseParser());
		mParsers.add(new AccountResponseParser());
		mParsers.add(new CalendarResponseParser());
		mParsers.add(new CalendarItemResponseParser());
		mParsers.add(new DayResponseParser());
		mParsers.add(new ErrorResponseParser());
		mParsers.add(new FilmEventResponseParser());
		mParsers.add(new HandShakeResponseParser());
		mParsers.add(new InvalidTokenResponseParser());
		mParsers.add(new LocationResponseParser());
		mParsers.add(new LocationResponseParser());
		mParsers.add(new MediaClipParser());
		mParsers.add(new NewsResponseParser());
		mParsers.add(new NewsResponseParser());
		mParsers.add(new ScreeningResponseParser());
		mParsers.add(new StatusResponseParser());
		mParsers.add(new TypeResponseParser());
		mParsers.add(new TagListResponseParser());
		mParsers.add(new TagResponseParser());
		mParsers.add(new UserResponseParser());
		mParsers.add(new TicketBundleResponseParser());
	}

	public ServerResponse getResponse() {
		return mResponse;
	}
	
	public void setItemToExtend(FestivalItem item) {
		mItemToExtend = item;
	}
	
	@Override
	public void error(SAXParseException e) { 
		// The message is read but not kept or rethrown, so recoverable parse errors do not stop
		// parsing.
		e.getMessage();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
		if (mParser == null) {
			// The first element that a parser accepts decides which parser handles the rest of the document
			for (BaseParser parser : mParsers) {
				if (parser.canParseElement(localName, atts)) {
					
					mParser = parser;
					// The cast assumes every top-level parser returns a ServerResponse. The new
					// response replaces the one created in startDocument.
					mResponse = (ServerResponse) mParser.createNewItem(atts);
					mResponse.itemToExtend = mItemToExtend;
					break;
				}
			}
		} else {
			// Clearing the text only at start tags means a parent's end tag sees the text of its
			// last child. For example, with a Tb holding a Bd of "x", the Bd end receives "x", and
			// the Tb end then receives "x" plus trailing whitespace, trimmed back to "x".
			mCurrentValue = "";
			mParser.startElement(localName, atts);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		// Trimming strips indentation, so "\n    true\n  " becomes "true" before it is handed on.
		if (mCurrentValue != null) {
			mCurrentValue = mCurrentValue.trim();
		}
		
		if (mParser != null) {
			// The root element's own end tag also reaches the selected parser.
			mParser.endElement(localName, mCurrentValue);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text over several calls, so the pieces are appended rather
		// than assigned.
		mCurrentValue += new String(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		// This empty response is what getResponse returns if no parser ever accepts an element.
		// mParser is not reset here, so a handler reused for another document keeps the earlier
		// parser.
		mResponse = new ServerResponse();

		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
