/*
 * Fetches the social list for one key. The request is gated on SocialModel's per-key refresh flag
 * and last-update date. Results go to SocialModel, which is persisted, and, when the fragment
 * still shows the same key, straight into SocialListFragment's static adapter, subtitle, empty
 * label and refresh indicator. Callers set key, forceRefresh and the fragment before executeTask,
 * as SocialListFragment does. The response, error and network-error callbacks clear the per-key
 * refresh flag and persist the model, so later unforced runs are not blocked.
 */
package com.melralor.mooestroudla.social;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.social.model.SocialModel;
import com.melralor.mooestroudla.social.model.SocialVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTask extends MelralorTask {
    private Action action;
    /**
     * Selects the SocialModel entry and is compared with the fragment's key to decide whether to
     * update the visible screen.
     */
    private String key;
    /**
     * Bypasses the time and in-progress checks, and also controls showError.
     */
    private boolean forceRefresh;
    private SocialListFragment socialListFragment;

    /**
     * Constructor
     * @param context
     */
    public SocialTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> severInputId) {
        this.action = action;
        // Errors are surfaced only on user-forced refreshes; the automatic load on screen creation
        // stays silent.
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {
            case GET_SOCIAL_LIST:
                Date lastUpdate = SocialModel.getInstance().getLastUpdate(key);
                //A refresh is already running, keep showing the indicator
                boolean isRefresh = SocialModel.getInstance().getLastRefresh(key);
                // If another task already flagged this key as refreshing and this call is not
                // forced, only the indicator is shown and no second request goes out.
                if (isRefresh && !forceRefresh) {
                    showSwipeRefresh(true);
                    break;
                }
                // Otherwise a request is sent when isTimeToRefresh accepts the last-update date,
                // or when forced. If neither holds, nothing is sent and the indicator is left as
                // it is.
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashupName, severInputId)) {
                        showSwipeRefresh(true);
                        // The flag is set only after callMashup reports the call started, so a
                        // failed start never leaves the key marked busy.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        if (this.response != null) {
            switch (action) {
                case GET_SOCIAL_LIST:
                    try {
                        JSONArray list = null;
                        String status = "ERR";
                        JSONObject simpleListResponse = this.response.getJSONObject("simpleListResponse");
                        if (simpleListResponse != null) {
                            list = simpleListResponse.getJSONArray("list");
                            status = simpleListResponse.getString("status");
                        }

                        // "OK" stores the list and updates the screen, "NOK" shows the server's
                        // message with defaultError as fallback, and anything else shows
                        // defaultError.
                        switch (status) {
                            case "OK":
                                // Parsing also updates the empty label through
                                // updateVisibilityList.
                                List<SocialVO> socialVOList = getListSocial(list);
                                // Clears first, so the adapter holds only the latest server list.
                                //If are in same screen then will be updated
                                if (getSocialListFragment().getKey().equals(key)) {
                                    SocialListFragment.mAdapter.clear();
                                    for (SocialVO socialVO : socialVOList) {
                                        SocialListFragment.mAdapter.add(socialVO);
                                    }
                                    SocialListFragment.mAdapter.notifyDataSetChanged();
                                }

                                //persist the data
                                persistData(socialVOList);
                                // Reads the date back from SocialModel after the list has been
                                // stored and persisted.
                                updateLastUpdate();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(simpleListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after OK, NOK, the default case and a caught JSONException alike, so
                    // the busy flag is cleared on each of these outcomes.
                    updateIsRefresh(false);
                    SocialModel.getInstance().persistData();
                    break;
            }
        } else {
            updateIsRefresh(false);
            SocialModel.getInstance().persistData();
        }
        // The indicator is hidden whichever branch above ran.
        showSwipeRefresh(false);
    }

    @Override
    public void mashupFinishedWithError(Object errorObject) throws MelralorException {
        super.mashupFinishedWithError(errorObject);
        showSwipeRefresh(false);
        updateIsRefresh(false);
        //persist the new state
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object errorObject) throws MelralorException {
        super.mashupNetworkError(errorObject);
        showSwipeRefresh(false);
        updateIsRefresh(false);
        //persist the new state
        SocialModel.getInstance().persistData();
    }

    /**
     * Get the list of SocialVO
     * @param list
     * @return
     */
    private List<SocialVO> getListSocial(JSONArray list) {
        // Each array element becomes one SocialVO whose fields default to "", while a null or
        // empty array yields an empty list. The final size drives the empty label, so 0 shows it.
        List<SocialVO> socialVOList = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                SocialVO socialVO = new SocialVO();
                JSONObject appListMobile = null;
                try {
                    // On failure appListMobile stays null, but a SocialVO is still built and added
                    // for this index.
                    appListMobile = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                socialVO.setIcon(getStringFromJSON(appListMobile, "iconAndroid", ""));
                socialVO.setName(getStringFromJSON(appListMobile, "name", ""));
                socialVO.setUrl(getStringFromJSON(appListMobile, "url", ""));
                socialVO.setAppUrl(getStringFromJSON(appListMobile, "appUrlAndroid", ""));
                socialVO.setPackageNameApp(getStringFromJSON(appListMobile, "packageNameApp", ""));
                socialVOList.add(socialVO);
            }
        }

        updateVisibilityList(socialVOList.size());
        return socialVOList;
    }

    /**
     * Persist the data
     *
     * @param socialVOList
     */
    private void persistData(List<SocialVO> socialVOList) {
        // Replaces the stored list for this key in the singleton, then writes the model out.
        SocialModel.getInstance().setSocialList(key, socialVOList);
        SocialModel.getInstance().persistData();
    }

    /**
     * Update the last update subtitle of the action bar if necessary
     */
    private void updateLastUpdate() {
        //If are in same screen then will be updated
        if (getSocialListFragment().getKey().equals(key)) {
            String date = getContext().getString(R.string.never);
            // new Date(0) marks a key never updated and keeps the "never" text; any other date is
            // shown as relative time through MelralorDate.getTimeAgo.
            if (!SocialModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                date = MelralorDate.getTimeAgo(SocialModel.getInstance().getLastUpdate(key).getTime());
            }

            // The subtitle is changed only when the fragment has an action bar and is flagged
            // visible.
            if (SocialListFragment.mActionBar != null && SocialListFragment.isVisible) {
                SocialListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + date);
            }
        }
    }

    /**
     * Update the visibility of the list
     *
     * @param size
     */
    private void updateVisibilityList(int size) {
        //If are in same screen then will be updated
        if (getSocialListFragment().getKey().equals(key)) {
            // The label is touched only while the fragment is flagged visible.
            if (SocialListFragment.isVisible) {
                SocialListFragment.setVisibilityEmptyList(size);
            }
        }
    }

    /**
     * Update the isRefresh boolean
     *
     * @param isRefresh
     */
    private void updateIsRefresh(boolean isRefresh) {
        // The flag lives in the singleton per key, which lets a later task instance see a refresh
        // started by an earlier one.
        SocialModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Show or hide the swipeRefresh
     *
     * @param show
     */
    private void showSwipeRefresh(boolean show) {
        // Static access: SocialListFragment.onCreateView must have assigned mSwipeRefreshLayout
        // before any path reaches this.
        SocialListFragment.mSwipeRefreshLayout.setRefreshing(show);
    }

    /**
     * Set the key for the persistence
     *  @param key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Set the forced refresh
     * @param forceRefresh
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public SocialListFragment getSocialListFragment() {
        return socialListFragment;
    }

    public void setSocialListFragment(SocialListFragment socialListFragment) {
        this.socialListFragment = socialListFragment;
    }
}
