/*
 * Keeps contact-us text per type key, each entry with its last-update time and a refresh flag, in
 * one process-wide instance that is stored with Java serialization in the app's private file
 * "ContactUs.fwd". On first use, getInstance builds the instance, and the constructor loads any
 * saved copy from disk. Callers change entries through the setters and must call persistData to
 * write them out. removeModel empties the map and reopens the file for output. Every file access
 * goes through Constants.CONTEXT, so it must be set before the first getInstance call.
 */
package com.melralor.mooestroudla.contactUs.model;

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
import java.util.Date;
import java.util.HashMap;

public class ContactUsModel implements Serializable {

    private static final long serialVersionUID = 5637846967453230043L;
    private static ContactUsModel sFileModel;
    private static String TAG = ContactUsModel.class.getSimpleName();
    private static String FILENAME = "ContactUs.fwd";
    /**
     * Outer key is the caller's type; each inner map holds "contactUs" (String), "lastUpdate"
     * (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> contactUs;

    private ContactUsModel() {
        contactUs = new HashMap<>();
        loadData();

    }

    public static ContactUsModel getInstance() {
        if (sFileModel == null) {
            synchronized (ContactUsModel.class) {
                sFileModel = new ContactUsModel();
            }
        }
        return sFileModel;
    }

    private void loadData(){
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // While the constructor runs, sFileModel briefly points at the deserialized copy, and
            // getInstance then overwrites it with the new instance. The next line keeps the loaded
            // data by taking over the copy's map.
            sFileModel = (ContactUsModel) ois.readObject();
            ois.close();
            fis.close();
            contactUs=sFileModel.contactUs;
        } catch (IOException err) {
            Log.e(TAG, "Error while reading the file ");
            err.printStackTrace();
        } catch (ClassNotFoundException err) {
            Log.e(TAG, "Error while deserializing");
            err.printStackTrace();
        }
    }

    public void persistData() {

        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the singleton, not necessarily this, so persistData should be called on
                // the getInstance result.
                oos.writeObject(sFileModel);
                oos.close();
            } catch (IOException err) {
                Log.e(TAG, "Error while writing the file ");
                err.printStackTrace();
            }
        } catch (FileNotFoundException err) {
            Log.e(TAG, "Error while writing the file ");
            err.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The stream is opened in MODE_PRIVATE, which replaces the file's old contents before
            // the in-memory map is cleared.
            oos.reset();
            contactUs.clear();
        } catch (Exception err) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setContactUs(String type, String contactUs) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("contactUs", contactUs);
        info.put("lastUpdate", new Date());
        // Every set starts a fresh entry, so an earlier refresh flag is reset to false.
        info.put("isRefresh", false);
        this.contactUs.put(type, info);
    }

    public String getContactUs(String type) {
        checkIfKeyExists(type);
        return (String) contactUs.get(type).get("contactUs");
    }

    public Date getLastUpdate(String type) {
        checkIfKeyExists(type);
        return (Date) contactUs.get(type).get("lastUpdate");
    }

    public void setLastUpdate(String type) {
        checkIfKeyExists(type);
        this.contactUs.get(type).put("lastUpdate", new Date());
    }

    /**
     * There is no checkIfKeyExists here, so the type must already have an entry or the get returns
     * null.
     */
    public void setLastRefresh(String type, Boolean refresh) {
        this.contactUs.get(type).put("isRefresh", refresh);
    }

    /**
     * Also needs an existing entry; unboxing a missing value throws NullPointerException.
     */
    public boolean getLastRefresh(String type) {
        return (boolean) this.contactUs.get(type).get("isRefresh");
    }

    /**
     * Creates a default entry for an unknown type. For example, getLastUpdate("x") on an empty
     * model returns new Date(0) (the epoch), and getContactUs("x") returns "".
     */
    private void checkIfKeyExists(String key) {
        if (!contactUs.containsKey(key)) {
            HashMap<String, Object> contactus = new HashMap<>();
            contactus.put("lastUpdate", new Date(0));
            contactus.put("contactUs", "");
            contactus.put("isRefresh", false);
            contactUs.put(key, contactus);
        }
    }
}
