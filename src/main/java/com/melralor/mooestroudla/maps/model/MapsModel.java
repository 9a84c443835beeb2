/*
 * Keeps, for each key, a map holding "mapsList", "lastUpdate" and "isRefresh", and saves the whole
 * model to the private file MapsModel.fwd with Java serialization. A single shared instance loads
 * that file when it is first built. Callers change entries and then call persistData themselves.
 * Constants.CONTEXT must be set before the first getInstance.
 */
package com.melralor.mooestroudla.maps.model;

import android.app.Activity;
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

public class MapsModel implements Serializable {
    private static final long serialVersionUID = 65848554070686305L;
    private static String TAG = MapsModel.class.getSimpleName();
    private static String FILENAME = "MapsModel.fwd";
    private static MapsModel MapsModel;
    /**
     * Maps each key to its entry with the keys "mapsList", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> mapsList;

    private MapsModel() {
        this.mapsList = new HashMap<>();
        loadData();
    }

    public static MapsModel getInstance() {
        if (MapsModel == null)
            synchronized (MapsModel.class) {
                MapsModel = new MapsModel();

            }
        return MapsModel;
    }

    private void loadData() {
        mapsList = new HashMap<>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // This sets the static field to the object read from the file, but getInstance then
            // overwrites it with the instance under construction. Only the loaded mapsList is
            // kept.
            MapsModel = (MapsModel) is.readObject();
            is.close();
            fis.close();
            // If reading fails, the empty map created above stays in place.
            mapsList = MapsModel.mapsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Activity.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Writes the static instance, which after getInstance is this object.
                os.writeObject(MapsModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel(){
        try {
            // Opening the file for output without append empties its old contents. The in-memory
            // entries are then cleared, and any failure is only logged.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Activity.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            mapsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setMapsList(String key, List<MapsSearchVO> MapsList) {
        HashMap<String, Object> map = new HashMap<>();
        // A null list is stored as null, and getMapsList turns it into an empty list.
        map.put("mapsList", null);
        if (MapsList != null)
            map.put("mapsList", MapsList);
        // Storing a list also ends the in-flight state and stamps the current time.
        map.put("isRefresh", false);
        map.put("lastUpdate", new Date());
        this.mapsList.put(key, map);
    }

    @SuppressWarnings("unchecked")
    public List<MapsSearchVO> getMapsList(String key) {
        checkIfKeyExists(key);
        // Returns the stored list itself, not a copy.
        List<MapsSearchVO> list = (List) this.mapsList.get(key).get("mapsList");
        if (list != null)
            return list;
        else
            return new ArrayList<>();
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.mapsList.get(key).put("lastUpdate", new Date());
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.mapsList.get(key).get("lastUpdate");
    }

    /**
     * No checkIfKeyExists here, so the key must already have an entry.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        this.mapsList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        return (boolean) this.mapsList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!mapsList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            // Date(0) marks a key that was never loaded.
            map.put("lastUpdate", new Date(0L));
            map.put("isRefresh", false);
            map.put("mapsList", null);
            this.mapsList.put(key, map);
        }
    }
}
