/*
 * Lists map entries with a search box, pull-to-refresh and tap-to-open. Cached entries from
 * MapsModel under "MAP_SPOTS" are shown first. MapsTask is then started, and its result replaces
 * them through onDataReceiveSuccess. The adapter displays filterList, which filter rebuilds from
 * the full set in mItems on each text change. A tap opens MapsDetailFragment for the shown entry,
 * and a swipe reruns the task with a forced refresh.
 */
package com.melralor.mooestroudla.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.maps.model.MapsModel;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MapsFragment extends FragmentMelralor implements TextWatcher,
        MapsTask.OnResponseSuccess,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    public static ActionBar mActionBar;
    public static TextView mEmptyList;
    /**
     * Static flag that is true from view creation or onResume until onPause.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static MapsActivity activity;
    /**
     * Cache key shared by the MapsModel reads here and by the task's setKey.
     */
    public static String key = "MAP_SPOTS";
    public static MapsSearchListAdapter mAdapter;
    /**
     * mItems holds every entry. filterList is the subset the adapter shows, and row positions
     * index into it.
     */
    List<MapsSearchVO> mItems, filterList;
    ProgressDialog mProgressDialog;
    private EditText mSearchEt;
    private ListView mSearchListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        findViews(rootView);
        activity = (MapsActivity) getActivity();
        activity.setTitle(getString(R.string.maps_search_hint));
        mEmptyList = (TextView) rootView.findViewById(R.id.maps_list_empty);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle("MAPAS");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));

        mItems = MapsModel.getInstance().getMapsList(key);

        filterList = new ArrayList<>();
        // filterList is a separate copy, so clearing it in filter leaves mItems intact.
        filterList.addAll(mItems);

        mAdapter = new MapsSearchListAdapter(getActivity(), filterList);

        mSearchListView.setAdapter(mAdapter);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.maps_list_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The spinner's end offset is 24dp converted to pixels, e.g. 48 px at density 2.0. The
        // cast drops any fraction.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));

        isVisible = true;
        // Starts a load without a forced refresh, right after the cached data is shown.
        executeTask(false);


        return rootView;
    }

    private void findViews(View root) {
        mSearchEt = (EditText) root.findViewById(R.id.search_et);
        mSearchEt.addTextChangedListener(this);
        mSearchListView = (ListView) root.findViewById(R.id.search_results_list);
        mSearchListView.setOnItemClickListener(this);

    }

    private void executeTask(boolean Refresh) {

        // userId comes from the preferences file named after the package and is null if it was
        // never stored.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> parms = new HashMap<>();
        parms.put("userId", settings.getString("userId", null));


        MapsTask task = new MapsTask(getActivity());
        task.setOnResponseSuccess(this);
        task.setKey(key);
        // false on first display, true when a swipe calls onRefresh.
        task.setForceRefresh(Refresh);
        task.executeTask(Action.GET_SEARCH_MAPS_LIST, "MapGetlistClientV2", parms);
    }

    @Override
    public void onDataReceiveSuccess(List<MapsSearchVO> items) {
        // Null or empty results keep whatever list is already on screen.
        if (items != null) {
            if (items.size() > 0) {

                // A new adapter is set on a new filterList, and the current search text is applied
                // to the new items.
                mItems = items;
                // A fresh filterList needs a new adapter, because the old adapter still points at
                // the old list object.
                filterList = new ArrayList<>();

                mAdapter = new MapsSearchListAdapter(getActivity(), filterList);
                mSearchListView.setAdapter(mAdapter);
                // Re-applies the current search text so the new data matches the visible filter,
                // and its count drives the empty view.
                setVisibilityEmptyList(mEmptyList, filter(mSearchEt.getText().toString()));
                if (mItems.size() == 0) {
                    mItems.addAll(items);
                }


            }
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The list shows the filtered items, so the position refers to filterList
        MapsSearchVO mapsSearchVO = filterList.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("maps", mapsSearchVO);

        MapsDetailFragment message = new MapsDetailFragment();
        message.setArguments(bundle);
        ft.replace(R.id.main_container, message);
        ft.addToBackStack("MAP");
        ft.commit();
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void onResume() {
        super.onResume();
        // updateLastUpdate and the empty view use the model's stored data for the key, not the
        // current filter results.
        updateLastUpdate(MapsModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, MapsModel.getInstance().getMapsList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        int resultCount = filter(text);
        setVisibilityEmptyList(mEmptyList, resultCount);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps entries whose title contains the search text, ignoring case in the default locale:
     * "park" keeps "North Park" and drops "Harbor". Empty text restores all of mItems. The list is
     * changed in place and the adapter is notified, so the adapter must wrap this same filterList
     * object. Returns the number of entries shown.
     */
    public int filter(String searchText) {
        searchText = searchText.toLowerCase(Locale.getDefault());
        int resultsCount;
        filterList.clear();
        if (searchText.length() == 0) {
            filterList.addAll(mItems);
            resultsCount = filterList.size();

        } else {
            for (MapsSearchVO item : mItems) {
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(searchText)) {

                    filterList.add(item);
                }
            }
            resultsCount = filterList.size();
        }

        mAdapter.notifyDataSetChanged();
        return resultsCount;
    }
}
