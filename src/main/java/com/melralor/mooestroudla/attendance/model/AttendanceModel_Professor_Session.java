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
 * Cache of professor session lists, one entry per session key, stored as a whole in
 * "AttendanceModel_Professor_Session.fwd". Entries hold "attendanceList_Professor_Session",
 * "isRefresh" and "lastUpdate".
 */
public class AttendanceModel_Professor_Session implements Serializable {

    private static final long serialVersionUID = 7090676084639897767L;

    private static String TAG    = AttendanceModel_Professor_Session.class.getSimpleName();
    private static AttendanceModel_Professor_Session sAttendanceModel;

    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Session = new HashMap<String, HashMap<String, Object>>();

    /**
     * Constructor privado; carga los datos guardados en el almacenamiento interno.
     *
     */
    private AttendanceModel_Professor_Session(){
        this.loadData();
    }

    /**
     * Abre una instancia en el caso de no existir una o la que se encuentre en memoria.
     *
     * @return AttendanceModel_Professor_Session
     */
    public static AttendanceModel_Professor_Session getInstance() {
        // The check is done outside the lock, so concurrent first calls may each build and load an
        // instance.
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel_Professor_Session.class) {
                sAttendanceModel = new AttendanceModel_Professor_Session();
            }
        }
        return sAttendanceModel;
    }

    /**
     * Carga del almacenamiento interno en el caso de existir
     *
     */
    private void loadData() {
        // Cleared first so any read failure leaves an empty map instead of null.
        attendanceList_Professor_Session = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream file_in = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Session.fwd");
            ObjectInputStream ous = new ObjectInputStream(file_in);
            // On success the static singleton points at the loaded object, and this instance takes
            // over its map.
            sAttendanceModel = (AttendanceModel_Professor_Session) ous.readObject();
            ous.close();
            file_in.close();
            attendanceList_Professor_Session = sAttendanceModel.attendanceList_Professor_Session;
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
            FileOutputStream file_out =	Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session.fwd", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream ous = new ObjectOutputStream(file_out);
                // Writes the static instance, so every change must go through getInstance for it
                // to be saved.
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
            FileOutputStream file_out = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream ous = new ObjectOutputStream(file_out);
            // MODE_PRIVATE already truncated the file; what is left holds only a stream header, so
            // the next load fails and starts empty.
            ous.reset();
            this.attendanceList_Professor_Session.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Carga los contenidos de la <List<Attendance_Professor_SessionVO>
     * con el formato original.
     *
     * @param session  es el identificador para almacenar los datos
     * @param attendanceList  List<Attendance_Professor_SessionVO> que se cargará
     */
    public void setAttList(String session, List<Attendance_Professor_SessionVO> attendanceList) {
        // Replaces any existing entry; a null list is kept as null and read back as an empty list.
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();

        sessionMap.put("attendanceList_Professor_Session" , null);
        if (attendanceList != null) {
            sessionMap.put("attendanceList_Professor_Session" , attendanceList);
        }
        sessionMap.put("lastUpdate", new Date());
        sessionMap.put("isRefresh", false);

        this.attendanceList_Professor_Session.put(session, sessionMap);
    }

    /**
     * Recupera los datos de estudiante y sesión y los transforma.<br>
     * En formato List<Attendance_Professor_SessionVO>
     *
     * @param session  es el identificador para almacenar los datos
     * @return List<Attendance_Professor_SessionVO>
     */
    @SuppressWarnings("unchecked")
    public List<Attendance_Professor_SessionVO> getAttList(String session){
        this.checkIfKeyExists(session);
        List<Attendance_Professor_SessionVO> tempAttVO = (List<Attendance_Professor_SessionVO>) this.attendanceList_Professor_Session.get(session).get("attendanceList_Professor_Session");
        if(tempAttVO != null){
            return tempAttVO;
        }else {
            // Empty and not stored; changes to it are lost.
            return new ArrayList<Attendance_Professor_SessionVO>();
        }
    }

    /**
     * Recupera la ultima actualizacion de la asistencia del usuario en sesión
     *
     * @param session  es el identificador para almacenar los datos
     */
    public Date getLastUpdate(String session) {
        this.checkIfKeyExists(session);
        return (Date) this.attendanceList_Professor_Session.get(session).get("lastUpdate");
    }

    /**
     * Actualiza el lastupdate con la fecha actual
     *
     * @param session  es el identificador para almacenar los datos
     */
    public void setLastUpdate(String session) {
        this.checkIfKeyExists(session);
        this.attendanceList_Professor_Session.get(session).put("lastUpdate", new Date());
    }

    /**
     * Establece el isRefresh section
     *
     * @param session  es el identificador para almacenar los datos
     */
    public void setLastRefresh(String session, Boolean isRefresh){
        // No entry is created here; an unknown session throws NullPointerException.
        this.attendanceList_Professor_Session.get(session).put("isRefresh", isRefresh);
    }

    /**
     * Recupera el isRefresh section
     *
     * @param session  es el identificador para almacenar los datos
     */
    public boolean getLastRefresh(String session){
        this.checkIfKeyExists(session);
        return (Boolean) this.attendanceList_Professor_Session.get(session).get("isRefresh");
    }


    /**
     * Generación de objetos iniciales
     *
     * @param session  es el identificador para almacenar los datos
     */
    private void checkIfKeyExists(String session) {
        if (!attendanceList_Professor_Session.containsKey(session)) {
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            // Epoch time means "never updated" until setAttList or setLastUpdate runs.
            tempHashMap.put("lastUpdate",          new Date(0));
            tempHashMap.put("isRefresh",           false);
            tempHashMap.put("attendanceList_Professor_Session", null);
            this.attendanceList_Professor_Session.put(session, tempHashMap);
        }
    }
}
