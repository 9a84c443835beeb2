/*
 * Shows the list of current events for either a dashboard (DASH) or a single course (COURSE). When
 * its view is created, it builds a cache key from the given key plus "-actual". It fills the list
 * from EventModel's cached entries for that key, sorted with EventVO's comparator, and then starts
 * an EventTask that fetches the list from the server with parameters read from SharedPreferences.
 * The swipe layout, adapter, empty-list label, action bar and visibility flags are public static
 * fields; onResume re-reads the cache, and the static forceToRefresh flag triggers a forced fetch.
 * Tapping an event opens EventDetailFragment on the back stack, and the new-event menu item opens
 * either the course picker or the new-event form.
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
import android.util.Log;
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

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventActualListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "EVENT ACTUAL LIST";
    private CourseVO courseSelected;
    /**
     * Static and reassigned in every onCreateView, so it refers to the most recent hosting
     * activity.
     */
    public static EventActivity activity;
    private List<EventVO> mItems;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static EventAdapter mAdapter;
    public static TextView mEmptyList;
    private EventConstants.TYPE type;
    private String key;
    public static ActionBar mActionBar;
    /**
     * Set true in onCreateView and onResume, and false in onPause.
     */
    public static boolean isVisible;
    /**
     * Checked and cleared in onResume; when it is true, that resume forces a server fetch for the
     * current type.
     */
    public static boolean forceToRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);
        Bundle extra = getArguments();

        activity = (EventActivity) getActivity();
        if (extra != null) {
            // The suffix separates this list's cache entry from other lists that use the same key,
            // e.g. "dash" becomes "dash-actual". Java string concatenation turns a null key into
            // "null-actual".
            key = extra.getString("key") + "-actual";
            type = (EventConstants.TYPE) extra.get("type");
            if (getArguments().containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }

        }

        // Makes the tab row visible each time this view is built, including when it is rebuilt on
        // return from the back stack.
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.event_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.event_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Moves the refresh spinner's end position 24dp down, converted to pixels for the current
        // screen density; the start offset is 0 and scaling is off.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24.0F, getResources().getDisplayMetrics()));


        mEmptyList = (TextView) rootView.findViewById(R.id.event_list_empty);
        Log.d(key, "======key for model=====");
        // The cached list is sorted in place before it goes to the adapter. onItemClick indexes
        // mItems by the clicked position, so the rows must keep this order.
        mItems = EventModel.getInstance().getEventList(key);
        Collections.sort(mItems, EventVO.eventVOComparator);
        mAdapter = new EventAdapter(getActivity(), mItems, "ACTUAL");
        setVisibilityEmptyList(mItems.size());
        ListView eventList = (ListView) rootView.findViewById(R.id.event_list);
        eventList.setAdapter(mAdapter);
        eventList.setOnItemClickListener(this);
        isVisible = true;
        // Cached data is shown first, then a fetch starts without forcing. Forced fetches come
        // from a swipe, an activity result or forceToRefresh.
        executeTask(false, courseSelected);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EventVO event = mItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("event", event);
        // The detail screen receives this list's suffixed key and "ACTUAL" as its source.
        bundle.putSerializable("key", getKey());
        bundle.putSerializable("fromSource", "ACTUAL");
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        // Adding the detail under "DETAIL" lets Back return to this list, and it raises the
        // back-stack count that EventActivity.onResume checks before showing the tabs.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId = sp.getString("roleId", null);
        // Students lose the create item, while the add and send items are removed for every role.
        // A missing roleId keeps the create item, because equals on a null argument returns false.
        if (Role.STUDENT.getRole().equals(roleId)) menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The new-event item acts only for DASH and COURSE; for other types the selection just
            // falls through to the superclass.
            if (EventConstants.TYPE.DASH.equals(type)) {
                // Pick a course first, then open the new-event screen for it
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                // content1 is the payload for the screen after the course picker and is nested
                // inside content2 under the content key. content2 also carries this activity's
                // class.
                HashMap<String, Object> content1 = new HashMap<>();
                content1.put("type", EventConstants.TYPE.NEW);
                content1.put("key", getKey());
                HashMap<String, Object> content2 = new HashMap<>();
                content2.put("type", CourseConstants.TYPE.NO_DASH);
                content2.put("key", "dashProfessor");
                content2.put("class", getActivity().getClass());
                content2.put("com.melralor.udla.content", content1);
                intent.putExtra("com.melralor.udla.content", content2);
                // Request code 200: onActivityResult reloads only when the returned result code
                // equals it.
                startActivityForResult(intent, 200);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                EventNewFragment fragment = new EventNewFragment();
                Bundle bundle = new Bundle();
                // Only the course is passed; the new fragment gets no key or type, unlike the one
                // EventActivity creates.
                if (courseSelected != null) bundle.putSerializable("course", courseSelected);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        // The superclass result is returned even after the new-event item has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true, courseSelected);
    }

    /**
     * Builds the user-level request. Identity and period come from SharedPreferences, with roleId
     * read from the "profile" entry, a default token of "NOMOODLE" and a default list size of
     * "20". Language is fixed to "es", SOURCE to BOTH, TYPE to ACTUAL and FROM to USER.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        String userId;
        String userNC;
        String userToken;
        String roleId;
        String numMaxList;
        String period;
        String cryptedId;
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        userId = sp.getString("userId", null);
        userNC = sp.getString("userNC", null);
        roleId = sp.getString("profile", null);
        userToken = sp.getString("userToken", "NOMOODLE");
        numMaxList = sp.getString("numMaxList", "20");
        period = sp.getString("period", null);
        cryptedId = sp.getString("cryptedUserId", null);

        parameters.put("userId", userId);
        parameters.put("userNC", userNC);
        parameters.put("roleId", roleId);
        parameters.put("userToken", userToken);
        parameters.put("lang", "es");
        parameters.put("numMax", numMaxList);
        parameters.put("SOURCE", "BOTH");
        parameters.put("TYPE", EventConstants.ACTUAL);
        parameters.put("FROM", EventConstants.USER);
        parameters.put("period", period);
        parameters.put("cryptedUserId", cryptedId);

        return parameters;
    }

    /**
     * Starts from the user-level map and overrides FROM with COURSE. With a course, SOURCE becomes
     * MOOCOM when its Moodle id is "0" and MOODLE otherwise, and the course identifiers are added.
     * With a null course, SOURCE stays BOTH.
     */
    private HashMap<String, Object> getParameters(CourseVO course) {
        HashMap<String, Object> parameters = getParameters();
        String cryptedId;
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        cryptedId = sp.getString("cryptedUserId", null);
        parameters.put("FROM", EventConstants.COURSE);
        if (course != null) {
            if (course.getCourseIdMoodle().equals("0")) parameters.put("SOURCE", "MOOCOM");
            else parameters.put("SOURCE", "MOODLE");
            parameters.put("courseIdMelralor", course.getDisplayCode());
            parameters.put("courseIdMoodle", course.getCourseIdMoodle());
            parameters.put("courseShortName", course.getRealShortName());
            parameters.put("courseIdNrc", course.getNrc());
        }
        parameters.put("cryptedUserId", cryptedId);

        return parameters;
    }


    /**
     * Each call creates a new EventTask bound to this fragment and the suffixed key. DASH uses the
     * user-level parameters; every other type, including a null type, uses the course-level ones.
     */
    private void executeTask(boolean isRefresh, CourseVO course) {
        EventTask task = new EventTask(getActivity());
        task.setForceRefresh(isRefresh);
        task.setFragment(this);
        task.setKey(key);
        task.setEventActualListFragment(this);
        if (EventConstants.TYPE.DASH.equals(type)) task.executeTask(Action.GET_EVENT_LIST_NEW, EventConstants.EVENT_GET_LIST_CLIENT, getParameters());
        else task.executeTask(Action.GET_EVENT_LIST_NEW, EventConstants.EVENT_GET_LIST_CLIENT, getParameters(course));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to the request code, e.g. 200 returned for request 200,
        // triggers a forced reload. For DASH the reload passes no course.
        if (requestCode == resultCode) {
            if (EventConstants.TYPE.DASH.equals(type)) executeTask(true, null);
            else if (EventConstants.TYPE.COURSE.equals(type)) executeTask(true, courseSelected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String sLastUpdate = getString(R.string.never);
        // A last-update value equal to the epoch Date(0) is shown as the "never" text. Any other
        // value is shown as a relative time from its milliseconds.
        if (!EventModel.getInstance().getLastUpdate(getKey()).equals(new Date(0)))
            sLastUpdate = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(getKey()).getTime());
        if (mActionBar != null)
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + sLastUpdate);

        if (forceToRefresh) {
            // The flag is cleared before fetching, so one request for a refresh leads to only one
            // forced fetch.
            forceToRefresh = false;
            if (EventConstants.TYPE.DASH.equals(type)) executeTask(true, null);
            else if (EventConstants.TYPE.COURSE.equals(type)) executeTask(true, courseSelected);
        }
        // Counts the model's list for the key rather than mItems, so the empty label follows the
        // cache's current contents.
        setVisibilityEmptyList(EventModel.getInstance().getEventList(key).size());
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
     * Static, so it acts on the label of the most recently built view. The label is shown first
     * and hidden when size is above zero, e.g. size 0 leaves it visible.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) mEmptyList.setVisibility(View.GONE);
    }
}
