/*
 * Feeds XML strings through XMLParseHandler the way the app's HTTP handling does and checks the
 * ServerResponse it builds. The parse helper makes a fresh handler for each string, sets the item
 * to extend first, then runs a namespace-aware SAX parser over the string. The root element
 * decides the response type. A list reply creates new items, while a detail reply fills the item
 * passed in.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;
import nl.solrera.festivalapp.parsers.XMLParseHandler;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * XMLParseHandler as HttpHandler runs it: namespace-aware SAX, setItemToExtend before parsing.
 */
public class ParsersTest {

	private static ServerResponse parse(String xml, FestivalItem itemToExtend) throws Exception {
		// A new handler per call keeps state from one parse out of the next.
		XMLParseHandler handler = new XMLParseHandler();
		// This is set before parsing because the detail reply writes into this item. Null means
		// there is no item to extend.
		handler.setItemToExtend(itemToExtend);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getResponse();
	}

	@Test
	public void rootElementPicksResponse() throws Exception {
		// Whitespace and line breaks around the error text are trimmed from the message.
		ServerResponse error = parse("<ErrorResponse>\n  <Error>\n    Unknown film: x\n  </Error>\n</ErrorResponse>", null);
		assertEquals(ServerResponseType.ServerResponseTypeError, error.responseType);
		assertEquals("Unknown film: x", error.errorMessage);

		assertEquals(ServerResponseType.ServerResponseTypeInvalidTokenResponse, parse("<InvalidTokenResponse/>", null).responseType);

		// Nothing recognised: the default response, an error without message or items.
		ServerResponse unknown = parse("<Teapot><Error>short and stout</Error></Teapot>", null);
		assertEquals(ServerResponseType.ServerResponseTypeError, unknown.responseType);
		assertNull(unknown.errorMessage);
		assertEquals(0, unknown.list.size());
	}

	@Test
	public void listReplyThenDetailReplyExtendsItem() throws Exception {
		// Two items come in the list reply, and the key of the first is padded with whitespace.
		ServerResponse list = parse("<FilmEventResponse ContentType=\"List\">\n"
				+ "<Fe Type=\"Film\"><Ke>\n  f1 </Ke><Ti>Harbour Lights</Ti><St>Harbour Lights</St><Lm>95</Lm><Hv>true</Hv></Fe>\n"
				+ "<Fe Type=\"Event\"><Ke>e1</Ke><Ti>Opening Night</Ti><Hv>false</Hv></Fe>\n"
				+ "</FilmEventResponse>", null);
		assertEquals(ServerResponseType.ServerResponseTypeFilmEvents, list.responseType);
		assertEquals(2, list.list.size());
		// The padded key is stored trimmed, so a lookup by "f1" finds it.
		FilmEvent film = (FilmEvent) list.list.itemWithKey("f1");
		assertEquals("Harbour Lights", film.title);
		assertTrue(film.hasVideo);
		// Items from a list reply are marked as not yet having their details.
		assertFalse(film.detailsLoaded);
		assertEquals(FilmEvent.FilmEventType.Event, ((FilmEvent) list.list.itemWithKey("e1")).type);

		// The detail reply fills the film passed in, not a new one; nested lengths stay with their own items.
		ServerResponse detail = parse("<FilmEventResponse ContentType=\"Single\"><Fe Type=\"Film\"><Ke>f1</Ke>"
				+ "<Sy>A night at sea.</Sy><In><La>Year</La><Va>2014</Va></In>"
				+ "<Sc Type=\"Film\"><Ke>s1</Ke><Bd>2015-01-28T20:30:00</Bd><Lt>Grand Cinema</Lt><Lm>120</Lm>"
				+ "<Fe Type=\"Film\"><Ke>f1</Ke><Lm>30</Lm></Fe></Sc>"
				+ "<Fe Type=\"Film\"><Ke>f2</Ke><Ti>Low Tide</Ti><Lm>80</Lm></Fe>"
				+ "</Fe></FilmEventResponse>", film);
		// ContentType "Single" gives the single-item type, and its nested items stay out of the
		// response list.
		assertEquals(ServerResponseType.ServerResponseTypeFilmEvent, detail.responseType);
		assertSame(film, detail.itemToExtend);
		assertEquals(0, detail.list.size());
		assertTrue(film.detailsLoaded);
		// Fields the detail reply leaves out, such as the title, keep their values from the list
		// reply.
		assertEquals("Harbour Lights", film.title);
		assertEquals("A night at sea.", film.synopsis);
		// The film keeps 95 from the list reply. The 120 belongs to the screening, the 30 to the
		// film nested in it, and the 80 to f2.
		assertEquals("95", film.lengthInMinutes);
		assertEquals(1, film.filmInfo.size());
		Screening screening = film.screenings.get(0);
		assertEquals("Grand Cinema", screening.locationTitle);
		assertEquals("120", screening.lengthInMinutes);
		assertEquals("30", screening.films.get(0).lengthInMinutes);
		// Only the Fe directly under the film becomes a related film event. The one inside the
		// screening stays with the screening.
		assertEquals(1, film.filmEvents.size());
		assertEquals("Low Tide", film.filmEvents.get(0).title);
	}
}
