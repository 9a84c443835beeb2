/*
 * Fetches schedule data with a remote call and handles the call's callbacks for one key.
 * executeTask first checks ScheduleModel's per-key in-flight flag and the last update time. Only
 * then does it call callMashup, and it marks the key as in flight. On a reply, the JSON becomes
 * ScheduleVO, DayVO and ModuleVO lists, which are stored in ScheduleModel. They are then pushed
 * into whichever screen's public static fields have the same key and are visible. The action saved
 * in executeTask decides both the parsing and the target screen. Every completion path clears the
 * in-flight flag, including reply, server error and network error. setKey and setForceRefresh must
 * be called before executeTask.
 */
package com.melralor.mooestroudla.schedule;

import android.content.Context;
import android.view.Surface;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.schedule.model.DayVO;
import com.melralor.mooestroudla.schedule.model.ModuleVO;
import com.melralor.mooestroudla.schedule.model.ScheduleModel;
import com.melralor.mooestroudla.schedule.model.ScheduleVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends MelralorTask {

    // Custom fragment
    private ScheduleListFragment scheduleListFragment;

    /**
     * Saved by executeTask because the callbacks receive only the JSON. They need the action to
     * choose the parser and the screen to update.
     */
    private Action action;

    /**
     * Names the ScheduleModel entry this task reads and writes. Screens are updated only when
     * their static key equals it.
     */
    private String key;

    // Flag to force the refresh regardless of the last update
    private boolean forceRefresh;

    public ScheduleTask(Context context) {
        super(context);
    }

    /**
     * Both branches follow the same rule. If a call for this key is already marked in flight and
     * the run is not forced, only the spinner is shown again and no second call is made. Otherwise
     * a call is made when isTimeToRefresh approves lastUpdate or the run is forced. If neither
     * holds, nothing happens. Example: forceRefresh false with the in-flight flag true shows the
     * spinner only, while forceRefresh true always calls.
     */
    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> parameters) {
        this.action = action;
        Date lastUpdate;
        // showError follows forceRefresh, so it is true only for forced runs such as
        // pull-to-refresh.
        this.showError = forceRefresh;
        switch (action) {
            case ACTION_GET_SCHEDULE_DASH:
            case ACTION_GET_SCHEDULE_COURSE:
                lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                if (ScheduleModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // Execute mashup
                    if (callMashup(method, parameters)) {
                        showSwipeRefresh(true);
                        // The key is marked in flight only after callMashup returns true. If the
                        // call fails to start, the flag stays as it was and the spinner is hidden.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Grid requests use the same gating as the list requests. Only the saved action
            // differs, which sends the reply to the grid parsing below.
            case ACTION_GET_SCHEDULE_GRID:
                lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                if (ScheduleModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // Execute mashup
                    if (callMashup(method, parameters)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;
        }
        // The result is false on every path. Callers learn of success through the callbacks.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object json) throws MelralorException {
        super.mashupFinishedWithResponse(json);
        if (response != null) {
            JSONObject scheduleResponse;
            String status;
            JSONArray list;
            switch (action) {
                case ACTION_GET_SCHEDULE_DASH:
                case ACTION_GET_SCHEDULE_COURSE:
                    try {
                        scheduleResponse = response.getJSONObject("scheduleResponse");
                        // status starts as "ERR" and list as null. A reply without "list"
                        // therefore gives an empty schedule, and any status other than OK or NOK
                        // gives the generic error toast.
                        status = "ERR";
                        list = null;
                        if (scheduleResponse != null) {
                            if (scheduleResponse.has("list"))
                                list = scheduleResponse.getJSONArray("list");
                            status = scheduleResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<ScheduleVO> scheduleList = getListSchedule(list);
                                // The parsed list is stored for the key before grouping, so the
                                // model holds the new data even when no screen is visible to show
                                // it.
                                persistData(scheduleList);
                                List<ScheduleVO> screensGroups = ScheduleModel.getInstance().getScheduleGroupedList(key, scheduleList);

                                // The course action refills mAdapterCourse and the dashboard
                                // action refills mAdapter. In both cases this happens only if the
                                // list fragment shows this key and is visible.
                                if ((action == Action.ACTION_GET_SCHEDULE_COURSE)) {
                                    if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                                        ScheduleListFragment.mAdapterCourse.clear();
                                        for (ScheduleVO screen : screensGroups) {
                                            ScheduleListFragment.mAdapterCourse.add(screen);
                                        }
                                        ScheduleListFragment.mAdapterCourse.notifyDataSetChanged();
                                    }
                                } else {
                                    if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                                        ScheduleListFragment.mAdapter.clear();
                                        for (ScheduleVO screen : screensGroups) {
                                            ScheduleListFragment.mAdapter.add(screen);
                                        }
                                        ScheduleListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "NOK":
                                // NOK shows the server's "message" text and falls back to the
                                // default error string when that field is missing.
                                showToast(getStringFromJSON(scheduleResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These four steps run for every status. Without clearing the flag, later
                    // non-forced runs for this key would keep showing the spinner and never call
                    // again.
                    showSwipeRefresh(false);
                    ScheduleModel.getInstance().setLastRefresh(key, false);
                    ScheduleModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case ACTION_GET_SCHEDULE_GRID:
                    try {
                        JSONObject scheduleResponse1 = response.getJSONObject("scheduleResponse");
                        // "classes", "days" and "modules" are each optional inside "detail". A
                        // missing one stays null and parses to an empty list.
                        JSONObject detail = response.getJSONObject("scheduleResponse").getJSONObject("detail");
                        String status1 = "ERR";
                        JSONArray list1 = null;
                        JSONArray days = null;
                        JSONArray modules = null;
                        if (scheduleResponse1 != null) {
                            if (detail.has("classes"))
                                list1 = detail.getJSONArray("classes");
                            if (detail.has("days"))
                                days = detail.getJSONArray("days");
                            if (detail.has("modules"))
                                modules = detail.getJSONArray("modules");
                            status1 = scheduleResponse1.getString("status");
                        }
                        switch (status1) {
                            case "OK":
                                List<ScheduleVO> scheduleList1 = getListSchedule(list1);
                                List<ScheduleVO> screensGroups1 = ScheduleModel.getInstance().getScheduleGroupedList(key, scheduleList1);
                                List<DayVO> daysOfWeek = getDayList(days);
                                List<ModuleVO> timeSlots = getModuleList(modules);
                                // Entries, days and modules are stored together under the key
                                // before any screen is updated.
                                persistGridData(scheduleList1, daysOfWeek, timeSlots);
                                // Constants.API decides the target screen. A value of 11 or more
                                // updates ScheduleGridActivity2, and a lower value updates
                                // ScheduleGridActivity.
                                if (Constants.API >= 11) {
                                    if (ScheduleGridActivity2.key.equals(key) && ScheduleGridActivity2.isVisible) {
                                        // At ROTATION_90 the grid screen's list adapter is
                                        // refilled with the grouped entries. At any other rotation
                                        // the day table and the schedule table are rebuilt from
                                        // the days, modules and entries.
                                        if (ScheduleGridActivity2.rotation == Surface.ROTATION_90) {
                                            ScheduleGridActivity2.mAdapter.clear();
                                            for (ScheduleVO screen : screensGroups1) {
                                                ScheduleGridActivity2.mAdapter.add(screen);
                                            }
                                            ScheduleGridActivity2.mAdapter.notifyDataSetChanged();
                                        } else {
                                            ScheduleGridActivity2.buildTableDays(daysOfWeek);
                                            ScheduleGridActivity2.buildSchedule(timeSlots, scheduleList1, daysOfWeek);
                                        }
                                    }
                                } else {
                                    if (ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                                        if (ScheduleGridActivity.rotation == Surface.ROTATION_90) {
                                            ScheduleGridActivity.mAdapter.clear();
                                            for (ScheduleVO screen : screensGroups1) {
                                                ScheduleGridActivity.mAdapter.add(screen);
                                            }
                                            ScheduleGridActivity.mAdapter.notifyDataSetChanged();
                                        } else {
                                            ScheduleGridActivity.buildTableDays(daysOfWeek);
                                            ScheduleGridActivity.buildTable(timeSlots, scheduleList1, daysOfWeek);
                                        }
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(scheduleResponse1, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    ScheduleModel.getInstance().setLastRefresh(key, false);
                    ScheduleModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                default:
                    break;
            }

        } else {
            // With no response there is nothing to parse or date, so only the spinner and the
            // in-flight flag are reset.
            showSwipeRefresh(false);
            ScheduleModel.getInstance().setLastRefresh(key, false);
            ScheduleModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object json) throws MelralorException {
        // Error callbacks do the same cleanup as a reply, so the key is not left marked in flight.
        super.mashupFinishedWithError(json);
        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object json) throws MelralorException {
        super.mashupNetworkError(json);
        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Turns each array item into one ScheduleVO, using "" for any missing field. Some JSON names
     * differ from the setters: "courseId" goes to course code, "courseCode" to the internal code,
     * "modules" to the span and "classroomTypeDesc" to the course type. A null or empty array
     * gives an empty list.
     */
    private List<ScheduleVO> getListSchedule(JSONArray list) {
        List<ScheduleVO> schedules = new ArrayList<ScheduleVO>();
        JSONObject temp;
        if (list != null && list.length() > 0) {
            ScheduleVO schedule;
            for (int i = 0; i < list.length(); i++) {
                schedule = new ScheduleVO();
                temp = null;
                try {
                    temp = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                schedule.setStartTime(getStringFromJSON(temp, "startTime", ""));
                schedule.setClassroom(getStringFromJSON(temp, "classroom", ""));
                schedule.setDay(getStringFromJSON(temp, "day", ""));
                schedule.setEndTime(getStringFromJSON(temp, "endTime", ""));
                schedule.setClassroomType(getStringFromJSON(temp, "classroomType", ""));
                schedule.setCourseCode(getStringFromJSON(temp, "courseId", ""));
                schedule.setCourseName(getStringFromJSON(temp, "courseName", ""));
                schedule.setProfessor(getStringFromJSON(temp, "professor", ""));
                schedule.setCampus(getStringFromJSON(temp, "campus", ""));
                schedule.setRow(getStringFromJSON(temp, "row", ""));
                schedule.setColumn(getStringFromJSON(temp, "column", ""));
                schedule.setSpanModules(getStringFromJSON(temp, "modules", ""));
                schedule.setBackgroundColor(getStringFromJSON(temp, "backgroundColor", ""));
                // The multiple-item fields are set only when "multipleItem" is present. Otherwise
                // the ScheduleVO keeps its own defaults.
                if(temp != null && temp.has("multipleItem")){
                    schedule.setMultipleItem(JsonParser.getBoolean(temp, "multipleItem", false));
                    schedule.setMultipleItemPosition(getStringFromJSON(temp, "multipleItemPosition", ""));
                }
                schedule.setNote(getStringFromJSON(temp, "note", ""));
                // Every parsed entry gets a level one below TOTAL_GROUPED, for example 2 if
                // TOTAL_GROUPED were 3.
                schedule.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);

                schedule.setCourseInternalCode(getStringFromJSON(temp, "courseCode", ""));
                schedule.setCourseType(getStringFromJSON(temp, "classroomTypeDesc", ""));

                schedule.setCellId(getStringFromJSON(temp, "cellId", ""));

                schedules.add(schedule);
            }
        }
        // Update if the list is empty
        updateVisibilityList(schedules.size());
        return schedules;
    }

    /**
     * Maps each item's "cellId" and its "day" name into a DayVO. A null or empty array gives an
     * empty list.
     */
    private List<DayVO> getDayList(JSONArray list) {
        List<DayVO> days = new ArrayList<>();
        JSONObject temp;
        if (list != null && list.length() > 0) {
            DayVO day;
            for (int i = 0; i < list.length(); i++) {
                day = new DayVO();
                temp = null;
                try {
                    temp = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                day.setCellId(getStringFromJSON(temp, "cellId", ""));
                day.setName(getStringFromJSON(temp, "day", ""));
                days.add(day);
            }
        }
        return days;
    }

    /**
     * Maps each item's "cellId" and its "module" name into a ModuleVO. A null or empty array gives
     * an empty list.
     */
    private List<ModuleVO> getModuleList(JSONArray list) {
        List<ModuleVO> modules = new ArrayList<>();
        JSONObject temp;
        if (list != null && list.length() > 0) {
            ModuleVO module;
            for (int i = 0; i < list.length(); i++) {
                module = new ModuleVO();
                temp = null;
                try {
                    temp = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                module.setCellId(getStringFromJSON(temp, "cellId", ""));
                module.setName(getStringFromJSON(temp, "module", ""));
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * Writes the model's last update time for the key into the action bar of the screen that
     * matches the action. This happens only when that screen has the same key and is visible.
     */
    private void updateLastUpdate() {
        if (Action.ACTION_GET_SCHEDULE_DASH == action || Action.ACTION_GET_SCHEDULE_COURSE == action) {
            if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.mActionBar);
            }
        } else if (Action.ACTION_GET_SCHEDULE_GRID == action) {
            if (Constants.API >= 11) {
                if (ScheduleGridActivity2.key.equals(key) && ScheduleGridActivity2.isVisible) {
                    FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleGridActivity2.mActionBar);
                }
            } else {
                if (ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                    FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleGridActivity.mActionBar);
                }
            }
        }
    }

    /**
     * The list branch checks both key and visibility. The grid branches check only isVisible.
     */
    private void updateVisibilityList(int size) {
        if (Action.ACTION_GET_SCHEDULE_DASH.equals(action) || Action.ACTION_GET_SCHEDULE_COURSE.equals(action)) {
            if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, size);
            }
        } else if (Action.ACTION_GET_SCHEDULE_GRID.equals(action)) {
            if (Constants.API >= 11) {
                if (ScheduleGridActivity2.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(ScheduleGridActivity2.mEmptyList, size);
                }
            } else {
                if (ScheduleGridActivity.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(ScheduleGridActivity.mEmptyList, size);
                }
            }
        }

    }

    /**
     * Each branch touches the spinner only when the target screen shows this key and is visible.
     * For grids it must also be at ROTATION_90, the rotation that shows the list adapter.
     */
    private void showSwipeRefresh(boolean b) {
        if (Action.ACTION_GET_SCHEDULE_DASH.equals(action) || Action.ACTION_GET_SCHEDULE_COURSE.equals(action)) {
            if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible && ScheduleListFragment.mSwipeRefreshLayout != null)
                ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(b);
        } else if (Action.ACTION_GET_SCHEDULE_GRID.equals(action)) {
            if (Constants.API >= 11) {
                if (ScheduleGridActivity2.rotation == Surface.ROTATION_90 && ScheduleGridActivity2.key.equals(key) && ScheduleGridActivity2.isVisible)
                    ScheduleGridActivity2.mSwipeRefreshLayout.setRefreshing(b);
            } else {
                if (ScheduleGridActivity.rotation == Surface.ROTATION_90 && ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                    ScheduleGridActivity.mSwipeRefreshLayout.setRefreshing(b);
                }
            }
        }
    }

    /**
     * Replaces the key's schedule list in the model, then saves the whole model.
     */
    private void persistData(List<ScheduleVO> schedules) {
        ScheduleModel.getInstance().setScheduleList(key, schedules);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Stores entries, days and modules under the key in one call, then saves the model.
     */
    private void persistGridData(List<ScheduleVO> schedules, List<DayVO> days, List<ModuleVO> modules) {
        ScheduleModel.getInstance().setScheduleGrid(key, schedules, days, modules);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * The model's per-key flag that executeTask reads to avoid starting a second call while one is
     * running.
     */
    private void updateIsRefresh(boolean isRefresh) {
        ScheduleModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Must be set before executeTask. The model lookups and the screen key checks all use this
     * value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be set before executeTask, which uses it for showError and for the in-flight and age
     * checks.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
