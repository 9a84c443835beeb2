/*
 * Lets the user pick message recipients from a course's participants. It shows the list cached in
 * ParticipantModel under the given key plus "-select", with every row unchecked, then starts a
 * ParticipantTask that loads the list; a pull to refresh runs the task again with a forced
 * refresh. The select menu item is enabled only while something is checked. Choosing it opens
 * MessageActivity with the course and a copy of the selection, and when that returns with code 200
 * this screen closes with 200 too.
 */
package com.melralor.mooestroudla.participant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.message.MessageConstants;
import com.melralor.mooestroudla.participant.model.ParticipantModel;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * Picks the recipients of a new message among a course's participants; "select" opens the new
 * message with them.
 */
public class ParticipantSelectListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "PARTICIPANT SELECT LIST";
    /**
     * These static fields are replaced on each onCreateView, so they refer to the views of the
     * most recently created instance.
     */
    public static ParticipantAdapter mAdapter;
    public static Menu mOptionsMenu;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static so that the static setVisibilityEmptyList can reach it; onCreateView must have run
     * before that method is called.
     */
    private static TextView mEmptyList;
    private String key;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The arguments carry a HashMap under this content key, the same key used for the
            // intent extras below.
            HashMap<String, Object> params = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            if (params.containsKey("key")) {
                // Kept apart from the participant list, whose rows are never checked.
                key = params.get("key") + "-select";
            }
            if (params.containsKey("course")) {
                courseSelected = (CourseVO) params.get("course");
            }
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.participant_select_title_text_view);
        actionBar.setSubtitle(null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Sets the refresh spinner's end position to 24dp converted to pixels for the screen; on a
        // density of 2.0 that is 48px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        // The rows come from the model's cache and are unchecked so that checks made earlier on
        // those items do not carry over.
        List<ParticipantVO> items = ParticipantModel.getInstance().getParticipantList(key);
        for (ParticipantVO item : items) {
            item.setChecked(false);
        }
        mAdapter = new ParticipantAdapter(getActivity(), items, R.layout.participant_list_cell_select_normal_p_style1);
        mAdapter.setParticipantSelectListFragment(this);
        // The empty label follows the cached list until the task returns.
        setVisibilityEmptyList(items.size());
        ListView mListView = (ListView) view.findViewById(R.id.participant_list);
        mListView.setAdapter(mAdapter);
        isVisible = true;
        setHasOptionsMenu(true);
        // The first load is not forced; only onRefresh passes true.
        executeTask(false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_participant, menu);
        mOptionsMenu = menu;
        // The select item is enabled only while the adapter reports at least one checked row.
        menu.findItem(R.id.menu_participant_select).setEnabled(mAdapter.getItemChecked().size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_select) {
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", MessageConstants.TYPE.NEW);
            content.put("course", courseSelected);
            // A copy of the selection is sent, so later changes to the adapter's map do not alter
            // the message content.
            content.put(ParticipantConstants.KEY_PARTICIPANT, new HashMap<>(mAdapter.getItemSelected()));
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            intent.putExtra("com.melralor.udla.content", content);
            // Request code 200 is the value onActivityResult compares the result code with.
            startActivityForResult(intent, 200);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The message was sent: the picker is done too.
        if (requestCode == resultCode) {
            // Passes code 200 on to this activity's caller and closes it.
            getActivity().setResult(200, new Intent());
            getActivity().finish();
        }
    }

    /** Tells the user that this participant cannot receive messages. */
    public void showToast() {
        Toast.makeText(getActivity(), R.string.participant_select_error, Toast.LENGTH_SHORT).show();
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Reads the preferences file named after the package; a missing userToken falls back to
        // "NOMOODLE".
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", sharedPreferences.getString("profile", null));
        params.put("userId", sharedPreferences.getString("userId", null));
        params.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        params.put("lang", "es");
        // Without a course, only the user fields and lang are sent.
        if (courseSelected != null) {
            params.put("messageSource", courseSelected.getTypeId());
            params.put("courseId", courseSelected.getCourseId());
            params.put("period", sharedPreferences.getString("period", null));
            params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            params.put("courseIdNrc", courseSelected.getNrc());
            params.put("courseIdUdla", courseSelected.getCourseIdUdla());
        }
        return params;
    }

    private void executeTask(boolean isForceRefresh) {
        ParticipantTask task = new ParticipantTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(key);
        task.setParticipantSelectListFragment(this);
        // The task gets the same key the list was read from and a link back to this fragment.
        task.executeTask(Action.GET_PARTICIPANT_SELECT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Shows the label for zero items and hides it for any positive count.
     */
    public static void setVisibilityEmptyList(int list) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (list > 0)
            mEmptyList.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the name is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
