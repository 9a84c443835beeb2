/*
 * Shows the recipients chosen for a new message as a read-only list taken from the arguments map
 * under PARTICIPANT_USER. No task is started and pull to refresh is turned off, so the list
 * changes only when the fragment is created again. With no arguments or no users, the list stays
 * empty.
 */
package com.melralor.mooestroudla.participant;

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
import com.melralor.mooestroudla.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the recipients chosen for a new message, read only; they come in the extras under
 * "user" and nothing is asked of the server.
 */
public class ParticipantSelectedListFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "PARTICIPANT SELECTED LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        List<ParticipantVO> items = new ArrayList<>();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            HashMap<String, Object> params = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            // The map is keyed by Integer; only its values are shown.
            HashMap<Integer, ParticipantVO> users = (HashMap<Integer, ParticipantVO>) params.get(ParticipantConstants.PARTICIPANT_USER);
            if (users != null) {
                // The row order is that of the map's iteration, which HashMap does not tie to the
                // order in which users were picked.
                items.addAll(users.values());
            }
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.participant_selected_title_text_view);
        actionBar.setSubtitle(null);

        ((SwipeRefreshLayout) view.findViewById(R.id.participant_container)).setEnabled(false);
        TextView emptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        setVisibilityEmptyList(emptyList, items.size());
        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        // Uses the item cell layout rather than the select screen's cell layout.
        listView.setAdapter(new ParticipantAdapter(getActivity(), items, R.layout.participant_list_cell_item_normal_p_style1));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the name is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
