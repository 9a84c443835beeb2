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
 * Class used to save in memory the students by course and section
 */
public class GradesActivityModel implements Serializable {

	/**
	 * The file holds a serialized instance of this class, so changing this value makes files
	 * written before the change fail to load, and the model then starts empty.
	 */
	private static final long serialVersionUID = 4348737717607638029L;
	private static String TAG = GradesActivityModel.class.getSimpleName();
	private static final String FILENAME = "GradesActivityModel.fwd";

	/**
	 * Set twice on a first load: loadData assigns the deserialized copy here, then getInstance
	 * overwrites it with the instance being built.
	 */
	private static GradesActivityModel sGradesModel;

	/**
	 * Each entry maps a course and section id to a map with the keys "list", "lastUpdate" and
	 * "isRefresh"; the getters cast those values without checking.
	 */
	private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

	private GradesActivityModel() {
		loadData();
	}// close constructor

	public static GradesActivityModel getInstance() {
		if (sGradesModel == null) {
			synchronized (GradesActivityModel.class) {
				// The null test sits outside the lock and is not repeated inside it, so two
				// threads arriving together can each build and load an instance.
				sGradesModel = new GradesActivityModel();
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
			// The object read from the file is only a carrier: its map is copied over at the end
			// of this block, and getInstance then replaces this field with the instance under
			// construction.
			sGradesModel = (GradesActivityModel) objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();
			// This adopts the loaded map, so the returned singleton and the file share one map. If
			// the file is missing or unreadable the catches below leave the map empty.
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
				// Writes the static instance, which after getInstance is this object, so the map
				// filled through the setters is what reaches the file.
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
			// Opening in MODE_PRIVATE truncates the file, and the new stream writes only its
			// header, so a later loadData reads no object and falls into the IOException branch.
			objectOutputStream.reset();
			gradesList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}

	}// close removeModel

	/**
	 * Function used to set the student list of a course and section
	 * 
	 * @param courseAndSectionId
	 * @param list
	 */
	public void setStudentList(String courseAndSectionId,
			List<StudentsVO> list) {
		HashMap<String, Object> hashContent = new HashMap<String, Object>();
		// A null list is stored as an explicit null; getStudentList turns it into an empty list.
		hashContent.put("list", null);
		if (list != null) {
			hashContent.put("list", list);
		}// close if
		// Storing the whole entry resets the refresh flag to false and stamps the entry with the
		// current time.
		hashContent.put("lastUpdate", new Date());
		hashContent.put("isRefresh", false);
		this.gradesList.put(courseAndSectionId, hashContent);
	}// close setStudentList

	/**
	 * Function used to get the student list
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<StudentsVO> getStudentList(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		List<StudentsVO> resultList = (List<StudentsVO>) this.gradesList.get(
				courseAndSectionId).get("list");
		if (resultList != null) {
			return resultList;
		}// close if
		else {
			return new ArrayList<StudentsVO>();
		}// close else
	}// close getStudentList

	/**
	 * Function used to determine if a key exists will create a key if doesn't
	 * exists
	 * 
	 * @param courseAndSectionId
	 */
	private void checkIfKeyExists(String courseAndSectionId) {
		if (!this.gradesList.containsKey(courseAndSectionId)) {
			HashMap<String, Object> hashContent = new HashMap<String, Object>();
			// Date(0) is the epoch, so an id never stored reports its last update as older than
			// any real one.
			hashContent.put("lastUpdate", new Date(0));
			hashContent.put("isRefresh", false);
			hashContent.put("list", null);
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
		// No checkIfKeyExists here: an id never stored or read before throws NullPointerException
		// on the missing entry.
		return (Boolean) this.gradesList.get(courseAndSectionId).get(
				"isRefresh");
	}// close getLastRefresh

	/**
	 * Set whether the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @param status
	 */
	public void setLastRefresh(String courseAndSectionId, Boolean status) {
		// Same precondition as getLastRefresh: the entry must already exist, or this throws
		// NullPointerException.
		this.gradesList.get(courseAndSectionId).put("isRefresh", status);
	}// close setLastRefresh	

}// close class
