/*
 * A caller sets the key, the force flag and the fragments, then calls executeTask, which decides
 * whether to call the server. It skips the call when a refresh for the key is still pending and
 * the user did not force one. Otherwise it calls only when the inherited isTimeToRefresh accepts
 * the last update time or the refresh is forced. The response handler parses the participant array
 * and replaces the shared static adapter's rows when the matching fragment shows the same key,
 * then stores the list in the ParticipantModel singleton. Every finish path (success, server error
 * or network error) stops the spinner, clears the per-key refreshing flag and persists the model,
 * so the flag does not stay set.
 */
package com.melralor.mooestroudla.participant;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.participant.model.ParticipantModel;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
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

/**
 * Loads the participants of a course for a key, into the participant list
 * (GET_PARTICIPANT_LIST) or the recipient picker (GET_PARTICIPANT_SELECT_LIST), writes them to the
 * adapter and the model, and tracks the running refresh in the model.
 */
public class ParticipantTask extends MelralorTask {
    /**
     * Which list the task serves. It is set in executeTask and read by isSelectList, so the
     * helpers pick the picker or the plain list only after executeTask has run.
     */
    private Action action;
    /**
     * Course key for the model lookups and for matching a fragment in isShown. It must be set
     * before the task runs, because isShown calls key.equals on it.
     */
    private String key;
    /**
     * True when the user asked for the refresh; it bypasses both the pending-refresh check and the
     * refresh interval.
     */
    private boolean forceRefresh;
    /**
     * These fragments are only compared in isShown. A null fragment means nothing is updated on
     * screen, while the model is still written.
     */
    private ParticipantListFragment participantListFragment;
    private ParticipantSelectListFragment participantSelectListFragment;

    public ParticipantTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        // Set from forceRefresh on each call, before any server call, so it reflects this run
        // only.
        showError = forceRefresh;

        switch (action) {
            case GET_PARTICIPANT_LIST:
            case GET_PARTICIPANT_SELECT_LIST:
                Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
                boolean isRefresh = ParticipantModel.getInstance().getLastRefresh(key);
                // Another call for this key is still pending, so only the spinner is shown and no
                // second call starts, unless the refresh is forced.
                if (isRefresh && !forceRefresh) {
                    showSwipeRefresh(true);
                    break;
                }
                // Calls the server when the inherited interval check accepts lastUpdate or the
                // refresh is forced; otherwise nothing happens and the cached model data stands.
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        // The key is marked as refreshing only once the call has started; every
                        // finish handler clears it again.
                        updateIsRefresh(true);
                    } else {
                        // callMashup returned false, so no response will arrive and the spinner is
                        // turned off here.
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // this.response is filled by the superclass call above. When it is null, parsing is
        // skipped but the cleanup below still runs.
        if (this.response != null) {
            try {
                JSONArray list = null;
                String status = "ERR";
                JSONObject participantResponse = this.response.getJSONObject("participantListResponse");
                if (participantResponse != null) {
                    status = participantResponse.getString("status");
                    // A response without the list leaves list null, which getListParticipant turns
                    // into an empty list.
                    if (participantResponse.has(ParticipantConstants.PARTICIPANT_LIST)) {
                        list = participantResponse.getJSONArray(ParticipantConstants.PARTICIPANT_LIST);
                    }
                }

                switch (status) {
                    case "OK":
                        // Parsing also switches the shown fragment's empty view before the adapter
                        // is filled.
                        List<ParticipantVO> participants = getListParticipant(list);
                        // The adapters are static and shared, so only a visible fragment showing
                        // this same key gets its rows replaced; the model is written either way.
                        if (isShown()) {
                            ParticipantAdapter adapter = getAdapter();
                            // Clearing first leaves the adapter with exactly the new list, and it
                            // is notified once after all adds.
                            adapter.clear();
                            for (ParticipantVO participant : participants) {
                                adapter.add(participant);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        persistData(participants);
                        break;
                    case "NOK":
                        // NOK carries the server's message; the default error string is used when
                        // message is absent.
                        showToast(getStringFromJSON(participantResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        // Any status other than OK or NOK shows only the default error.
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                // A JSONException stops parsing and is only printed; the cleanup below runs
                // anyway.
                e.printStackTrace();
            }
        }
        showSwipeRefresh(false);
        // The flag is cleared before persistData so the stored model does not keep this key marked
        // as refreshing.
        updateIsRefresh(false);
        ParticipantModel.getInstance().persistData();
        // Runs last, after the model was written; of the three finish handlers, only this one
        // updates the subtitle.
        updateLastUpdate();
    }

    @Override
    public void mashupFinishedWithError(Object errorObject) throws MelralorException {
        super.mashupFinishedWithError(errorObject);
        // Same cleanup as a success, but the list and its subtitle stay untouched.
        showSwipeRefresh(false);
        updateIsRefresh(false);
        ParticipantModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object errorObject) throws MelralorException {
        super.mashupNetworkError(errorObject);
        // Same cleanup for a network failure.
        showSwipeRefresh(false);
        updateIsRefresh(false);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Builds one participant per JSON object in the array and fills absent fields with defaults:
     * id and deltaSeconds "-1", email "-", the rest empty. A null array yields an empty list, and
     * entries that are not objects are skipped, so an array of three with one number gives two
     * participants and updateVisibilityList(2).
     */
    private List<ParticipantVO> getListParticipant(JSONArray list) {
        List<ParticipantVO> participants = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) continue;
                ParticipantVO participant = new ParticipantVO();
                participant.setId(getStringFromJSON(item, "id", "-1"));
                participant.setUsername(getStringFromJSON(item, "username", ""));
                participant.setName(getStringFromJSON(item, "name", ""));
                participant.setEmail(getStringFromJSON(item, "email", "-"));
                participant.setProfileName(getStringFromJSON(item, "profileName", ""));
                participant.setLastSeen(getStringFromJSON(item, "lastSeen", ""));
                participant.setDeltaSeconds(getStringFromJSON(item, "deltaSeconds", "-1"));
                participant.setIconImage(getStringFromJSON(item, "iconImage", ""));
                participant.setFullImage(getStringFromJSON(item, "fullImage", ""));
                participants.add(participant);
            }
        }
        // As a side effect, the shown fragment's empty view follows the parsed count, zero
        // included.
        updateVisibilityList(participants.size());
        return participants;
    }

    private void persistData(List<ParticipantVO> participants) {
        // Replaces the stored list for this key, then writes the whole model to storage.
        ParticipantModel.getInstance().setParticipantList(key, participants);
        ParticipantModel.getInstance().persistData();
    }

    private boolean isSelectList() {
        return Action.GET_PARTICIPANT_SELECT_LIST == action;
    }

    /**
     * Both adapters are static fields of their fragment classes, chosen by the action; the
     * fragment instances are not used here.
     */
    private ParticipantAdapter getAdapter() {
        return isSelectList() ? ParticipantSelectListFragment.mAdapter : ParticipantListFragment.mAdapter;
    }

    /**
     * True only when the fragment for the current action is set, shows the same key, and its
     * class-wide isVisible flag is set.
     */
    private boolean isShown() {
        if (isSelectList()) {
            return participantSelectListFragment != null && key.equals(participantSelectListFragment.getKey())
                    && ParticipantSelectListFragment.isVisible;
        }
        return participantListFragment != null && key.equals(participantListFragment.getKey())
                && ParticipantListFragment.isVisible;
    }

    /**
     * Updates the last update subtitle of the participant list's action bar when that list of this
     * key is shown (the picker shows no subtitle).
     */
    private void updateLastUpdate() {
        if (isShown() && !isSelectList()) {
            String date = getContext().getString(R.string.never);
            // An epoch Date means there is no stored update time, which is shown as never; any
            // other time is formatted by MelralorDate.getTimeAgo.
            if (!ParticipantModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                date = MelralorDate.getTimeAgo(ParticipantModel.getInstance().getLastUpdate(key).getTime());
            }
            // The action bar is a static field and may be null, in which case the subtitle is
            // skipped.
            if (ParticipantListFragment.mActionBar != null) {
                ParticipantListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + date);
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (isShown()) {
            if (isSelectList()) {
                ParticipantSelectListFragment.setVisibilityEmptyList(size);
            } else {
                ParticipantListFragment.setVisibilityEmptyList(size);
            }
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        // The flag is kept per key in the model singleton, so it outlives this task object and is
        // saved with persistData.
        ParticipantModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * The swipe layouts are static and may be null, in which case the call does nothing.
     */
    private void showSwipeRefresh(boolean show) {
        if (isSelectList()) {
            if (ParticipantSelectListFragment.mSwipeRefreshLayout != null)
                ParticipantSelectListFragment.mSwipeRefreshLayout.setRefreshing(show);
        } else if (ParticipantListFragment.mSwipeRefreshLayout != null) {
            ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * Must be called before executeTask, since every model lookup and isShown use this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read at the start of executeTask, so set it before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public ParticipantListFragment getParticipantListFragment() {
        return participantListFragment;
    }

    public void setParticipantListFragment(ParticipantListFragment participantListFragment) {
        this.participantListFragment = participantListFragment;
    }

    public void setParticipantSelectListFragment(ParticipantSelectListFragment participantSelectListFragment) {
        this.participantSelectListFragment = participantSelectListFragment;
    }
}
