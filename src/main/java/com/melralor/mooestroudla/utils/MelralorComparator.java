/*
 * Orders JSON objects by a list of keys, comparing the string value of each key in turn, so later
 * keys only break ties.
 */
package com.melralor.mooestroudla.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MelralorComparator implements Comparator<JSONObject> {

    private ArrayList<String> keys;

    public MelralorComparator ( ArrayList<String> keys) {
        this.keys = keys;
    }

    @Override
    public int compare(JSONObject jO1, JSONObject jO2) {

        // A missing key compares as an empty string; with an empty key list every pair is equal.
        int compare = 0;
        for (int i = 0; i < keys.size(); i++) {
            try {
                String key = keys.get(i);
                // String.compareTo is case-sensitive and character-wise, so "10" sorts before "9"
                // and "B" before "a".
                compare = (jO1.has(key) ? jO1.getString(key) : "")
                        .compareTo(jO2.has(key) ? jO2.getString(key) : "");
                if (compare == 0) {
                    continue;
                } else {
                    return compare;
                }
            } catch (JSONException e) {
                Log.i(getClass().getName(), "Cannot get the key " + keys.get(i));
                e.printStackTrace();
            }
        }
        return compare;
    }
}
