/*
 * Keeps, per course id, a cached attendance list of a professor's students, optional graph data, a
 * last-update time and an in-progress refresh flag, and stores the whole singleton in a private
 * app file through Java serialization. getInstance builds the instance on first use, and its
 * constructor reads the saved file back through loadData. Callers fill entries with setAttList,
 * read them with the getters, and must call persistData themselves for changes to outlive the
 * process. setAttList and checkIfKeyExists both create per-course maps, so they must keep the same
 * string keys.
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

public class AttendanceModel_Professor_Students implements Serializable
{
    /**
     * Must match the id stored in a saved file, or readObject throws an IOException and loadData
     * falls back to an empty cache.
     */
    private static final long serialVersionUID = 1261883011787217361L;
    private static AttendanceModel_Professor_Students sAttendanceModel;
    private static String TAG = AttendanceModel_Professor_Students.class.getSimpleName();

    // lista por cursos
    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Students = new HashMap<String, HashMap<String, Object>>();

    private AttendanceModel_Professor_Students()
    {
        loadData();
    }

    public static AttendanceModel_Professor_Students getInstance()
    {
        if (sAttendanceModel == null)
        {
            synchronized (AttendanceModel_Professor_Students.class)
            {
                // The constructor's loadData sets sAttendanceModel to the copy read from disk, and
                // this assignment then replaces it with the new instance, which by now shares that
                // copy's map.
                sAttendanceModel = new AttendanceModel_Professor_Students();
            }
        }
        return sAttendanceModel;
    }


    private void loadData()
    {
        // A fresh map first, so a missing file (a FileNotFoundException, caught below as
        // IOException) or a bad file just leaves an empty cache.
        attendanceList_Professor_Students = new HashMap<String, HashMap<String, Object>>();
        try
        {
            FileInputStream fis = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Students.fwd");
            ObjectInputStream ois = new ObjectInputStream(fis);

            // Deserializing does not run this class's constructor, so loadData is not entered
            // again.
            sAttendanceModel = (AttendanceModel_Professor_Students) ois.readObject();

            ois.close();
            fis.close();

            attendanceList_Professor_Students = sAttendanceModel.attendanceList_Professor_Students;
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
            // MODE_PRIVATE overwrites the earlier file, so each call stores the full current
            // state; static fields are not written.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd", Context.MODE_PRIVATE);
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
            // Opening for output with MODE_PRIVATE truncates the saved file; if the open throws,
            // clear is never reached and the map stays as it was.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            attendanceList_Professor_Students.clear();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any entry for course, with isRefresh false and lastUpdate set to now. A null att
     * stores a null list, which getAttList reads as an empty one; a null data stores no "data"
     * key, so getGraphData then returns null.
     */
    public void setAttList(String course, List<Attendance_Professor_StudentsVO> att, HashMap<String, Object> data)
    {
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("attendanceList_Professor_Students", null);

        if (att != null)
            hash.put("attendanceList_Professor_Students", att);

        if (data != null)
            hash.put("data", data);

        hash.put("isRefresh", false);
        hash.put("lastUpdate", new Date());

        attendanceList_Professor_Students.put(course, hash);
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getGraphData(String idCourse){
        // No default entry is made here, so the course must already have one from setAttList or
        // checkIfKeyExists.
        return (HashMap<String, Object>)attendanceList_Professor_Students.get(idCourse).get("data");
    }

    @SuppressWarnings("unchecked")
    public List<Attendance_Professor_StudentsVO> getAttList(String idCourse)
    {
        List<Attendance_Professor_StudentsVO> answer;

        checkIfKeyExists(idCourse);
        answer = (List<Attendance_Professor_StudentsVO>) attendanceList_Professor_Students.get(idCourse).get("attendanceList_Professor_Students");

        if (answer != null)
            return answer;
        else
            return new ArrayList<Attendance_Professor_StudentsVO>();
    }

    public Date getLastUpdate(String idCourse)
    {
        Date answer;

        checkIfKeyExists(idCourse);

        // A course never set returns Date(0), the epoch, from the default entry made just above.
        answer = (Date) attendanceList_Professor_Students.get(idCourse).get("lastUpdate");
        return answer;
    }

    public void setLastUpdate(String idCourse)
    {
        checkIfKeyExists(idCourse);

        attendanceList_Professor_Students.get(idCourse).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String idCourse, Boolean isRefresh)
    {
        // Unlike the getters above, this creates no missing entry, so the course must already be
        // present.
        attendanceList_Professor_Students.get(idCourse).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String idCourse)
    {
        // The stored Boolean is unboxed, so the entry must exist and hold a non-null isRefresh.
        return (boolean) attendanceList_Professor_Students.get(idCourse).get("isRefresh");
    }

    private void checkIfKeyExists(String idCourse)
    {
        if (!attendanceList_Professor_Students.containsKey(idCourse))
        {
            HashMap<String, Object> newCourseInfo = new HashMap<>();
            newCourseInfo.put("lastUpdate", new Date(0));
            newCourseInfo.put("isRefresh", false);
            newCourseInfo.put("attendanceList_Professor_Students", null);
            attendanceList_Professor_Students.put(idCourse, newCourseInfo);
        }
    }
}
