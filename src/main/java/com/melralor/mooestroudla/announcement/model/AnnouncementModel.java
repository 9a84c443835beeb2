package com.melralor.mooestroudla.announcement.model;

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
 * Model for Announcements
 */
public class AnnouncementModel implements Serializable {

    /**
     * The fixed serialVersionUID keeps files already written by persistData readable. If it
     * changes, loadData fails with an IOException and the model starts empty.
     */
    private static final long serialVersionUID = 5637846962633230043L;
    private static String TAG = AnnouncementModel.class.getSimpleName();
    /**
     * This one file in app-private storage is shared by loadData, persistData and removeModel.
     */
    private static String FILENAME = "AnnouncementModel.fwd";
    private static AnnouncementModel sAnnouncementModel;
    private HashMap<String, HashMap<String, Object>> annList = new HashMap<>();

    /**
     * Private constructor for singleton
     */
    private AnnouncementModel() {
        // Every new instance first tries to restore the stored state, so a first getInstance call
        // may do file I/O.
        loadData();
    }

    /**
     * Get the announcement model instance
     *
     * @return AnnouncementModel
     */
    public static AnnouncementModel getInstance() {

        if (sAnnouncementModel == null) {

            synchronized (AnnouncementModel.class) {
                // loadData, run by this constructor, already sets sAnnouncementModel to the
                // deserialized copy. This assignment then replaces it with the new instance, which
                // shares that copy's annList map.
                sAnnouncementModel = new AnnouncementModel();
            }

        }

        return sAnnouncementModel;
    }

    /**
     * Load the announcement data
     */
    private void loadData() {

        try {
            FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is2 = new ObjectInputStream(fileInputStream);
            // The stored object becomes the static instance for now. Only its map is kept below,
            // so this instance and the stored one share the same annList.
            sAnnouncementModel = (AnnouncementModel) is2.readObject();
            is2.close();
            fileInputStream.close();
            // If reading fails at any step, annList stays the empty map from the field
            // initializer.
            annList = sAnnouncementModel.annList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Persist the announcement data
     */
    public void persistData() {
        try {
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
                // This writes the static instance, not this. The two are the same once getInstance
                // has returned.
                oos.writeObject(sAnnouncementModel);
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
     * Remove the model
     */
    public void removeModel() {

        try {
            // Opening the file in private mode truncates its previous content
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream outStream = new ObjectOutputStream(fileOutputStream);
            outStream.reset();
            // The in-memory entries are cleared only after the file was opened. If opening throws,
            // they are kept.
            annList.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Set the announcement list
     *
     * @param key  the key
     * @param list the list
     */
    public void setAnnList(String key, List<AnnouncementVO> list) {
        HashMap<String, Object> item = new HashMap<>();

        // The entry keeps a null "annList" when list is null. getAnnList turns that into an empty
        // list.
        item.put("annList", null);
        if (list != null) {
            item.put("annList", list);
        }
        item.put("lastUpdate", new Date());

        // Storing a fresh list always resets the refresh flag to false.
        item.put("isRefresh", false);
        this.annList.put(key, item);
    }

    /**
     * Get the announcement list
     *
     * @param key the key
     * @return List
     */
    public List<AnnouncementVO> getAnnList(String key) {
        // This guarantees an entry for key, so get(key) below never returns null.
        checkIfKeyExists(key);

        List<AnnouncementVO> lista = (List<AnnouncementVO>) this.annList.get(key).get("annList");
        if (lista != null) {

            return lista;
        } else {
            // The empty list is new on each call and is not stored, so items added to it are lost.
            return new ArrayList<>();
        }
    }

    /**
     * Get the last update
     *
     * @param key The key
     * @return Date
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);

        // An unknown key yields new Date(0), the epoch, so any age check treats it as long out of
        // date.
        return (Date) this.annList.get(key).get("lastUpdate");
    }

    /**
     * Set the lastUpdate
     *
     * @param key the key
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.annList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Sets if the page is the last to be refresh
     *
     * @param key        The key
     * @param lastRefresh the refresh
     */
    public void setLastRefresh(String key, Boolean lastRefresh) {
        // The entry is not created here. key must already have been set by setAnnList or a getter,
        // or this throws NullPointerException.
        this.annList.get(key).put("isRefresh", lastRefresh);
    }

    /**
     * Get if the last the page was refresh
     *
     * @param key The key
     * @return boolean
     */
    public boolean getLastRefresh(String key) {
        // As with setLastRefresh, key must already exist. The stored Boolean is unboxed, so a null
        // value set through setLastRefresh would throw here.
        return (Boolean) this.annList.get(key).get("isRefresh");
    }

    /**
     * Check if key exists
     *
     * @param key The key
     */
    private void checkIfKeyExists(String key) {

        if (!annList.containsKey(key)) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("lastUpdate", new Date(0));
            item.put("annList", null);
            item.put("isRefresh", false);
            annList.put(key, item);
        }
    }
}
