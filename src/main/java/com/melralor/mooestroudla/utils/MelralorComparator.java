package com.melralor.mooestroudla.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders JSON objects by the string values of the keys in list order; the first key that differs
 * decides.
 */
public class MelralorComparator implements Comparator<JSONObject> {

    private ArrayList<String> keys;

    public MelralorComparator ( ArrayList<String> keys) {
        this.keys = keys;
    }

    @Override
    public int compare(JSONObject jO1, JSONObject jO2) {

        // With an empty key list, or when every lookup fails, this returns -1 for every pair,
        // which breaks the symmetry a sort expects.
        int compare = -1;
        for (int i = 0; i < keys.size(); i++) {
            try {
                compare = jO1.getString(keys.get(i)).compareTo(jO2.getString(keys.get(i)));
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
