/*
 * Keeps survey question lists by string key and serializes the singleton to its own private file,
 * with the same load-on-construct and persist-on-demand flow. Each entry holds
 * "surveyQuestionList", a "sync" flag, "lastUpdate" and a "data" map. Timestamp and closed-state
 * values live inside that data map. Only some accessors create a default entry, and the default
 * has a null data map. So the data-map methods expect setQuestionList to have stored a non-null
 * map for the key first.
 */
package com.melralor.mooestroudla.newsurvey.model;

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
 * Stores the surveys Questions
 */
public class SurveyQuestionModel implements Serializable {
    private static final long serialVersionUID = 5637846962633230043L;
    private static SurveyQuestionModel sSurveyQuestionModel;
    private static String TAG = NewSurveyModel.class.getSimpleName();
    private static String FILENAME = "SurveyModelQuestion.fwd";
    private HashMap<String, HashMap<String, Object>> surveyQuestionList;

    private SurveyQuestionModel() {
        surveyQuestionList = new HashMap<>();
        loadData();
    }

    public static SurveyQuestionModel getInstance() {
        if (sSurveyQuestionModel == null) {
            synchronized (NewSurveyModel.class) {
                sSurveyQuestionModel = new SurveyQuestionModel();
            }
        }
        return sSurveyQuestionModel;
    }


    /**
     * The constructor has already set an empty map, which stays in place if reading fails.
     */
    private void loadData() {
        //Load data from the internal file.
        try
        {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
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
                // Writes the static instance rather than this, so getInstance must have run.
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


    /**
     * Opening the file in private output mode truncates the saved data; the in-memory map is then
     * cleared.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            surveyQuestionList.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * The data map is stored by reference, so the timestamp setters below write into the caller's
     * map.
     */
    public void setQuestionList(String key, List<SurveyQuestionVO> value, HashMap<String, Object> data){
        HashMap<String, Object> item = new HashMap<>();
        item.put("data", data);
        item.put("surveyQuestionList", value);
        item.put("sync", false);
        item.put("lastUpdate", new Date());
        surveyQuestionList.put(key, item);
    }


    /**
     * Returns null if setQuestionList stored a null list; a default entry yields an empty list.
     */
    public List<SurveyQuestionVO> getQuestionList(String key){
        checkIfKeyExists(key);
        return (List<SurveyQuestionVO>) surveyQuestionList.get(key).get("surveyQuestionList");
    }

    /**
     * Returns 0 when the stored list is null.
     */
    public int getSizeList(String key){
        checkIfKeyExists(key);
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
     * Does not create a default entry, so the key must already be present.
     */
    public void setSync(String key, Boolean sync){
        surveyQuestionList.get(key).put("sync", sync);
    }

    public boolean isSync(String key){
        checkIfKeyExists(key);
        return (boolean) surveyQuestionList.get(key).get("sync");
    }

    /**
     * Does not create an entry, but most getters do, so calling one of them makes this return true
     * for that key afterwards.
     */
    public boolean hasQuestion(String key){
        return surveyQuestionList.get(key) != null;
    }


    //Check if key no exists, then create data.
    private void checkIfKeyExists(String key){
        if(!surveyQuestionList.containsKey(key)){
            HashMap<String, Object> data = new HashMap<>();
            data.put("lastUpdate", new Date(0));
            data.put("sync", false);
            data.put("data", null);
            data.put("surveyQuestionList", new ArrayList<>());
            surveyQuestionList.put(key, data);
        }
    }

    /**
     * Falls back to the current time in milliseconds when no timestamp is stored, which includes
     * every default entry because its data map is null.
     */
    public long getTimestamp(String key){
        checkIfKeyExists(key);
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        if(data != null && data.containsKey("timestamp")){
            return (long) data.get("timestamp");
        }
        return new Date().getTime();
    }

    /**
     * Needs a non-null data map, which only setQuestionList can provide.
     */
    public void updateTimestamp(String key, long ts){
        checkIfKeyExists(key);
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        data.put("timestamp", ts);
    }

    /**
     * Unboxes the stored value, so setDiffTimestamp must have run for this key.
     */
    public long getDiffTimestamp(String key){
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        return (long) data.get("diffTimestamp");
    }

    public void setDiffTimestamp(String key, long ts){
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        data.put("diffTimestamp", ts);
    }

    /**
     * Unboxes the stored value, so setPreviousClientTS must have run for this key.
     */
    public long getPreviousClientTS(String key){
     HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
     return (long) data.get("previousClientTS");
    }

    public void setPreviousClientTS(String key, long ts){
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        data.put("previousClientTS", ts);
    }

    /**
     * Reports false when the flag was never set.
     */
    public boolean isSurveyClosed(String key) {
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        return data.containsKey("surveyClosed") ? (boolean) data.get("surveyClosed") : false;
    }

    public void setSurveyClosed(String key, boolean surveyClosed) {
        HashMap<String, Object> data = (HashMap<String, Object>) surveyQuestionList.get(key).get("data");
        data.put("surveyClosed", surveyClosed);
    }

    /**
     * With three questions, index 2 returns the last one, while index 3 or an empty list returns
     * null.
     */
    public SurveyQuestionVO getQuestion(String key, int index) {
        checkIfKeyExists(key);
        List<SurveyQuestionVO> questionList = getQuestionList(key);
        return (questionList != null && questionList.size() > 0 && index < questionList.size()) ?
                questionList.get(index) : null;
    }
}
