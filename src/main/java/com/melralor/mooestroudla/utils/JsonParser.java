/*
 * Wraps org.json lookups so that callers get a fallback value. The string and boolean readers
 * check the object and the key first. The object and array readers parse a whole JSON text on each
 * call and catch parse errors. loadJSONFromAsset produces such a text from an asset.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads values out of JSON without throwing: a missing key, a null object or bad JSON gives the
 * default (an empty object or array for the object and array readers).
 */
public class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();

    public static String getString(JSONObject object, String key, String defaultValue) {
        // isNull also sends an explicit JSON null to the default instead of to optString.
        if (object == null || !object.has(key) || object.isNull(key)) return defaultValue;
        String value = object.optString(key, defaultValue);
        // An empty JSON object stored under the key comes back from optString as "{}" and is
        // replaced by the default; a non-empty object is returned as its JSON text.
        return "{}".equals(value) ? defaultValue : value;
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        // Unlike getString, there is no isNull check here; optBoolean then decides and falls back
        // to the default for values it cannot read as a boolean.
        if (object == null || !object.has(key)) return defaultValue;
        return object.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(String json, String key) {
        try {
            // optJSONObject gives null when the key is missing or holds no object, so that case
            // falls through to the empty result. Reading several keys parses the text once per
            // call.
            JSONObject value = new JSONObject(json).optJSONObject(key);
            if (value != null) return value;
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Cannot read the object " + key);
        }
        // A new empty object on each call, so callers can add to it without affecting one another.
        return new JSONObject();
    }

    public static JSONArray getJSONArray(String json, String key) {
        try {
            JSONArray value = new JSONObject(json).optJSONArray(key);
            if (value != null) return value;
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Cannot read the array " + key);
        }
        return new JSONArray();
    }

    /** The asset's text, or null when it cannot be read. */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // available() sizes the buffer. The loop fills it until it is full or the stream ends,
            // and only the bytes read are decoded. For example, if 100 bytes are reported and the
            // stream ends after 80, the string comes from 80 bytes with no trailing zeros.
            byte[] buffer = new byte[in.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the asset " + fileName);
            // Callers must handle null; passed on to getJSONObject or getJSONArray, it ends in
            // their catch and yields an empty result.
            return null;
        }
    }
}
