/*
 * Keeps survey question lists in memory under a survey key, each with an extra data map, a sync
 * flag and a last-update date, and saves the whole object to one private file by Java
 * serialization. The single instance is created on the first getInstance call, which loads that
 * file. Every getter first creates a default entry for an unknown key. The question screen calls
 * persistData after each changed answer.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Stores the questions of the survey module, one entry per survey id
 */
public class SurveyQuestionModel implements Serializable {
    private static final long serialVersionUID = 2950183377465108214L;
    /**
     * getInstance ends by pointing this at the newly built instance, which by then holds the map
     * read from the file.
     */
    private static SurveyQuestionModel sSurveyQuestionModel;
    private static String TAG = SurveyQuestionModel.class.getSimpleName();
    private static String FILENAME = "SurveyQuestionModelV2.fwd";
    /**
     * Each key maps to an inner map holding "data", "surveyQuestionList", "sync" and "lastUpdate".
     */
    private HashMap<String, HashMap<String, Object>> surveyQuestionList;

    private SurveyQuestionModel() {
        surveyQuestionList = new HashMap<>();
        loadData();
    }

    public static SurveyQuestionModel getInstance() {
        if (sSurveyQuestionModel == null) {
            // Locks on SurveyQuestionModel.class, the same monitor NewSurveyModel uses.
            synchronized (SurveyQuestionModel.class) {
                sSurveyQuestionModel = new SurveyQuestionModel();
            }
        }
        return sSurveyQuestionModel;
    }


    private void loadData() {
        //Load data from the internal file.
        try
        {
            // Constants.CONTEXT must be non-null by the first getInstance call. Without a file,
            // the IOException is logged and the map stays empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Swaps the singleton for the stored copy and keeps only its map.
            sSurveyQuestionModel = (SurveyQuestionModel) is.readObject();
            is.close();
            fis.close();
            surveyQuestionList = sSurveyQuestionModel.surveyQuestionList;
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
                // Writes the singleton, so the questions for all keys go into the file together,
                // replacing its previous contents.
                os.writeObject(sSurveyQuestionModel);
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
            surveyQuestionList.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setQuestionList(String key, List<SurveyQuestionVO> value, HashMap<String, Object> data){
        HashMap<String, Object> item = new HashMap<>();
        // The data map is stored as given; storing a new list resets sync to false and stamps the
        // current time.
        item.put("data", data);
        item.put("surveyQuestionList", value);
        item.put("sync", false);
        item.put("lastUpdate", new Date());
        surveyQuestionList.put(key, item);
    }


    /**
     * Null while no list was fetched for the key: the description screen then fetches it.
     */
    public List<SurveyQuestionVO> getQuestionList(String key){
        checkIfKeyExists(key);
        return (List<SurveyQuestionVO>) surveyQuestionList.get(key).get("surveyQuestionList");
    }

    public int getSizeList(String key){
        checkIfKeyExists(key);
        // Gives 0 while no list is stored for the key.
        if(surveyQuestionList.get(key).get("surveyQuestionList") != null) {
            return (((List<SurveyQuestionVO>) surveyQuestionList.get(key).get("surveyQuestionList")).size());
        }else{
            return 0;
        }
    }

    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) surveyQuestionList.get(key).get("lastUpdate");
    }

    /**
     * True marks answers given offline that still have to be uploaded.
     */
    public void setSync(String key, Boolean sync){
        checkIfKeyExists(key);
        surveyQuestionList.get(key).put("sync", sync);
    }

    public boolean isSync(String key){
        checkIfKeyExists(key);
        // The cast unboxes the stored Boolean.
        return (boolean) surveyQuestionList.get(key).get("sync");
    }

    //Check if key no exists, then create data.
    private void checkIfKeyExists(String key){
        if(!surveyQuestionList.containsKey(key)){
            HashMap<String, Object> data = new HashMap<>();
            // An unknown key gets the epoch as its last update, sync false, and no data or list.
            data.put("lastUpdate", new Date(0));
            data.put("sync", false);
            data.put("data", null);
            data.put("surveyQuestionList", null);
            surveyQuestionList.put(key, data);
        }
    }
}
