/*
 * Keeps a process-wide cache of historical-course data keyed by a string, and saves it in a
 * private app file by Java serialization. Each key maps to an inner map with info,
 * historicalCourseList, lastUpdate and isRefresh entries. getInstance creates the single instance
 * on first use, and its constructor loads the saved map. persistData writes the whole instance
 * back, so callers change entries and then call it. Most accessors call checkIfKeyExists, which
 * fills a missing key with defaults; setLastRefresh and getLastRefresh do not, so they need an
 * entry made earlier by another call.
 */
package com.melralor.mooestroudla.historicalcourse.model;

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

public class HistoricalCourseModel implements Serializable {

    /**
     * A mismatch with the saved file makes readObject throw, which loadData logs, leaving the map
     * empty.
     */
    private static final long serialVersionUID = 5637846967453230043L;

    /**
     * TAG of the class.
     **/
    private static String TAG = HistoricalCourseModel.class.getSimpleName();

    private static String FILENAME = "HistoricalCourseModel.fwd";

    /**
     * Object that contains the data.
     **/
    private HashMap<String, HashMap<String, Object>> historicalCourseList = new HashMap<>();

    /**
     * Model instance.
     **/
    private static HistoricalCourseModel sHistoricalCourseModel;

    /**
     * Returns singleton class instance.
     */
    public static HistoricalCourseModel getInstance() {
        // The constructor runs loadData; the instance returned is the one built here, because this
        // assignment happens after loadData returns and replaces the deserialized object that
        // loadData stored.
        if (sHistoricalCourseModel == null) {
            synchronized (HistoricalCourseModel.class) {
                sHistoricalCourseModel = new HistoricalCourseModel();
            }
        }

        return sHistoricalCourseModel;
    }

    private HistoricalCourseModel() {
        loadData();
    }

    /**
     * Retrieves from file the data
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream iis = new ObjectInputStream(fis);
            // Deserialization doesn't run this class's constructor, so reading the file doesn't
            // recurse into loadData.
            sHistoricalCourseModel = (HistoricalCourseModel) iis.readObject();
            iis.close();
            fis.close();
            // Only the map is taken over; static fields, including the instance reference, aren't
            // part of the serialized data.
            historicalCourseList = sHistoricalCourseModel.historicalCourseList;

        } catch (IOException e) {
            // A missing file, as on first run, is a FileNotFoundException and so an IOException;
            // it lands here and the map stays empty.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Saves into the file the data.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the singleton whole; only its non-static map ends up in the file,
                // including entries whose info or list is null.
                oos.writeObject(sHistoricalCourseModel);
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
     * Method for remove the file.
     */
    public void removeModel() {

        try {
            // Opening in MODE_PRIVATE replaces the file's previous contents.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            // Once cleared, every key is recreated with defaults by checkIfKeyExists on its next
            // use.
            historicalCourseList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Stores the historical course list for the given key.
     *
     * @param key   the key.
     * @param list the list.
     */
    public void setHistoricalCourseList(String key, List<HistoricalCourseVO> list) {
        // Rebuilds the whole entry: existing info is kept, the list replaced, lastUpdate set to
        // now and isRefresh cleared; getHistoricalCourseInfo creates the entry first for a new
        // key.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("info", getHistoricalCourseInfo(key));
        hashMap.put("historicalCourseList", list);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        historicalCourseList.put(key, hashMap);
    }

    /**
     * Returns the historical course list stored for the given key.
     *
     * @param key the key.
     */
    public List<HistoricalCourseVO> getHistoricalCourseList(String key) {
        checkIfKeyExists(key);
        List<HistoricalCourseVO> list = (List<HistoricalCourseVO>) historicalCourseList.get(key).get("historicalCourseList");
        // A non-null list is the stored object itself, so changes to it alter the cache; a null
        // one gives a fresh empty list that isn't stored.
        return list != null ? list : new ArrayList<HistoricalCourseVO>();
    }

    /**
     * Stores the historical course info for the given key.
     *
     * @param key   the key.
     * @param historicalCourseInfoVO the course info.
     */
    public void setHistoricalCourseInfo(String key, HistoricalCourseInfoVO historicalCourseInfoVO) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Keeps the stored list; for a key with no list this stores an empty list instead of null.
        hashMap.put("historicalCourseList", getHistoricalCourseList(key));
        hashMap.put("info", historicalCourseInfoVO);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        historicalCourseList.put(key, hashMap);
    }

    /**
     * Returns the historical course info stored for the given key.
     *
     * @param key the key.
     */
    public HistoricalCourseInfoVO getHistoricalCourseInfo(String key) {
        checkIfKeyExists(key);
        HistoricalCourseInfoVO historicalCourseInfoVO = (HistoricalCourseInfoVO) historicalCourseList.get(key).get("info");
        // Null for a new key until a summary is saved for it.
        return historicalCourseInfoVO;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // A new key gets Date(0), the Unix epoch.
        return (Date) historicalCourseList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean lastRefresh) {
        // Doesn't call checkIfKeyExists, so the entry must already exist.
        historicalCourseList.get(key).put("isRefresh", lastRefresh);
    }

    public boolean getLastRefresh(String key) {
        // Unboxes the stored Boolean, so the entry must exist; checkIfKeyExists always stores
        // false there.
        return (boolean) historicalCourseList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!historicalCourseList.containsKey(key)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("info", null);
            // Defaults are no info or list, an epoch lastUpdate and isRefresh false.
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("historicalCourseList", null);
            hashMap.put("isRefresh", false);
            historicalCourseList.put(key, hashMap);
        }
    }
}
