/*
 * Carries a server error message; the constructor starts it as null.
 */
package nl.solrera.festivalapp.festivalobjects;

public class ServerError extends FestivalItem
{
    public ServerError()
    {
        errorMessage = null;
    }

    public String errorMessage;
}
