/*
 * Contract for running an Action against a URL with keyed parameters, returning a boolean.
 */
package com.melralor.mooestroudla.utils;

import java.util.HashMap;

public interface IMelralorTask {

    public boolean executeTask( Action action, String url, HashMap<String, Object> params);
}
