/*
 * Fills a TicketBundle from a Tb element. Bd and Ed become the begin and end dates, each Bc
 * becomes a barcode Bitmap appended to the list, Lt sets the location title and Tc sets the ticket
 * count. Unrecognised names fall through to the base class. endElement handles every end tag
 * itself, without forwarding to a sub-parser.
 */
package nl.solrera.festivalapp.parsers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.TicketBundle;

import org.xml.sax.Attributes;

public class TicketBundleParser extends BaseParser {
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return TicketBundle.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		boolean result;
	
		if (localName.equals("Tb")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new TicketBundle();
		
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		TicketBundle t = ((TicketBundle)mItem);
		
		if (localName.equalsIgnoreCase("Bd")) {
			// The pattern has no zone field, so the text is read in the device's default time
			// zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

			try {
				t.beginDate = formatter.parse(currentValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (localName.equalsIgnoreCase("Bc")) {
			// Invalid Base64 makes decode throw IllegalArgumentException. If the bytes are not a
			// decodable image, decodeByteArray returns null, and that null is still appended to
			// barcodes.
			byte[] imgBinary = Base64.decode(currentValue,Base64.DEFAULT);
			Bitmap barcodeImage = BitmapFactory.decodeByteArray(imgBinary,0,imgBinary.length);
			((TicketBundle) mItem).barcodes.add(barcodeImage);
		} else if (localName.equalsIgnoreCase("Ed")) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

			try {
				t.endDate = formatter.parse(currentValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (localName.equalsIgnoreCase("Lt")) {
			t.locationTitle = currentValue;
		} else if (localName.equalsIgnoreCase("Tc")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and that
			// exception is not caught here.
			t.ticketCount = Integer.parseInt(currentValue);
		} else {
			super.endElement(localName, currentValue);
		}
	}
}
