/*
 * A festival item holding three strings: badge, token and user id, each initially null.
 */
package nl.solrera.festivalapp.festivalobjects;

public class AccountToken extends FestivalItem {
    public String badge;
    public String token;
    public String userId;
}
