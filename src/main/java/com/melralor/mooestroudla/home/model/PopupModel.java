/*
 * Keeps one in-process cache of popup lists, keyed by a caller string, and saves it to an
 * app-private file with Java serialization. Each key holds a row with the list, an isRefresh flag
 * and a lastUpdate date. getInstance builds the single instance, and its constructor reads the
 * file back. Callers then use the per-key getters and setters and call persistData to write the
 * current state. The getters that create missing rows keep lookups from returning null, and
 * removeModel empties both the file and the map.
 */
package com.melralor.mooestroudla.home.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroudla.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Model for <strong>PopupVO</strong>
 */
public class PopupModel implements Serializable {
    private static final long serialVersionUID = 65848554070686305L;
    private static String TAG = PopupModel.class.getSimpleName();
    private static PopupModel sPopupModel;
    private static String FILENAME = "PopupModel.fwd";
    /**
     * Each key maps to a row with the entries "popupList" (a List of PopupVO or null), "isRefresh"
     * (Boolean) and "lastUpdate" (Date). The accessors cast the values back to those types.
     */
    private HashMap<String, HashMap<String, Object>> popupList = new HashMap<>();

    private PopupModel() {
        this.loadData();
    }

    public static PopupModel getInstance() {
        // Creation is gated only by the null check, and the lock is taken after it.
        if (sPopupModel == null)
            synchronized (PopupModel.class) {
                sPopupModel = new PopupModel();
            }
        return sPopupModel;
    }

    private void loadData() {
        // The map starts empty, so a missing or unreadable file still leaves a usable, empty
        // cache. An IOException (including a missing file) or a ClassNotFoundException is only
        // logged.
        this.popupList = new HashMap<>();
        FileInputStream fis;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The deserialized object replaces sPopupModel for a moment. Only its map is kept,
            // copied into this instance two lines below, and getInstance then stores this
            // instance.
            sPopupModel = (PopupModel) ois.readObject();
            ois.close();
            fis.close();
            this.popupList = ((PopupModel) sPopupModel).popupList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Save this model to file.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(fos);
                // Writes the static instance, so every key in its map goes to the file in one
                // object graph.
                oos.writeObject(sPopupModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Remove saved model from file.
     */
    public void removeModel() {
        FileOutputStream oos;
        try {
            // Opening in MODE_PRIVATE replaces the file's previous content, so the saved model is
            // gone even before the map is cleared.
            oos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(oos).reset();
            this.popupList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setPopupList(String key, List<PopupVO> popupList) {
        HashMap<String, Object> row = new HashMap<>();
        // The entry starts as null and takes the list only when one is given. A null argument
        // leaves a row that getPopupList turns into an empty list.
        row.put("popupList", null);
        if (popupList != null)
            row.put("popupList", popupList);

        // Storing a list resets the refresh flag and stamps the current time as the last update.
        row.put("isRefresh", false);
        row.put("lastUpdate", new Date());
        this.popupList.put(key, row);
    }

    public List<PopupVO> getPopupList(String key) {
        this.checkIfKeyExists(key);
        List<PopupVO> popupVOList = (List<PopupVO>) this.popupList.get(key).get("popupList");
        if (popupVOList != null)
            return popupVOList;
        else
            return new ArrayList<>();
    }

    public void setLastUpdate(String key) {
        this.checkIfKeyExists(key);
        this.popupList.get(key).put("lastUpdate", new Date());
    }

    public Date getLastUpdate(String key) {
        this.checkIfKeyExists(key);
        return (Date) this.popupList.get(key).get("lastUpdate");
    }

    /**
     * This method creates no row, so the key must already exist, set through setPopupList or
     * through a getter that calls checkIfKeyExists.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        this.popupList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        // Unboxes the stored Boolean, with the same precondition on the key as setLastRefresh.
        return (boolean) this.popupList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!this.popupList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            // A missing key gets the epoch as its last update, so it compares older than any real
            // update time.
            row.put("lastUpdate", new Date(0));
            row.put("isRefresh", false);
            row.put("popupList", null);
            this.popupList.put(key, row);
        }
    }
}
