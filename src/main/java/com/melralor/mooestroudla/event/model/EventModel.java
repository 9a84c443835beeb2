/*
 * Caches, per string key, a list of EventVO objects with a last-update date and a refresh flag,
 * inside one process-wide instance that is saved to and read back from an app-private file through
 * Java serialization. The constructor reads the file, and persistData later writes the current
 * instance back. The list and date getters first create a default entry for an unknown key, while
 * the refresh-flag accessors expect the entry to exist already. All file access goes through
 * Constants.CONTEXT, so it must be set before the first getInstance call, or the logging in
 * loadData throws.
 */
package com.melralor.mooestroudla.event.model;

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

public class EventModel implements Serializable {

    /**
     * A saved file is only readable by a class with this same value; a mismatch makes readObject
     * throw an IOException, which loadData catches, so the model starts empty.
     */
    private static final long serialVersionUID = -4019864409775976800L;

    private static EventModel sEventModel;

    private static String TAG = EventModel.class.getSimpleName();

    /**
     * The same name is used to read, write and truncate the file in the app's private storage.
     */
    private static String FILENAME = "EventModel.fwd";

    /**
     * Each key maps to an inner map holding "eventList" (a List of EventVO, or null), "lastUpdate"
     * (a Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<>();

    private EventModel() {
        loadData();
    }

    /**
     * Method for singleton instance EventModel
     */
    public static EventModel getInstance() {
        if (sEventModel == null) {
            synchronized (EventModel.class) {
                // The constructor's loadData briefly points sEventModel at the deserialized object
                // and copies its map into the new instance; this assignment then replaces that
                // reference with the new instance, which now shares the saved map.
                sEventModel = new EventModel();
            }
        }
        return sEventModel;
    }

    private void loadData() {

        try {
            Log.d("BEFORE", "=======Constants.CONTEXT.toString()========");
            Log.d(Constants.CONTEXT.toString(), "=======Constants.CONTEXT.toString()========");
            Log.d("AFTER", "=======Constants.CONTEXT.toString()========");
            // Before anything has been saved the file does not exist, so this throws
            // FileNotFoundException, which is an IOException and is caught below; eventList then
            // stays an empty map.
            FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            sEventModel = (EventModel) objectInputStream.readObject();

            objectInputStream.close();
            fileInputStream.close();
            // Only the map is taken from the deserialized object; the rest of this instance is
            // kept.
            eventList = sEventModel.eventList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Method for persist data this singleton class
     */
    public void persistData() {
        try {
            // MODE_PRIVATE replaces any earlier contents, so each save writes the whole model
            // again.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // This writes the static instance, which is the same object as this one when it
                // was obtained through getInstance.
                objectOutputStream.writeObject(sEventModel);
                objectOutputStream.close();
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
     * Method for remove data the file
     */
    public void removeModel() {
        try {
            // Opening with MODE_PRIVATE truncates the saved file, so no stored model remains to be
            // read on the next load.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            // Clearing the in-memory map as well means the current instance and the file both end
            // up empty.
            eventList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Method to set EventList
     */
    public void setEventList(String key, List<EventVO> eventList) {

        // Any entry already stored under the key is replaced as a whole, and the date is reset to
        // now and the refresh flag to false.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("eventList", null);
        if (eventList != null) {
            map.put("eventList", eventList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.eventList.put(key, map);
    }

    /**
     * Method to get EventList
     */
    public List<EventVO> getEventList(String key) {

        Log.d(key, "======key in model=====");
        checkIfKeyExists(key);
        List<EventVO> list = new ArrayList<EventVO>();
        // A stored null list yields a new empty list; otherwise the stored list object itself is
        // returned.
        if (eventList.get(key).get("eventList") != null) {
            list = (List<EventVO>) eventList.get(key).get("eventList");
        }
        return list;
    }

    /**
     * Method to get LastUpdate
     */
    public Date getLastUpdate(String key) {

        checkIfKeyExists(key);
        // For a key seen for the first time this returns new Date(0), so the entry looks as old as
        // possible.
        return (Date) eventList.get(key).get("lastUpdate");
    }

    /**
     * Method to set LastUpdate
     */
    public void setLastUpdate(String key) {

        checkIfKeyExists(key);
        eventList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Method to set setLastRefresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {

        // There is no checkIfKeyExists call here, so the key must already have an entry or get
        // returns null and put throws a NullPointerException.
        eventList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Method to get LastRefresh
     */
    public boolean getLastRefresh(String key) {

        // The stored Boolean is unboxed, so the key must already have an entry holding a non-null
        // flag.
        return (boolean) eventList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {

        if (!eventList.containsKey(key)) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            // With an epoch date and a null list, a new key reads as an empty list that was never
            // updated.
            map.put("lastUpdate", new Date(0));
            map.put("eventList", null);
            map.put("isRefresh", false);
            eventList.put(key, map);
        }
    }
}
