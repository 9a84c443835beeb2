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

/**
 * Process-wide cache of student attendance, one entry per session key, written as a whole to the
 * internal file "AttendanceModel.fwd". Each entry map holds "attendanceList", "data", "isRefresh"
 * and "lastUpdate".
 */
public class AttendanceModel implements Serializable {

    private static final long serialVersionUID = 5637846962633230043L;

    private static String TAG    = AttendanceModel.class.getSimpleName();
    private static AttendanceModel sAttendanceModel;

    private HashMap<String, HashMap<String, Object>> attendanceList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Constructor privado; carga los datos guardados en el almacenamiento interno.
     *
     */
    private AttendanceModel(){
        this.loadData();
    }

    /**
     * Abre una instancia en el caso de no existir una o la que se encuentre en memoria.
     *
     * @return AttendanceModel
     */
    public static AttendanceModel getInstance() {
        // The null check sits outside the lock, so two threads can each build an instance; the
        // last assignment wins.
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel.class) {
                // The constructor may itself set sAttendanceModel to the deserialized object, and
                // this assignment then replaces it with the new instance, which shares that
                // object's map.
                sAttendanceModel = new AttendanceModel();
            }
        }
        return sAttendanceModel;
    }

    /**
     * Carga del almacenamiento interno en el caso de existir
     *
     */
    private void loadData() {
        // Starts empty so a missing or unreadable file leaves an empty cache rather than null.
        attendanceList = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream file_in = Constants.CONTEXT.openFileInput("AttendanceModel.fwd");
            ObjectInputStream ous = new ObjectInputStream(file_in);
            // A stored file from an incompatible class version fails here and is treated like no
            // file.
            sAttendanceModel = (AttendanceModel) ous.readObject();
            ous.close();
            file_in.close();
            attendanceList = sAttendanceModel.attendanceList;
        } catch (IOException ioe) {
            Log.e(TAG, "Error while reading the file ");
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Error while deserializing");
            cnfe.printStackTrace();
        }
    }

    /**
     * Crea o sustiuye los "Serializable" en el almacenamiento interno del dispositivo.
     *
     */
    public void persistData() {
        try {
            FileOutputStream file_out =	Constants.CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream ous = new ObjectOutputStream(file_out);
                // Writes the static singleton, not this; both are the same object once getInstance
                // has run.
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
     * Se borra el archivo de la memoria interna
     *
     */
    public void removeModel() {
        try {
            FileOutputStream file_out = Constants.CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream ous = new ObjectOutputStream(file_out);
            // Opening the file in MODE_PRIVATE truncates it; only the stream header is written
            // afterwards, so the next load fails to read an object and starts empty.
            ous.reset();
            this.attendanceList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Carga los contenidos de la <List<AttendanceVO>  y lo mezcla con <HashMap<String, Object>
     * con el formato original.
     *
     * @param session  es el identificador para almacenar los datos
     * @param attendanceList  <List<AttendanceVO> que se cargará
     * @param attendanceData <HashMap<String, Object>
     */
    public void setAttList(String session, List<AttendanceVO> attendanceList, HashMap<String, Object> attendanceData) {
        // Replaces the entry for session completely; the previous isRefresh is reset to false and
        // lastUpdate becomes now.
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();

        sessionMap.put("attendanceList" , null);
        sessionMap.put("data" ,           null);
        if (attendanceList != null) {
            sessionMap.put("attendanceList" , attendanceList);
        }
        if (attendanceData != null) {
            sessionMap.put("data" ,           attendanceData);
        }

        sessionMap.put("isRefresh", false);
        sessionMap.put("lastUpdate", new Date());

        this.attendanceList.put(session, sessionMap);
    }

    /**
     * Recupera los datos de estudiante y sesión. <br>
     * En el formato HashMap<String, Object>
     *
     * @param session  es el identificador para almacenar los datos
     * @return HashMap<String, Object>
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getAttFragmetData(String session) {
        // An unknown session gets a default entry, so the result may be null.
        this.checkIfKeyExists(session);
        return (HashMap<String, Object>) this.attendanceList.get(session).get("data");
    }

    /**
     * Recupera los datos de estudiante y sesión y los transforma.<br>
     * En formato List<AttendanceVO>
     *
     * @param session  es el identificador para almacenar los datos
     * @return List<AttendanceVO>
     */
    @SuppressWarnings("unchecked")
    public List<AttendanceVO> getAttList(String session){
        this.checkIfKeyExists(session);
        List<AttendanceVO> tempAttVO = (List<AttendanceVO>) this.attendanceList.get(session).get("attendanceList");
        if(tempAttVO != null){
            return tempAttVO;
        }else {
            // Returns a new empty list that is not stored, so items added to it are not cached.
            return new ArrayList<AttendanceVO>();
        }
    }

    /**
     * Recupera la ultima actualizacion de la asistencia del usuario en sesión
     *
     * @param session  es el identificador para almacenar los datos
     */
    public Date getLastUpdate(String session) {
        this.checkIfKeyExists(session);
        return (Date) this.attendanceList.get(session).get("lastUpdate");
    }

    /**
     * Actualiza el lastupdate con la fecha actual
     *
     * @param session  es el identificador para almacenar los datos
     */
    public void setLastUpdate(String session) {
        this.checkIfKeyExists(session);
        this.attendanceList.get(session).put("lastUpdate", new Date());
    }

    /**
     * Establece el isRefresh section
     *
     * @param session  es el identificador para almacenar los datos
     */
    public void setLastRefresh(String session, Boolean isRefresh){
        // An unknown session gets a default entry first.
        this.checkIfKeyExists(session);
        this.attendanceList.get(session).put("isRefresh", isRefresh);
    }

    /**
     * Recupera el isRefresh section
     *
     * @param session  es el identificador para almacenar los datos
     */
    public boolean getLastRefresh(String session){
        // Unboxes the stored Boolean; a null stored through setLastRefresh throws on read.
        this.checkIfKeyExists(session);
        return (Boolean) this.attendanceList.get(session).get("isRefresh");
    }


    /**
     * Generación de objetos iniciales
     *
     * @param session  es el identificador para almacenar los datos
     */
    private void checkIfKeyExists(String session) {
        if (!attendanceList.containsKey(session)) {
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            // Date(0) marks an entry that has never been loaded, so it counts as older than any
            // real update.
            tempHashMap.put("lastUpdate",          new Date(0));
            tempHashMap.put("isRefresh",           false);
            tempHashMap.put("attendanceList",      null);
            tempHashMap.put("data",                null);
            this.attendanceList.put(session, tempHashMap);
        }
    }
}
