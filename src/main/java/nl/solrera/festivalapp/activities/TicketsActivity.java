/*
 * Shows the signed-in user's ticket history in a web view and saves ticket barcodes as PDF files.
 * The page needs the active tickets id and key of the shared client's user. When the client holds
 * no user yet, onResume asks for one, and responseReceived loads the page once it arrives. With no
 * stored token, the account screen opens instead. The web view client closes the activity on a
 * login page and handles barcode links itself. It downloads each barcode on a background thread
 * with the page's cookies, then reports the result on the main thread.
 */
package nl.solrera.festivalapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.apache.http.util.ByteArrayBuffer;

public class TicketsActivity extends Activity implements FestivalClientResponseHandler {
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private WebView mWebView = null;
	private TicketsWebViewClient mWebViewClient = null;

	/**
	 * Before starting, asks the package manager whether any activity can view this MIME type. It
	 * returns true only when it has started one.
	 */
	public boolean openURLWithType(String url, String type) {
		boolean returnValue = false;
		PackageManager pm = getPackageManager();
		Intent test = new Intent(Intent.ACTION_VIEW);
		test.setType(type);
		List<ResolveInfo> list =
		pm.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
			// With no match nothing is started, so startActivity cannot fail with
			// ActivityNotFoundException.
			if (list.size()>0) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url),type);
				startActivity(intent);
				returnValue = true;
			}
		return returnValue;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleTracker.trackScreen(this,"Tickets");
        
        // Without the shared client no page can be built, so the activity closes before any view
        // is set up.
        if (mClient == null) {
        	this.finish();
        }
        else {
            // The window feature has to be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.tickets);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
            
            // Cookies are accepted so the session the page sets up can be read back later and sent
            // along with barcode downloads.
            CookieManager.getInstance().setAcceptCookie(true);
            
            mWebView = (WebView)findViewById(R.id.tickets_webview);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            
            mWebViewClient = new TicketsWebViewClient();
            mWebView.setWebViewClient(mWebViewClient);
        }
    }

	@Override
    protected void onPause() {
		super.onPause();
		// Cancels this handler's pending client requests, so no response comes in while the
		// activity is paused.
		mClient.cancelRequests(this);
	}
	
	@Override
    protected void onResume() {
		super.onResume();

		if (UserSettings.hasUserToken(this)) {
			// A fetched user comes back through responseReceived, which then calls reload.
			if (mClient.user == null) {
				mClient.getUser(this);
			}
			else {
				reload();
			}
		}
		else {
			// No token
			startActivity(new Intent(this, MyFestivalAccountActivity.class));
			finish();
		}
	}

    @Override
	public void responseReceived(ServerResponse response) {
		// Response types other than these two are ignored.
		switch (response.responseType) {
    	case ServerResponseTypeUser:
    		reload();
    		break;
    	case ServerResponseTypeInvalidTokenResponse:
    		finish();
    		break;
		}
	}

    private void reload() {
    	// Only the exact value "en-US" picks "en". Any other url_language, "en-GB" for one, stays
    	// "nl".
    	String cult = "nl";
    	if (this.getString(R.string.url_language).equals("en-US")) {
    		cult = "en";
    	}
    	
    	String ticketsUrl = "https://tickets.festival.example/ViewHistory.aspx?visitorId=%s&visitorLoginKey=%s&cult=%s";
    	// The placeholders are filled in order: tickets id, tickets key, culture. The client's
    	// user must already be set here.
    	ticketsUrl = String.format(ticketsUrl, mClient.user.activeTicketsId, mClient.user.activeTicketsKey, cult);
    	mWebView.loadUrl(ticketsUrl);
    }
    
    private class TicketsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean returnValue = false;
			// Returning true keeps the web view from loading the URL. A login page means the
			// session is gone, so the activity closes.
			if (url.contains("Login.aspx")) {
				returnValue = true;
				finish();
			}
			else if (url.contains("GetBarcode.aspx")) {
				// Get GetBarcode URL
				returnValue = true;
				// The ticket id is everything after the first "Show=". For example,
				// "...GetBarcode.aspx?Show=123" gives "123".
				int position = url.indexOf("Show=", 0);
				String ticketID = url.substring(position + 5);
				
				final ProgressDialog progressDialog = ProgressDialog.show(
						TicketsActivity.this, 
						TicketsActivity.this.getString(R.string.progress_title), 
						TicketsActivity.this.getString(R.string.progress_text));
				
				// The download runs in the background and the alert follows on the main thread. As
				// before, a failed download is then left to the web view to load.
				new Thread(new Runnable() {
				 public void run() {
				 boolean downloaded = true;
				 try {
					  // The PDF goes to the root of external storage, named after the ticket id.
					  String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                      File mFolder = new File(mPath);
                      if (!mFolder.exists()) {
						mFolder.mkdirs();
					  }       
                     
    				File tickets = new File(mPath, ticketID+".pdf");
    				// Both paths are made canonical, so an id such as "../x" that resolves outside
    				// the folder raises IOException and counts as a failed download. The trailing
    				// separator stops a sibling folder whose name starts the same from passing.
    				String basePath = mFolder.getCanonicalPath();
    				if (!basePath.endsWith(File.separator)) {
    					basePath = basePath + File.separator;
    				}
    				if (!tickets.getCanonicalPath().startsWith(basePath)) {
    					throw new IOException("Invalid ticket file name");
    				}
    				// If the file already exists, createNewFile leaves it in place and the stream
    				// below overwrites it.
    				tickets.createNewFile();

    				CookieSyncManager.createInstance(TicketsActivity.this);
    				CookieSyncManager.getInstance().startSync();
    				CookieManager cookieManager = CookieManager.getInstance();
    				// The web view's cookies for the ticket site are sent as the Cookie header, so
    				// the download runs in the same session as the page.
    				String auth = cookieManager.getCookie("https://tickets.festival.example");

                    URL ticketURL = new URL(url);
    				URLConnection ticketConnection = ticketURL.openConnection();
    				ticketConnection.setRequestProperty("Cookie", auth);
    				InputStream in = ticketConnection.getInputStream();
                    
    				BufferedInputStream bufin = new BufferedInputStream(in);
    				// The buffer starts at 50 bytes and grows as bytes are read one at a time. The
    				// whole PDF is held in memory before anything is written.
    				ByteArrayBuffer dlbuff = new ByteArrayBuffer(50);
    				try {
    					int read = 0;
    					while ((read=bufin.read())!=-1)
    					dlbuff.append(read);
    				}
    				finally {
    					bufin.close();
    				}
    				FileOutputStream outStream = new FileOutputStream(tickets);

    				try {
    					outStream.write(dlbuff.toByteArray());
    				}
    				finally {
    					outStream.close();
                        }               
                     
				 }
				 catch (Exception e) {
					 // Any exception, including the path check, marks the download as failed.
					 downloaded = false;
					 e.printStackTrace();
				 }
                  
				 final boolean ok = downloaded;
				 // The dialog and the alerts belong to the UI, so they must run on the main
				 // thread.
				 runOnUiThread(new Runnable() {
				 public void run() {
				 progressDialog.dismiss();
                  
				 if (ok) {
					Util.showAlert(
							TicketsActivity.this, 
							"", 
							TicketsActivity.this.getString(R.string.tickets_download_ok));
					
				 } else {
		 			Util.showAlert(
							TicketsActivity.this, 
							"", 
							TicketsActivity.this.getString(R.string.tickets_download_failed));
					view.loadUrl(url);
				 }
				 }
				 });
				 }
				}).start();
                  
			}
			// The result is true for login and barcode URLs and false for all others, which the
			// web view then loads itself.
			return returnValue;
        }
    }

}
