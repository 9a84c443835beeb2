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
 * Class used to save in memory grades list
 */
public class GradesProfessorActivitiesModel implements Serializable {

	/**
	 * Changing this value invalidates the saved activities file, and the model then loads empty.
	 */
	private static final long serialVersionUID = 6413549683402924940L;
	private static String TAG = GradesProfessorActivitiesModel.class.getSimpleName();
	private static final String FILENAME = "GradesProfessorActivitiesModel.fwd";

	private static GradesProfessorActivitiesModel sActivitiesModel;

	/**
	 * Keyed by concept id, although getGrade and the timestamp methods name their parameter
	 * courseAndSectionId; both refer to the same map.
	 */
	private HashMap<String, HashMap<String, Object>> activitiesList = new HashMap<String, HashMap<String, Object>>();

	private GradesProfessorActivitiesModel() {
		loadData();
	}// close constructor

	public static GradesProfessorActivitiesModel getInstance() {
		if (sActivitiesModel == null) {
			synchronized (GradesProfessorActivitiesModel.class) {
				// No second null check inside the lock, so racing first calls can create separate
				// instances.
				sActivitiesModel = new GradesProfessorActivitiesModel();
			}// close synchronized
		}// close if
		return sActivitiesModel;
	}// close getInstance

	@SuppressWarnings("unchecked")
	private void loadData() {

		try {
			FileInputStream fileInputStream = Constants.CONTEXT
					.openFileInput(FILENAME);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					fileInputStream);
			sActivitiesModel = (GradesProfessorActivitiesModel) objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();
			// Adopts the map read from the file; on failure the map stays empty.
			this.activitiesList = (HashMap<String, HashMap<String, Object>>) sActivitiesModel.activitiesList;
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
				objectOutputStream.writeObject(sActivitiesModel);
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
			// Truncation comes from MODE_PRIVATE; the file keeps only a stream header, so the next
			// load yields an empty model.
			objectOutputStream.reset();
			activitiesList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}

	}// close removeModel

	/**
	 * Function used to set the grades list of a concept
	 * 
	 * @param conceptId
	 * @param list
	 */
	public void setConceptList(String conceptId, List<GradesVO> list) {
		HashMap<String, Object> hashContent = new HashMap<String, Object>();
		// A null list becomes an explicit null entry, which getConceptList returns as an empty
		// list.
		hashContent.put("list", null);		
		if (list != null) {
			hashContent.put("list", list);
		}// close if		
		hashContent.put("lastUpdate", new Date());
		hashContent.put("isRefresh", false);
		this.activitiesList.put(conceptId, hashContent);
	}// close setConceptList

	/**
	 * Function used to get the grades list
	 * 
	 * @param conceptId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<GradesVO> getConceptList(String conceptId) {
		this.checkIfKeyExists(conceptId);
		List<GradesVO> resultList = (List<GradesVO>) this.activitiesList
				.get(conceptId).get("list");
		if (resultList != null) {
			return resultList;
		}// close if
		else {
			return new ArrayList<GradesVO>();
		}// close else
	}// close getConceptList
	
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
		List<GradesVO> list = (List<GradesVO>) this.activitiesList.get(
				courseAndSectionId).get("list");
		if (list != null) {
			for (GradesVO gradesVO : list) {
				// Returns the first grade whose activity id equals the argument. A stored grade
				// with a null activity id throws NullPointerException.
				if (gradesVO.getActivityId().equals(activityIdPassed)) {
					return gradesVO;
				}// close if
			}// close for
		}// close if
		return null;
	}// close getGrade

	/**
	 * Function used to determine if a key exists will create a key if doesn't
	 * exists
	 * 
	 * @param courseAndSectionId
	 */
	private void checkIfKeyExists(String courseAndSectionId) {
		if (!this.activitiesList.containsKey(courseAndSectionId)) {
			HashMap<String, Object> hashContent = new HashMap<String, Object>();
			// An unseen concept id gets an epoch timestamp, so it reads as older than any real
			// update.
			hashContent.put("lastUpdate", new Date(0));
			hashContent.put("isRefresh", false);
			hashContent.put("list", null);
			this.activitiesList.put(courseAndSectionId, hashContent);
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
		return (Date) this.activitiesList.get(courseAndSectionId).get(
				"lastUpdate");
	}// close getLastUpdate

	/**
	 * Updates the last update time to the current time.
	 * 
	 * @param courseAndSectionId
	 */
	public void setLastUpdate(String courseAndSectionId) {
		this.checkIfKeyExists(courseAndSectionId);
		this.activitiesList.get(courseAndSectionId).put("lastUpdate",
				new Date());
	}// close setLastUpdate

	/**
	 * Retrieve if the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @return
	 */
	public boolean getLastRefresh(String courseAndSectionId) {
		// Needs an existing entry, or this throws NullPointerException.
		return (Boolean) this.activitiesList.get(courseAndSectionId).get(
				"isRefresh");
	}// close getLastRefresh

	/**
	 * Set whether the data is currently being refreshed.
	 * 
	 * @param courseAndSectionId
	 * @param status
	 */
	public void setLastRefresh(String courseAndSectionId, Boolean status) {
		this.activitiesList.get(courseAndSectionId).put("isRefresh", status);
	}// close setLastRefresh	

}// close class
