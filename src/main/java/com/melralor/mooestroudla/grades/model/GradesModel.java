package com.melralor.mooestroudla.grades.model;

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

/***
 * Class used to save in memory grades and grades information by course and section
 */
public class GradesModel implements Serializable {

	/**
	 * The file holds a serialized instance of this class, so changing this value discards saved
	 * grades on the next load.
	 */
	private static final long serialVersionUID = 4348737717602638029L;
	private static String TAG = GradesModel.class.getSimpleName();
	private static final String FILENAME = "GradesModel.fwd";

	private static GradesModel sGradesModel;

	/**
	 * Each entry maps a course and section id to a map with the keys "list", "info", "lastUpdate"
	 * and "isRefresh".
	 */
	private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

	private GradesModel() {
		loadData();
	}// close constructor

	public static GradesModel getInstance() {
		if (sGradesModel == null) {
			synchronized (GradesModel.class) {
				// The lock does not recheck for null, so concurrent first calls can each build an
				// instance and read the file.
				sGradesModel = new GradesModel();
			}// close synchronized
		}// close if
		return sGradesModel;
	}// close getInstance

	@SuppressWarnings("unchecked")
	private void loadData() {

		try {
			FileInputStream fileInputStream = Constants.CONTEXT
					.openFileInput(FILENAME);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					fileInputStream);
			sGradesModel = (GradesModel) objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();
			// This adopts the deserialized map; on any read failure the map stays empty and the
			// model starts with no cached grades.
			this.gradesList = (HashMap<String, HashMap<String, Object>>) sGradesModel.gradesList;
		}// close try
		catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		}// close catch
		catch (ClassNotFoundException e2) {
			Log.e(TAG, "Error while deserializing");
			e2.printStackTrace();
		}// close catch

	}// close loadData method

	/**
	 * Function used to persist the data into a file in the device.
	 */
	public void persistData() {
		try {
			FileOutputStream fileOutputStream = Constants.CONTEXT
					.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						fileOutputStream);
				objectOutputStream.writeObject(sGradesModel);
				objectOutputStream.close();
			}// close try
			catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}// close catch
		}// close try
		catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}// close persistData

	/**
	 * Function called to clear the stored data and truncate its file
	 */
	public void removeModel() {

		try {
			FileOutputStream fileOutputStream = Constants.CONTEXT
					.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			// Truncation comes from openFileOutput; the file is left with only a stream header, so
			// the next load fails and starts empty.
			objectOutputStream.reset();
			gradesList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}

	}// close removeModel

	/**
	 * Function used to set the grades list of a course and section
	 * 
	 * @param courseAndSectionId
	 * @param list
	 * @param gradesInfo
	 */
	public void setGradesList(String courseAndSectionId, List<GradesVO> list,
			HashMap<String, Object> gradesInfo) {
		HashMap<String, Object> hashContent = new HashMap<String, Object>();
		// "list" and "info" are always present after this call, null when the caller passes null.
		hashContent.put("list", null);
		hashContent.put("info", null);
		if (list != null) {
			hashContent.put("list", list);
		}// close if

		if (gradesInfo != null) {
			hashContent.put("info", gradesInfo);
		}// close if
		hashContent.put("lastUpdate", new Date());
		hashContent.put("isRefresh", false);
		this.gradesList.put(courseAndSectionId, hashContent);
	}// close setGradesList

	/**
	 * Function used to get the grades list
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<GradesVO> getGradesList(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		List<GradesVO> resultList = (List<GradesVO>) this.gradesList.get(
				courseAndSectionId).get("list");
		if (resultList != null) {
			return resultList;
		}// close if
		else {
			return new ArrayList<GradesVO>();
		}// close else
	}// close getGradesList

	/**
	 * Obtain a particular grade
	 * 
	 * @param courseAndSectionId
	 * @param activityIdPassed
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public GradesVO getGrade(String courseAndSectionId, String activityIdPassed) {
		this.checkIfKeyExists(courseAndSectionId);
		List<GradesVO> list = (List<GradesVO>) this.gradesList.get(
				courseAndSectionId).get("list");
		if (list != null) {
			for (GradesVO gradesVO : list) {
				// Compares on the stored item's side, so an item with a null activity id throws
				// NullPointerException. Returns the first match, or null when none matches.
				if (gradesVO.getActivityId().equals(activityIdPassed)) {
					return gradesVO;
				}// close if
			}// close for
		}// close if
		return null;
	}// close getGrade

	/**
	 * Function used to return the grades information
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getGradesInfo(String courseAndSectionId) {
		// Unlike the other getters this does not create the entry, so an unknown id throws
		// NullPointerException. A known id can still return null info.
		return (HashMap<String, Object>) this.gradesList.get(courseAndSectionId).get("info");
	}// close getGradesInfo

	/**
	 * Function used to determine if a key exists will create a key if doesn't
	 * exists
	 * 
	 * @param courseAndSectionId
	 */
	private void checkIfKeyExists(String courseAndSectionId) {
		if (!this.gradesList.containsKey(courseAndSectionId)) {
			HashMap<String, Object> hashContent = new HashMap<String, Object>();
			// The epoch timestamp marks an entry that has never been filled.
			hashContent.put("lastUpdate", new Date(0));
			hashContent.put("isRefresh", false);
			hashContent.put("list", null);
			hashContent.put("info", null);
			this.gradesList.put(courseAndSectionId, hashContent);
		}// close if
	}// close checkIfKeyExists

	/**
	 * Return the last update time of the data
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	public Date getLastUpdate(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		return (Date) this.gradesList.get(courseAndSectionId).get("lastUpdate");
	}// close getLastUpdate

	/**
	 * Updates the last update time to the current time.
	 * 
	 * @param courseAndSectionId
	 */
	public void setLastUpdate(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		this.gradesList.get(courseAndSectionId).put("lastUpdate", new Date());
	}// close setLastUpdate

	/**
	 * Retrieve if the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	public boolean getLastRefresh(String courseAndSectionId) {
		// Needs an existing entry; an id never touched by a setter or a checked getter throws
		// NullPointerException.
		return (Boolean) this.gradesList.get(courseAndSectionId).get(
				"isRefresh");
	}// close getLastRefresh

	/**
	 * Set whether the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @param state
	 */
	public void setLastRefresh(String courseAndSectionId, Boolean state) {
		this.gradesList.get(courseAndSectionId).put("isRefresh", state);
	}// close setLastRefresh
}// close class
