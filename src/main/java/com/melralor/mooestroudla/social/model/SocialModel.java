package com.melralor.mooestroudla.social.model;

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
 * Process-wide singleton whose per-key map is written to app-private storage by Java
 * serialization; the stored file holds a whole SocialModel.
 */
public class SocialModel implements Serializable {

    /**
     * Fixed so files written earlier still deserialize after compatible changes to the fields;
     * changing it makes old files fail with an IOException and load as empty.
     */
    private static final long serialVersionUID = 65848554070686305L;
    private static SocialModel sLoginSocialModel;
    private static String TAG = SocialModel.class.getSimpleName();
    private static String FILENAME = "SocialModel.fwd";
    private HashMap<String, HashMap<String, Object>> socialList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Private constructor.
     */
    private SocialModel() {
        loadData();
    }

    /**
     * This method is used to load singleton.
     *
     * @return Singleton
     */
    public static SocialModel getInstance() {
        // The null check runs outside the lock and is not repeated inside it, so two threads can
        // each build an instance; the one assigned last wins.
        if (sLoginSocialModel == null) {
            synchronized (SocialModel.class) {
                sLoginSocialModel = new SocialModel();
            }
        }
        return sLoginSocialModel;
    }

    /**
     * This method is used to load the serialized model.
     */
    private void loadData() {
        // Reset first so that a missing or unreadable file leaves an empty map rather than a null
        // one.
        socialList = new HashMap<String, HashMap<String, Object>>();
        FileInputStream fis;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Deserializing assigns the static field to the object read from the file, and this
            // instance then takes that object's map, so both share one map.
            sLoginSocialModel = (SocialModel) is.readObject();
            is.close();
            fis.close();
            // Runs only when reading succeeded; on any failure the empty map from above stays.
            socialList = sLoginSocialModel.socialList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();

        }
    }

    /**
     * This method is used to serialize SocialModel.
     */
    public void persistData() {

        FileOutputStream outputStream;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream os = new ObjectOutputStream(outputStream);
                // Writes the static instance, not this, so the saved map is the one that instance
                // holds.
                os.writeObject(sLoginSocialModel);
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

    /**
     * This method remove the model
     */
    public void removeModel() {
        FileOutputStream outputStream;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(outputStream);
            // Opening with MODE_PRIVATE truncates the file, so the next load fails to read and
            // starts empty; the in-memory map is then cleared too.
            os.reset();

            socialList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * This method is used to assign the list value.
     *
     * @param key         String with class key
     * @param socialItems List with social items
     */
    public void setSocialList(String key, List<SocialVO> socialItems) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        // A null list stays stored under the key, so getSocialList returns an empty list rather
        // than failing.
        values.put("socialList", null);
        if (socialItems != null) {
            values.put("socialList", socialItems);
        }
        // Storing new items clears the forced-refresh flag and stamps the update time with now.
        values.put("isRefresh", false);
        values.put("lastUpdate", new Date());
        socialList.put(key, values);
    }

    /**
     * This method is used to get socialList.
     *
     * @param key String with class key
     * @return social List
     */
    public List<SocialVO> getSocialList(String key) {
        // Creates defaults for an unknown key, so the lookup below never hits a missing entry.
        checkIfKeyExists(key);

        Object data = socialList.get(key).get("socialList");
        List<SocialVO> feedItemList = (List<SocialVO>) data;
        if (feedItemList != null)
            return feedItemList;
        // A fresh empty list each time; adding to it does not change the model.
        return new ArrayList<SocialVO>();
    }

    /**
     * Set last update date.
     *
     * @param key String with class key
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        socialList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Get last update date.
     *
     * @param key String with class key
     * @return Date with last update date
     */
    public Date getLastUpdate(String key) {
        // For a key never stored this returns new Date(0), which callers can compare against to
        // mean "never updated".
        checkIfKeyExists(key);
        return (Date) socialList.get(key).get("lastUpdate");
    }

    /**
     * Assign a boolean to force a refresh
     *
     * @param key       String with class key
     * @param isRefresh Boolean to force a refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        // No key check here: an unknown key makes get return null and this line throw
        // NullPointerException.
        socialList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Get an value to know if class is force a refresh
     *
     * @param key String with class key
     * @return boolean telling whether a refresh is forced
     */
    public boolean getLastRefresh(String key) {
        // Same as above for unknown keys; the cast back to boolean also fails if the stored value
        // were null.
        return (Boolean) socialList.get(key).get("isRefresh");
    }

    /**
     * Check if the key exists in the model and create default values if not
     *
     * @param key String with class key
     */
    private void checkIfKeyExists(String key) {
        if (!socialList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            // Epoch zero marks "never updated", distinct from any real timestamp.
            values.put("lastUpdate", new Date(0));
            values.put("isRefresh", false);
            values.put("socialList", null);
            socialList.put(key, values);
        }
    }

}
