/*
 * Shows the social list for the "key" taken from its arguments. The list is first filled from
 * SocialModel's cached data, and then a SocialTask is started: unforced on creation, forced on
 * swipe. Most fields are public static so SocialTask can write directly to the adapter, subtitle,
 * refresh indicator and empty label; those statics point at whichever instance last ran
 * onCreateView. Tapping a row opens the item's app URL if its package is installed, and otherwise
 * its web URL.
 */
package com.melralor.mooestroudla.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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
import com.melralor.mooestroudla.social.model.SocialModel;
import com.melralor.mooestroudla.social.model.SocialVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

public class SocialListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Name of the screen
     */
    private static final String SCREEN_NAME = "SOCIAL LIST";

    /**
     * Recreated in every onCreateView; SocialTask clears it and fills it with server results when
     * the keys match.
     */
    public static SocialAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * Static, so it is shared across instances, and the last fragment to read its arguments sets
     * it.
     */
    private static String key;
    /**
     * Set true in onCreateView and onResume; SocialTask checks it before changing the subtitle or
     * the empty label.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static so that the static setVisibilityEmptyList can reach it; it is assigned in
     * onCreateView, which must run before that method is called.
     */
    private static TextView mEmptyList;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Overwritten only when arguments exist; otherwise the previous static key is kept.
            key = bundle.getString("key");
        }

        //Custom ActionBar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The cast requires the host activity to be an AppCompatActivity.
        mActionBar.show();
        mActionBar.setTitle(R.string.social_list_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        // End offset of the refresh indicator: 24dp converted to pixels
        int progressViewEndOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // Indicator travels from 0 to 24dp; on a density-2.0 screen that is 48 px. False means the
        // offset is not scaled.
        mSwipeRefreshLayout.setProgressViewOffset (false, 0, progressViewEndOffset);

        mEmptyList = (TextView) view.findViewById(R.id.social_list_empty);
        // The cached list is shown at once; SocialTask may later replace the adapter contents for
        // the same key.
        List<SocialVO> socialVOList = SocialModel.getInstance().getSocialList(key);
        mAdapter = new SocialAdapter(getActivity(), socialVOList);
        // The empty label is set from the cached size before any network result arrives.
        setVisibilityEmptyList(socialVOList.size());
        ListView mListView = (ListView) view.findViewById(R.id.social_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;

        // Unforced: SocialTask requests data only if its time check allows it and no refresh is
        // already flagged for this key.
        executeTask(false);

        return view;
    }

    /**
     * Execute the service to get the information
     *
     * @param forceRefresh
     */
    private void executeTask(boolean forceRefresh) {
        //Get the shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> severInputId = new HashMap<>();
        // Missing preferences are sent as the literal string "null".
        severInputId.put("roleId", prefs.getString("profile", "null"));
        severInputId.put("userNC", prefs.getString("userNC", "null"));

        SocialTask socialTask = new SocialTask(getActivity());
        socialTask.setForceRefresh(forceRefresh);
        // The task stores results under this key and compares it with getKey() to decide whether
        // to touch this screen.
        socialTask.setKey(getKey());
        socialTask.setSocialListFragment(this);
        socialTask.executeTask(Action.GET_SOCIAL_LIST, SocialConstants.SOCIAL_SIMPLE_MINI_DASH_CLIENT, severInputId);
    }

    @Override
    public void onRefresh() {
        // A swipe forces the request, skipping both the time check and the already-refreshing
        // check in SocialTask.
        executeTask(true);
    }

    /**
     * Return the key
     * @return
     */
    public String getKey() {
        return key;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SocialVO socialVO = mAdapter.getItem(position);
        // Picks the app deep link or the web URL, depending on whether the item's package is
        // installed.
        Intent intent = getIntentForApp(socialVO.getAppUrl(), socialVO.getPackageNameApp(), socialVO.getUrl());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on return, because the cached list may have changed while the screen was
        // away.
        setVisibilityEmptyList(SocialModel.getInstance().getSocialList(key).size());
        isVisible = true;
    }

    /**
     * Set the visibility of the list
     *
     * @param size
     */
    public static void setVisibilityEmptyList(int size) {
        // Shows the label first and hides it only for a positive size: 0 leaves it visible, 3
        // hides it.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Return the app intent
     * @param appUrl
     * @param packageNameApp
     * @param url
     * @return
     */
    private Intent getIntentForApp(String appUrl, String packageNameApp, String url) {
        Intent appIntent;
        try {
            // Serves only as an installation test: NameNotFoundException sends control to the
            // web-URL fallback.
            getActivity().getPackageManager().getPackageInfo(packageNameApp, 0);
            appIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return appIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
