package nl.solrera.festivalapp;

import android.view.ViewGroup;
import android.webkit.WebView;

public abstract  class WebViewHelper {
	
    /**
     * htmlTag holds a "%@" placeholder; every occurrence is replaced with the content.
     */
    public static void loadHtml(WebView webView, String html) {
        // load the html wrapped in the html template and let the view wrap its content
        if (html != null) {
            String htmlData = ApplicationGlobals.htmlTag.replace("%@", html);
            // loadDataWithBaseURL takes the markup as-is; loadData below would need special
            // characters escaped, which "" does not have.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        } else {
            // no description available
            String htmlData = ApplicationGlobals.htmlTag.replace("%@", "");
            webView.loadData(htmlData, "text/html", "UTF-8");
        }
        // webView must already have layout params, i.e. sit in a layout, before this call.
        ViewGroup.LayoutParams layout = webView.getLayoutParams();
        layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(layout);
        webView.forceLayout();
	}
	
}
