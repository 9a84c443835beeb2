/*
 * Runs the two network requests of the historical-course screens and turns their JSON replies into
 * model data and UI updates. executeTask records the action and uses the model's lastUpdate and
 * isRefresh values to decide whether to call callMashup. It shows the swipe spinner for the course
 * list or the progress dialog for the grade summary. One of three inherited callbacks then either
 * parses the reply or cleans up. A parsed course list goes into the list fragment's static
 * adapter, and a parsed summary goes into the model and the detail fragment. setKey,
 * setForceRefresh and, for grades, setmProgressDialog and setHistoricalCourseDetailFragment should
 * be called before executeTask, because both phases read these fields.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseInfoVO;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseVO;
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

public class HistoricalCourseTask extends MelralorTask {

    /**
     * Saved by executeTask so the later callbacks, which get no action, know which reply format to
     * parse and which indicator to stop.
     */
    private Action action;
    /**
     * Read only in executeTask: it skips both the in-progress test and the staleness test, and is
     * copied into the inherited showError.
     */
    private boolean forceRefresh;
    /**
     * Selects the model entry, and is compared with the list fragment's static key before any list
     * UI is changed.
     */
    private String key;
    private HistoricalCourseListFragment historicalCourseListFragment;
    /**
     * Shown and dismissed only on GET_GRADE paths, so it must be set before such a request.
     */
    private ProgressDialog mProgressDialog;
    private HistoricalCourseDetailFragment historicalCourseDetailFragment;

    public HistoricalCourseTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> params) {
        this.action = action;
        showError = forceRefresh;

        switch (action) {
            case GET_HISTORICAL_COURSE:
                Log.e("HistoricalCourseTask", "GET_HISTORICAL_COURSE");
                // If a download is already running, just show the refresh control;
                // otherwise download when the cached data is stale or a refresh is forced.
                Date lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
                // getLastUpdate on the line above must run first, because it creates a default
                // entry for a new key and getLastRefresh reads the entry without creating one.
                if (HistoricalCourseModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // When the data is fresh and no download is marked, neither branch runs, so no
                    // request is made and the spinner is left as it is.
                    if (callMashup(url, params)) {
                        // Mark that the download is in progress, so don't call again while running.
                        showSwipeRefresh(true);
                        // The flag changes only in memory here; it reaches the file with the next
                        // persistData, which the callbacks make.
                        updateIsRefresh(true);
                    } else {
                        // callMashup returned false, so no callback follows and the spinner must
                        // be stopped at once.
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same decision as the list case but with the progress dialog; this path never sets
            // isRefresh to true, so its first test only holds while a list download for the same
            // key is marked.
            case GET_GRADE:
                lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
                if (HistoricalCourseModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    mProgressDialog.show();
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(url, params)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                }
                break;
        }

        // Returns false on every path, whatever happened to the request.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        // The super call comes first; the inherited response field is read only after it.
        super.mashupFinishedWithResponse(object);

        if (response != null) {
            // status starts as ERR, so a reply without a readable status reaches the default
            // toast.
            String status = "ERR";
            JSONArray summaryCareer = null;
            JSONObject historicalResponse;

            switch (action) {
                case GET_HISTORICAL_COURSE:

                    try {
                        // org.json's getJSONObject throws JSONException when the key is missing,
                        // so a reply without this wrapper goes to the catch and then only to the
                        // cleanup below.
                        historicalResponse = response.getJSONObject("historicalCoursesListResponse");

                        if (historicalResponse != null) {
                            summaryCareer = historicalResponse.getJSONArray("list");
                            status = historicalResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Builds the historical course list.
                                List<HistoricalCourseVO> listItem = getListHistoricalCourse(summaryCareer);                                // Clear list and add new items

                                // The static adapter is cleared and refilled, then notified once
                                // after all items are added.
                                HistoricalCourseListFragment.mAdapter.clear();
                                for (HistoricalCourseVO item : listItem) {
                                    HistoricalCourseListFragment.mAdapter.add(item);
                                }
                                HistoricalCourseListFragment.mAdapter.notifyDataSetChanged();
                                // Storing the list also resets the entry's lastUpdate to now and
                                // isRefresh to false, and updateLastUpdate below then shows the
                                // new time.
                                persistData(listItem);
                                break;
                            case "NOK":
                                // getString throws if message is absent, which sends control to
                                // the catch with no toast.
                                showToast(historicalResponse.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, NOK, an unknown status and parse errors alike, clearing
                    // isRefresh so the next executeTask can download again.
                    showSwipeRefresh(false);
                    HistoricalCourseModel.getInstance().setLastRefresh(key, false);

                    HistoricalCourseModel.getInstance().persistData();
                    updateLastUpdate();

                    break;
                case GET_GRADE:
                    // Dismissed before parsing, so the dialog closes whatever the parse outcome.
                    mProgressDialog.dismiss();

                    try {
                        historicalResponse = response.getJSONObject("academicInfoClientResponse");

                        if (historicalResponse != null) {
                            status = historicalResponse.getString("status");
                            // "summaryCarrer" is optional. If it is absent while status is "OK",
                            // summaryCareer stays null and nothing is stored.
                            if (historicalResponse.has("summaryCarrer"))
                                summaryCareer = historicalResponse.getJSONArray("summaryCarrer");
                        }
                        switch (status) {
                            case "OK":

                                if (summaryCareer == null) {
                                    break;
                                }
                                // Only the first element is used; an empty array throws here and
                                // nothing is stored.
                                JSONObject jsonObject = summaryCareer.getJSONObject(0);

                                HistoricalCourseInfoVO historicalCourseInfoVO = new HistoricalCourseInfoVO();
                                // Every field passes "--" as the fallback value to
                                // getStringFromJSON.
                                historicalCourseInfoVO.setCarrer(getStringFromJSON(jsonObject, "carrera", "--"));
                                historicalCourseInfoVO.setCarrerAverage(getStringFromJSON(jsonObject, "promedioCarrera", "--"));
                                historicalCourseInfoVO.setStudentName(getStringFromJSON(jsonObject, "nombre_alumno", "--"));
                                historicalCourseInfoVO.setEnrollment(getStringFromJSON(jsonObject, "matricula", "--"));
                                historicalCourseInfoVO.setApprovedCourses(getStringFromJSON(jsonObject, "cursosAprovados", "--"));
                                historicalCourseInfoVO.setRegimen(getStringFromJSON(jsonObject, "regimen", "--"));
                                historicalCourseInfoVO.setFaculty(getStringFromJSON(jsonObject, "facultad", "--"));
                                historicalCourseInfoVO.setAcademicProgress(getStringFromJSON(jsonObject, "progresoAcademico", "--"));
                                historicalCourseInfoVO.setCurriculumProgress(getStringFromJSON(jsonObject, "cursosAprovados", "--"));
                                historicalCourseInfoVO.setCampus(getStringFromJSON(jsonObject, "sede", "--"));
                                historicalCourseInfoVO.setAvanceMalla(getStringFromJSON(jsonObject, "avanceMalla", "--"));

                                // setHistoricalCourseInfo keeps the stored course list, so saving
                                // the summary doesn't erase it; it also resets lastUpdate and
                                // isRefresh.
                                HistoricalCourseModel.getInstance().setHistoricalCourseInfo(key, historicalCourseInfoVO);
                                HistoricalCourseModel.getInstance().persistData();
                                // The detail fragment must have been set, because this call comes
                                // after the data is already saved.
                                historicalCourseDetailFragment.loadData();

                                break;
                            case "NOK":
                                // Unlike the list case, a missing message falls back to the
                                // default error text.
                                showToast(getStringFromJSON(historicalResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HistoricalCourseModel.getInstance().setLastRefresh(key, false);
                    HistoricalCourseModel.getInstance().persistData();

                    break;
            }
        } else if (Action.GET_HISTORICAL_COURSE.equals(action)) {
            showSwipeRefresh(false);
            HistoricalCourseModel.getInstance().setLastRefresh(key, false);
            HistoricalCourseModel.getInstance().persistData();
        } else if (Action.GET_GRADE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        // Without clearing isRefresh, a later executeTask would see a download still marked and
        // only show the spinner; persisting keeps the cleared flag across restarts.
        if (Action.GET_HISTORICAL_COURSE.equals(action)) {
            showSwipeRefresh(false);
            HistoricalCourseModel.getInstance().setLastRefresh(key, false);
            HistoricalCourseModel.getInstance().persistData();
        } else if (Action.GET_GRADE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        // Same cleanup as mashupFinishedWithError.
        if (Action.GET_HISTORICAL_COURSE.equals(action)) {
            showSwipeRefresh(false);
            HistoricalCourseModel.getInstance().setLastRefresh(key, false);
            HistoricalCourseModel.getInstance().persistData();
        } else if (Action.GET_GRADE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Get the list of historicalCourses.
     *
     * @param summaryCareer JSON array of historical courses.
     * @return list items.
     */
    private List<HistoricalCourseVO> getListHistoricalCourse(JSONArray summaryCareer) {
        List<HistoricalCourseVO> historicalCourseVOList = new ArrayList<>();
        JSONObject jsonObject;
        // A null or empty array gives an empty list; otherwise one item is made per element, so 3
        // elements give 3 items.
        if (summaryCareer != null && summaryCareer.length() > 0) {
            for (int i = 0; i < summaryCareer.length(); i++) {
                HistoricalCourseVO HistoricalCourseVO = new HistoricalCourseVO();
                jsonObject = null;

                try {
                    // If element i isn't an object, jsonObject stays null and is still passed on,
                    // so an item is added for it anyway.
                    jsonObject = summaryCareer.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HistoricalCourseVO.setCourse(getStringFromJSON(jsonObject, "course", ""));
                HistoricalCourseVO.setStatusCode(getStringFromJSON(jsonObject, "statusCode", ""));
                HistoricalCourseVO.setCellId(getStringFromJSON(jsonObject, "cellId", ""));
                HistoricalCourseVO.setLevel(getStringFromJSON(jsonObject, "level", ""));
                HistoricalCourseVO.setStatus(getStringFromJSON(jsonObject, "status", ""));
                HistoricalCourseVO.setCredits(getStringFromJSON(jsonObject, "credits", ""));
                HistoricalCourseVO.setGrade(getStringFromJSON(jsonObject, "grade", ""));
                HistoricalCourseVO.setCourseNumber(getStringFromJSON(jsonObject, "courseNumber", ""));
                HistoricalCourseVO.setCourseCode(getStringFromJSON(jsonObject, "courseCode", ""));
                HistoricalCourseVO.setSemenster(getStringFromJSON(jsonObject, "semester", ""));
                HistoricalCourseVO.setCourseName(getStringFromJSON(jsonObject, "courseName", ""));
                historicalCourseVOList.add(HistoricalCourseVO);
            }
        }

        // Reports the final count to the empty-list view, for example 0 for an empty array.
        updateVisibilityList(historicalCourseVOList.size());
        return historicalCourseVOList;
    }

    private void persistData(List<HistoricalCourseVO> itemList) {
        HistoricalCourseModel.getInstance().setHistoricalCourseList(key, itemList);
        HistoricalCourseModel.getInstance().persistData();
    }

    private void updateLastUpdate() {
        // The list fragment's UI is changed only when it is visible and showing this task's key,
        // so a task for another key leaves the screen alone.
        if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key),
                    HistoricalCourseListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size) {
        // Same key and visibility guard as updateLastUpdate.
        if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(HistoricalCourseListFragment.mEmptyList, size);
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        HistoricalCourseModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void showSwipeRefresh(boolean swipeRefresh) {
        if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
            // The layout is checked separately because it may be null even while the fragment is
            // visible.
            if (HistoricalCourseListFragment.mSwipeRefreshLayout != null) {
                HistoricalCourseListFragment.mSwipeRefreshLayout.setRefreshing(swipeRefresh);
            }
        }
    }

    /**
     * Must be set before executeTask, since every model access and every UI guard uses it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public HistoricalCourseListFragment getHistoricalCourseListFragment() {
        return historicalCourseListFragment;
    }

    public void setHistoricalCourseListFragment(HistoricalCourseListFragment historicalCourseListFragment) {
        this.historicalCourseListFragment = historicalCourseListFragment;
    }


    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public HistoricalCourseDetailFragment getHistoricalCourseDetailFragment() {
        return historicalCourseDetailFragment;
    }

    public void setHistoricalCourseDetailFragment(HistoricalCourseDetailFragment historicalCourseDetailFragment) {
        this.historicalCourseDetailFragment = historicalCourseDetailFragment;
    }
}
