package com.melralor.mooestroudla.course.model;

import android.app.Activity;
import android.util.Log;

import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.course.CourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of course lists keyed by resource. Each entry holds "courseList",
 * "lastUpdate" and "isRefresh", and the whole instance is serialized to one private file.
 */
public class CourseModel implements Serializable {
    // Properties
    private static String TAG = CourseModel.class.getSimpleName();

    private static String FILENAME = "CourseModel.fwd";

    private static final long serialVersionUID = 9145581238127206465L;

    private static CourseModel sCourseListModel;

    private HashMap<String, HashMap<String, Object>> courseList;

    private CourseModel() {
        courseList = new HashMap<>();
        loadData();
    }

    public static CourseModel getInstance() {
        // The null check sits outside the lock and is not repeated inside it, so two threads can
        // each build an instance.
        if(sCourseListModel == null) {
            synchronized (CourseModel.class) {
                sCourseListModel = new CourseModel();
            }
        }
        return sCourseListModel;
    }

    /**
     * This function load the data from memory
     */
    private void loadData() {
        ObjectInputStream objectIn;
        FileInputStream fileIn;
        try {
            fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            objectIn = new ObjectInputStream(fileIn);
            // The loaded object replaces the singleton, but this instance keeps the loaded map as
            // its own, so both refer to the same data.
            sCourseListModel = (CourseModel) objectIn.readObject();
            objectIn.close();
            fileIn.close();
            courseList = sCourseListModel.courseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * This function persist the data to memory
     */
    public void persistData() {
        ObjectOutputStream objectOut;
        FileOutputStream fileOut = null;
        try {
            fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Activity.MODE_PRIVATE);
            try {
                objectOut = new ObjectOutputStream(fileOut);
                // This writes the static instance, not this, so it relies on getInstance having
                // returned that same object.
                objectOut.writeObject(sCourseListModel);
                objectOut.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * This function removes the file that persist the data
     */
    public void removeModel() {
        ObjectOutputStream objectOut;
        FileOutputStream fileOut = null;
        try {
            // The file is opened and truncated, but no object is written to it, and the in-memory
            // map is cleared.
            fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Activity.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.reset();
            courseList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    ////////////////////////////////////////////
    // Getters and setters
    ////////////////////////////////////////////

    /**
     * This function set the list of course for a resource
     *
     * @param list
     *
     * @description Set the data result for the resource
     */
    public void setCourseList(String resource, List<CourseVO> list) {
        HashMap<String, Object> values = new HashMap<>();
        if(list == null) {
            // Storing null marks the list as absent, and getCourseList turns that into an empty
            // list.
            values.put("courseList", null);
        } else  {
            values.put("courseList", list);
        }
        values.put("lastUpdate", new Date());
        values.put("isRefresh", false);
        courseList.put(resource, values);
    }

    /**
     * This function returns the current list of entries
     *
     * @description The list should exists
     */
    public List<CourseVO> getCourseList(String resource) {
        checkIfKeyExists(resource);
        List<CourseVO> list =  (List<CourseVO>) courseList.get(resource).get("courseList");
        if(list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * This function returns the current list with the courses grouped
     *
     * @description The list should exists
     */
    public List<CourseVO> getCourseGroupedList(String resource, List<CourseVO> coursesSource) {
        // Add the courses (header) and the values (items) to a list
        if(coursesSource == null) {
            coursesSource = getCourseList(resource);
        }

        List<CourseVO> entries = new ArrayList<>();

        // If there is no courses
        if(coursesSource.size() == 0 || coursesSource.isEmpty()) {
            return new ArrayList<>();
        }

        int index = 0;
        ArrayList<String> values = new ArrayList<>();
        for(String method: CourseConstants.METHOD_TO_GROUP) {
            // The first course's group values seed the first set of headers, so the list must be
            // sorted by the grouping methods for headers to appear once per group.
            String value = getMethodResult(coursesSource.get(0), method);
            values.add(value);

            // Add the course (header) to a general list
            CourseVO course = new CourseVO();
            // Set the grouping level
            course.setLevel(index);
            // The group value is used as the header name
            course.setCourseName(value);

            entries.add(course);
            index++;
        }
        for(CourseVO course: coursesSource) {
            for(int i=0; i < CourseConstants.METHOD_TO_GROUP.length; i++) {
                String value = getMethodResult(course, CourseConstants.METHOD_TO_GROUP[i]);
                // When the value at level i changes, headers are added for level i and every
                // deeper level, and each later header takes its name from that level's own value.
                if(values.get(i) == null ? value != null : !values.get(i).equals(value)) {
                    // Add headers from the changed level down
                    for(int j=i; j < CourseConstants.METHOD_TO_GROUP.length; j++) {
                        // Add the course (header) to a general list
                        CourseVO courseParent = new CourseVO();
                        // Set the grouping level
                        courseParent.setLevel(j);
                        // The group value is used as the header name
                        courseParent.setCourseName(getMethodResult(course, CourseConstants.METHOD_TO_GROUP[j]));

                        entries.add(courseParent);

                        // Refresh the value for the new course
                        values.set(j, getMethodResult(course, CourseConstants.METHOD_TO_GROUP[j]));
                    }
                }
            }

            entries.add(course);
        }

        return entries;
    }

    /**
     * This function returns the value of a method name
     *
     * @param  course
     * @param  method
     *
     * @description The list should exists
     */
    private String getMethodResult(CourseVO course, String method){
        String courseName = null;
        Method mtd = null;
        try {
            // The names in METHOD_TO_GROUP must be public no-argument String getters on CourseVO.
            // Otherwise the result is null.
            mtd = course.getClass().getMethod(method);
            try {
                courseName = (String)mtd.invoke(course);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return courseName;
    }

    /**
     * This function returns the current size of the list of course
     *
     * @description The list should exists
     */
    public int getSizeList(String resource) {
        checkIfKeyExists(resource);
        List<CourseVO> list =  (List<CourseVO>) courseList.get(resource).get("courseList");
        if(list != null)
            return list.size();
        else
            return 0;
    }

    /**
     * This function returns the last time updated of the service
     *
     */
    public Date getLastUpdate(String resource) {
        checkIfKeyExists(resource);
        return (Date)courseList.get(resource).get("lastUpdate");
    }

    /**
     * This function set the last time updated of the service
     *
     */
    public void setLastUpdate(String resource) {
        checkIfKeyExists(resource);
        courseList.get(resource).put("lastUpdate", new Date());
    }

    /**
     * This function set the last time updated of the service
     *
     */
    public void setLastUpdate(String resource, Date lastUpdate) {
        checkIfKeyExists(resource);
        courseList.get(resource).put("lastUpdate", lastUpdate);
    }

    /**
     * This function adds default values if not exists
     *
     * @param resource
     */
    private void checkIfKeyExists(String resource) {
        if (!courseList.containsKey(resource)) {
            HashMap<String, Object> values = new HashMap<>();
            // Date(0) marks a key that has never been updated, and updateLastUpdate checks for
            // that value.
            values.put("lastUpdate", new Date(0));
            values.put("courseList", null);
            values.put("isRefresh", false);
            courseList.put(resource, values);
        }
    }

    /**
     * This method and getLastRefresh do not create the key, so calling them before any other
     * accessor throws a NullPointerException.
     */
    public void setLastRefresh(String resource, Boolean isRefresh) {
        courseList.get(resource).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String resource) {
        return (Boolean)courseList.get(resource).get("isRefresh");
    }
}
