/*
 * Caches file lists by key in one process-wide instance and saves it with Java serialization to a
 * private app file. The constructor loads any saved copy, persistData writes it back and
 * removeModel empties it. Each key maps to an inner map with "fileList", "lastUpdate" and
 * "isRefresh" entries. Getters that go through checkIfKeyExists create a default entry on first
 * use.
 */
package com.melralor.mooestroudla.file.model;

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

public class FileModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;
	private static 			   String TAG = FileModel.class.getSimpleName();
	private static 		       String FILENAME = "FileModel.fwd";
	private					   HashMap<String, HashMap<String, Object>> fileList;
	private 				   static FileModel sFileModel;
	
	private FileModel(){
		this.fileList = new HashMap<String, HashMap<String,Object>>();
		
		loadData();
	}
	
	public static FileModel getInstance() {
		if(sFileModel == null){
			synchronized (FileModel.class) {
				sFileModel = new FileModel();
			}
		}
		
		return sFileModel;
	}

	/**
	 * Reading sets sFileModel to the deserialized object, and this instance takes over its map.
	 * getInstance then stores this instance in sFileModel, so the singleton is the new object
	 * holding the loaded data. On a read or class failure, the empty map from the constructor
	 * stays.
	 */
	private void loadData() {
		try {

			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);

			ObjectInputStream is = new ObjectInputStream(fis);
			FileModel.sFileModel = (FileModel) is.readObject();
			
			is.close();
			fis.close();
			
			this.fileList = sFileModel.fileList;

		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
	}

	/**
	 * Writes sFileModel, which is this instance once getInstance has returned; errors are only
	 * logged.
	 */
	public void persistData() {
		try {
			
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(FileModel.sFileModel);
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
	
	public void removeModel() {
		try {
			// Private, non-append mode discards the file's previous contents.
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();

			this.fileList.clear();
		} catch (Exception ex) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Replaces any entry for the key, stamping it with the current time and a false refresh flag.
	 */
	public void setFileList(String key, List<FileVO> fileList) {
		HashMap<String, Object> fileMap = new HashMap<String, Object>();
		fileMap.put("fileList", fileList);
		fileMap.put("lastUpdate", new Date());
		fileMap.put("isRefresh", false);
		
		if(this.fileList != null)
			this.fileList.put(key, fileMap);
	}

	@SuppressWarnings("unchecked")
	public List<FileVO> getFileList(String key) {
		checkIfKeyExists(key);
		
		List<FileVO> fileList = (List<FileVO>) this.fileList.get(key).get("fileList");
		
		// A default entry holds a null list, so callers get an empty list instead.
		return (fileList != null? fileList : new ArrayList<FileVO>());
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		
		return (Date) this.fileList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		
		this.fileList.get(key).put("lastUpdate", new Date());
	}
	
	/**
	 * Unlike the getters above, this method and getLastRefresh do not create a missing entry, so
	 * the key must already exist.
	 */
	public void setLastRefresh(String key, Boolean isRefresh) {
		this.fileList.get(key).put("isRefresh", isRefresh);
	}
	
	public boolean getLastRefresh(String key) {
		return (Boolean) this.fileList.get(key).get("isRefresh");
	}
	
	private void checkIfKeyExists(String key) {
		if (!this.fileList.containsKey(key)) {
			HashMap<String, Object> fileMap = new HashMap<String, Object>();
			// Epoch time marks an entry that was never loaded, so it is older than any real
			// update.
			fileMap.put("lastUpdate", new Date(0L));
			fileMap.put("fileList", null);
			fileMap.put("isRefresh", false);

			this.fileList.put(key, fileMap);
		}
	}
}
