/*
 * Stand-in for the maker's client library (com.melralor.zubron): the checked exception that its
 * callbacks may throw.
 */
package com.melralor.zubron.exception;

public class MelralorException extends Exception {

    public MelralorException(String message) {
        super(message);
    }
}
