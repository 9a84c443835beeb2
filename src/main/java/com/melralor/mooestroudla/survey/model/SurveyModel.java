/*
 * Keeps survey lists in memory under string keys, each with a refresh flag and a last-update date,
 * and saves the whole object to one private file by Java serialization. The single instance is
 * created on the first getInstance call, which reads that file. Every getter first creates a
 * default entry for an unknown key, so lookups through them always find an entry. Changes stay in
 * memory until persistData writes the file again.
 */
package com.melralor.mooestroudla.survey.model;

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
 * Stores the surveys of the survey module, one entry per list key
 */
public class SurveyModel implements Serializable {
    private static final long serialVersionUID = 4187295530271893317L;
    /**
     * loadData briefly sets this to the deserialized copy, then getInstance replaces it with the
     * newly built instance, which by then holds the copy's map.
     */
    private static SurveyModel sSurveyModel;
    private static String TAG = SurveyModel.class.getSimpleName();
    /**
     * Opened through openFileInput and openFileOutput, so it lives in the app's private files
     * directory.
     */
    private static String FILENAME = "SurveyModelV2.fwd";
    /**
     * Each key maps to an inner map holding "surveyList", "isRefresh" and "lastUpdate".
     */
    private HashMap<String, HashMap<String, Object>> surveyList;

    private SurveyModel() {
        surveyList = new HashMap<>();
        loadData();
    }

    public static SurveyModel getInstance() {
        if (sSurveyModel == null) {
            synchronized (SurveyModel.class) {
                sSurveyModel = new SurveyModel();
            }
        }
        return sSurveyModel;
    }


    private void loadData() {
        //Load data from the internal file.
        surveyList = new HashMap<>();
        try
        {
            // Constants.CONTEXT must be non-null by the first getInstance call. If the file does
            // not exist yet, the IOException is logged and the map stays empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sSurveyModel = (SurveyModel) is.readObject();
            is.close();
            fis.close();
            surveyList = sSurveyModel.surveyList;
        }catch(IOException e1){
            Log.e(TAG, "Error while reading the file ");
            e1.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }


    public void persistData() {
        //Persist the object to the internal file.
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try{
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Writes the singleton, so the lists for all keys go into the file together;
                // MODE_PRIVATE replaces the previous contents.
                os.writeObject(sSurveyModel);
                os.close();
            }catch (IOException e1){
                Log.e(TAG, "Error while writing the file ");
                e1.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }


    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the file, and clearing the map then empties memory
            // as well.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            surveyList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setSurveyList(String key, List<SurveyVO> value){
        HashMap<String, Object> item = new HashMap<>();
        item.put("surveyList", null);
        // A null list stays stored as null, and getSurveyList then returns an empty list.
        if(value != null){
            item.put("surveyList", value);
        }


        // Setting a list resets the refresh flag and stamps the current time.
        item.put("isRefresh", false);
        item.put("lastUpdate", new Date());
        surveyList.put(key, item);
    }


    public List<SurveyVO> getSurveyList(String key){
        checkIfKeyExists(key);
        // Returns the stored list itself. The empty list given for a null entry is new and not
        // stored, so adding to it changes nothing in the model.
        List<SurveyVO> list = (List<SurveyVO>) surveyList.get(key).get("surveyList");
        if(list != null) {
            return list;
        }else{
            return new ArrayList<>();
        }
    }

    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) surveyList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        surveyList.get(key).put("lastUpdate", new Date());
    }


    public void setLastRefresh(String key, Boolean sync){
        checkIfKeyExists(key);
        surveyList.get(key).put("isRefresh", sync);
    }

    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        // The cast unboxes the stored Boolean.
        return (boolean) surveyList.get(key).get("isRefresh");
    }


    //Check if key no exists, then create data.
    private void checkIfKeyExists(String key){
        if(!surveyList.containsKey(key)){
            HashMap<String, Object> data = new HashMap<>();
            // An unknown key gets the epoch as its last update, refresh false and no list.
            data.put("lastUpdate", new Date(0));
            data.put("isRefresh", false);
            data.put("surveyList", null);
            surveyList.put(key, data);
        }
    }
}
