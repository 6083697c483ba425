/*
 * Holds one queued server call: its URL, optional headers, the handler that gets the response and
 * an optional item to extend. The constructors cover all four combinations, and any field they
 * leave out stays null. RequestQueue sets messageNumber when the request is queued, counting from
 * 1 to 999 and then back to 1.
 */
package nl.solrera.festivalapp;

import java.util.ArrayList;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;

public class Request {
	
	public String url = null;
	public ArrayList<HttpHeader> headers = null;
	public int messageNumber;
	public FestivalClientResponseHandler responseHandler = null;
	public FestivalItem itemToExtend = null;

	public Request(String urlToCall, FestivalClientResponseHandler handler) {
		this.url = urlToCall;
		this.responseHandler = handler;
	}

	public Request(String urlToCall, ArrayList<HttpHeader> httpHeaders, FestivalClientResponseHandler handler) {
		this.url = urlToCall;
		this.headers = httpHeaders;
		this.responseHandler = handler;
	}

	public Request(String urlToCall, FestivalItem item, FestivalClientResponseHandler handler) {
		this.url = urlToCall;
		this.itemToExtend = item;
		this.responseHandler = handler;
	}

	public Request(String urlToCall, ArrayList<HttpHeader> httpHeaders, FestivalItem item, FestivalClientResponseHandler handler) {
		this.url = urlToCall;
		this.headers = httpHeaders;
		this.itemToExtend = item;
		this.responseHandler = handler;
	}

}
