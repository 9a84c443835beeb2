/*
 * Caches per-key lists of Attendance_Professor_Session_DetailVO in one lazily created instance and
 * saves it to, or loads it from, the private file AttendanceModel_Professor_Session_Detail.fwd.
 * Each key maps to its own small map holding the list, an isRefresh flag and a lastUpdate date.
 * setAttList replaces an entry whole and stamps it with the current time, while most getters first
 * call checkIfKeyExists so an unknown key gets an empty default entry dated Date(0). Nothing
 * reaches the disk until persistData is called.
 */
package com.melralor.mooestroudla.attendance.model;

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

public class AttendanceModel_Professor_Session_Detail implements Serializable {

    private static final long serialVersionUID = 4641826691903108844L;

    private static String TAG = AttendanceModel_Professor_Session_Detail.class.getSimpleName();
    private static AttendanceModel_Professor_Session_Detail sAttendanceModel;

    /**
     * Outer key is the sessionStudent id; inner keys are attendanceList_Professor_Session_Detail,
     * isRefresh and lastUpdate.
     */
    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Session_Detail = new HashMap<String, HashMap<String, Object>>();

    private AttendanceModel_Professor_Session_Detail(){
        this.loadData();
    }

    /**
     * The instance is made on the first call; its constructor runs loadData, which may point
     * sAttendanceModel at the deserialized object, but the assignment here then replaces it with
     * the new instance, which by then holds the loaded map.
     */
    public static AttendanceModel_Professor_Session_Detail getInstance() {
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel_Professor_Session_Detail.class) {
                sAttendanceModel = new AttendanceModel_Professor_Session_Detail();
            }
        }
        return sAttendanceModel;
    }

    /**
     * The map is reset first so a missing or unreadable file, including the FileNotFoundException
     * on first run, leaves an empty cache; errors are logged, not thrown.
     */
    private void loadData() {
        attendanceList_Professor_Session_Detail = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream file_in = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Session_Detail.fwd");
            ObjectInputStream ous = new ObjectInputStream(file_in);
            sAttendanceModel = (AttendanceModel_Professor_Session_Detail) ous.readObject();
            ous.close();
            file_in.close();
            attendanceList_Professor_Session_Detail = sAttendanceModel.attendanceList_Professor_Session_Detail;
        } catch (IOException ioe) {
            Log.e(TAG, "Error while reading the file ");
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Error while deserializing");
            cnfe.printStackTrace();
        }
    }

    /**
     * Writes the whole sAttendanceModel object, replacing the file; every stored list and its
     * elements must be serializable, or the resulting IOException is only logged.
     */
    public void persistData() {
        try {
            FileOutputStream file_out =	Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session_Detail.fwd", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream ous = new ObjectOutputStream(file_out);
                ous.writeObject(sAttendanceModel);
                ous.close();
            } catch (IOException ioe) {
                Log.e(TAG, "Error while writing the file ");
                ioe.printStackTrace();
            }
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "Error while writing the file ");
            fnfe.printStackTrace();
        }
    }

    /**
     * Opening the file for private output truncates it, then the in-memory map is cleared; any
     * exception is logged and swallowed.
     */
    public void removeModel() {
        try {
            FileOutputStream file_out = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session_Detail.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream ous = new ObjectOutputStream(file_out);
            ous.reset();
            this.attendanceList_Professor_Session_Detail.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any entry for the key, keeping a null list as null, resetting isRefresh to false
     * and lastUpdate to now.
     */
    public void setAttList(String sessionStudent, List<Attendance_Professor_Session_DetailVO> attendanceList) {
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();

        sessionMap.put("attendanceList_Professor_Session_Detail" , null);
        if (attendanceList != null) {
            sessionMap.put("attendanceList_Professor_Session_Detail" , attendanceList);
        }
        sessionMap.put("isRefresh", false);
        sessionMap.put("lastUpdate", new Date());

        this.attendanceList_Professor_Session_Detail.put(sessionStudent, sessionMap);
    }

    /**
     * Returns the stored list itself, so changes to it alter the cache; a missing list or unknown
     * key gives a fresh empty list that is not stored.
     */
    @SuppressWarnings("unchecked")
    public List<Attendance_Professor_Session_DetailVO> getAttList(String sessionStudent){
        this.checkIfKeyExists(sessionStudent);
        List<Attendance_Professor_Session_DetailVO> tempAttVO = (List<Attendance_Professor_Session_DetailVO>) this.attendanceList_Professor_Session_Detail.get(sessionStudent).get("attendanceList_Professor_Session_Detail");
        if(tempAttVO != null){
            return tempAttVO;
        }else {
            return new ArrayList<Attendance_Professor_Session_DetailVO>();
        }
    }

    /**
     * A key with no loaded data returns Date(0), the epoch.
     */
    public Date getLastUpdate(String sessionStudent) {
        this.checkIfKeyExists(sessionStudent);
        return (Date) this.attendanceList_Professor_Session_Detail.get(sessionStudent).get("lastUpdate");
    }

    public void setLastUpdate(String sessionStudent) {
        this.checkIfKeyExists(sessionStudent);
        this.attendanceList_Professor_Session_Detail.get(sessionStudent).put("lastUpdate", new Date());
    }

    /**
     * No call to checkIfKeyExists here, so the key must already have an entry or get returns null
     * and put throws a NullPointerException.
     */
    public void setLastRefresh(String sessionStudent, Boolean isRefresh){
        this.attendanceList_Professor_Session_Detail.get(sessionStudent).put("isRefresh", isRefresh);
    }

    /**
     * Also needs an existing entry; the stored Boolean is unboxed on return.
     */
    public boolean getLastRefresh(String sessionStudent){
        return (Boolean) this.attendanceList_Professor_Session_Detail.get(sessionStudent).get("isRefresh");
    }

    /**
     * Default entry: epoch lastUpdate, isRefresh false and no list.
     */
    private void checkIfKeyExists(String sessionStudent) {
        if (!attendanceList_Professor_Session_Detail.containsKey(sessionStudent)) {
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            tempHashMap.put("lastUpdate",          new Date(0));
            tempHashMap.put("isRefresh",           false);
            tempHashMap.put("attendanceList_Professor_Session_Detail", null);
            this.attendanceList_Professor_Session_Detail.put(sessionStudent, tempHashMap);
        }
    }
}
