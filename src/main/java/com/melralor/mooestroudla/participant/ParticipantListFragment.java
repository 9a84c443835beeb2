/*
 * Shows the cached participant list for a key and refreshes it through ParticipantTask, using the
 * key and course read from the argument map. The first load asks for a non-forced refresh and a
 * swipe forces one. The task gets a reference to this fragment, and the adapter, empty-list label,
 * swipe layout, action bar and visibility flag are static so code outside the instance can reach
 * them. Request parameters come from the package's shared preferences and the selected course.
 * Tapping a row replaces the list with ParticipantDetailFragment on the back stack, and onResume
 * shows how long ago the model was last updated.
 */
package com.melralor.mooestroudla.participant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.participant.model.ParticipantModel;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParticipantListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "PARTICIPANT LIST";
    private List<ParticipantVO> mItems;
    /**
     * Static and replaced by every onCreateView, so it always points at the newest instance's
     * adapter.
     */
    public static ParticipantAdapter mAdapter;
    /**
     * Static, so it outlives instances; it is overwritten only when the argument map contains
     * "key", otherwise the previous key is used.
     */
    private static String key;
    private CourseVO courseSelected;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * setVisibilityEmptyList dereferences this, so onCreateView must have run first.
     */
    private static TextView mEmptyList;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The same map ParticipantActivity read for "type", passed through unchanged as the
            // fragment arguments.
            HashMap<String, Object> params = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            if (params.containsKey("key")) {
                key = (String) params.get("key");
            }
            if (params.containsKey("course")) {
                courseSelected = (CourseVO) params.get("course");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple
        );
        // Converts 24 dp to pixels and truncates; for example, at density 2.0 this gives 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        // The same list backs the adapter and the lookup in onItemClick, so row positions index it
        // directly.
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_item_normal_p_style1);
        setVisibilityEmptyList(mItems.size());
        ListView mListView = (ListView) view.findViewById(R.id.participant_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        isVisible = true;
        // Non-forced on first display; onRefresh passes true.
        executeTask(false);
        return view;
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Preference file named after the package; missing values become null, except userToken,
        // which defaults to "NOMOODLE".
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", sharedPreferences.getString("profile", null));
        params.put("userId", sharedPreferences.getString("userId", null));
        params.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        params.put("lang", "es");
        //Preparar los parametros si data no es nulo.
        if (courseSelected != null) {
            //Rellenar la variable mensage source para enviar al server.
            params.put("messageSource", courseSelected.getTypeId());
            //Rellenar la variable courseId para enviar al server.
            params.put("courseId", courseSelected.getCourseId());
            //Rellenar la variable period para enviar al server.
            params.put("period", sharedPreferences.getString("period", null));
            //Rellenar la variable courseIdMoodle para enviar al server.
            params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            //Rellenar la variable nrc para enviar al server.
            params.put("courseIdNrc", courseSelected.getNrc());
            //Rellenar la variable courseIdUdla para enviar al server.
            params.put("courseIdUdla", courseSelected.getCourseIdUdla());
        }
        return params;
    }

    /**
     * A new task per call, configured with the force flag, key and this fragment before it is run.
     */
    private void executeTask(boolean isForceRefresh) {
        ParticipantTask mParticipantTask = new ParticipantTask(getActivity());
        mParticipantTask.setForceRefresh(isForceRefresh);
        mParticipantTask.setKey(this.getKey());
        mParticipantTask.setParticipantListFragment(this);
        mParticipantTask.executeTask(Action.GET_PARTICIPANT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Participant and course are stored under "key" and "course", the names
        // ParticipantDetailFragment reads.
        bundle.putSerializable("key", mItems.get(position));
        bundle.putSerializable("course", courseSelected);
        ParticipantDetailFragment participantDetailFragment = new ParticipantDetailFragment();
        participantDetailFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, participantDetailFragment);
        // Added to the back stack so Back returns to this list.
        fragmentTransaction.addToBackStack("PARTICIPANT_DESCRIPTION");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onResume() {
        super.onResume();
        String text = getString(R.string.never);
        // Date(0) marks a key that was never updated, which keeps the "never" text; otherwise the
        // stored time in milliseconds becomes a relative "time ago" text.
        if (!ParticipantModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
            text = MelralorDate.getTimeAgo(ParticipantModel.getInstance().getLastUpdate(getKey()).getTime());
        }
        if (ParticipantListFragment.mActionBar != null) {
            ParticipantListFragment.mActionBar.setSubtitle(getText(R.string.last_update) + " " + text);
        }
        // Re-reads the model's size, since the list may have changed while the fragment was
        // paused.
        setVisibilityEmptyList(ParticipantModel.getInstance().getParticipantList(key).size());
        ParticipantListFragment.isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Takes a count, not a list; for example, 3 hides the label, while 0 or a negative count
     * leaves it visible.
     */
    public static void setVisibilityEmptyList(int list) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (list > 0)
            mEmptyList.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, as in ParticipantDetailFragment.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
