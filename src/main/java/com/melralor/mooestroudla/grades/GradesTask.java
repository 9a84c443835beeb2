/*
 * Fetches four kinds of grade-related lists from the server, caches them per key in singleton
 * models, and can also send a MARK_READ call. executeTask records the action, then does one of
 * three things: it leaves an in-flight fetch alone, starts a mashup call when the cached data is
 * stale or a refresh is forced, or does nothing. The completion callbacks parse the JSON reply
 * into GradesVO or StudentsVO lists and store each list in the model that matches the action. When
 * the fragment for that action is visible with the same key, they also refill its adapter through
 * the fragment's static fields. Each model keeps a per-key in-flight flag that executeTask sets
 * and every completion path clears and persists, so setKey and setForceRefresh must be called
 * before executeTask.
 */
package com.melralor.mooestroudla.grades;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.grades.model.GradesActivityModel;
import com.melralor.mooestroudla.grades.model.GradesModel;
import com.melralor.mooestroudla.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroudla.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroudla.grades.model.GradesVO;
import com.melralor.mooestroudla.grades.model.StudentsVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one request: executeTask stores the action, and the callbacks read both action
 * and key later to choose the model and fragment to update.
 */
public class GradesTask extends MelralorTask {

    /**
     * Selects the entry in each model and is compared with each fragment's static key, so a reply
     * for one key never refills a list showing another key.
     */
    private String key;
    /**
     * Set only by executeTask; every callback branches on it, so the callbacks must not run before
     * executeTask.
     */
    private Action action;
    private GradesListFragment studentGradesListFragment;
    /**
     * When true, a fetch skips both the in-flight check and the staleness check, and the inherited
     * showError flag is turned on.
     */
    private boolean forceRefresh;

    public GradesTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String URL, HashMap<String, Object> params) {

        this.action = action;
        // The inherited showError flag takes the forceRefresh value, so it is true only for forced
        // refreshes.
        this.showError = forceRefresh;

        switch (action) {
            case GET_GRADES:
                Date lastUpdateGrades = GradesModel.getInstance().getLastUpdate(key);
                // A true flag means an earlier call for this key started and has not completed
                // yet. Without force, the spinner is only shown again and no second call is made.
                if (GradesModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateGrades) || forceRefresh) {
                    // The in-flight flag is set only when the call actually started. A failed
                    // start hides the spinner and leaves the flag false, so the next attempt is
                    // not blocked.
                    if (doGetList(URL, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                // All four fetch actions fall through to return false, whether or not a call was
                // started, so callers cannot learn the outcome from the return value.
                break;

            case GET_ACTIVITIES:
                Date lastUpdateAcitvities = GradesProfessorActivitiesModel.getInstance().getLastUpdate(key);
                if (GradesProfessorActivitiesModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateAcitvities) || forceRefresh) {
                    if (doGetList(URL, params)) {
                        showSwipeRefresh(true);
                        updateActivitiesIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_STUDENTS:
                Date lastUpdateStudents = GradesProfessorStudentsModel.getInstance().getLastUpdate(key);
                if (GradesProfessorStudentsModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateStudents) || forceRefresh) {
                    if (doGetList(URL, params)) {
                        showSwipeRefresh(true);
                        updateStudentsIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_STUDENTS_GRADES:
                Date lastUpdateStudentsGrades = GradesActivityModel.getInstance().getLastUpdate(key);
                if (GradesActivityModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateStudentsGrades) || forceRefresh) {
                    if (doGetList(URL, params)) {
                        showSwipeRefresh(true);
                        updateStudentsGradesIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // The only action whose return value reflects the call. It touches no model or
            // spinner, and the callbacks have no branch for it beyond the inherited handling.
            case MARK_READ:
                if (isConnectedToInternet()) {
                    return callMashup(URL,params);
                }
        }
        // Also reached for MARK_READ when there is no connectivity, and for any action not listed
        // above.
        return false;
    }

    /**
     * Its boolean result decides whether executeTask marks the key as in flight.
     */
    private boolean doGetList(String URL, HashMap<String, Object> params) {
        return callMashup(URL, params);
    }

    /**
     * The inherited handler runs before the inherited response field is read below.
     */
    @Override
    public void mashupFinishedWithResponse(Object responseString) throws MelralorException {
        super.mashupFinishedWithResponse(responseString);

        // A null parsed response skips the list handling. Only the spinner and the in-flight flag
        // are cleared.
        if (response != null) {
            switch (action) {
                case GET_GRADES:
                    JSONArray jsonArrayGrades = null;
                    JSONObject jsonObjectGrades = null;
                    // Any status other than OK or NOK, including this starting value, falls to the
                    // default branch and shows the generic error toast.
                    String responseStatusGrades = "ERR";
                    try {
                        // The org.json getJSONObject throws JSONException when the key is missing
                        // or not an object. That lands in the catch below, after which the spinner
                        // and in-flight flag are still cleared.
                        jsonObjectGrades = response
                                .getJSONObject("gradeListByCourseResponse");

                        // This map stays empty and is handed to setGradesList through persistData.
                        HashMap<String, Object> lastRefreshMap = new HashMap<>();

                        if (jsonObjectGrades != null) {
                            // The list is optional. An OK reply without it produces an empty list,
                            // which shows the empty-list view and replaces the cached list with an
                            // empty one.
                            if (jsonObjectGrades.has("list")) {
                                jsonArrayGrades = jsonObjectGrades.getJSONArray("list");
                            }
                            responseStatusGrades = jsonObjectGrades.getString("status");
                        }

                        switch (responseStatusGrades) {

                            case "OK":
                                // Building the list also updates the empty-list view when the
                                // grades fragment is visible for this key.
                                List<GradesVO> vo = getListGrades(jsonArrayGrades);

                                // The adapter is refilled only when the grades fragment is visible
                                // and showing this key; otherwise only the model is updated.
                                if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
                                    GradesListFragment.mAdapter.clear();
                                    for (GradesVO item : vo) {
                                        GradesListFragment.mAdapter.add(item);
                                    }
                                }

                                persistData(vo, lastRefreshMap);
                                break;

                            case "NOK":
                                // On NOK the stored list is left unchanged. The toast uses the
                                // reply's message field, or the default error text when it is
                                // absent.
                                String errorMessage = getStringFromJSON(jsonObjectGrades, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after OK, NOK, an unknown status and a JSON failure alike, so the
                    // spinner is hidden and the key is no longer marked in flight.
                    showSwipeRefresh(false);
                    GradesModel.getInstance().setLastRefresh(key, false);
                    GradesModel.getInstance().persistData();
                    // Reads the model's last-update date for this key after the steps above and
                    // shows it in the grades fragment's action bar when that fragment is visible.
                    updateLastUpdate();
                    break;

                case GET_ACTIVITIES:
                    JSONArray jsonArrayAcitivities = null;
                    JSONObject jsonObjectActivities = null;
                    String responseStatusActivities = "ERR";

                    try {
                        // Same envelope handling as the grades branch, read from the activities
                        // response object instead.
                        jsonObjectActivities = response
                                .getJSONObject("gradesActivityListResponse");

                        if (jsonObjectActivities != null) {
                            if (jsonObjectActivities.has("list")) {
                                jsonArrayAcitivities = jsonObjectActivities.getJSONArray("list");
                            }
                            responseStatusActivities = jsonObjectActivities.getString("status");
                        }

                        switch (responseStatusActivities) {

                            case "OK":
                                // Activities use the same parser as grades, so each item carries
                                // grade, activityId, name, studentId, cellId and weight, with
                                // missing fields set to "".
                                List<GradesVO> vo = getListGrades(jsonArrayAcitivities);
                                // In this branch the model is stored before the adapter is
                                // refilled, and the adapter is told explicitly that its data
                                // changed.
                                persistDataActivities(vo);
                                if (GradesConceptListFragment.key.equals(key) && GradesConceptListFragment.isVisible) {
                                    GradesConceptListFragment.mAdapter.clear();
                                    for (GradesVO item : vo) {
                                        GradesConceptListFragment.mAdapter.add(item);
                                    }

                                    GradesConceptListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;

                            case "NOK":
                                String errorMessage = getStringFromJSON(jsonObjectActivities, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cleanup for activities mirrors the grades branch: spinner off, flag cleared,
                    // model persisted, last-update label refreshed.
                    showSwipeRefresh(false);
                    GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorActivitiesModel.getInstance().persistData();
                    updateLastUpdateActivities();

                    break;

                case GET_STUDENTS:
                    JSONArray jsonArrayStudents = null;
                    JSONObject jsonObjectStudents = null;
                    String responseStatusStudents = "ERR";

                    try {
                        jsonObjectStudents = response
                                .getJSONObject("gradesStudentListResponse");

                        if (jsonObjectStudents != null) {
                            if (jsonObjectStudents.has("list")) {
                                jsonArrayStudents = jsonObjectStudents.getJSONArray("list");
                            }
                            responseStatusStudents = jsonObjectStudents.getString("status");
                        }

                        switch (responseStatusStudents) {

                            case "OK":
                                // Building the student list also updates the empty-list view of
                                // the students fragment when it is visible for this key.
                                List<StudentsVO> vo = getListStudents(jsonArrayStudents);

                                    if (GradesStudentsListFragment.key.equals(key) && GradesStudentsListFragment.isVisible) {
                                        GradesStudentsListFragment.mAdapter.clear();
                                        for (StudentsVO item : vo) {
                                            GradesStudentsListFragment.mAdapter.add(item);
                                        }
                                        GradesStudentsListFragment.mAdapter.notifyDataSetChanged();
                                    }


                                persistDataStudents(vo);
                                break;

                            case "NOK":
                                String errorMessage = getStringFromJSON(jsonObjectStudents, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        // Unlike the grades and activities branches, a JSON failure here also
                        // shows the generic error toast.
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }

                    // Cleanup always runs for students, after success, NOK, an unknown status or a
                    // parse failure.
                    showSwipeRefresh(false);
                    GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorStudentsModel.getInstance().persistData();
                    updateLastUpdateStudents();

                    break;

                case GET_STUDENTS_GRADES:
                    JSONArray jsonArrayStudentsGrades = null;
                    JSONObject jsonObjectStudentsGrades = null;
                    String responseStatusStudentsGrades = "ERR";

                    try {
                        // Each student entry in this reply carries a grade, which getListStudents
                        // copies into StudentsVO.
                        jsonObjectStudentsGrades = response
                                .getJSONObject("gradeListByActivityResponse");

                        if (jsonObjectStudentsGrades != null) {
                            if (jsonObjectStudentsGrades.has("list")) {
                                jsonArrayStudentsGrades = jsonObjectStudentsGrades.getJSONArray("list");
                            }
                            responseStatusStudentsGrades = jsonObjectStudentsGrades.getString("status");
                        }

                        switch (responseStatusStudentsGrades) {

                            case "OK":

                                // Goes through the non-GET_STUDENTS branch of
                                // updateVisibilityListStudent, so the with-grades fragment's empty
                                // view is updated.
                                List<StudentsVO> vo = getListStudents(jsonArrayStudentsGrades);

                                    if (GradesStudentsWithGradesFragment.key.equals(key) && GradesStudentsWithGradesFragment.isVisible) {
                                        GradesStudentsWithGradesFragment.mAdapter.clear();
                                        for (StudentsVO item : vo) {
                                            GradesStudentsWithGradesFragment.mAdapter.add(item);
                                        }
                                        GradesStudentsWithGradesFragment.mAdapter.notifyDataSetChanged();
                                    }


                                persistDataStudentsGrades(vo);

                                break;

                            case "NOK":
                                String errorMessage = getStringFromJSON(jsonObjectStudentsGrades, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        // As with students, a parse failure here shows the generic error toast
                        // before cleanup.
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }

                    // Clears this key's in-flight flag in the activity-grades model and persists
                    // it, so the next executeTask for this key can start a fetch.
                    showSwipeRefresh(false);
                    GradesActivityModel.getInstance().setLastRefresh(key, false);
                    GradesActivityModel.getInstance().persistData();
                    updateLastUpdateStudentsGrades();

                    break;
            }

        } else {
            showSwipeRefresh(false);
            if (Action.GET_GRADES.equals(action)) {
                GradesModel.getInstance().setLastRefresh(key, false);
                GradesModel.getInstance().persistData();
            } else if (Action.GET_ACTIVITIES.equals(action)) {
                GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
                GradesProfessorActivitiesModel.getInstance().persistData();
            } else if (Action.GET_STUDENTS.equals(action)) {
                GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
                GradesProfessorStudentsModel.getInstance().persistData();
            } else if (Action.GET_STUDENTS_GRADES.equals(action)) {
                GradesActivityModel.getInstance().setLastRefresh(key, false);
                GradesActivityModel.getInstance().persistData();
            }
        }
    }

    /**
     * Clears the spinner and the in-flight flag for the current action, the same as a null
     * response, and writes no list.
     */
    @Override
    public void mashupFinishedWithError(Object errorString) throws MelralorException {
        super.mashupFinishedWithError(errorString);
        // Hiding the spinner does nothing for MARK_READ, which has no branch in showSwipeRefresh.
        showSwipeRefresh(false);
        if (Action.GET_GRADES.equals(action)) {
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();
        } else if (Action.GET_ACTIVITIES.equals(action)) {
            GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
            GradesProfessorActivitiesModel.getInstance().persistData();
        } else if (Action.GET_STUDENTS.equals(action)) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
            GradesProfessorStudentsModel.getInstance().persistData();
        } else if (Action.GET_STUDENTS_GRADES.equals(action)) {
            GradesActivityModel.getInstance().setLastRefresh(key, false);
            GradesActivityModel.getInstance().persistData();
        }
    }

    /**
     * Same cleanup for network failures. Without it the flag would stay true, and unforced fetches
     * for this key would only show the spinner again.
     */
    @Override
    public void mashupNetworkError(Object errorString) throws MelralorException {
        super.mashupNetworkError(errorString);
        showSwipeRefresh(false);
        if (Action.GET_GRADES.equals(action)) {
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();
        } else if (Action.GET_ACTIVITIES.equals(action)) {
            GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
            GradesProfessorActivitiesModel.getInstance().persistData();
        } else if (Action.GET_STUDENTS.equals(action)) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
            GradesProfessorStudentsModel.getInstance().persistData();
        } else if (Action.GET_STUDENTS_GRADES.equals(action)) {
            GradesActivityModel.getInstance().setLastRefresh(key, false);
            GradesActivityModel.getInstance().persistData();
        }
    }

    /**
     * Builds one GradesVO per array element. An element that is not an object throws and is
     * skipped. For example, [{"grade":"8","name":"Quiz"}, 5] yields one item with grade "8", name
     * "Quiz" and "" for the other fields, and size 1 is passed to the empty-view update.
     */
    private List<GradesVO> getListGrades(JSONArray jsonArray) {
        List<GradesVO> list = new ArrayList<>();

        // A null array, as when the reply had no list, gives an empty list and size 0.
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GradesVO item = new GradesVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    item.setGrade(getStringFromJSON(jsonObject, "grade", ""));
                    item.setActivityId(getStringFromJSON(jsonObject, "activityId", ""));
                    item.setName(getStringFromJSON(jsonObject, "name", ""));
                    item.setStudentId(getStringFromJSON(jsonObject, "studentId", ""));
                    item.setCellId(getStringFromJSON(jsonObject, "cellId", ""));
                    item.setWeight(getStringFromJSON(jsonObject, "weight", ""));
                    list.add(item);
                }
            }
        }

        // Runs before the caller refills the adapter, so the empty view reflects the new count
        // first.
        updateVisibilityListGrades(list.size());

        return list;
    }

    /**
     * Builds one StudentsVO per array element, skipping elements that are not objects and
     * defaulting missing fields to "".
     */
    private List<StudentsVO> getListStudents(JSONArray jsonArray) {
        List<StudentsVO> list = new ArrayList<>();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                StudentsVO item = new StudentsVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    item.setStudentId(getStringFromJSON(jsonObject, "studentId", ""));
                    // The name comes from userFullName when the entry has that key and from
                    // studentFullName otherwise. For example, {"studentFullName":"A"} gives the
                    // name "A", and an entry with neither key gives "".
                    if(jsonObject.has("userFullName")) {
                        item.setStudentName(getStringFromJSON(jsonObject, "userFullName", ""));
                    } else {
                        item.setStudentName(getStringFromJSON(jsonObject, "studentFullName", ""));
                    }
                    item.setUrl(getStringFromJSON(jsonObject, "imageURLSmall", ""));
                    item.setGrade(getStringFromJSON(jsonObject, "grade", ""));
                    list.add(item);
                }
            }
        }

        updateVisibilityListStudent(list.size());

        return list;
    }

    /**
     * Acts only for GET_GRADES and GET_ACTIVITIES, the two actions that parse with getListGrades;
     * any other action changes no view.
     */
    private void updateVisibilityListGrades(int size) {
        if(Action.GET_GRADES == action) {
            if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, size);
            }
        } else if(Action.GET_ACTIVITIES == action) {
            if (GradesConceptListFragment.key.equals(key) && GradesConceptListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(GradesConceptListFragment.mEmptyList, size);
            }
        }
    }

    /**
     * The else branch covers every action except GET_STUDENTS; of the two callers of
     * getListStudents, that leaves GET_STUDENTS_GRADES.
     */
    private void updateVisibilityListStudent(int size) {
        if(Action.GET_STUDENTS == action) {
            if (GradesStudentsListFragment.key.equals(key) && GradesStudentsListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(GradesStudentsListFragment.mEmptyList, size);
            }
        } else {
            if (GradesStudentsWithGradesFragment.key.equals(key) && GradesStudentsWithGradesFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(GradesStudentsWithGradesFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Runs only when the grades fragment is visible with this key, otherwise it does nothing.
     */
    private void updateLastUpdate() {
        if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), GradesListFragment.mActionBar);
        }
    }

    /**
     * Runs only when the concept-list fragment is visible with this key, and takes its date from
     * the activities model.
     */
    private void updateLastUpdateActivities() {
        if (GradesConceptListFragment.key.equals(key) && GradesConceptListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorActivitiesModel.getInstance().getLastUpdate(key), GradesConceptListFragment.mActionBar);
        }
    }

    /**
     * Runs only when the students fragment is visible with this key, and takes its date from the
     * students model.
     */
    private void updateLastUpdateStudents() {
        if (GradesStudentsListFragment.key.equals(key) && GradesStudentsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), GradesStudentsListFragment.mActionBar);
        }
    }

    /**
     * Runs only when the with-grades fragment is visible with this key, and takes its date from
     * the activity-grades model.
     */
    private void updateLastUpdateStudentsGrades() {
        if (GradesStudentsWithGradesFragment.key.equals(key) && GradesStudentsWithGradesFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(GradesActivityModel.getInstance().getLastUpdate(key), GradesStudentsWithGradesFragment.mActionBar);
        }
    }

    /**
     * Toggles the spinner only on the fragment that matches the current action, key and
     * visibility, and skips it when that fragment's layout field is null. For MARK_READ no branch
     * matches, so nothing changes.
     */
    private void showSwipeRefresh(boolean show) {
        if(Action.GET_GRADES == action) {
            if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible){
                if(GradesListFragment.mSwipeRefreshLayout != null) {
                    GradesListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if(Action.GET_ACTIVITIES == action) {
            if (GradesConceptListFragment.key.equals(key) && GradesConceptListFragment.isVisible){
                if(GradesConceptListFragment.mSwipeRefreshLayout != null) {
                    GradesConceptListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if(Action.GET_STUDENTS == action) {
            if (GradesStudentsListFragment.key.equals(key) && GradesStudentsListFragment.isVisible){
                if(GradesStudentsListFragment.mSwipeRefreshLayout != null) {
                    GradesStudentsListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if(Action.GET_STUDENTS_GRADES == action) {
            if (GradesStudentsWithGradesFragment.key.equals(key) && GradesStudentsWithGradesFragment.isVisible){
                if(GradesStudentsWithGradesFragment.mSwipeRefreshLayout != null) {
                    GradesStudentsWithGradesFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        }
    }

    /**
     * Stores the list for this key and persists right away; the later cleanup persists the model
     * again after clearing the flag.
     */
    private void persistData(List<GradesVO> list, HashMap<String, Object> lastRefresh) {
        GradesModel.getInstance().setGradesList(key, list, lastRefresh);
        GradesModel.getInstance().persistData();
    }

    /**
     * Replaces the activities list for this key and persists it.
     */
    private void persistDataActivities(List<GradesVO> list) {
        GradesProfessorActivitiesModel.getInstance().setConceptList(key, list);
        GradesProfessorActivitiesModel.getInstance().persistData();
    }

    /**
     * Replaces the students list for this key and persists it.
     */
    private void persistDataStudents(List<StudentsVO> list) {
        GradesProfessorStudentsModel.getInstance().setStudentsList(key, list);
        GradesProfessorStudentsModel.getInstance().persistData();
    }

    /**
     * Replaces the activity-grades student list for this key and persists it.
     */
    private void persistDataStudentsGrades(List<StudentsVO> list) {
        GradesActivityModel.getInstance().setStudentList(key, list);
        GradesActivityModel.getInstance().persistData();
    }

    /**
     * Sets the flag in memory only; executeTask does not persist it, and the completion paths
     * persist after clearing it.
     */
    private void updateIsRefresh(boolean status) {
        GradesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateActivitiesIsRefresh(boolean status) {
        GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateStudentsIsRefresh(boolean status) {
        GradesProfessorStudentsModel.getInstance().setLastRefresh(key, status);
    }

    private void updateStudentsGradesIsRefresh(boolean status) {
        GradesActivityModel.getInstance().setLastRefresh(key, status);
    }

    /**
     * Must be called before executeTask; the same key is used for the model lookups and the
     * fragment matching in every callback.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask, so it must be set before that call to bypass the in-flight and
     * staleness checks.
     */
    public void setForceRefresh(boolean refresh) {
        forceRefresh = refresh;
    }

    public void setStudentGradeListFragment(GradesListFragment fragment) {
        this.studentGradesListFragment = fragment;
    }
}
