/*
 * Six kinds of festival item: asset, film event, location, day, news and theme.
 */
package nl.solrera.festivalapp.festivalobjects;

public enum FestivalItemType {
    Asset,
    FilmEvent,
    Location,
    Day,
    News,
    Theme
}
