/*
 * Shows the cached survey list for a key taken from the arguments and refreshes it through
 * SurveyTask on creation, on swipe, and on resume when forceToRefresh is set. The key, empty
 * label, refresh layout, adapter, action bar and visibility flag are static, so they are reachable
 * without an instance and refer to the fragment whose view was created last. The subtitle shows
 * how long ago the model was last updated, and tapping a row opens SurveyDescriptionFragment for
 * that survey.
 */
package com.melralor.mooestroudla.survey;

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
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.survey.model.SurveyModel;
import com.melralor.mooestroudla.survey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class SurveyListFragment extends FragmentMelralor implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "SURVEY LIST";

    private static String key;
    private static TextView mEmptyList;
    private List<SurveyVO> mItems;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static SurveyListAdapter mAdapter;
    public static ActionBar mActionBar;
    public static boolean forceToRefresh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.survey_list_view_normal_p_style1, container, false);

        Bundle args = getArguments();
        if(args!=null){
            // The key comes from a HashMap stored under "com.melralor.udla.content". With no
            // arguments, the static key keeps whatever value it held before.
            HashMap<String, String> map = (HashMap<String, String>) args.get("com.melralor.udla.content");
            key=map.get("key");
        }

        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        mActionBar = parentActivity.getSupportActionBar();
        mActionBar.setTitle(R.string.survey_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.survey_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Places the refresh spinner's end position 24 dp from the top, converted to pixels for
        // the screen density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.survey_list_empty);


        // The adapter wraps the same list object the model returned, and onItemClick reads
        // positions from that same list.
        mItems = SurveyModel.getInstance().getSurveyList(key);
        mAdapter = new SurveyListAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mItems.size());
        ListView listView = (ListView) view.findViewById(R.id.survey_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);


        isVisible = true;
        //Mark notifications read
        NotificationCore.markRead("srv", null, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first request passes forceRefresh false, while a swipe in onRefresh passes true.
        executeTask(false);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private void executeTask(boolean forceRefresh) {
        SurveyTask task = new SurveyTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(getKey());
        task.setSurveyListFragment(this);
        task.executeTask(Action.GET_SURVEY_LIST,
                "surveyGetListClientV2",
                createParams());
    }

    private HashMap<String, Object> createParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", pref.getString("userNC", null));
        params.put("roleId", pref.getString("profile", null));
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request, so later resumes refresh again only if it is set
        // once more.
        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }

        String timeAgoReadable = getString(R.string.never);
        // A last update equal to Date(0) keeps the "never" text. Any other date is turned into a
        // readable age for the subtitle.
        if (!SurveyModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
            long timeAgo = SurveyModel.getInstance().getLastUpdate(getKey()).getTime();
            timeAgoReadable = MelralorDate.getTimeAgo(timeAgo);
        }

        if (mActionBar != null) {
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + timeAgoReadable);
        }
        // Checks the model's current list for the key rather than mItems.
        setVisibilityEmptyList(SurveyModel.getInstance().getSurveyList(key).size());
        isVisible = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle temp = new Bundle();
        // Puts the tapped survey under KEY_SURVEY, which SurveyDescriptionFragment reads in
        // onCreateView.
        temp.putSerializable(SurveyConstants.KEY_SURVEY, (SurveyVO) mItems.get(position));

        SurveyDescriptionFragment surveyDescriptionFragment = new SurveyDescriptionFragment();
        surveyDescriptionFragment.setArguments(temp);

        ft.replace(R.id.main_container, surveyDescriptionFragment);
        ft.addToBackStack("SURVEY_DESCRIPTION");
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * This method add or remove a label if the survey list is empty.
     *
     * @param size Integer with list size
     */
    public static void setVisibilityEmptyList(int size) {
        // Shows the label first and hides it only for a positive size, so zero or a negative size
        // leaves it visible. It uses the static label, so a view must have been created first.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate, so the value is already in place when the base
        // class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
