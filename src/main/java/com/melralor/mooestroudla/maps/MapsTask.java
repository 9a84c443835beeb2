/*
 * Loads the list of maps for one key from a remote mashup and caches it in MapsModel. executeTask
 * decides whether to call the mashup, using the key's in-flight flag, its last update time and
 * forceRefresh. On an answer, mashupFinishedWithResponse parses "MapGetListResponse", stores and
 * persists the list under the key, and passes it to the OnResponseSuccess listener. The error
 * callbacks only clear the in-flight flag and persist. UI changes go through MapsFragment's static
 * fields and happen only while that fragment is visible and showing the same key, so setKey has to
 * be called before executeTask.
 */
package com.melralor.mooestroudla.maps;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.maps.model.MapsModel;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsTask extends MelralorTask {

    private String key;
    private boolean forceRefresh;

    public MapsTask(Context context) {
        super(context);
    }

    private OnResponseSuccess onResponseSuccess;

    public void setOnResponseSuccess(OnResponseSuccess onResponseSuccess) {
        this.onResponseSuccess = onResponseSuccess;
    }

    @Override
    public boolean executeTask(Action action, String mashupEndpoint, HashMap<String, Object> parameters) {
        showError = forceRefresh;
        switch (action) {
            case GET_SEARCH_MAPS_LIST:
                // This call comes first because it creates the key's entry through
                // checkIfKeyExists. getLastRefresh does no such check and would fail on a key seen
                // for the first time.
                Date lastUpdate = MapsModel.getInstance().getLastUpdate(key);
                // A load for this key is already in flight and this run is not forced, so only the
                // spinner is shown and no second call is made.
                if (MapsModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    // A key that was never loaded has a lastUpdate of Date(0), set by MapsModel. A
                    // forced run skips the time check.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        // When callMashup returns false, no request is pending, so the spinner is
                        // stopped and the in-flight flag is left as it was.
                        if (callMashup(mashupEndpoint, parameters)) {
                            showSwipeRefresh(true);
                            // Marks the key as in flight. Every answer, or the error callbacks on
                            // failure, clear it again.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
        }
        // The result is false on every branch, whether or not a call was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        showSwipeRefresh(false);
        // Cleared on every answer (OK, NOK, other, unparsable or not kept), so a refused load does
        // not block the next one.
        updateIsRefresh(false);
        if (response != null) {
            // For an empty object the default error is shown, and the lookup below then throws a
            // JSONException, which is caught.
            if (response.length() == 0)
                showToast(getContext().getString(R.string.defaultError));
            try {
                JSONObject json  = response.getJSONObject("MapGetListResponse");
                if (json != null) {
                    switch (json.getString("status")) {
                        case "OK":
                            // Without "maplist", getList(null) stores an empty list, so the
                            // listener still gets a result and the empty-list view is updated with
                            // 0.
                            if (json.has("maplist")){
                                ArrayList<MapsSearchVO> list = getList(json.getJSONArray("maplist"));
                                MapsModel.getInstance().setMapsList(key, list);
                                MapsModel.getInstance().persistData();
                                // The listener is called with no null check, so
                                // setOnResponseSuccess must have been called before an OK answer
                                // arrives.
                                onResponseSuccess.onDataReceiveSuccess(MapsModel.getInstance().getMapsList(key));
                            }else {
                                ArrayList<MapsSearchVO> list = getList(null);
                                MapsModel.getInstance().setMapsList(key, list);
                                MapsModel.getInstance().persistData();
                                onResponseSuccess.onDataReceiveSuccess(MapsModel.getInstance().getMapsList(key));
                            }
                            // setMapsList has already stamped the current time, and this only
                            // shows that time in the action bar.
                            updateLastUpdate();
                            break;
                        case "NOK":
                            showToast(JsonParser.getString(json, "message",getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        showSwipeRefresh(false);
        // Clearing the flag lets the next executeTask call the mashup again instead of only
        // showing the spinner.
        MapsModel.getInstance().setLastRefresh(key, false);
        MapsModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        showSwipeRefresh(false);
        MapsModel.getInstance().setLastRefresh(key, false);
        MapsModel.getInstance().persistData();
    }

    public interface OnResponseSuccess {
        void onDataReceiveSuccess(List<MapsSearchVO> maps);
    }

    /**
     * Builds one MapsSearchVO for each array entry. When an entry or its "mapspots" array cannot
     * be read, the exception is printed and the entry is still added, built from whatever was
     * read.
     */
    private ArrayList<MapsSearchVO> getList(JSONArray spots){
        MapsSearchVO map;
        ArrayList<MapsSearchVO> arrayList = new ArrayList<>();

        if (spots != null){
            for (int i = 0; i < spots.length(); i++) {
                JSONObject spot = null;
                JSONArray mapspots = null;
                try {
                    spot = spots.getJSONObject(i);
                    mapspots = spot.getJSONArray("mapspots");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map = new MapsSearchVO();
                map.setTitle(JsonParser.getString(spot, "map_name", ""));
                map.setImageUrl(JsonParser.getString(spot, "map_image", ""));
                map.setMapspots(getSpotsList(mapspots));
                arrayList.add(map);
            }
        }
        // Runs for both a null and a filled array, so the empty-list view matches the stored
        // count.
        updateVisibilityList(arrayList.size());
        return arrayList;
    }

    /**
     * Converts each "mapspots" entry into name, image and a location string. A null array gives an
     * empty list.
     */
    private ArrayList<MapsSearchVO.Mapspots> getSpotsList(JSONArray mapspots) {
        MapsSearchVO.Mapspots mapspotsObj;
        ArrayList<MapsSearchVO.Mapspots> arrayList = new ArrayList<>();
        if (mapspots != null){
            for (int i = 0; i < mapspots.length(); i++) {
                JSONObject spots = null;
                try {
                    spots = mapspots.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mapspotsObj = new MapsSearchVO.Mapspots();
                mapspotsObj.setName(JsonParser.getString(spots, "spot_name", ""));
                mapspotsObj.setImage(JsonParser.getString(spots, "spot_image", ""));
                mapspotsObj.setSpotPosition(JsonParser.getString(spots, "spot_location", ""));
                arrayList.add(mapspotsObj);
            }
        }
        return arrayList;
    }

    private void updateLastUpdate() {
        // This guard, shared by the three UI helpers, keeps a task for another key or a hidden
        // fragment from touching the views.
        if (MapsFragment.key != null && MapsFragment.key.equals(key) && MapsFragment.isVisible)
            FragmentMelralor.updateLastUpdate(MapsModel.getInstance().getLastUpdate(key), MapsFragment.mActionBar);
    }

    private void updateVisibilityList(int size) {
        if (MapsFragment.key != null && MapsFragment.key.equals(key) && MapsFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(MapsFragment.mEmptyList, size);
    }

    private void showSwipeRefresh(boolean value) {
        // This also checks the swipe layout for null, because the fragment's static reference may
        // not be set yet.
        if (MapsFragment.key != null && MapsFragment.key.equals(key) && MapsFragment.isVisible && MapsFragment.mSwipeRefreshLayout != null)
            MapsFragment.mSwipeRefreshLayout.setRefreshing(value);
    }

    private void updateIsRefresh(boolean value) {
        MapsModel.getInstance().setLastRefresh(key, value);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
