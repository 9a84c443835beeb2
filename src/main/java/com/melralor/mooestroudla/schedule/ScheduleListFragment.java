/*
 * Shows one schedule list, chosen by the "key" argument, and can add a course header. It first
 * shows the grouped entries that ScheduleModel holds, then starts a ScheduleTask to fetch fresh
 * data. The fragment publishes its views, adapters, key and visibility in public static fields.
 * ScheduleTask reads these when a response arrives, to refill the adapter, toggle the spinner and
 * update the last-update label. isVisible is true from onCreateView or onResume until onPause, and
 * the task touches these views only while it is true. Pull-to-refresh runs the same task with
 * forceRefresh set.
 */
package com.melralor.mooestroudla.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.schedule.model.ScheduleModel;
import com.melralor.mooestroudla.schedule.model.ScheduleVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * FragmentMelralor that shows a list of schedule
 *
 */
public class ScheduleListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    // Adapter
    public static ScheduleAdapter mAdapter;
    /**
     * Only one of the two adapters is created per view: mAdapterCourse when a "course" argument is
     * present, mAdapter otherwise. ScheduleTask picks which one to refill by its action, not by
     * which was created.
     */
    public static ScheduleCourseAdapter mAdapterCourse;

    public static ActionBar mActionBar;

    // Swipe
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static TextView mEmptyList;


    public static ScheduleActivity activity;

    /**
     * Selects the ScheduleModel entry for this screen. ScheduleTask updates these static views
     * only when its own key equals this value.
     */
    public static String key;
    /**
     * DASH makes executeTask call the weekly method. Any other value, including null when the
     * argument is absent, calls the course-schedule method.
     */
    private static ScheduleConstants.TYPE type;
    private CourseVO courseSelected;

    /**
     * ScheduleTask checks this flag before it touches any of the static views above.
     */
    public static boolean isVisible;

    private static final String SCREEN_NAME = "SCHEDULE LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        if (getArguments() != null) {
            key = getArguments().getString("key");
            type = (ScheduleConstants.TYPE) getArguments().get("type");
            // The header with course name and code is shown only when a course is passed. The same
            // course adds "courseId" to the request parameters.
            if(getArguments().containsKey("course")){
                courseSelected = (CourseVO) getArguments().get("course");
                RelativeLayout header = (RelativeLayout) view.findViewById(R.id.schedule_detail_header);
                header.setVisibility(View.VISIBLE);

                TextView mCourseName = (TextView) view.findViewById(R.id.schedule_course_name_text_view);
                TextView mCourseCode = (TextView) view.findViewById(R.id.schedule_course_code_text_view);
                mCourseName.setText(courseSelected.getCourseName());
                mCourseCode.setText(courseSelected.getDisplayCode());
            }
        }

        // Kept static so ScheduleTask can write the last-update label into it later. The cast
        // requires the host activity to be an AppCompatActivity.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.schedule_list_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.schedule_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple
        );

        // Moves the spinner's end position down 24dp, converted to pixels for this screen. At a
        // density of 2.0 that is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);

        // Get schedule list from model
        List<ScheduleVO> schedulesGrouped = ScheduleModel.getInstance().getScheduleGroupedList(key, null);

        ListView listView = (ListView) view.findViewById(R.id.schedule_list);
        if(courseSelected != null){
            mAdapterCourse = new ScheduleCourseAdapter(getActivity(), schedulesGrouped);
            listView.setAdapter(mAdapterCourse);
        } else {
            mAdapter = new ScheduleAdapter(getActivity(), schedulesGrouped);
            listView.setAdapter(mAdapter);
        }


        // The empty-list text is shown or hidden from the size of the cached list, so an empty
        // cache shows the message before any network reply.
        setVisibilityEmptyList(mEmptyList, schedulesGrouped.size());

        listView.setTextFilterEnabled(false);

        // Set before executeTask, because the task calls showSwipeRefresh synchronously and that
        // call does nothing unless isVisible is already true.
        isVisible = true;

        // Not forced, so the task only calls the server if ScheduleModel says no call is running
        // and the last update is old enough.
        executeTask(false);

        return view;
    }

    @Override
    public void onRefresh() {
        // Forcing skips the in-flight and age checks, so every pull starts a new call.
        executeTask(true);
    }

    /**
     * Reads the user values from the SharedPreferences file named after the package. A missing
     * entry is stored as a null value, not left out. The language is fixed to "es".
     */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", settings.getString("userId", null));
        parameters.put("userNC", settings.getString("userNC", null));
        parameters.put("roleId", settings.getString("profile", null));
        parameters.put("lang", "es");
        parameters.put("period", settings.getString("period", null));
        parameters.put("cryptedUserId", settings.getString("cryptedUserId", null));
        if(courseSelected != null)
            parameters.put("courseId", courseSelected.getCourseId());
        return parameters;
    }

    /**
     * Each call builds a new ScheduleTask. The key and the force flag are set before executeTask,
     * which reads both at once.
     */
    private void executeTask(boolean forceRefresh) {
        ScheduleTask scheduleTask = new ScheduleTask(getActivity());
        scheduleTask.setForceRefresh(forceRefresh);
        scheduleTask.setKey(key);
        if (ScheduleConstants.TYPE.DASH == type)
            scheduleTask.executeTask(Action.ACTION_GET_SCHEDULE_DASH, "scheduleGetWeeklyClient", getParameters());
        else
            scheduleTask.executeTask(Action.ACTION_GET_SCHEDULE_COURSE, "scheduleGetCourseScheduleClientV2", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The model may have been updated while the fragment was paused, so the label and the
        // empty view are refreshed from its current state.
        FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that a reply arriving after pause leaves this fragment's views alone.
        isVisible = false;
    }
}
