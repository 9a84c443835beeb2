/*
 * Stand-in for the maker's client library (com.melralor.zubron): the callbacks of a push
 * registration.
 */
package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

public interface ZubronPushResponse {

    void registrationResponse(Object response) throws MelralorException;

    void registrationError(Object error) throws MelralorException;

    void registrationNetworkError(Object error) throws MelralorException;
}
