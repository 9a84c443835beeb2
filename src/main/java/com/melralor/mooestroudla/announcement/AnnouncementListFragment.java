/*
 * Shows the announcement list for a key. It takes key, type and an optional course from its
 * arguments, shows the cached list from AnnouncementModel at once, and then runs AnnouncementTask
 * to load a fresh one; a swipe forces a reload. The views and the isVisible and forceToRefresh
 * flags are static so the task and other screens can reach them, and onCreateView must run before
 * any of them is used. Non-students get a menu item for a new announcement, which goes through the
 * course picker from the dashboard or straight to the form for a course.
 */
package com.melralor.mooestroudla.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.model.AnnouncementModel;
import com.melralor.mooestroudla.announcement.model.AnnouncementVO;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseConstants;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the announcements of the dashboard (all the user's courses) or of one course; views and
 * state sit in static fields so AnnouncementTask can reach them. Professors can write a new one.
 */
public class AnnouncementListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";
    private CourseVO courseSelected;
    private List<AnnouncementVO> mItems;
    /**
     * Each of these static view fields holds the view of the most recently created instance; a new
     * onCreateView replaces it.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ArrayAdapter<AnnouncementVO> mAdapter;
    public static TextView mEmptyList;
    private AnnouncementConstants.TYPE type;
    private String key;
    public static ActionBar mActionBar;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * Set from outside to ask for one forced reload at the next onResume, which clears it.
     */
    public static boolean forceToRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate runs, so the base class's onCreate finds it
        // already set.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ann_list_view_normal_p_style1, container, false);
        Bundle extra = getArguments();
        if (extra != null) {
            key = extra.getString("key");
            // type may be absent. A null type gets the course mashup in executeTask, and the new
            // item then opens the form directly.
            type = (AnnouncementConstants.TYPE) extra.get("type");
            if (extra.containsKey("course")) {
                courseSelected = (CourseVO) extra.get("course");
            }
        }

        // The cast needs the host to be an AppCompatActivity that has a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.ann_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ann_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Puts the spinner's end position at 24dp converted to pixels for this screen; at a
        // density of 2.0 that is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24.0F, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.ann_list_empty);
        // The cached list for this key is shown right away, before the task below runs.
        mItems = AnnouncementModel.getInstance().getAnnList(key);
        mAdapter = new AnnouncementAdapter(getActivity(), mItems);
        // With an empty cache, the empty-list text shows from the start.
        setVisibilityEmptyList(mItems.size());
        ListView annList = (ListView) rootView.findViewById(R.id.ann_list);
        annList.setAdapter(mAdapter);
        isVisible = true;
        // Opening the list marks its announcements' notifications read (the course's only, in
        // COURSE mode), as the survey list and grades do for theirs.
        NotificationCore.markRead("ann", null, courseSelected != null ? courseSelected.getCourseId() : null);
        // Starts an unforced load; onRefresh and onActivityResult pass true instead.
        executeTask(false);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);
        // Reads the preferences file named after the package, the same file getParameters reads.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Only a user whose stored roleId equals the student role loses the new item; a missing
        // roleId keeps it.
        if (Role.STUDENT.getRole().equals(sp.getString("roleId", null))) menu.removeItem(R.id.menu_ann_new);
        // The send item is removed for every user on this screen.
        menu.removeItem(R.id.menu_ann_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ann_new) {
            if (AnnouncementConstants.TYPE.DASH.equals(type)) {
                // From the dashboard the professor first picks the course.
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                // content1 has the shape AnnouncementActivity reads (type NEW and this list's
                // key). It travels inside content2, the map CourseActivity receives under the same
                // extras key.
                HashMap<String, Object> content1 = new HashMap<>();
                content1.put("type", AnnouncementConstants.TYPE.NEW);
                content1.put("key", getKey());
                HashMap<String, Object> content2 = new HashMap<>();
                content2.put("type", CourseConstants.TYPE.NO_DASH);
                content2.put("key", "dashProfessor");
                content2.put("class", getActivity().getClass());
                content2.put("com.melralor.udla.content", content1);
                intent.putExtra("com.melralor.udla.content", content2);
                // Uses request code 200; onActivityResult reloads when the returned result code
                // equals it.
                startActivityForResult(intent, 200);
            } else {
                // Without a type the form sends a course announcement and comes back here.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AnnouncementNewFragment fragment = new AnnouncementNewFragment();
                Bundle bundle = new Bundle();
                if (courseSelected != null) bundle.putSerializable("course", courseSelected);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                // Put on the back stack, so Back returns from the form to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the request from stored session values. Missing entries become null, except
     * userToken, which defaults to "NOMOODLE"; lang is always "es". Course fields are added only
     * when a course was given, so the dashboard request carries none.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sp.getString("userId", null));
        parameters.put("userNC", sp.getString("userNC", null));
        parameters.put("roleId", sp.getString("profile", null));
        parameters.put("userToken", sp.getString("userToken", "NOMOODLE"));
        parameters.put("lang", "es");
        parameters.put("period", sp.getString("period", null));
        parameters.put("cryptedUserId", sp.getString("cryptedUserId", null));
        if (courseSelected != null) {
            // A course whose Moodle id is "0" is sourced from MOOCOM, and any other from MOODLE.
            if (courseSelected.getCourseIdMoodle().equals("0")) parameters.put("source", "MOOCOM");
            else parameters.put("source", "MOODLE");
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            parameters.put("courseIdNrc", courseSelected.getNrc());
        }
        return parameters;
    }

    /**
     * Each call builds a new AnnouncementTask wired to this fragment. The mashup name follows the
     * type: DASH gives annListUserClientV2, while COURSE or no type gives annListCourseClientV2.
     */
    private void executeTask(boolean isRefresh) {
        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.setForceRefresh(isRefresh);
        task.setFragment(this);
        task.setKey(key);
        task.setAnnouncementListFragment(this);
        task.executeTask(Action.GET_ANN_LIST, AnnouncementConstants.TYPE.DASH.equals(type)
                ? AnnouncementConstants.ANN_LIST_USER_CLIENT : AnnouncementConstants.ANN_LIST_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code equals the request code, that is 200 for the course
        // picker.
        if (requestCode == resultCode) {
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String sLastUpdate = getString(R.string.never);
        // new Date(0) stands for no update yet and is shown as the "never" text. Otherwise the
        // subtitle shows the time since the last update, as MelralorDate formats it.
        if (!AnnouncementModel.getInstance().getLastUpdate(key).equals(new Date(0)))
            sLastUpdate = MelralorDate.getTimeAgo(AnnouncementModel.getInstance().getLastUpdate(key).getTime());
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.ann_list_title_text_view);
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + sLastUpdate);
        }

        // The flag is used once: it is cleared before the forced reload runs.
        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }
        // Reads the model's list size again, since the list can change while the screen is paused.
        setVisibilityEmptyList(AnnouncementModel.getInstance().getAnnList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    public String getKey() {
        return key;
    }

    /**
     * Static so the task can call it; mEmptyList must already have been set by onCreateView. A
     * size of 0 leaves the text visible, and any positive size hides it.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) mEmptyList.setVisibility(View.GONE);
    }
}
