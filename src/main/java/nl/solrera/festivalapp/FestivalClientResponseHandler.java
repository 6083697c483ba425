/*
 * Callback that receives each ServerResponse for requests queued by FestivalClient.
 */
package nl.solrera.festivalapp;

import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public interface FestivalClientResponseHandler {
    
    void responseReceived(ServerResponse response);
}
