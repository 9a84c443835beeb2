/*
 * Keeps named schedule entries in memory and saves the whole object to a private app file with
 * Java serialization. Each name maps to its own map of values under fixed keys: scheduleList,
 * scheduleGrid, dayList, moduleList, lastUpdate and isRefresh. The constructor loads the file,
 * getInstance keeps the instance in a static field, and persistData writes that static instance
 * back. Getters create a default entry for an unknown name. getScheduleGroupedList turns a flat
 * list into one with header rows added, using field values read by reflection.
 */
package com.melralor.mooestroudla.schedule.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.schedule.ScheduleConstants;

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

public class ScheduleModel implements Serializable {

    /**
     * A saved file is read back only if this value matches the one it was written with.
     */
    private static final long serialVersionUID = 9145238612123206465L;

    private static ScheduleModel sScheduleModel;

    private static String TAG = ScheduleModel.class.getSimpleName();

    private static String FILENAME = "ScheduleModel.fwd";

    /**
     * The outer key is the schedule name. The inner map holds that entry's lists, its lastUpdate
     * Date and its isRefresh flag, so values are untyped and are read back by cast.
     */
    private HashMap<String, HashMap<String, Object>> scheduleList;

    private ScheduleModel() {
        //initialize components
        scheduleList = new HashMap<String, HashMap<String, Object>>();

        // This runs before getInstance stores the object, so the map from a loaded file is copied
        // into this instance.
        loadData();
    }

    /**
     * Returns the existing instance, or builds one whose constructor reads the saved file first.
     * The assignment then replaces whatever loadData put in the static field with this new
     * instance.
     */
    public static ScheduleModel getInstance() {
        if (sScheduleModel == null) {
            synchronized (ScheduleModel.class) {
                sScheduleModel = new ScheduleModel();
            }
        }
        return sScheduleModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // readObject rebuilds a separate ScheduleModel and briefly stores it in the static
            // field. Only its map is kept, copied into this instance, and getInstance then
            // overwrites the field. If the file is missing or unreadable, the exception is logged
            // and the empty map from the constructor stays.
            sScheduleModel = (ScheduleModel) is.readObject();

            is.close();
            fis.close();

            this.scheduleList = sScheduleModel.scheduleList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serializes the object in the static field, which after getInstance is the instance callers
     * change, and replaces the file's contents. Failures are only logged, so the caller gets no
     * signal of whether the save worked.
     */
    public void persistData() {
        FileOutputStream fos = null;

        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(sScheduleModel);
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

    /**
     * Opening the file in private mode replaces its contents, and the in-memory map is cleared.
     * Any exception is logged and nothing is rethrown.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            this.scheduleList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole entry for the name, so any scheduleGrid, dayList or moduleList stored
     * under it is dropped and their getters then return empty lists. The entry's time becomes now
     * and isRefresh becomes false.
     */
    public void setScheduleList(String name, List<ScheduleVO> list) {
        HashMap<String, Object> hash = new HashMap<>();
        if (list == null) {
            hash.put("scheduleList", null);
        } else {
            hash.put("scheduleList", list);
        }
        hash.put("lastUpdate", new Date());
        hash.put("isRefresh", false);

        this.scheduleList.put(name, hash);
    }

    /**
     * This also replaces the whole entry, so a scheduleList stored under the same name is lost and
     * getSizeList then returns 0.
     */
    public void setScheduleGrid(String scheduleName, List<ScheduleVO> scheduleGrid, List<DayVO> dayList, List<ModuleVO> moduleList) {
        HashMap<String, Object> hash = new HashMap<>();

        hash.put("scheduleGrid", scheduleGrid);
        hash.put("dayList", dayList);
        hash.put("moduleList", moduleList);
        hash.put("lastUpdate", new Date());
        hash.put("isRefresh", false);

        this.scheduleList.put(scheduleName, hash);

    }

    /**
     * Reads scheduleList only; a missing or null list counts as 0. An unknown name first gets a
     * default entry.
     */
    public int getSizeList(String name) {
        checkIfKeyExists(name);

        List<ScheduleVO> list = (List<ScheduleVO>) this.scheduleList.get(name).get("scheduleList");

        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * The returned list is the stored one, so changes to it change the model. A null value gives a
     * new empty list that is not stored.
     */
    @SuppressWarnings("unchecked")
    public List<ScheduleVO> getScheduleGrid(String name) {
        checkIfKeyExists(name);

        List<ScheduleVO> list = (List<ScheduleVO>) this.scheduleList.get(name).get("scheduleGrid");

        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public List<DayVO> getDayList(String name) {
        checkIfKeyExists(name);

        List<DayVO> list = (List<DayVO>) this.scheduleList.get(name).get("dayList");

        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public List<ModuleVO> getModuleList(String name) {
        checkIfKeyExists(name);

        List<ModuleVO> list = (List<ModuleVO>) this.scheduleList.get(name).get("moduleList");

        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * getScheduleGroupedList reads this when it is given no list.
     */
    @SuppressWarnings("unchecked")
    public List<ScheduleVO> getScheduleList(String name) {
        checkIfKeyExists(name);

        List<ScheduleVO> list = (List<ScheduleVO>) this.scheduleList.get(name).get("scheduleList");

        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Calls the public no-argument method with this name on the item and casts its result to
     * String. A missing or failing method is printed and gives null, which grouping treats as a
     * value of its own.
     */
    private String getMethodResult(ScheduleVO schedule, String methodString) {
        String result = null;

        Method method;
        try {
            method = schedule.getClass().getMethod(methodString);
            try {
                result = (String) method.invoke(schedule);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Produces header rows followed by items in input order, with new headers whenever a grouping
     * value changes. The input is not sorted here, so the same value appearing twice with others
     * between gets two headers. With grouping fields A and B and items (x,1), (x,2), (y,2), the
     * result is H0 x, H1 1, item1, H1 2, item2, H0 y, H1 2, item3.
     */
    public List<ScheduleVO> getScheduleGroupedList(String name, List<ScheduleVO> list) {
        // A null list means the stored scheduleList for the name is used.
        if (list == null) {
            list = getScheduleList(name);
        }

        List<ScheduleVO> scheduleGroupedList = new ArrayList<>();

        if (list.size() == 0 || list.isEmpty()) {
            return new ArrayList<>();
        }

        // Holds the current value for each level. It is seeded from the first item, whose headers
        // are emitted up front, so the first item never counts as a change.
        ArrayList<String> lastValueList = new ArrayList<>();

        int level = 0;
        for (String field : ScheduleConstants.METHOD_TO_GROUP) {
            String result = getMethodResult(list.get(0), field);
            lastValueList.add(result);

            //create
            ScheduleVO schedule = new ScheduleVO();
            // Header rows are plain ScheduleVO objects told apart by level, with the group value
            // placed in the day field.
            schedule.setLevel(level);
            schedule.setDay(result);

            scheduleGroupedList.add(schedule);
            level++;
        }

        for (ScheduleVO schedule : list) {
            //compare
            for (int i = 0; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {
                //get
                String result = getMethodResult(schedule, ScheduleConstants.METHOD_TO_GROUP[i]);

                // A change at level i emits new headers for level i and every deeper level. With
                // two grouping fields, a new first value adds two headers.
                if (lastValueList.get(i) == null ? result != null : !lastValueList.get(i).equals(result)) {

                    for (int j = i; j < ScheduleConstants.METHOD_TO_GROUP.length; j++) {
                        //create Grouped Object
                        ScheduleVO scheduleVO = new ScheduleVO();
                        scheduleVO.setLevel(j);
                        // Every header created in this run shows its own level's value, and
                        // lastValueList is updated with each level's own value.
                        scheduleVO.setDay(getMethodResult(schedule, ScheduleConstants.METHOD_TO_GROUP[j]));

                        scheduleGroupedList.add(scheduleVO);

                        // Updating deeper levels here means the outer loop's later checks for
                        // those levels see no change, so headers are not emitted twice.
                        lastValueList.set(j, getMethodResult(schedule, ScheduleConstants.METHOD_TO_GROUP[j]));
                    }

                }
            }

            // The item itself follows any headers it caused.
            scheduleGroupedList.add(schedule);
        }

        return scheduleGroupedList;
    }

    public Date getLastUpdate(String name) {
        checkIfKeyExists(name);

        // Returns Date(0) for a name that checkIfKeyExists has just created.
        return (Date) this.scheduleList.get(name).get("lastUpdate");
    }

    public void setLastUpdate(String name) {
        checkIfKeyExists(name);

        this.scheduleList.get(name).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String name, Date date) {
        checkIfKeyExists(name);

        this.scheduleList.get(name).put("lastUpdate", date);
    }

    /**
     * This method check if exist the name
     * If not exist create the key with default data
     *
     * @param name The name of the list
     */
    private void checkIfKeyExists(String name) {
        if (!this.scheduleList.containsKey(name)) {
            HashMap<String, Object> hash = new HashMap<>();
            // The start of the epoch marks an entry never updated, so it compares as older than
            // any real update.
            hash.put("lastUpdate", new Date(0));
            hash.put("scheduleList", null);

            hash.put("scheduleGrid", null);
            hash.put("dayList", null);
            hash.put("moduleList", null);

            hash.put("isRefresh", false);
            this.scheduleList.put(name, hash);
        }
    }

    /**
     * Unlike the getters, this does not call checkIfKeyExists, so the name must already have an
     * entry.
     */
    public void setLastRefresh(String scheduleName, Boolean isRefresh) {
        this.scheduleList.get(scheduleName).put("isRefresh", isRefresh);
    }

    /**
     * Same precondition. The stored Boolean is unboxed, and entries built by this class start with
     * false.
     */
    public boolean getLastRefresh(String scheduleName) {
        return (boolean) this.scheduleList.get(scheduleName).get("isRefresh");
    }
}
