/*
 * Fetches one request's XML over HTTP on a new background thread, then parses it and delivers the
 * result to the client on the main looper. beginGetDataForRequest marks the handler busy and
 * stamps the call with a new generation. The posted callback delivers only if no later call or
 * cancel has raised the generation since. A superseded or cancelled reply is therefore dropped
 * silently, and mIdle stays as cancel or the newer call left it. fetch and parse both turn any
 * failure into a default ServerResponse, so a live call always gets a response.
 */
package nl.solrera.festivalapp;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.parsers.XMLParseHandler;

/**
 * Runs one Request at a time on a background thread: fetches it from the festival host, parses the
 * XML reply with XMLParseHandler and hands the ServerResponse to the FestivalClient on the main
 * thread. Any failure gives the error response (a default ServerResponse).
 */
public class HttpHandler {

	private FestivalClient mClient;
	private String mDeviceID;
	private String mApplicationVersion;
	private String mFestivalHostName;
	private String mFestivalEdition;
	private String mLanguage;

	private boolean mIdle = true;
	// Raised by every new request and by cancel; a reply of an older generation is dropped.
	private int mGeneration = 0;

	public HttpHandler(FestivalClient client, String deviceID, String applicationVersion, String festivalHostName, String festivalEdition, String language) {
		this.mClient = client;
		this.mDeviceID = deviceID;
		this.mApplicationVersion = applicationVersion;
		this.mFestivalHostName = festivalHostName;
		this.mFestivalEdition = festivalEdition;
		this.mLanguage = language;
	}

	public synchronized boolean isIdle() {
		return mIdle;
	}

	public synchronized void cancel() {
		mGeneration++;
		mIdle = true;
	}

	public synchronized void beginGetDataForRequest(final Request request) {
		mIdle = false;
		// The generation is captured per call. For example, two calls in a row get 1 and 2; the
		// first reply, arriving later, finds 2 and returns without touching mIdle or the client.
		final int generation = ++mGeneration;

		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] body = fetch(request);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (HttpHandler.this) {
							if (generation != mGeneration)
								return;
							mIdle = true;
						}
						// Parsed here, on the main thread, since the parsers fill the item the screens show.
						mClient.responseReceived(parse(body, request), request);
					}
				});
			}
		}, "HttpHandler").start();
	}

	/** The reply's body, or null when the call failed. */
	private byte[] fetch(Request request) {
		try {
			String url = request.url;
			// A path without a scheme gets the plain HTTP scheme and the festival host name in
			// front of it; absolute URLs are used as given.
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + mFestivalHostName + url;

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (request.headers != null) {
				for (HttpHeader header : request.headers)
					connection.setRequestProperty(header.name, header.value);
			}
			// The fixed headers are set after the request's own, so they replace any of the same
			// name. The device id is the only one that is left out when null.
			if (mDeviceID != null)
				connection.setRequestProperty("deviceid", mDeviceID);
			connection.setRequestProperty("version", mApplicationVersion);
			connection.setRequestProperty("edition", mFestivalEdition);
			connection.setRequestProperty("language", mLanguage);

			// Any status outside 200 to 299 is a failure; for example, 404 / 100 is 4. The body is
			// then not read.
			if (connection.getResponseCode() / 100 != 2)
				return null;

			InputStream is = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Reads the whole body into memory in 8 KiB chunks until read returns -1.
				for (int n; (n = is.read(buffer)) != -1; )
					body.write(buffer, 0, n);
				return body.toByteArray();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private ServerResponse parse(byte[] body, Request request) {
		// A failed fetch skips the parser and gives the same default response as a parse error.
		if (body == null)
			return new ServerResponse();
		try {
			XMLParseHandler handler = new XMLParseHandler();
			handler.setItemToExtend(request.itemToExtend);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new ByteArrayInputStream(body), handler);

			return handler.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ServerResponse();
	}
}
