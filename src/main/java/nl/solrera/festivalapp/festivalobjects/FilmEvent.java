/*
 * A festival item for a film, event or combined programme, with its credits, screenings, tags and
 * inherited assets. The constructor maps a type string to FilmEventType, and subtitle builds a
 * summary line from that type and the credit fields.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.content.Context;

import java.util.ArrayList;

import nl.solrera.IFFR2015.R;

public class FilmEvent extends AssetFestivalItem {
    public String directors = null;
    public ArrayList<FilmEvent> filmEvents = new ArrayList<FilmEvent>();
    public ArrayList<InfoItem> filmInfo = new ArrayList<InfoItem>();
    public boolean hasVideo = false;
    public String lengthInMinutes = null;
    public String productionCountries = null;
    public String synopsis = null;
    public ArrayList<Screening> screenings = new ArrayList<Screening>();
    public ArrayList<Tag> tags = new ArrayList<Tag>();
    public FilmEventType type = FilmEventType.Film;

    /**
     * Matching ignores case, and any other string leaves the default Film type.
     */
    public FilmEvent(String itemType) {
        // "Film", "Event", "CombinedProgramme"
        if (itemType.equalsIgnoreCase("Film")) {
            this.type = FilmEventType.Film;
        } else if (itemType.equalsIgnoreCase("Event")) {
            this.type = FilmEventType.Event;
        } else if (itemType.equalsIgnoreCase("CombinedProgramme")) {
            this.type = FilmEventType.CombinedProgramme;
        }

    }

    public enum FilmEventType {
        Film,
        Event,
        CombinedProgramme
    }

    public String subtitle(Context ctx) {

        // events and combined programmes show their type; films show countries, directors and length
        String returnValue = "";
        if (this.type == FilmEventType.Event) {
            // Uses localized resource strings from the given context.
            returnValue = ctx.getString(R.string.event);
        } else if (this.type == FilmEventType.CombinedProgramme) {
            returnValue = ctx.getString(R.string.combined_programme);
        } else {
            // Each non-empty part is prefixed with " - ". For example, countries NL and length 90
            // give " - NL - 90 min.", trimmed below to "NL - 90 min.", and no parts leaves an
            // empty string.
            if (productionCountries != null && productionCountries.length() > 0) {
                returnValue += " - " + productionCountries;
            }
            if (directors != null && directors.length() > 0) {
                returnValue += " - " + directors;
            }
            if (lengthInMinutes != null && lengthInMinutes.length() > 0) {
                returnValue += " - " + lengthInMinutes + " min.";
            }
            if (returnValue.length() > 0) {
                // substring(3) strips exactly the three-character separator before the first part.
                returnValue = returnValue.substring(3);
            }
        }
        return returnValue;
    }

}
