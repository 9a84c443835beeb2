/*
 * Caches, per id, a list of AttendanceVO records for a professor's student detail, with a
 * last-update time and a refresh flag, and keeps the singleton in a private file by Java
 * serialization. The private constructor loads that file once, when getInstance first builds the
 * instance. setAttList and checkIfKeyExists are the two places that create per-id entries and must
 * use the same keys. Getters read entries back, and persistData has to be called to write changes
 * out.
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

public class AttendanceModel_Professor_Students_Detail implements Serializable
{
    /**
     * A saved file with a different id makes readObject fail, and loadData then leaves the cache
     * empty.
     */
    private static final long serialVersionUID = 4641826691903108844L;
    private static AttendanceModel_Professor_Students_Detail sAttendanceModel;
    private static String TAG = AttendanceModel_Professor_Students_Detail.class.getSimpleName();

    // lista por cursos
    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Students_Detail = new HashMap<String, HashMap<String, Object>>();

    private AttendanceModel_Professor_Students_Detail()
    {
        loadData();
    }

    public static AttendanceModel_Professor_Students_Detail getInstance()
    {
        if (sAttendanceModel == null)
        {
            synchronized (AttendanceModel_Professor_Session_Detail.class)
            {
                // After this assignment the singleton is the newly built object, holding the map
                // that loadData restored from disk.
                sAttendanceModel = new AttendanceModel_Professor_Students_Detail();
            }
        }
        return sAttendanceModel;
    }


    private void loadData()
    {
        // Starting from a new map means that a missing or unreadable file just gives an empty
        // cache.
        attendanceList_Professor_Students_Detail = new HashMap<String, HashMap<String, Object>>();
        try
        {
            FileInputStream fis = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Students_Detail.fwd");
            ObjectInputStream ois = new ObjectInputStream(fis);

            // Deserialization skips this class's constructor, so this does not recurse into
            // loadData.
            sAttendanceModel = (AttendanceModel_Professor_Students_Detail) ois.readObject();

            ois.close();
            fis.close();

            attendanceList_Professor_Students_Detail = sAttendanceModel.attendanceList_Professor_Students_Detail;
        }
        catch (IOException io)
        {

            Log.e(TAG, "Error while reading the file ");
            io.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {

            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData()
    {

        try
        {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students_Detail.fwd", Context.MODE_PRIVATE);
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sAttendanceModel);
                oos.close();
            }
            catch (IOException io)
            {

                Log.e(TAG, "Error while writing the file ");
                io.printStackTrace();
            }
        }
        catch (FileNotFoundException fnf)
        {

            Log.e(TAG, "Error while writing the file ");
            fnf.printStackTrace();
        }
    }

    public void removeModel()
    {
        try
        {
            // MODE_PRIVATE output truncates the stored file; the map is cleared only if this open
            // succeeds.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students_Detail.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            attendanceList_Professor_Students_Detail.clear();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Overwrites any entry for id with lastUpdate now, isRefresh false and att as given; a null
     * att is later read as an empty list.
     */
    public void setAttList(String id, List<AttendanceVO> att)
    {
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("attendanceList_Professor_Students_Detail", null);
        if (att != null)
            hash.put("attendanceList_Professor_Students_Detail", att);

        hash.put("isRefresh", false);
        hash.put("lastUpdate", new Date());

        attendanceList_Professor_Students_Detail.put(id, hash);
    }

    @SuppressWarnings("unchecked")
    public List<AttendanceVO> getAttList(String id)
    {
        List<AttendanceVO> answer;

        checkIfKeyExists(id);
        answer = (List<AttendanceVO>) attendanceList_Professor_Students_Detail.get(id).get("attendanceList_Professor_Students_Detail");

        if (answer != null)
            return answer;
        else
            return new ArrayList<AttendanceVO>();
    }

    public Date getLastUpdate(String id)
    {
        Date answer;

        checkIfKeyExists(id);

        // For an id with no entry this gives Date(0), the epoch, set by checkIfKeyExists.
        answer = (Date) attendanceList_Professor_Students_Detail.get(id).get("lastUpdate");
        return answer;
    }

    public void setLastUpdate(String id)
    {
        checkIfKeyExists(id);

        attendanceList_Professor_Students_Detail.get(id).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String id, Boolean isRefresh)
    {
        // Creates no default entry, so id must already be present.
        attendanceList_Professor_Students_Detail.get(id).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String id)
    {
        // Unboxing needs an existing entry with a non-null value; setAttList and checkIfKeyExists
        // both store false.
        return (boolean) attendanceList_Professor_Students_Detail.get(id).get("isRefresh");
    }

    private void checkIfKeyExists(String id)
    {
        if (!attendanceList_Professor_Students_Detail.containsKey(id))
        {
            HashMap<String, Object> newCourseInfo = new HashMap<>();
            newCourseInfo.put("lastUpdate", new Date(0));
            newCourseInfo.put("isRefresh", false);
            newCourseInfo.put("attendanceList_Professor_Students_Detail", null);
            attendanceList_Professor_Students_Detail.put(id, newCourseInfo);
        }
    }
}
