package com.melralor.mooestroudla.course;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.model.CourseModel;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTask extends MelralorTask {
    // Properties
    private String key;
    private boolean forceRefresh;

    public CourseTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String name, HashMap<String, Object> parameters) {
        // getLastUpdate must run before getLastRefresh, because it creates the default entry for
        // the key and getLastRefresh reads that entry without checking for it.
        Date lastUpdate  = CourseModel.getInstance().getLastUpdate(this.getKey());
        boolean isRefresh = CourseModel.getInstance().getLastRefresh(this.key);

        // Error display follows the force flag, so a refresh the user asked for reports errors
        // while one triggered by age alone does not.
        showError = forceRefresh;

        // Check if it is already refreshing
        if (isRefresh && !forceRefresh) {
            // If another request for this key is still marked as running, only the indicator is
            // shown and no second call is made.
            showSwipeRefresh();
        } else if (isTimeToRefresh(lastUpdate) || this.isForceRefresh()) {
            // The running flag is set only when the call was started, so a call that fails to
            // start leaves the key free for the next attempt.
            if(doGetList(name, parameters)) {
                showSwipeRefresh();
                updateIsRefresh(true);
            } else {
                hideSwipeRefresh();
            }
        }

        // The task always returns false, whatever path was taken.
        return false;
    }

    private boolean doGetList(String name, HashMap<String, Object> parameters) {
        return callMashup(name, parameters);
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // The parent call runs first because this.response, which is read below, is filled from
        // it.
        super.mashupFinishedWithResponse(response);
        JSONObject courseList = null;
        JSONArray courses = null;
        String status;
        // With a null response only the indicator and the running flag are reset.
        if (this.response != null) {
            try {
                courseList = this.response.getJSONObject("courseListResponse");
                if (courseList != null) {
                    courses = courseList.getJSONArray("courseList");
                    status  = courseList.getString("status");
                } else {
                    status  = "ERR";
                }
                // A missing courseListResponse object takes the default branch and shows the
                // generic error.
                switch (status) {
                    case "OK":
                        // The request was successful
                        List<CourseVO> list = getListCourse(courses);

                        /** Update the data to show **/
                        persistData(getListCourse(courses));
                        // The shared adapter is cleared before refilling so that rows from the
                        // previous response are not kept.
                        CourseListFragment.mAdapter.clear();

                        for (CourseVO course : list) {
                            CourseListFragment.mAdapter.add(course);
                        }

                        CourseListFragment.mAdapter.notifyDataSetChanged();
                        /** End **/
                        break;
                    case "NOK":
                        // Show the message
                        showToast(courseList.getString("message"));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                // A parse error skips the switch, but the indicator, the running flag and the
                // last-update text below are still reset.
                e.printStackTrace();
            }

            hideSwipeRefresh();

            // Update that the refresh is finished
            CourseModel.getInstance().setLastRefresh(this.key, false);
            CourseModel.getInstance().persistData();

            // Update the lastUpdate
            updateLastUpdate();
        } else {
            hideSwipeRefresh();
            CourseModel.getInstance().setLastRefresh(this.key, false);
            CourseModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        // Error and network paths reset the indicator and flag but leave lastUpdate unchanged, so
        // the next run is still due.
        hideSwipeRefresh();

        // Update that the refresh is finished
        CourseModel.getInstance().setLastRefresh(this.key, false);
        CourseModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        hideSwipeRefresh();

        // Update that the refresh is finished
        CourseModel.getInstance().setLastRefresh(this.key, false);
        CourseModel.getInstance().persistData();
    }

    /**
     * This function persist the data received on the model
     *
     *
     * @description Set the data result for the resource
     */
    private void persistData(List<CourseVO> list) {
        // setCourseList also stamps lastUpdate with the current time and resets the running flag
        // for this key.
        CourseModel.getInstance().setCourseList(this.key, list);
        CourseModel.getInstance().persistData();
    }

    /**
     * This function updates the interface of the last update
     *
     *
     * @description The last successful time that we update the list
     */
    private void updateLastUpdate() {
        String update = getContext().getString(R.string.never);
        String timeAgo;

        // A lastUpdate of new Date(0) is the default set for a key with no data, and it is shown
        // as the "never" text.
        if(!CourseModel.getInstance().getLastUpdate(this.key).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(CourseModel.getInstance().getLastUpdate(this.key).getTime());
            update = timeAgo;
        }

        // Only update the interface if the screen is on
        if (CourseListFragment.mActionBar != null && CourseListFragment.isVisible)
            CourseListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + update);
    }

    /**
     * This function converts the json array of the webservice
     * to a list of course for one user
     *
     * @param courses
     *
     * @description The list should exists
     */
    private List<CourseVO> getListCourse(JSONArray courses) {
        List<CourseVO> entries = new ArrayList<>();
        // Null and empty arrays both give an empty list and still update the empty-list message.
        if(courses == null || courses.length() <= 0) {
            // Update the visibility on the screen
            updateVisibilityList(entries.size());
            return entries;
        }
        for(int i=0; i < courses.length(); i++) {
            CourseVO entry = new CourseVO();

            JSONObject jsonEntry = null;
            JSONObject jsonSso = null;
            try {
                // If an entry has no "sso" object, jsonSso stays null while jsonEntry keeps its
                // value, so the fields below fall back to their defaults.
                jsonEntry   = courses.getJSONObject(i);
                jsonSso     = jsonEntry.getJSONObject("sso");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Get the string from json object
            entry.setSubject(getStringFromJSON(jsonEntry, "subject", ""));
            entry.setCourseIdWS(getStringFromJSON(jsonEntry, "courseIdWS", ""));
            entry.setCourseId(getStringFromJSON(jsonEntry, "courseId", ""));
            entry.setTypeDisplay(getStringFromJSON(jsonEntry, "type", ""));
            entry.setPeriod(getStringFromJSON(jsonEntry, "period", ""));
            entry.setProfessorName(getStringFromJSON(jsonEntry, "professorName", ""));
            // courseIdMoodle defaults to "0" and course_assistance defaults to "N"; every other
            // field defaults to "".
            entry.setCourseIdMoodle(getStringFromJSON(jsonEntry, "courseIdMoodle", "0"));
            entry.setProfessorId(getStringFromJSON(jsonEntry, "professorId", ""));
            entry.setCourseShortName(getStringFromJSON(jsonEntry, "course_shortname", ""));
            entry.setTypeId(getStringFromJSON(jsonEntry, "typeId", ""));
            entry.setCourseNumber(getStringFromJSON(jsonEntry, "courseNumber", ""));
            entry.setPidm(getStringFromJSON(jsonEntry, "pidm", ""));
            entry.setCourseName(getStringFromJSON(jsonEntry, "courseName", ""));
            entry.setNrc(getStringFromJSON(jsonEntry, "courseIdNrc", ""));
            entry.setDisplayCode(getStringFromJSON(jsonEntry, "displayCode", ""));
            entry.setCourseType(getStringFromJSON(jsonEntry, "course_type", ""));
            entry.setCourseIdUdla(getStringFromJSON(jsonEntry, "courseIdUdla", ""));
            entry.setCampus(getStringFromJSON(jsonEntry, "CAMPUS", ""));
            entry.setEducCode(getStringFromJSON(jsonEntry, "educMethod", ""));
            entry.setCourseAssistance(getStringFromJSON(jsonEntry, "course_assistance", "N"));
            entry.setRealShortName(getStringFromJSON(jsonEntry, "realShortName", ""));
            entry.setSsoType(getStringFromJSON(jsonSso, "type", ""));
            entry.setSsoUrl(getStringFromJSON(jsonSso, "url", ""));

            // Get the array list of professor's information
            entry.setProfessorList(getListFromArray(jsonEntry, "professorList", new String[]{"professorEmail", "professorName"}));

            // Set the initial level of the course
            entry.setLevel(CourseConstants.TOTAL_GROUPED-1);

            entries.add(entry);
        }

        // Update the visibility on the screen
        updateVisibilityList(entries.size());

        return entries;
    }

    /**
     * This function converts a json array of the given object to a list of maps given the
     * properties you enter
     *
     * @param jsonObject
     * @param name
     * @param propList
     * @return
     */
    private ArrayList<HashMap<String, String>> getListFromArray(JSONObject jsonObject, String name, String[] propList) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();

        //Get node that matches with the name
        JSONObject jsonData = null;
        try {
            // A missing array or a missing property stops the loop, and the maps read before the
            // failure are still returned.
            for(int i = 0; i < jsonObject.getJSONArray(name).length(); i++) {
                jsonData = jsonObject.getJSONArray(name).getJSONObject(i);
                HashMap<String, String> values = new HashMap<>();
                for(String prop : propList) {
                    values.put(prop, jsonData.getString(prop));
                }
                result.add(values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This function updates if the interface is refreshing the data or not
     *
     * @param isRefresh
     *
     * @description Indicates the service is refreshing the data or no
     */
    private void updateIsRefresh(boolean isRefresh) {
        CourseModel.getInstance().setLastRefresh(this.key, isRefresh);
    }

    //////////////////////////////////////////////
    ///////////////////////////////////////////////
    // Interface methods
    ///////////////////////////////////////////////
    //////////////////////////////////////////////

    /**
     * This function sets the visibility of the message
     * for no entries
     *
     * @param size
     *
     * @description Only change the visibility if the fragment is shown
     */
    private void updateVisibilityList(int size) {
        // The empty-list message is updated only while the fragment is marked visible.
        if(CourseListFragment.isVisible)
            CourseListFragment.setVisibilityEmptyList(size);
    }

    /**
     * This function hide the refresh indicator
     *
     */
    private void hideSwipeRefresh() {
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This function shows the refresh indicator
     *
     */
    private void showSwipeRefresh() {
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    ///////////////////////////////////////////////
    // Getter and Setters
    ///////////////////////////////////////////////

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
