/*
 * Builds a share email for a festival item and hands it to a chooser of sending apps. The item
 * overload picks subject and body templates by runtime type and fills their {title} and {url}
 * placeholders. It then calls the string overload, which sends the body as HTML in an ACTION_SEND
 * intent.
 */
package nl.solrera.festivalapp;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendar;
import nl.solrera.festivalapp.festivalobjects.News;

public abstract class MailUtils {
	
	public static void sendMail(FestivalItem item, Context context) {
		String subject = null;
		String body = null;
	    
		// check which type of object we got and prepare email according to params
		String url = "";
	    if (FilmEvent.class.isInstance(item)) {
	    	// Film and news links are the configured festival URL with the item's url appended.
	    	url = context.getString(R.string.setting_festival_url) + item.url;
	    	subject = context.getString(R.string.film_email_subject).replace("{title}", item.title);
            body = context.getString(R.string.film_email_body).replace("{title}", item.title).replace("{url}", url);
	    } else if (News.class.isInstance(item)) {
	    	url = context.getString(R.string.setting_festival_url) + item.url;
	    	subject = context.getString(R.string.news_email_subject).replace("{title}", item.title);
            body = context.getString(R.string.news_email_body).replace("{title}", item.title).replace("{url}", url);
	    } else if (MyFestivalCalendar.class.isInstance(item)) {
	    	MyFestivalCalendar calendar = (MyFestivalCalendar)item;
	    	// A calendar uses its own share URL and only the {url} placeholder, since its subject
	    	// has no title.
	    	url = calendar.emailShareURL;
	    	subject = context.getString(R.string.calendar_email_subject);
            body = context.getString(R.string.calendar_email_body).replace("{url}", url);
	    }
	    // For any other item type, subject and body stay null and a mail is still composed.
	    sendMail(subject, body, context);
	}

	public static void sendMail(String subject, String body, Context context) {
        // compose email and let the user choose the app to send it with
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the HTML body into styled text for apps that accept it.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body)); 
        context.startActivity(Intent.createChooser(emailIntent, "Email via:"));
	}

	
	
}
