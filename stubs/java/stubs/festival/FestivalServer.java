/*
 * Stand-in for the festival server (host of setting_festival_hostname) and for the media host
 * (ApplicationGlobals.mediaBaseUrl, the image URLs in the data), the video-clip host of
 * FestivalClient.extendAsset and the tickets host of TicketsActivity. Clients reach it through the
 * JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each host is picked by
 * the Host header and the app's host names stay as they are.
 *
 * The festival host answers the read paths FestivalClient queues, in the XML the app's parsers
 * read, from the data file stubs/festival-data.xml (a list carries the summary fields, a detail
 * reply the rest), and keeps My Festival user state in memory (accounts, tokens, favourites,
 * calendar, tickets). Images are plain generated PNGs, ticket PDFs a one-page PDF.
 */
package stubs.festival;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FestivalServer
{
	public static final String FESTIVAL_HOST = "api.festival.example";
	public static final String MEDIA_HOST = "media.festival.example";
	public static final String VIDEO_HOST = "videos.example";
	public static final String TICKETS_HOST = "tickets.festival.example";
	public static final String DEFAULT_DATA = "stubs/festival-data.xml";

	private static class Account
	{
		String id, email, password, screenName, badge, visitorKey;
		Set<String> favorites = new LinkedHashSet<String>();
		// Keys of screenings and appointments on the calendar.
		Set<String> calendar = new LinkedHashSet<String>();
		// Every appointment the account has, on the calendar or not.
		Map<String, Element> appointments = new LinkedHashMap<String, Element>();
		// Screening key to ticket count.
		Map<String, Integer> tickets = new LinkedHashMap<String, Integer>();
	}

	private final HttpServer mServer;
	private final ExecutorService mExecutor;

	private final Element mInfo;
	private final Map<String, Element> mFilms = new LinkedHashMap<String, Element>();
	private final Map<String, Element> mDays = new LinkedHashMap<String, Element>();
	private final Map<String, Element> mScreenings = new LinkedHashMap<String, Element>();
	private final Map<String, Element> mLocations = new LinkedHashMap<String, Element>();
	private final Map<String, Element> mNews = new LinkedHashMap<String, Element>();
	private final Map<String, Element> mSections = new LinkedHashMap<String, Element>();
	private final List<Element> mLocationTypes;
	private final List<Element> mNewsTypes;

	private final List<Account> mAccounts = new ArrayList<Account>();
	private final Map<String, Account> mTokens = new HashMap<String, Account>();
	// deviceid header ("" when absent) to the account last seen on that device.
	private final Map<String, Account> mDevices = new HashMap<String, Account>();
	private int mNextId = 2001;

	private FestivalServer(int port, String dataPath) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataPath)).getDocumentElement();
		mInfo = kids(root, "info").get(0);
		index(root, "sections", "section", mSections);
		index(root, "films", "film", mFilms);
		index(root, "days", "day", mDays);
		index(root, "screenings", "screening", mScreenings);
		index(root, "locations", "location", mLocations);
		index(root, "news", "item", mNews);
		mLocationTypes = kids(kids(root, "locationtypes").get(0), "type");
		mNewsTypes = kids(kids(root, "newstypes").get(0), "type");

		for (Element e : kids(kids(root, "accounts").get(0), "account"))
		{
			Account a = new Account();
			a.id = e.getAttribute("id");
			a.email = e.getAttribute("email");
			a.password = e.getAttribute("password");
			a.screenName = e.getAttribute("screenname");
			a.badge = e.getAttribute("badge");
			a.visitorKey = e.getAttribute("visitorkey");
			for (Element f : kids(e, "favorite"))
				a.favorites.add(f.getAttribute("key"));
			for (Element c : kids(e, "calendar"))
				a.calendar.add(c.getAttribute("key"));
			for (Element p : kids(e, "appointment"))
			{
				a.appointments.put(p.getAttribute("key"), p);
				a.calendar.add(p.getAttribute("key"));
			}
			for (Element t : kids(e, "tickets"))
				a.tickets.put(t.getAttribute("screening"), Integer.valueOf(t.getAttribute("count")));
			if (a.tickets.isEmpty())
				giveDefaultTickets(a);
			if (attr(e, "token") != null)
				mTokens.put(e.getAttribute("token"), a);
			mAccounts.add(a);
		}

		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "festival-stand-in");
			t.setDaemon(true);
			return t;
		});
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public static FestivalServer start(int port)
	{
		return start(port, DEFAULT_DATA);
	}

	public static FestivalServer start(int port, String dataPath)
	{
		try
		{
			return new FestivalServer(port, dataPath);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args)
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		FestivalServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("festival stand-in on port " + server.getPort());
	}

	// Dispatch ----------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null)
				host = ex.getRequestURI().getHost();
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath();

			if (host.equals(FESTIVAL_HOST))
				send(ex, 200, "text/xml; charset=utf-8", festival(ex, path).getBytes(StandardCharsets.UTF_8));
			else if (host.equals(MEDIA_HOST))
				send(ex, 200, "application/octet-stream", png(160, 120, colour(path.replaceAll("_[a-z]+\\.png$", "")), null));
			else if (host.equals(VIDEO_HOST) && path.matches("/mediaclip/[^/]+\\.xml"))
				send(ex, 200, "text/xml; charset=utf-8", mediaClip(path.substring(11, path.length() - 4)).getBytes(StandardCharsets.UTF_8));
			else if (host.equals(TICKETS_HOST) && path.equalsIgnoreCase("/ViewHistory.aspx"))
				send(ex, 200, "text/html; charset=utf-8", ticketHistory(query(ex)).getBytes(StandardCharsets.UTF_8));
			else if (host.equals(TICKETS_HOST) && path.equalsIgnoreCase("/GetBarcode.aspx"))
				send(ex, 200, "application/pdf", pdf("Ticket " + query(ex).get("Show")));
			else
				send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private synchronized String festival(HttpExchange ex, String path)
	{
		String[] p = path.substring(1).split("/");
		String key = p.length > 1 ? p[1] : "";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		switch (p[0])
		{
		case "info":
			sb.append("<InfoResponse><In>");
			el(sb, "Ti", mInfo.getAttribute("title"));
			for (Element t : kids(mInfo, "text"))
				el(sb, "Sg", t.getTextContent().trim());
			return sb.append("</In></InfoResponse>").toString();

		case "days":
			if (key.equals("all"))
			{
				sb.append("<DayResponse ContentType=\"List\">");
				for (Element d : mDays.values())
				{
					sb.append("<Da>");
					el(sb, "Ke", d.getAttribute("key"));
					el(sb, "Ti", d.getAttribute("title"));
					el(sb, "Dt", d.getAttribute("date") + "T00:00:00");
					sb.append("</Da>");
				}
				return sb.append("</DayResponse>").toString();
			}
			if (!mDays.containsKey(key))
				return error("Unknown day: " + key);
			sb.append("<DayResponse ContentType=\"Single\"><Da>");
			el(sb, "Ke", key);
			for (Element s : mScreenings.values())
				if (s.getAttribute("begin").startsWith(mDays.get(key).getAttribute("date")))
					screening(sb, s, false);
			return sb.append("</Da></DayResponse>").toString();

		case "filmevents":
			if (key.equals("all"))
			{
				sb.append("<FilmEventResponse ContentType=\"List\">");
				for (Element f : mFilms.values())
					film(sb, f, true);
				return sb.append("</FilmEventResponse>").toString();
			}
			if (!mFilms.containsKey(key))
				return error("Unknown film or event: " + key);
			sb.append("<FilmEventResponse ContentType=\"Single\">");
			filmDetails(sb, mFilms.get(key));
			return sb.append("</FilmEventResponse>").toString();

		case "screenings":
			if (!mScreenings.containsKey(key))
				return error("Unknown screening: " + key);
			sb.append("<ScreeningResponse>");
			screening(sb, mScreenings.get(key), true);
			return sb.append("</ScreeningResponse>").toString();

		case "locations":
			if (key.equals("all"))
			{
				sb.append("<LocationResponse ContentType=\"List\">");
				for (Element l : mLocations.values())
				{
					sb.append("<Lo Type=\"").append(esc(l.getAttribute("type"))).append("\">");
					el(sb, "Ke", l.getAttribute("key"));
					el(sb, "Ti", l.getAttribute("title"));
					el(sb, "St", sortTitle(l));
					el(sb, "Im", l.getAttribute("image"));
					el(sb, "Ab", l.getAttribute("abbr"));
					el(sb, "Ad", l.getAttribute("address"));
					el(sb, "Ll", l.getAttribute("ll"));
					sb.append("</Lo>");
				}
				return sb.append("</LocationResponse>").toString();
			}
			Element l = mLocations.get(key);
			if (l == null)
				return error("Unknown location: " + key);
			sb.append("<LocationResponse ContentType=\"Single\"><Lo Type=\"").append(esc(l.getAttribute("type"))).append("\">");
			el(sb, "Ke", key);
			el(sb, "Zi", l.getAttribute("zip"));
			el(sb, "Ci", l.getAttribute("city"));
			el(sb, "Ph", l.getAttribute("phone"));
			el(sb, "Co", text(l, "content"));
			el(sb, "Ur", l.getAttribute("url"));
			return sb.append("</Lo></LocationResponse>").toString();

		case "types":
			if (!key.equals("location") && !key.equals("news"))
				return error("Unknown type list: " + key);
			sb.append("<TypeResponse Content=\"").append(key).append("\">");
			for (Element t : key.equals("location") ? mLocationTypes : mNewsTypes)
			{
				int count = 0;
				for (Element e : (key.equals("location") ? mLocations : mNews).values())
					if (e.getAttribute("type").equals(t.getAttribute("title")))
						count++;
				sb.append("<Ty>");
				el(sb, "Ke", t.getAttribute("key"));
				el(sb, "Ti", t.getAttribute("title"));
				el(sb, "Nu", Integer.toString(count));
				sb.append("</Ty>");
			}
			return sb.append("</TypeResponse>").toString();

		case "news":
			if (key.equals("all"))
			{
				sb.append("<NewsResponse ContentType=\"List\">");
				for (Element n : mNews.values())
				{
					sb.append("<Nw Type=\"").append(esc(n.getAttribute("type"))).append("\">");
					el(sb, "Ke", n.getAttribute("key"));
					el(sb, "Ti", n.getAttribute("title"));
					el(sb, "St", sortTitle(n));
					el(sb, "Im", n.getAttribute("image"));
					el(sb, "Dt", n.getAttribute("date"));
					sb.append("</Nw>");
				}
				return sb.append("</NewsResponse>").toString();
			}
			Element n = mNews.get(key);
			if (n == null)
				return error("Unknown news item: " + key);
			sb.append("<NewsResponse ContentType=\"Single\"><Nw Type=\"").append(esc(n.getAttribute("type"))).append("\">");
			el(sb, "Ke", key);
			el(sb, "Te", text(n, "text"));
			el(sb, "Ur", n.getAttribute("url"));
			el(sb, "Su", n.getAttribute("short"));
			assets(sb, n);
			return sb.append("</Nw></NewsResponse>").toString();

		case "taglists":
			if (!key.equals("sections"))
				return error("Unknown tag list: " + key);
			sb.append("<TagListResponse>");
			for (Element t : mSections.values())
				tag(sb, t);
			return sb.append("</TagListResponse>").toString();

		case "tags":
			if (!mSections.containsKey(key))
				return error("Unknown tag: " + key);
			sb.append("<TagResponse><Ta>");
			el(sb, "Ke", key);
			for (Element f : mFilms.values())
				for (Element t : kids(f, "tag"))
					if (t.getAttribute("key").equals(key))
						film(sb, f, true);
			return sb.append("</Ta></TagResponse>").toString();

		case "set":
			return set(ex, p);
		case "user":
			return user(ex, key);
		case "calendar":
			return calendar(ex, key);
		case "tickets":
			return tickets(ex, key);
		default:
			return error("Unknown request: " + path);
		}
	}

	// Festival data -----------------------------------------------------------------------------

	/** Fe with the summary fields; closed when close is set. */
	private void film(StringBuilder sb, Element f, boolean close)
	{
		boolean hasVideo = false;
		for (Element a : kids(f, "asset"))
			hasVideo |= a.getAttribute("type").equals("Video");
		sb.append("<Fe Type=\"").append(f.getAttribute("type")).append("\">");
		el(sb, "Ke", f.getAttribute("key"));
		el(sb, "Ti", f.getAttribute("title"));
		el(sb, "St", sortTitle(f));
		el(sb, "Im", f.getAttribute("image"));
		el(sb, "Di", f.getAttribute("directors"));
		el(sb, "Pc", f.getAttribute("countries"));
		el(sb, "Lm", f.getAttribute("length"));
		el(sb, "Hv", Boolean.toString(hasVideo));
		if (close)
			sb.append("</Fe>");
	}

	private void filmDetails(StringBuilder sb, Element f)
	{
		String key = f.getAttribute("key");
		sb.append("<Fe Type=\"").append(f.getAttribute("type")).append("\">");
		el(sb, "Ke", key);
		el(sb, "Sy", text(f, "synopsis"));
		el(sb, "Ur", f.getAttribute("url"));
		el(sb, "Su", f.getAttribute("short"));
		for (Element i : kids(f, "info"))
		{
			sb.append("<In>");
			el(sb, "La", i.getAttribute("label"));
			el(sb, "Va", i.getAttribute("value"));
			sb.append("</In>");
		}
		for (Element s : mScreenings.values())
			if (s.getAttribute("film").equals(key))
				screening(sb, s, false);
		for (Element t : kids(f, "tag"))
			tag(sb, mSections.get(t.getAttribute("key")));
		for (Element r : kids(f, "related"))
			film(sb, mFilms.get(r.getAttribute("key")), true);
		assets(sb, f);
		sb.append("</Fe>");
	}

	/** Sc with the list fields, plus audience info, tickets url and films when details is set. */
	private void screening(StringBuilder sb, Element s, boolean details)
	{
		Element f = mFilms.get(s.getAttribute("film"));
		sb.append("<Sc Type=\"").append(f.getAttribute("type")).append("\">");
		el(sb, "Ke", s.getAttribute("key"));
		el(sb, "Ti", f.getAttribute("title"));
		el(sb, "St", sortTitle(f));
		el(sb, "Im", f.getAttribute("image"));
		el(sb, "Bd", s.getAttribute("begin"));
		el(sb, "Lk", s.getAttribute("location"));
		el(sb, "Lt", mLocations.get(s.getAttribute("location")).getAttribute("title"));
		el(sb, "Lm", f.getAttribute("length"));
		el(sb, "Is", flag(s, "soldout"));
		el(sb, "Fr", flag(s, "free"));
		el(sb, "Ns", flag(s, "notforsale"));
		el(sb, "Ic", flag(s, "continuous"));
		el(sb, "Pt", s.getAttribute("programtype"));
		if (details)
		{
			el(sb, "Ai", s.getAttribute("audience"));
			el(sb, "Ur", s.getAttribute("url"));
			// The film itself, and for a combined programme the films it holds.
			film(sb, f, true);
			if (f.getAttribute("type").equals("CombinedProgramme"))
				for (Element r : kids(f, "related"))
					film(sb, mFilms.get(r.getAttribute("key")), true);
		}
		sb.append("</Sc>");
	}

	private void tag(StringBuilder sb, Element t)
	{
		sb.append("<Ta>");
		el(sb, "Ke", t.getAttribute("key"));
		el(sb, "Ti", t.getAttribute("title"));
		el(sb, "St", sortTitle(t));
		el(sb, "Ab", t.getAttribute("abbr"));
		sb.append("</Ta>");
	}

	private void assets(StringBuilder sb, Element owner)
	{
		for (Element a : kids(owner, "asset"))
		{
			sb.append("<As>");
			el(sb, "Ti", a.getAttribute("title"));
			el(sb, "Ty", a.getAttribute("type"));
			el(sb, "Vt", a.getAttribute("video"));
			el(sb, "Va", a.getAttribute("value"));
			sb.append("</As>");
		}
	}

	private static String mediaClip(String id)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<media-clip id=\"").append(esc(id)).append("\">");
		for (String[] a : new String[][] { { "MP4_IPOD", "500" }, { "MP4_IPOD", "300" }, { "MP4_MAIN", "1200" } })
		{
			String file = id + "_" + a[1] + ".mp4";
			sb.append("<asset media-type=\"").append(a[0]).append("\" bandwidth=\"").append(a[1])
				.append("\" filename=\"").append(esc(file)).append("\" src=\"/clips/").append(esc(file)).append("\"/>");
		}
		sb.append("<asset media-type=\"thumbnailset\" src=\"/clips/").append(esc(id)).append("_thumbs.png\"/>");
		return sb.append("</media-clip>").toString();
	}

	// My Festival -------------------------------------------------------------------------------

	private String set(HttpExchange ex, String[] p)
	{
		String user = header(ex, "username");
		String password = header(ex, "password");

		if (p.length == 2 && p[1].equals("login"))
		{
			Account a = accountWithEmail(user);
			if (a == null || !a.password.equals(password))
				return error("Unknown e-mail address or wrong password.");
			return accountResponse(ex, a);
		}
		if (p.length == 2 && p[1].equals("register"))
		{
			String screenName = header(ex, "screenname");
			if (user == null || user.isEmpty() || password == null || password.isEmpty())
				return error("Please enter an e-mail address and a password.");
			if (accountWithEmail(user) != null)
				return error("This e-mail address is already registered.");
			Account a = new Account();
			a.id = Integer.toString(mNextId++);
			a.email = user;
			a.password = password;
			a.screenName = screenName;
			a.badge = "B-" + a.id;
			a.visitorKey = "vk-" + a.id;
			giveDefaultTickets(a);
			mAccounts.add(a);
			return accountResponse(ex, a);
		}
		if (p.length != 4 || !(p[2].equals("add") || p[2].equals("remove")) || !(p[1].equals("favorite") || p[1].equals("calendar")))
			return error("Unknown request: /" + String.join("/", p));

		Account a = tokenAccount(ex, header(ex, "token"));
		if (a == null)
			return invalidToken();
		boolean add = p[2].equals("add");
		String key = p[3];
		if (p[1].equals("favorite"))
		{
			if (!mFilms.containsKey(key))
				return error("Unknown film or event: " + key);
			if (add)
				a.favorites.add(key);
			else
				a.favorites.remove(key);
		}
		else
		{
			if (!mScreenings.containsKey(key) && !a.appointments.containsKey(key))
				return error("Unknown calendar item: " + key);
			if (add)
				a.calendar.add(key);
			else
				a.calendar.remove(key);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><StatusResponse Status=\"true\"/>";
	}

	private String accountResponse(HttpExchange ex, Account a)
	{
		String token = UUID.randomUUID().toString();
		mTokens.put(token, a);
		mDevices.put(device(ex), a);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AccountResponse>");
		el(sb, "To", token);
		el(sb, "Uid", a.id);
		el(sb, "Ub", a.badge);
		return sb.append("</AccountResponse>").toString();
	}

	private String user(HttpExchange ex, String token)
	{
		Account a = tokenAccount(ex, token);
		if (a == null)
			return invalidToken();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><UserResponse><Us>");
		el(sb, "Ke", a.id);
		el(sb, "Ti", a.screenName);
		el(sb, "Em", a.email);
		el(sb, "AId", a.id);
		el(sb, "AKe", a.visitorKey);
		for (String key : a.calendar)
			sb.append("<Uc><Ke>").append(esc(key)).append("</Ke></Uc>");
		for (String key : a.favorites)
			sb.append("<Uf><Ke>").append(esc(key)).append("</Ke></Uf>");
		for (Map.Entry<String, Integer> t : a.tickets.entrySet())
			sb.append("<Ut><Ke>").append(esc(t.getKey())).append("</Ke><Tc>").append(t.getValue()).append("</Tc></Ut>");
		return sb.append("</Us></UserResponse>").toString();
	}

	private String calendar(HttpExchange ex, String key)
	{
		Account a = tokenAccount(ex, header(ex, "token"));
		if (a == null)
			return invalidToken();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (key.equals("all"))
		{
			List<String> keys = new ArrayList<String>(a.calendar);
			keys.sort((k1, k2) -> calendarBegin(a, k1).compareTo(calendarBegin(a, k2)));
			sb.append("<CalendarResponse><Ca>");
			el(sb, "Ur", "http://www.festival.example/mycalendar/" + a.id + "?view=mail");
			el(sb, "Ss", "http://www.festival.example/mycalendar/" + a.id);
			el(sb, "Su", "http://fest.example/c/" + a.id);
			for (String k : keys)
				calendarItem(sb, a, k, false);
			return sb.append("</Ca></CalendarResponse>").toString();
		}
		if (!mScreenings.containsKey(key) && !a.appointments.containsKey(key))
			return error("Unknown calendar item: " + key);
		sb.append("<CalendarItemResponse>");
		calendarItem(sb, a, key, true);
		return sb.append("</CalendarItemResponse>").toString();
	}

	private String calendarBegin(Account a, String key)
	{
		Element s = mScreenings.get(key);
		return s != null ? s.getAttribute("begin") : a.appointments.get(key).getAttribute("begin");
	}

	/** Cm of a screening or appointment: list fields, or the details (text, attendees, urls). */
	private void calendarItem(StringBuilder sb, Account a, String key, boolean details)
	{
		Element s = mScreenings.get(key);
		if (s != null)
		{
			Element f = mFilms.get(s.getAttribute("film"));
			sb.append("<Cm Type=\"Screening\" ScreeningType=\"").append(f.getAttribute("type")).append("\">");
			el(sb, "Ke", key);
			if (details)
			{
				el(sb, "Sy", text(f, "synopsis"));
				el(sb, "Ur", s.getAttribute("url"));
				el(sb, "Su", f.getAttribute("short"));
			}
			else
			{
				el(sb, "Ti", f.getAttribute("title"));
				el(sb, "St", sortTitle(f));
				el(sb, "Im", f.getAttribute("image"));
				el(sb, "Bd", s.getAttribute("begin"));
				el(sb, "Ed", end(s, f));
				el(sb, "Lk", s.getAttribute("location"));
				el(sb, "Lt", mLocations.get(s.getAttribute("location")).getAttribute("title"));
				el(sb, "Is", flag(s, "soldout"));
				el(sb, "Fr", flag(s, "free"));
				el(sb, "Ns", flag(s, "notforsale"));
				el(sb, "Ic", flag(s, "continuous"));
			}
		}
		else
		{
			Element p = a.appointments.get(key);
			String type = p.getAttribute("type");
			sb.append("<Cm Type=\"").append(type).append("\" ").append(type).append("Type=\"").append(esc(p.getAttribute("kind"))).append("\">");
			el(sb, "Ke", key);
			if (details)
			{
				el(sb, "Sy", text(p, "synopsis"));
				el(sb, "At", p.getAttribute("attendees"));
			}
			else
			{
				el(sb, "Ti", p.getAttribute("title"));
				el(sb, "St", sortTitle(p));
				el(sb, "Bd", p.getAttribute("begin"));
				el(sb, "Ed", p.getAttribute("end"));
				el(sb, "Lk", p.getAttribute("location"));
				el(sb, "Lt", mLocations.get(p.getAttribute("location")).getAttribute("title"));
				el(sb, "Is", "false");
				el(sb, "Fr", "false");
				el(sb, "Ns", "false");
				el(sb, "Ic", "false");
			}
		}
		sb.append("</Cm>");
	}

	/** The app sends no token here: the account last seen on the same device answers. */
	private String tickets(HttpExchange ex, String key)
	{
		Account a = mDevices.get(device(ex));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (key.equals("all"))
		{
			sb.append("<TicketResponse ContentType=\"List\">");
			if (a != null)
				for (String s : a.tickets.keySet())
					ticketBundle(sb, a, s, 0, 0);
			return sb.append("</TicketResponse>").toString();
		}
		if (a == null || !key.startsWith("tb-") || !a.tickets.containsKey(key.substring(3)))
			return error("Unknown ticket bundle: " + key);
		int width = Math.max(1, Math.min(2000, intHeader(ex, "width", 600)));
		int height = Math.max(1, Math.min(2000, intHeader(ex, "height", 200)));
		sb.append("<TicketResponse ContentType=\"Single\">");
		ticketBundle(sb, a, key.substring(3), width, height);
		return sb.append("</TicketResponse>").toString();
	}

	/** Tb for the tickets of one screening; with a size, one barcode PNG per ticket. */
	private void ticketBundle(StringBuilder sb, Account a, String screeningKey, int width, int height)
	{
		Element s = mScreenings.get(screeningKey);
		Element f = mFilms.get(s.getAttribute("film"));
		int count = a.tickets.get(screeningKey);
		sb.append("<Tb>");
		el(sb, "Ke", "tb-" + screeningKey);
		el(sb, "Ti", f.getAttribute("title"));
		el(sb, "St", sortTitle(f));
		el(sb, "Im", f.getAttribute("image"));
		el(sb, "Bd", s.getAttribute("begin"));
		el(sb, "Ed", end(s, f));
		el(sb, "Lt", mLocations.get(s.getAttribute("location")).getAttribute("title"));
		el(sb, "Tc", Integer.toString(count));
		if (width > 0)
			for (int i = 1; i <= count; i++)
				el(sb, "Bc", Base64.getEncoder().encodeToString(png(width, height, 0xffffff, ticketId(a, screeningKey, i))));
		sb.append("</Tb>");
	}

	private static String end(Element screening, Element film)
	{
		LocalDateTime begin = LocalDateTime.parse(screening.getAttribute("begin"));
		return begin.plusMinutes(Integer.parseInt(film.getAttribute("length"))).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}

	private static String ticketId(Account a, String screeningKey, int n)
	{
		return "T" + a.id + "-" + screeningKey + "-" + n;
	}

	private void giveDefaultTickets(Account a)
	{
		for (Element s : mScreenings.values())
		{
			if (a.tickets.size() == 2)
				break;
			if (flag(s, "soldout").equals("false") && flag(s, "free").equals("false") && flag(s, "notforsale").equals("false"))
				a.tickets.put(s.getAttribute("key"), a.tickets.size() + 1);
		}
	}

	private Account accountWithEmail(String email)
	{
		for (Account a : mAccounts)
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	/** The account of a token; a known token also makes it the account of the calling device. */
	private Account tokenAccount(HttpExchange ex, String token)
	{
		Account a = token == null ? null : mTokens.get(token);
		if (a != null)
			mDevices.put(device(ex), a);
		return a;
	}

	private static String device(HttpExchange ex)
	{
		String id = header(ex, "deviceid");
		return id == null ? "" : id;
	}

	// Tickets host ------------------------------------------------------------------------------

	private synchronized String ticketHistory(Map<String, String> query)
	{
		StringBuilder sb = new StringBuilder("<html><head><title>Ticket history</title></head><body>");
		Account account = null;
		for (Account a : mAccounts)
			if (a.id.equals(query.get("visitorId")) && a.visitorKey.equals(query.get("visitorLoginKey")))
				account = a;
		if (account == null)
			return sb.append("<p>Please <a href=\"http://" + TICKETS_HOST + "/Login.aspx\">log in</a>.</p></body></html>").toString();
		sb.append("<h1>Ticket history of ").append(esc(account.screenName)).append("</h1><ul>");
		for (Map.Entry<String, Integer> t : account.tickets.entrySet())
		{
			Element s = mScreenings.get(t.getKey());
			sb.append("<li>").append(esc(mFilms.get(s.getAttribute("film")).getAttribute("title"))).append(", ")
				.append(s.getAttribute("begin").replace('T', ' ')).append(", ")
				.append(esc(mLocations.get(s.getAttribute("location")).getAttribute("title"))).append(": ");
			for (int i = 1; i <= t.getValue(); i++)
				sb.append(" <a href=\"http://").append(TICKETS_HOST).append("/GetBarcode.aspx?Show=").append(ticketId(account, t.getKey(), i))
					.append("\">ticket ").append(i).append("</a>");
			sb.append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	// Helpers -----------------------------------------------------------------------------------

	private static String error(String message)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ErrorResponse><Error>" + esc(message) + "</Error></ErrorResponse>";
	}

	private static String invalidToken()
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InvalidTokenResponse/>";
	}

	private static void el(StringBuilder sb, String name, String value)
	{
		if (value != null && value.length() > 0)
			sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String flag(Element e, String name)
	{
		return Boolean.toString(e.getAttribute(name).equals("true"));
	}

	private static String sortTitle(Element e)
	{
		return e.hasAttribute("sort") ? e.getAttribute("sort") : e.getAttribute("title");
	}

	private static String text(Element e, String name)
	{
		List<Element> list = kids(e, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	private static List<Element> kids(Element parent, String name)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				list.add((Element) n);
		return list;
	}

	private static void index(Element root, String group, String name, Map<String, Element> map)
	{
		for (Element e : kids(kids(root, group).get(0), name))
			map.put(e.getAttribute("key"), e);
	}

	private static String header(HttpExchange ex, String name)
	{
		return ex.getRequestHeaders().getFirst(name);
	}

	private static int intHeader(HttpExchange ex, String name, int fallback)
	{
		try
		{
			return Integer.parseInt(header(ex, name));
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	private static Map<String, String> query(HttpExchange ex)
	{
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&"))
			{
				int i = pair.indexOf('=');
				if (i > 0)
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private static int colour(String seed)
	{
		return 0x404040 | (seed.hashCode() & 0xbfbfbf);
	}

	/** An RGB PNG: one solid colour, or black bars on it (a made-up barcode) when bars is set. */
	static byte[] png(int width, int height, int rgb, String bars)
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++)
		{
			raw.write(0);
			for (int x = 0; x < width; x++)
			{
				int bar = (x * 40) / width;
				boolean black = bars != null && x > width / 20 && x < width - width / 20 && ((bars.hashCode() >> (bar % 31)) & 1) == 1;
				int c = black ? 0 : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			zipped.write(buffer, 0, deflater.deflate(buffer));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { (byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
			(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		int length = data.length;
		out.writeBytes(new byte[] { (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length });
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** A one-page PDF showing one line of text. */
	static byte[] pdf(String line)
	{
		String content = "BT /F1 18 Tf 20 60 Td (" + line.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
