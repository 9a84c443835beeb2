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
 * Class used to save in memory the students of professor by course and
 * section
 */
public class GradesProfessorStudentsModel implements Serializable {

	/**
	 * Changing this value makes the stored students file fail to load.
	 */
	private static final long serialVersionUID = -6799247319639138738L;
	private static String TAG = GradesProfessorStudentsModel.class
			.getSimpleName();
	private static final String FILENAME = "GradesProfessorStudentsModel.fwd";

	private static GradesProfessorStudentsModel sStudentsModel;

	/**
	 * Each entry maps a course and section id to a map with the keys "list", "lastUpdate" and
	 * "isRefresh".
	 */
	private HashMap<String, HashMap<String, Object>> studentsList = new HashMap<String, HashMap<String, Object>>();

	private GradesProfessorStudentsModel() {
		loadData();
	}// close constructor

	public static GradesProfessorStudentsModel getInstance() {
		if (sStudentsModel == null) {
			synchronized (GradesProfessorStudentsModel.class) {
				// Racing first calls can each construct and load an instance, because null is not
				// rechecked inside the lock.
				sStudentsModel = new GradesProfessorStudentsModel();
			}// close synchronized
		}// close if
		return sStudentsModel;
	}// close getInstance

	@SuppressWarnings("unchecked")
	private void loadData() {

		try {
			FileInputStream fileInputStream = Constants.CONTEXT
					.openFileInput(FILENAME);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					fileInputStream);
			sStudentsModel = (GradesProfessorStudentsModel) objectInputStream
					.readObject();
			objectInputStream.close();
			fileInputStream.close();
			// Adopts the deserialized map; on a missing or corrupt file the map stays empty.
			this.studentsList = (HashMap<String, HashMap<String, Object>>) sStudentsModel.studentsList;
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
				objectOutputStream.writeObject(sStudentsModel);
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
			// The file is truncated on open and left with only a stream header, so the next load
			// reads nothing and starts empty.
			objectOutputStream.reset();
			studentsList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}

	}// close removeModel

	/**
	 * Function used to set the students list of a professor
	 * 
	 * @param courseAndSectionId
	 * @param list
	 */
	public void setStudentsList(String courseAndSectionId,
			List<StudentsVO> list) {
		HashMap<String, Object> hashContent = new HashMap<String, Object>();
		hashContent.put("list", null);
		if (list != null) {
			hashContent.put("list", list);
		}// close if
		// Replacing the entry also resets isRefresh to false.
		hashContent.put("lastUpdate", new Date());
		hashContent.put("isRefresh", false);
		this.studentsList.put(courseAndSectionId, hashContent);
	}// close setStudentsList

	/**
	 * Function used to get the students list for a particular course and
	 * section
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<StudentsVO> getStudentsList(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		List<StudentsVO> resultList = (List<StudentsVO>) this.studentsList.get(
				courseAndSectionId).get("list");
		if (resultList != null) {
			return resultList;
		}// close if
		else {
			return new ArrayList<StudentsVO>();
		}// close else
	}// close getStudentsList

	/**
	 * Function used to determine if a key exists will create a key if doesn't
	 * exists
	 * 
	 * @param courseAndSectionId
	 */
	private void checkIfKeyExists(String courseAndSectionId) {
		if (!this.studentsList.containsKey(courseAndSectionId)) {
			HashMap<String, Object> hashContent = new HashMap<String, Object>();
			// The epoch date marks data that has never been fetched.
			hashContent.put("lastUpdate", new Date(0));
			hashContent.put("isRefresh", false);
			hashContent.put("list", null);
			this.studentsList.put(courseAndSectionId, hashContent);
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
		return (Date) this.studentsList.get(courseAndSectionId).get(
				"lastUpdate");
	}// close getLastUpdate

	/**
	 * Updates the last update time to the current time.
	 * 
	 * @param courseAndSectionId
	 */
	public void setLastUpdate(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		this.studentsList.get(courseAndSectionId).put("lastUpdate", new Date());
	}// close setLastUpdate

	/**
	 * Retrieve if the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	public boolean getLastRefresh(String courseAndSectionId) {
		// Needs an existing entry for the id, or this throws NullPointerException.
		return (Boolean) this.studentsList.get(courseAndSectionId).get(
				"isRefresh");
	}// close getLastRefresh

	/**
	 * Set whether the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @param status
	 */
	public void setLastRefresh(String courseAndSectionId, Boolean status) {
		// Needs an existing entry for the id, or this throws NullPointerException.
		this.studentsList.get(courseAndSectionId).put("isRefresh", status);
	}// close setLastRefresh

}// close class
