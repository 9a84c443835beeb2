/*
 * Stand-in for the maker's client library (com.melralor.zubron): the callbacks of a mashup call.
 * Each receives the server's body (JSON text) or the error's description.
 */
package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

public interface ZubronMashupResponse {

    void mashupFinishedWithResponse(Object response) throws MelralorException;

    void mashupFinishedWithError(Object error) throws MelralorException;

    void mashupNetworkError(Object error) throws MelralorException;
}
