/*
 * Shows the past events of either the dashboard or one course in a pull-to-refresh list. It starts
 * with the cached list that EventModel holds under a key, which is the "key" argument plus
 * "-past", and then starts an EventTask. That task fetches the list with request parameters built
 * from shared preferences and gets this fragment passed to it. Views, adapter, key and flags are
 * public or private statics, so each new view creation overwrites them for every instance. Tapping
 * a row opens a detail fragment. The "new" menu item either opens a course picker for a result or
 * opens a new-event form, depending on type.
 */
package com.melralor.mooestroudla.event;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseConstants;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.event.model.EventModel;
import com.melralor.mooestroudla.event.model.EventVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "EVENT PAST LIST";

    /**
     * Static and overwritten on each onCreateView; onResume sets the subtitle only when this is
     * not null.
     */
    public static ActionBar mActionBar;
    public static EventActivity activity;

    public static EventAdapter mAdapter;
    /**
     * Static, so the most recently created instance decides the key that every instance's getKey
     * returns.
     */
    private static String key;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One-shot flag that onResume reads and clears to trigger a forced reload.
     */
    public static boolean forceToRefresh;

    private CourseVO courseSelected;
    private EventConstants.TYPE type;

    /**
     * Assigned only in onCreateView, so setVisibilityEmptyList needs a created view before it is
     * called.
     */
    private static TextView mEmptyList;
    public static boolean isVisible;
    private List<EventVO> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);

        Bundle bundle = getArguments();
        activity = (EventActivity) getActivity();

        if (bundle != null) {
            // A "dash" argument gives "dash-past"; a missing "key" gives "null-past" through
            // string concatenation of null.
            key = bundle.getString("key") + "-past";
            // If "type" is absent this stays null, and executeTask then takes the course branch
            // with a null course.
            type = (EventConstants.TYPE) bundle.get("type");
            if (bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.event_list_title_text_view);

        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.event_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.event_list_empty);
        // The same list object feeds the adapter and onItemClick, so row positions index straight
        // into it; getEventList must not return null because size() is called on it.
        mItems = EventModel.getInstance().getEventList(key);

        mAdapter = new EventAdapter(getActivity(), mItems, "PAST");
        // Sets the empty label from the cached count before the asynchronous fetch has returned.
        setVisibilityEmptyList(mItems.size());
        ListView mListView = (ListView) rootView.findViewById(R.id.event_list);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        isVisible = true;
        // Passes false, so the first load does not ask the task to force a refresh; pulling down
        // does.
        executeTask(false, courseSelected);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Valid only while the adapter shows this same mItems list, so that the clicked position
        // matches.
        EventVO item = mItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("event", item);
        bundle.putSerializable("key", getKey());
        // Tells the detail screen that the event came from the past list.
        bundle.putSerializable("fromSource", "PAST");
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        eventDetailFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, eventDetailFragment);
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        // Runs the queued replacement at once instead of waiting for the next main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId = preferences.getString("roleId", null);
        // A null or different stored role fails this test, so only students lose the "new" item;
        // "add" and "send" are removed for everyone.
        if (Role.STUDENT.getRole().equals(roleId)) {
            menu.removeItem(R.id.menu_event_new);
        }
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Dashboard mode has no course yet, so it opens CourseActivity with request code 200
            // and a nested map; "com.melralor.udla.content" holds both the course screen's
            // settings and the event settings it should pass on.
            if (EventConstants.TYPE.DASH.equals(type)) {
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("type", EventConstants.TYPE.NEW);
                content.put("key", getKey());
                HashMap<String, Object> eventContent = new HashMap<>();
                eventContent.put("type", CourseConstants.TYPE.NO_DASH);
                eventContent.put("key", "dashProfessor");
                eventContent.put("class", getActivity().getClass());
                eventContent.put("com.melralor.udla.content", content);
                intent.putExtra("com.melralor.udla.content", eventContent);
                startActivityForResult(intent, 200);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                EventNewFragment eventNewFragment = new EventNewFragment();
                Bundle bundle = new Bundle();
                if (null != courseSelected) {
                    bundle.putSerializable("course", courseSelected);
                }
                eventNewFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, eventNewFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        // Returns the base class result for every item, so this method never reports the item as
        // handled on its own.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true, courseSelected);
    }

    /**
     * Builds the user-wide request. Absent preferences fall back to null, except userToken, which
     * falls back to "NOMOODLE", and numMax, which falls back to "20". Note that roleId is read
     * from the "profile" preference here.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        parameters.put("lang", "es");
        parameters.put("numMax", preferences.getString("numMaxList", "20"));
        parameters.put("SOURCE", "BOTH");
        parameters.put("TYPE", "PAST");
        parameters.put("FROM", "USER");
        parameters.put("period", preferences.getString("period", null));
        parameters.put("cryptedUserId", preferences.getString("cryptedUserId", null));
        return parameters;
    }

    /**
     * Starts from the user-wide map and overrides FROM. A course whose courseIdMoodle is "0" gets
     * SOURCE MOOCOM, and any other id gets MOODLE. A null course keeps SOURCE "BOTH" but still
     * sends FROM "COURSE". A course with a null courseIdMoodle would throw.
     */
    private HashMap<String, Object> getParameters(CourseVO course) {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameters = getParameters();
        parameters.put("FROM", "COURSE");
        if (course != null) {
            if (course.getCourseIdMoodle().equals("0")) {
                parameters.put("SOURCE", "MOOCOM");
            } else {
                parameters.put("SOURCE", "MOODLE");
            }
            parameters.put("courseIdMelralor", course.getDisplayCode());
            parameters.put("courseIdMoodle", course.getCourseIdMoodle());
            parameters.put("courseShortName", course.getRealShortName());
            parameters.put("courseIdNrc", course.getNrc());
        }
        // Puts the same preference value that getParameters() already stored.
        parameters.put("cryptedUserId", preferences.getString("cryptedUserId", null));
        return parameters;
    }

    /**
     * The parameters shadow the fields of the same name. Dashboard mode ignores the course
     * argument and sends only user-wide parameters.
     */
    private void executeTask(boolean forceToRefresh, CourseVO courseSelected) {
        EventTask eventTask = new EventTask(getActivity());
        eventTask.setForceRefresh(forceToRefresh);
        eventTask.setFragment(this);
        eventTask.setKey(getKey());
        eventTask.setEventPastListFragment(this);
        if (EventConstants.TYPE.DASH.equals(type)) {
            eventTask.executeTask(Action.GET_EVENT_LIST_OLD, "eventGetListClientV2", getParameters());
        } else {
            eventTask.executeTask(Action.GET_EVENT_LIST_OLD, "eventGetListClientV2", getParameters(courseSelected));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code equals the request code, for example the picker
        // returning 200 for request 200. A null type reloads nothing.
        if (requestCode == resultCode) {
            if (EventConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown when no update has been recorded.
        String lastUpdateString = getString(R.string.never);

        Date lastUpdate = EventModel.getInstance().getLastUpdate(getKey());

        // The epoch, new Date(0), marks "never updated"; getLastUpdate must return a non-null
        // Date.
        if (!lastUpdate.equals(new Date(0))) {
            lastUpdateString = MelralorDate.getTimeAgo(lastUpdate.getTime());
        }

        if (mActionBar != null) {
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + lastUpdateString);
        }

        if (forceToRefresh) {
            // Cleared before the reload, so one request to force a refresh triggers exactly one
            // forced fetch.
            forceToRefresh = false;
            if (EventConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
        // Reads the model again by key, because the cached list may have changed while the
        // fragment was paused.
        setVisibilityEmptyList(EventModel.getInstance().getEventList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shared static flag: after any instance pauses it reads false until some instance resumes
        // or builds its view.
        isVisible = false;
    }

    public String getKey() {
        return key;
    }

    /**
     * Any count of zero or below leaves the "empty" label visible; only a positive count hides it.
     */
    public static void setVisibilityEmptyList(int count) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (count > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
