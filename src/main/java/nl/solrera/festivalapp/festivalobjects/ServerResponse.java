/*
 * Carries the parsed result of one server call: a response type telling the caller which payload
 * to read, plus either a single item or a collection. Built with no arguments, a response reads as
 * an error with an empty list. errorMessage and itemToExtend have no constructor parameter and are
 * set directly on the public fields.
 */
package nl.solrera.festivalapp.festivalobjects;

public class ServerResponse {
    public enum ServerResponseType {
        ServerResponseTypeAccount,
        ServerResponseTypeCalendar,
        ServerResponseTypeCalendarItem,
        ServerResponseTypeDay,
        ServerResponseTypeDays,
        ServerResponseTypeError,
        ServerResponseTypeFilmEvent,
        ServerResponseTypeFilmEvents,
        ServerResponseTypeHandShake,
        ServerResponseTypeInfo,
        ServerResponseTypeLocation,
        ServerResponseTypeLocations,
        ServerResponseTypeNewsList,
        ServerResponseTypeNewsItem,
        ServerResponseTypeScreening,
        ServerResponseTypeTheme,
        ServerResponseTypeThemes,
        ServerResponseTypeMediaClip,
        ServerResponseTypeLocationTypes,
        ServerResponseTypeNewsTypes,
        ServerResponseTypeTagList,
        ServerResponseTypeTag,
        ServerResponseTypeUser,
        ServerResponseTypeStatus,
        ServerResponseTypeInvalidTokenResponse,
        ServerResponseTypeTicketBundle,
        ServerResponseTypeTicketBundleList,
    }

    /**
     * Error is the default type, and list starts empty rather than null.
     */
    public ServerResponseType responseType = ServerResponseType.ServerResponseTypeError;
    public FestivalItemCollection list = new FestivalItemCollection();
    public String errorMessage;
    public FestivalItem item;
    public FestivalItem itemToExtend;

    public ServerResponse()
    {

    }
    public ServerResponse(ServerResponseType _responseType)
    {
        responseType = _responseType;
    }
    /**
     * Sets only item; list keeps its empty default.
     */
    public ServerResponse(ServerResponseType _responseType, FestivalItem item)
    {
        responseType = _responseType;
        this.item = item;
    }
    /**
     * Replaces the default list; item stays null.
     */
    public ServerResponse(ServerResponseType _responseType, FestivalItemCollection list)
    {
        responseType = _responseType;
        this.list = list;
    }
}
