/*
 * Stand-in for the maker's client library (com.melralor.zubron), which no registry serves:
 * a small working client of the mashup server, written from the app's calls.
 */
package com.melralor.zubron;

import android.content.Context;

import com.melralor.zubron.api.Zubron;

public class ZubronFactory {

    /** System property that points the client at another server than the one the app names. */
    public static final String URL_PROPERTY = "zubron.url";

    public static Zubron createZubron(Context context, String appId, String appSecret, String baseUrl, String version) {
        String url = System.getProperty(URL_PROPERTY, baseUrl);
        return new Zubron(appId, url, version);
    }
}
