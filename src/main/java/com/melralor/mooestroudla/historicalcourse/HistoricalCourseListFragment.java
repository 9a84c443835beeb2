/*
 * Draws the cached historical course list from HistoricalCourseModel under a fixed key, then
 * starts a HistoricalCourseTask for GET_HISTORICAL_COURSE. The first start is not forced, while a
 * pull to refresh forces one. The adapter, action bar, refresh layout and empty text are published
 * in static fields, so each new instance overwrites those of the previous one. isVisible is true
 * from onCreateView or onResume until onPause. onResume redraws the last update subtitle and the
 * empty text from the model, because either may have changed while the screen was away.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * The student's historical courses, with pull to refresh, an empty text and the last update in
 * the action bar subtitle. The static fields are the contract with HistoricalCourseTask.
 */
public class HistoricalCourseListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Wraps the list returned by the model when the view was created.
     */
    public static HistoricalCourseAdapter mAdapter;

    public static ActionBar mActionBar;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static TextView mEmptyList;

    /**
     * The model key of the list: HistoricalCourseTask checks staleness and the running download
     * under "historicalCourses", so the list is kept under that same key.
     */
    public static String key = "historicalCourses";

    /**
     * True between onCreateView or onResume and onPause; static, so it reflects the latest
     * instance.
     */
    public static boolean isVisible;

    private static final String SCREEN_NAME = "HISTORICAL COURSE LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.historical_course_list_view_normal_p_style1, container, false);
        // Set here in onCreateView, after onCreate has already run, unlike the other fragments,
        // which set it in onCreate.
        screenName = SCREEN_NAME;

        // The host must be an AppCompatActivity with a support action bar, because the title is
        // set on it right away.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.historical_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.historical_course_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple
        );

        mEmptyList = (TextView) view.findViewById(R.id.historical_course_empty);

        // Read once per created view; the model must return a list, not null, since its size is
        // taken below.
        List<HistoricalCourseVO> courses = HistoricalCourseModel.getInstance().getHistoricalCourseList(key);

        ListView listView = (ListView) view.findViewById(R.id.historical_course_list);
        mAdapter = new HistoricalCourseAdapter(getActivity(), courses);
        listView.setAdapter(mAdapter);

        // The empty text starts in the state that fits the cached count, before any download
        // answers.
        setVisibilityEmptyList(mEmptyList, courses.size());

        isVisible = true;

        // Not forced, so the task may keep the cached list rather than download; only onRefresh
        // forces.
        executeTask(false);

        return view;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", settings.getString("userId", null));
        parameters.put("userNC", settings.getString("userNC", null));
        parameters.put("roleId", settings.getString("profile", null));
        parameters.put("lang", "es");
        // The only request here that sends the stored "period", which the summary request omits.
        parameters.put("period", settings.getString("period", null));
        parameters.put("cryptedUserId", settings.getString("cryptedUserId", null));
        return parameters;
    }

    private void executeTask(boolean forceRefresh) {
        HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.setHistoricalCourseListFragment(this);
        task.executeTask(Action.GET_HISTORICAL_COURSE, "historicalCoursesGetListClient", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, because the relative "time ago" text ages while the screen
        // is hidden.
        FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, HistoricalCourseModel.getInstance().getHistoricalCourseList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so work finishing later can tell the list is no longer on screen.
        isVisible = false;
    }
}
