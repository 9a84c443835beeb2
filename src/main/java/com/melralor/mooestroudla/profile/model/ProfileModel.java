/*
 * Keeps per-key profile entries in memory and saves them as one serialized object in the app's
 * private file "ProfileModel.fwd". getInstance builds the shared instance, whose constructor calls
 * loadData to copy the map from any saved copy. Each key maps to a small map holding "profile",
 * "lastUpdate" and "isRefresh". Setters change memory only, so changes reach the file only through
 * persistData.
 */
package com.melralor.mooestroudla.profile.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroudla.app.MelralorApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ProfileModel implements Serializable {

	private static final long serialVersionUID = 5637846962633230043L;

	private static String TAG = ProfileModel.class.getSimpleName();

	private static transient Context CONTEXT = MelralorApp.getAppContext();

	private static ProfileModel sProfileModel;

	private HashMap<String, HashMap<String,Object>> profileList;

	private ProfileModel() {
		profileList = new HashMap<String, HashMap<String,Object>>();
		loadData();
	}

	public static ProfileModel getInstance() {
		if (sProfileModel == null)
			synchronized (ProfileModel.class) {
				sProfileModel = new ProfileModel();
			}

		return sProfileModel;
	}

	private void loadData() {
		FileInputStream fis;
		ObjectInputStream in;
		try {
			fis = CONTEXT.openFileInput("ProfileModel.fwd");
			in = new ObjectInputStream(fis);

			// The deserialized object replaces sProfileModel here, but getInstance then reassigns
			// it to the instance being built, which keeps only the map copied below.
			sProfileModel = (ProfileModel) in.readObject();

			in.close();
			fis.close();

			profileList = sProfileModel.profileList;

		} catch (IOException e) {
			// A missing file on first run also lands here, leaving the map empty.
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
	}

	public void persistData() {
		FileOutputStream fos;
		ObjectOutputStream out;

		try {
			fos = CONTEXT.openFileOutput("ProfileModel.fwd", Context.MODE_PRIVATE);

			try {
				out = new ObjectOutputStream(fos);

				// Writes the shared instance with its whole map, so every stored value must be
				// serializable or the write fails with a logged IOException.
				out.writeObject(sProfileModel);

				out.close();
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
		FileOutputStream fos;
		ObjectOutputStream out;

		try {
			// Opening in MODE_PRIVATE replaces the existing file, so the saved copy is emptied
			// before the in-memory map is cleared.
			fos = CONTEXT.openFileOutput("ProfileModel.fwd", Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.reset();
			profileList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}


	public void setProfile(String key,ProfileVO profile){
		HashMap<String,Object> profileModel = new HashMap<String, Object>();
		profileModel.put("profile", null);
		if(profile != null)
			profileModel.put("profile", profile);
		// Replaces any entry for the key, stamping the current time and resetting isRefresh to
		// false.
		profileModel.put("lastUpdate", new Date());
		profileModel.put("isRefresh", false);

		profileList.put(key, profileModel);
	}


	public ProfileVO getProfile(String key){
		checkIfKeyExists(key);
		return (ProfileVO) profileList.get(key).get("profile");
	}

	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
		return (Date)profileList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		profileList.get(key).put("lastUpdate", new Date());
	}

	/**
	 * Unlike the getters above, this and getLastRefresh skip checkIfKeyExists, so the key must
	 * already have an entry.
	 */
	public void setLastRefresh(String key, Boolean refreshState) {
		profileList.get(key).put("isRefresh", refreshState);
	}

	public boolean getLastRefresh(String key) {
		return (Boolean) profileList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key){
		if(!profileList.containsKey(key)){
			HashMap<String,Object> profileModel = new HashMap<String, Object>();
			// Epoch time makes a never-updated entry older than any real update, so a fresh key's
			// getLastUpdate returns Date(0) and getProfile returns null.
			profileModel.put("lastUpdate", new Date(0));
			profileModel.put("profile", null);
			profileModel.put("isRefresh", false);
			profileList.put(key, profileModel);
		}
	}

}
