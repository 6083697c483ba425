/*
 * Sends requests to a festival server one at a time and caches the lists and items that come back.
 * Each public get, extend and set method builds a path, plus headers where needed, and queues a
 * Request. processQueue hands the next request to the HttpHandler only when that handler is idle.
 * When a request finishes, responseReceived stores the result in the public fields by response
 * type, shows an alert for errors, forwards the response to the request's handler and then sends
 * the next queued request. Several methods cast the response handler to Context, so callers must
 * pass an Android Context that implements the handler interface.
 */
package nl.solrera.festivalapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.festivalobjects.AboutInfo;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.Day;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FestivalItemCollection;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Location;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.News;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.Tag;
import nl.solrera.festivalapp.festivalobjects.TicketBundle;
import nl.solrera.festivalapp.festivalobjects.User;

public class FestivalClient {
	
	// Use one ProgressDialog for clients
	private static ProgressDialog mProgressDialog = null;
	
	private String  mApplicationVersion;
	private HttpHandler mHttpHandler;
	/**
	 * Holds requests waiting for the handler to become idle; clearCache empties it and
	 * cancelRequests removes one handler's entries.
	 */
	private RequestQueue mQueue = new RequestQueue();
	
	// Data
	public AboutInfo              aboutInfo           =    null;
	/**
	 * Each collection is replaced as a whole by responseReceived when a matching response arrives
	 * and is reset to an empty collection by clearCache.
	 */
	public FestivalItemCollection days                = new FestivalItemCollection();
	public FestivalItemCollection filmEvents          = new FestivalItemCollection();
	public FestivalItemCollection locations           = new FestivalItemCollection();
	public FestivalItemCollection locationTypes       = new FestivalItemCollection();
	public FestivalItemCollection news                = new FestivalItemCollection();
	public FestivalItemCollection newsTypes           = new FestivalItemCollection();
	public FestivalItemCollection sectionsTagList     = new FestivalItemCollection();
	public FestivalItemCollection themes              = new FestivalItemCollection();
	public FestivalItemCollection tickets             = new FestivalItemCollection();
	public User                   user                = null;
	
	// Service methods -------------------------------------------------------------------------------------------------------------
	public FestivalClient (String deviceID, String applicationVersion, String festivalHostName, String festivalEdition, String language)
	{
		super();
		
		this.mApplicationVersion = applicationVersion;
		
		// Create an independent handler to catch the results
		this.mHttpHandler = new HttpHandler(this, deviceID, applicationVersion, festivalHostName, festivalEdition, language);
	}
	
	/**
	 * Synchronized so that checking for idle and dequeuing happen together; a request is started
	 * only when the handler is idle, so at most one runs at a time. This runs after every enqueue
	 * and after every response, so queued requests are sent one per completed response.
	 */
	private synchronized void processQueue() {
		if (this.mHttpHandler.isIdle())
		{
			Request firstRequestInQueue = this.mQueue.dequeueRequest();
			if (firstRequestInQueue != null)
				this.beginGetDataForRequest(firstRequestInQueue);

		}
	}
	
	/**
	 * The queueUrl overloads differ only in which Request constructor they use; an itemToExtend
	 * passes along the existing object that the response belongs to.
	 */
	private void queueUrl(String path, FestivalClientResponseHandler responseHandler) {
		Request request = new Request(path, responseHandler);
		this.mQueue.queueRequest(request);
		processQueue();		
	}
	
	private void queueUrl(String path, ArrayList<HttpHeader> headers, FestivalClientResponseHandler responseHandler) {
		Request request = new Request(path, headers, responseHandler);
		this.mQueue.queueRequest(request);
		processQueue();		
	}
	
	private void queueUrl(String path, ArrayList<HttpHeader> headers, FestivalItem itemToExtend, FestivalClientResponseHandler responseHandler) {
		Request request = new Request(path, headers, itemToExtend, responseHandler);
		this.mQueue.queueRequest(request);
		processQueue();		

	}
	
	private void queueUrl(String path, FestivalItem itemToExtend, FestivalClientResponseHandler responseHandler) {
		Request request = new Request(path, itemToExtend, responseHandler);
		this.mQueue.queueRequest(request);
		processQueue();		

	}
	
	/**
	 * user is left as it is. Queued requests are dropped, but no cancel is sent to the handler, so
	 * a request already running still completes.
	 */
	public void clearCache() {
		this.aboutInfo       =        null;
		this.days            = new FestivalItemCollection();
		this.filmEvents      = new FestivalItemCollection();
		this.locations       = new FestivalItemCollection();
		this.locationTypes   = new FestivalItemCollection();
		this.news            = new FestivalItemCollection();
		this.newsTypes       = new FestivalItemCollection();
		this.themes          = new FestivalItemCollection();
		this.sectionsTagList = new FestivalItemCollection();
		this.tickets         = new FestivalItemCollection();

		this.mQueue.clear();		
	}
	
	/**
	 * The running request is cancelled whichever handler owns it, but only the queued requests for
	 * the given handler are removed.
	 */
	public synchronized void cancelRequests(FestivalClientResponseHandler responseHandler) {
		this.mHttpHandler.cancel();
		this.mQueue.removeRequestsForHandler(responseHandler);
		
	}
	
	public String getApplicationVersion() {
		return this.mApplicationVersion;
	}
	
	// Request methods -------------------------------------------------------------------------------------------------------------

	public void extendCalendarItem(MyFestivalCalendarItem item, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		
		// With no stored token nothing is queued, so the handler gets no response at all.
		if (UserSettings.hasUserToken((Context)responseHandler)) {
			headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));
		
			// The item type goes in a header, and any type not listed adds no type header.
			switch (item.type) {
				case Screening: 
					headers.add(new HttpHeader("type", "Screening"));
					break;
		 
				case Appointment: 
					headers.add(new HttpHeader("type", "Appointment"));
					break;
				case AppointmentPushed: 
					headers.add(new HttpHeader("type", "AppointmentPushed"));
					break;
			}

			// For example, the key "42" gives "/calendar/42".
			String path = "/calendar/" + item.key;
			
			this.queueUrl(path, headers, item, responseHandler);
		}
	}
	
	public void extendDay(Day day, FestivalClientResponseHandler responseHandler) {
		String path = "/days/" + day.key;
		this.queueUrl(path, day, responseHandler);	
	}

	public void extendFilm(FilmEvent filmEvent, FestivalClientResponseHandler responseHandler) {
		String path = "/filmevents/" + filmEvent.key;
		this.queueUrl(path, filmEvent, responseHandler);	
	}

	public void extendLocation(Location location, FestivalClientResponseHandler responseHandler) {
		String path = "/locations/" + location.key;
		this.queueUrl(path, location, responseHandler);	
	}

	public void extendNews(News news, FestivalClientResponseHandler responseHandler) {
		String path = "/news/" + news.key;
		this.queueUrl(path, news, responseHandler);	
	}
	
	public void extendScreening(Screening screening, FestivalClientResponseHandler responseHandler) {
		String path = "/screenings/" + screening.key;
		this.queueUrl(path, screening, responseHandler);	
	}
	
	public void extendTag(Tag tag, FestivalClientResponseHandler responseHandler) {
		String path = "/tags/" + tag.key;
		this.queueUrl(path, tag, responseHandler);	
	}

	/**
	 * Width and height are sent as decimal strings; for example, 480 by 800 gives height "800" and
	 * width "480".
	 */
	public void extendTicketBundle(TicketBundle ticketBundle, int width, int height, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		
		String path = "/tickets/" + ticketBundle.key;
		headers.add(new HttpHeader("height", Integer.toString(height)));
		headers.add(new HttpHeader("width", Integer.toString(width)));
		
		this.queueUrl(path, headers, ticketBundle, responseHandler);	
	}

	public void extendAsset(Asset asset, FestivalClientResponseHandler responseHandler) {
		// The asset is queued only when the handler is idle at the moment of the call; otherwise,
		// and for photos and non-BlueBillyWig videos, the call does nothing and the handler gets
		// no response.
		if (this.mHttpHandler.isIdle()) {
			String path;
			switch (asset.type) {
			case Photo :
				break;
			case Video :
				switch (asset.videoType) {
					case BlueBillyWig :
						// This path is a full URL rather than a server-relative path; the
						// placeholder is replaced with asset.value, so a value "abc" ends in
						// "/mediaclip/abc.xml".
						path = "http://videos.example/mediaclip/%@.xml".replace("%@", asset.value);
						this.queueUrl(path, asset, responseHandler);
						break;
					default:
				}
				
				break;
			default:
			}
		}
	}

	public void getAboutInfo(FestivalClientResponseHandler responseHandler) {
		String path = "/info";
		this.queueUrl(path, responseHandler);		
	}
	
	public void getCalendar(FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		// Unlike extendCalendarItem, this adds the token header without first checking that a
		// token is stored.
		headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));

		this.queueUrl("/calendar/all", headers, responseHandler);		
	}

	public void getDays(FestivalClientResponseHandler responseHandler) {
		String path = "/days/all";
		this.queueUrl(path, responseHandler);		
	}
	
	public void getFilmEvents(FestivalClientResponseHandler responseHandler) {
		String path = "/filmevents/all";
		this.queueUrl(path, responseHandler);		
	}

	public void getLocations(FestivalClientResponseHandler responseHandler) {
		String path = "/locations/all";
		this.queueUrl(path, responseHandler);		
	}

	public void getLocationTypes(FestivalClientResponseHandler responseHandler) {
		String path = "/types/location";
		this.queueUrl(path, responseHandler);		
	}
	
	public void getNews(FestivalClientResponseHandler responseHandler) {
		String path = "/news/all";
		this.queueUrl(path, responseHandler);		
	}

	public void getNewsTypes(FestivalClientResponseHandler responseHandler) {
		String path = "/types/news";
		this.queueUrl(path, responseHandler);		
	}
	
	public void getTagListWithKey(String key, FestivalClientResponseHandler responseHandler) {
		String path = "/taglists/" + key;
		this.queueUrl(path, responseHandler);		
	}

	public void getTagWithKey(String key, FestivalClientResponseHandler responseHandler) {
		String path = "/tags/" + key;
		this.queueUrl(path, responseHandler);		
	}

	public void getTicketBundle(String key, int width, int height, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		
		String path = "/tickets/" + key;
		headers.add(new HttpHeader("height", Integer.toString(height)));
		headers.add(new HttpHeader("width", Integer.toString(width)));
		
		this.queueUrl(path, headers, responseHandler);	
	}

	public void getTickets(FestivalClientResponseHandler responseHandler) {
		this.queueUrl("/tickets/all", responseHandler);		
	}
	
	public void getUser(FestivalClientResponseHandler responseHandler) {
		// The user token is put directly into the path instead of a header.
		String path = "/user/" + UserSettings.getUserToken((Context)responseHandler);
		this.queueUrl(path, responseHandler);	
	}

	/**
	 * The credentials are sent as request headers, not in the path.
	 */
	public void login(String emailAddress, String password, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		headers.add(new HttpHeader("username", emailAddress));
		headers.add(new HttpHeader("password", password));
		
		this.queueUrl("/set/login", headers, responseHandler);		
	}

	public void register(String emailAddress, String password, String screenName, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		headers.add(new HttpHeader("username", emailAddress));
		headers.add(new HttpHeader("password", password));
		headers.add(new HttpHeader("screenname", screenName));
		
		this.queueUrl("/set/register", headers, responseHandler);		
	}
	
	public void setCalendarForScreening(String key, Boolean add, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		String   action;
		
		// add is a boxed Boolean, so a null value throws a NullPointerException when it is unboxed
		// here.
		if (add)
			action = "add";
		else
			action = "remove";
		
		headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));
		
		this.queueUrl("/set/calendar/" + action + "/" + key, headers, responseHandler);		
	}

	public void setCalendarForCalendarItem(MyFestivalCalendarItem item, Boolean add, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		String   action;
		
		if (add)
			action = "add";
		else
			action = "remove";
		
		headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));

		// Here AppointmentPushed adds no type header, while extendCalendarItem sends
		// "AppointmentPushed".
		switch (item.type) {
			case Screening: 
				headers.add(new HttpHeader("type", "Screening"));
				break;
	 
			case Appointment: 
				headers.add(new HttpHeader("type", "Appointment"));
				break;

			case AppointmentPushed: 
				break;
		}
		
		this.queueUrl("/set/calendar/" + action + "/" + item.key, headers, responseHandler);		
	}

	public void setEventOnCalendar(String eventKey, Boolean add, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		String   action;
		
		if (add)
			action = "add";
		else
			action = "remove";
		
		headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));
		
		this.queueUrl("/set/calendar/" + action + "/" + eventKey, headers, responseHandler);		
	}

	public void setFavorite(String key, Boolean add, FestivalClientResponseHandler responseHandler) {
		ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();
		String   action;
		
		if (add)
			action = "add";
		else
			action = "remove";
		
		headers.add(new HttpHeader("token", UserSettings.getUserToken((Context)responseHandler)));
		
		this.queueUrl("/set/favorite/" + action + "/" + key, headers, responseHandler);		
	}

	// Response handler ------------------------------------------------------------------------------------------------------------
	
	public void responseReceived(ServerResponse response, Request forRequest) {
		try
		{
			// Any exception from dismissing the dialog is caught and ignored, so the response is
			// still handled and the next request is still started.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			
		}

		switch (response.responseType) {
			case ServerResponseTypeDays:
				
				this.days = response.list;
				break;
				
			case ServerResponseTypeError:
				// The alert is shown only when the handler is a Context, because building the
				// dialog needs one; otherwise the error simply goes on to the handler.
				if (Context.class.isInstance(forRequest.responseHandler))
				{
					Context context = (Context) forRequest.responseHandler;
					
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					 
					// A null or empty server message falls back to the generic communication error
					// string.
					if (response.errorMessage != null && response.errorMessage.length() > 0)
						alertDialog.setMessage(response.errorMessage);
					else
						alertDialog.setMessage(context.getString(R.string.error_communication));
						
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				 
					alertDialog.show();
				}
				break;
				
			case ServerResponseTypeInfo:
				// Single-item responses carry their result in response.item and need a cast; list
				// responses use response.list.
				this.aboutInfo = (AboutInfo)response.item;
				break;
				
			case ServerResponseTypeFilmEvents:
				this.filmEvents = response.list;
				break;
				
			case ServerResponseTypeLocations:
				this.locations = response.list;
				break;

			case ServerResponseTypeNewsList:
				this.news = response.list;
				break;
				
			case ServerResponseTypeTagList:
				this.sectionsTagList = response.list;
				break;

			case ServerResponseTypeThemes:
				this.themes = response.list;
				break;
				
			case ServerResponseTypeLocationTypes:
				this.locationTypes = response.list;
				break;
				
			case ServerResponseTypeNewsTypes:
				this.newsTypes = response.list;
				break;
				
			case ServerResponseTypeTicketBundleList:
				this.tickets = response.list;
				break;
			case ServerResponseTypeUser:
				this.user = (User)response.item;
				break;
				
			// Unlike the error case, this casts without checking. Clearing the token and the cache
			// also drops every queued request, including those of other handlers.
			case ServerResponseTypeInvalidTokenResponse:
				Context context = (Context)forRequest.responseHandler;
				
				UserSettings.clearUserToken(context);
				this.clearCache();
				
				break;
				
			default:
				break;
		}
		
		// The handler is called after the cache fields are updated, so it can read them;
		// processQueue then starts the next queued request.
		forRequest.responseHandler.responseReceived(response);
		this.processQueue();
	}
	
	// Private methods -------------------------------------------------------------------------------------------------------------

	
	private void beginGetDataForRequest(Request request) {
		
		// If the handler is not a Context this cast throws, and because it sits outside the try
		// block the request is never sent.
		Context context = (Context)request.responseHandler;
		
		try {
			// A dialog is shown only when none exists, so one dialog stays up across a run of
			// queued requests until the next response dismisses it.
			if (mProgressDialog == null && context != null) {
				mProgressDialog = ProgressDialog.show(context,
						context.getString(R.string.progress_title),
						context.getString(R.string.progress_text));
			}
		} catch (Exception e) {
		}
		
		mHttpHandler.beginGetDataForRequest(request);
	}
}
