/*
 * Runs the event screens' exchanges with the API in two steps. First, executeTask stores the
 * action and decides whether to start a call through callMashup, showing a spinner or dialog when
 * one starts. Later, the mashup callbacks parse the JSON for that same stored action and update
 * the model and the screens. The list actions read and write EventModel's per-key event list,
 * refresh-in-progress flag and last-update time, while the create and subscribe actions report
 * through dialogs, toasts and by finishing the activity or popping the back stack. State is shared
 * with the fragments through their static fields (adapters, swipe layouts, visibility flags,
 * forceToRefresh), so the setters for key, forceRefresh, fragment, list fragments and dialog must
 * be called before executeTask.
 */
package com.melralor.mooestroudla.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.event.model.EventModel;
import com.melralor.mooestroudla.event.model.EventVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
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
 * This class intergrate the executeTask(Action action, String url, HashMap<String,Object> params) method with all the task to exchange the
 * event data between the app and the API
 *
 */
public class EventTask extends MelralorTask {
    /**
     * Set by executeTask and read by every callback and helper to choose its branch, so a single
     * instance serves one action at a time and the callbacks must arrive for the action last
     * passed in.
     */
    private Action action;
    /**
     * Key of the EventModel slot used by the list actions; it is also compared with the list
     * fragments' getKey so that only the list showing this key gets its subtitle and empty view
     * updated.
     */
    private String key;

    /**
     * Used only for getKey comparisons in updateLastUpdate and updateVisibilityList; the getter is
     * dereferenced there, so it must be set before a list response arrives.
     */
    private EventActualListFragment eventActualListFragment;
    private EventPastListFragment eventPastListFragment;

    /**
     * Dialog supplied by the caller for subscribe and unsubscribe; it may stay null, and every
     * callback dismisses it when it is non-null, whatever the action.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Screen whose activity is finished or whose back stack is popped after a successful create or
     * subscribe; it must be set for those actions.
     */
    private Fragment fragment;
    /**
     * When true, a list action skips both the in-progress check and the timing check, and
     * showError is turned on so failures are reported.
     */
    private boolean forceRefresh;

	/**
	 * Constructor of the class
	 * @param context
	 */
    public EventTask(Context context) {
        // The context goes to MelralorTask; it is later read through getContext() and the
        // inherited context field for strings and toasts.
        super(context);
    }

    /**
     * This method is in charge to carry out multiples tasks to show data about Events and start the
     * different actions to gather event data from the API
     * @param action the Action to exchange the data between the app and the API
     * @param url the path of the mashup
     * @param params the params for the Action
     * @return always false
     */
    @Override
    public boolean executeTask(Action action, String url, HashMap<String,Object> params) {
        // Stored before the switch because the callbacks, which run after the call returns, branch
        // on this field rather than on a parameter.
        this.action = action;
        this.showError = this.forceRefresh;
        // showError follows forceRefresh for the list actions, so error feedback appears only on a
        // user-forced refresh; the send and subscribe actions override it to true below.
        switch (action) {
            case GET_EVENT_LIST_NEW:
                // Three outcomes: if the model says a refresh is already running for this key and
                // it isn't forced, only the spinner is shown again and no second call starts;
                // otherwise a call starts only when isTimeToRefresh says so or forceRefresh is
                // set; if neither holds, nothing happens. Example: flag false, forceRefresh false,
                // isTimeToRefresh false gives no call and no spinner change.
                Date lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdate) || this.forceRefresh) {
                    if (callMashup(url,params)) {
                        showSwipeRefresh(true);
                        // Marking the key as refreshing makes a repeat request for it take the
                        // first branch until a callback clears the flag.
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same logic as the current list; showSwipeRefresh and the callbacks tell the two
            // apart by the stored action, so the past list's swipe layout is used.
            case GET_EVENT_LIST_OLD:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(lastUpdate) || this.forceRefresh) {
                    if (callMashup(url,params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Both new-event actions start the same way with EventNewFragment's static dialog;
            // they differ only in how a successful response closes the screen.
            case NEW_EVENT_DASH:
                showError = true;
                if (callMashup(url,params)) {
                    showProgressBar();
                }
                break;
            case NEW_EVENT_COURSE:
                showError = true;
                if (callMashup(url,params)) {
                    showProgressBar();
                }
                break;
            // Subscribe and unsubscribe use the caller's dialog from setmProgressDialog instead of
            // EventNewFragment's.
            case EVENT_SUB:
                showError = true;
                // The non-cancelable dialog is shown only for a call that started, as for a new
                // event; a refused call (offline) would leave it on screen for good.
                if (callMashup(url,params) && mProgressDialog != null) {
                    mProgressDialog.show();
                }
                break;
            case EVENT_UNSUB:
                showError = true;
                // The non-cancelable dialog is shown only for a call that started, as for a new
                // event; a refused call (offline) would leave it on screen for good.
                if (callMashup(url,params) && mProgressDialog != null) {
                    mProgressDialog.show();
                }
                break;
        }
        // The result is the constant false in every case, so a caller cannot learn from it whether
        // a call started.
        return false;
    }

    /**
     * This method handles the mashup response for the current action
     * @param response the response object of the mashup
     * @throws com.melralor.zubron.exception.MelralorException
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        // Without a parsed response only the spinner and the refresh flag of a list are reset.
        if (this.response != null) {
            JSONArray eventList = null;
            JSONObject eventListResponse;
            // Status starts as "ERR" so that when no status is read the inner switch falls to its
            // default branch and shows the generic error.
            String status = "ERR";
            switch (action) {
                case GET_EVENT_LIST_NEW:
                    try {
                        eventListResponse = this.response.getJSONObject("eventListResponse");
                        if (eventListResponse != null) {
                            eventList = eventListResponse.getJSONArray("eventList");
                            status = eventListResponse.getString("status");
                        }
                        // OK rebuilds the list, stores it under the key and refills the adapter
                        // only if the current list is on screen; NOK shows the server's message;
                        // any other status shows defaultError.
                        switch (status){
                            case "OK":
                                List<EventVO> list = getListEvent(eventList);
                                persistData(list);
                                if (EventActualListFragment.isVisible) {
                                    EventActualListFragment.mAdapter.clear();
                                    for (EventVO event : list) {
                                        EventActualListFragment.mAdapter.add(event);
                                    }
                                    EventActualListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                showToast(eventListResponse.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These steps sit after the try, so they run even when parsing throws: the
                    // spinner stops and the refreshing flag is cleared and persisted, which lets
                    // the next executeTask start a call instead of only showing the spinner.
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key,false);
                    EventModel.getInstance().persistData();
                    // Refreshes the subtitle from the model's stored last-update time; this method
                    // doesn't set that time itself.
                    updateLastUpdate();
                    break;
                // Same handling as the current list, using the past list's static adapter and
                // visibility flag.
                case GET_EVENT_LIST_OLD:
                    try {
                        eventListResponse = this.response.getJSONObject("eventListResponse");
                        if (eventListResponse != null) {
                            eventList = eventListResponse.getJSONArray("eventList");
                            status = eventListResponse.getString("status");
                        }
                        switch (status){
                            case "OK":
                                List<EventVO> list = getListEvent(eventList);
                                persistData(list);
                                if (EventPastListFragment.isVisible) {
                                    EventPastListFragment.mAdapter.clear();
                                    for (EventVO event : list) {
                                        EventPastListFragment.mAdapter.add(event);
                                    }
                                    EventPastListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                showToast(eventListResponse.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key,false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case NEW_EVENT_DASH:
                    // Hidden before parsing so the dialog closes even when the response can't be
                    // read.
                    hideProgressBar();
                    try {
                        eventListResponse = this.response.getJSONObject("eventResponse");
                        if (eventListResponse != null) {
                            status = eventListResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Reload alerts
                                NotificationCore.syncNotifications();
                                // On success the calling activity gets result code 200 and this
                                // activity is finished, so the creating screen can react to the
                                // 200.
                                Intent returnIntent = new Intent();
                                fragment.getActivity().setResult(200, returnIntent);

                                fragment.getActivity().finish();
                                break;
                            case "NOK":
                                showAlert(eventListResponse.getString("message"));
                                break;
                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case NEW_EVENT_COURSE:
                    hideProgressBar();
                    try {
                        eventListResponse = this.response.getJSONObject("eventResponse");
                        if (eventListResponse != null) {
                            status = eventListResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Reload alerts
                                NotificationCore.syncNotifications();
                                // Tells the current list to reload on its next display, and
                                // popping the back stack with a null name and
                                // POP_BACK_STACK_INCLUSIVE removes every entry, returning to the
                                // root screen.
                                EventActualListFragment.forceToRefresh = true;
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                break;
                            case "NOK":
                                showAlert(eventListResponse.getString("message"));
                                break;
                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case EVENT_SUB:
                    // Parsing is in its own try and the switch follows it, so a read failure still
                    // dismisses the dialog and lands in the default branch when the status was
                    // never read.
                    JSONObject eventSubResponse = null;
                    String message = "";
                    try {
                        eventSubResponse = this.response.getJSONObject("eventSubResponse");
                        status = eventSubResponse.getString("status");
                        message = eventSubResponse.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    switch (status) {
                        case "OK":
                            // On success the server's message is shown, the current list is
                            // flagged to reload, and the back stack is popped only while the
                            // detail screen is visible.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // Reload data
                            EventActualListFragment.forceToRefresh = true;
                            if (EventDetailFragment.isVisible) {
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            break;
                        case "NOK":
                            // JsonParser.getString gets defaultError as its third argument for
                            // when no message is present in the response.
                            showToast(JsonParser.getString(eventSubResponse, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            // For an unknown status the detail screen's static subscribe button is
                            // given empty text.
                            EventDetailFragment.mSubscribeBtn.setText("");
                            break;
                    }
                    break;
                case EVENT_UNSUB:
                    // These locals were declared in the EVENT_SUB case; cases of one switch share
                    // a scope, so they are only reassigned here.
                    eventSubResponse = null;
                    message = "";
                    try {
                        eventSubResponse = this.response.getJSONObject("eventSubResponse");
                        status = eventSubResponse.getString("status");
                        message = eventSubResponse.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    switch (status) {
                        case "OK":
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // Reload data
                            EventActualListFragment.forceToRefresh = true;
                            if (EventDetailFragment.isVisible) {
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            break;
                        case "NOK":
                            showToast(JsonParser.getString(eventSubResponse, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            EventDetailFragment.mSubscribeBtn.setText("");
                            break;
                    }
                    break;
            }
        } else if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)) {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key,false);
            EventModel.getInstance().persistData();
        }
    }

    /**
     * This method handles a mashup error: stops the refresh indicators and dismisses the dialogs
     * @param error the error to be return
     * @throws com.melralor.zubron.exception.MelralorException
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);

        // A failed list call must clear the refreshing flag, else later requests for this key
        // would only show the spinner without calling again.
        if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)) {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key,false);
            EventModel.getInstance().persistData();
        } else if (Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)) {
            hideProgressBar();
        }
        // Runs for every action; the dialog is non-null only when the caller set one.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * This method handles a network error: stops the refresh indicators and dismisses the dialogs
     * @param networkError the description of the Error
     * @throws com.melralor.zubron.exception.MelralorException
     */
    @Override
    public void mashupNetworkError(Object networkError) throws MelralorException {
        super.mashupNetworkError(networkError);

        // Same steps as mashupFinishedWithError, so a failed request and a network error leave the
        // screens in the same state.
        if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action)) {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key,false);
            EventModel.getInstance().persistData();
        } else if (Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)) {
            hideProgressBar();
        }
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * This method permit to the app to ge the data for a list of Event
     */
    private List<EventVO> getListEvent(JSONArray eventList) {
        // A null array yields an empty list, which still goes through updateVisibilityList with
        // size 0 so the empty view can be shown.
        List<EventVO> list = new ArrayList<EventVO>();
        if (eventList != null) {
            for (int i = 0; i < eventList.length(); i++) {
                EventVO event = new EventVO();
                JSONObject obj = null;
                try {
                    // If an element can't be read as an object, obj stays null and is still passed
                    // to getStringFromJSON for every field.
                    obj = eventList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The "id" key feeds both subreference and eventId, and "codeToDeploy" feeds both
                // reference and code, each pair with different third arguments ("" or "-").
                event.setSubreference(getStringFromJSON(obj, "id",""));
                event.setReference(getStringFromJSON(obj, "codeToDeploy",""));
                event.setTitle(getStringFromJSON(obj, "name",""));
                event.setDateStart(getStringFromJSON(obj, "dateStart",""));
                event.setDateEnd(getStringFromJSON(obj, "dateEnd",""));
                event.setTimeStart(getStringFromJSON(obj, "timeStart",""));
                event.setTimeEnd(getStringFromJSON(obj, "timeEnd",""));
                event.setCode(getStringFromJSON(obj, "codeToDeploy",""));
                event.setDescription(getStringFromJSON(obj, "description",""));
                event.setTimestart(getStringFromJSON(obj, "timestart",""));
                event.setStrTimeEnd(getStringFromJSON(obj, "str_timeEnd",""));
                event.setType_display(getStringFromJSON(obj, "typeDisplay",""));
                event.setImageUrl(getStringFromJSON(obj, "image_url","-"));
                event.setHasRegistration(getStringFromJSON(obj, "hasRegistration","-"));
                event.setSubscribed(getStringFromJSON(obj, "subscribed","-"));
                event.setEventId(getStringFromJSON(obj, "id","-"));
                event.setIsPortalEvent(getStringFromJSON(obj, "portalEvent","-"));
                event.setCategory(getStringFromJSON(obj, "category","-"));

                list.add(event);
            }
        }
        // Called once after the loop with the final count; for a three-element array this passes
        // 3.
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * This method stores the event list for the current key and persists the model
     * @param list is a List<EventVO>
     */
    private void persistData(List<EventVO> list) {
        // Replaces the whole stored list for the key and writes the model out right away.
        EventModel.getInstance().setEventList(key,list);
        EventModel.getInstance().persistData();
    }

    /**
     * This method shows the time of the last update as subtitle of the action bar of the visible list
     */
    private void updateLastUpdate() {
        // Only the list whose fragment key matches this task's key is relabeled, so a response for
        // another key leaves the shown subtitle alone.
        if (Action.GET_EVENT_LIST_NEW == action) {
            if (this.getEventActualListFragment().getKey().equals(key)) {
                String lastUpdateStr = getContext().getString(R.string.never);
                // A last-update time equal to the epoch, new Date(0), counts as never updated and
                // shows the "never" string; any other time is given to MelralorDate.getTimeAgo in
                // milliseconds.
                if (!EventModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                    lastUpdateStr = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(key).getTime());
                }
                if (EventActualListFragment.mActionBar != null && EventActualListFragment.isVisible) {
                    // The subtitle is the last_update text, a space, then the time string, set
                    // only when the action bar exists and the list is visible.
                    EventActualListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdateStr);
                }
            }
        } else if (Action.GET_EVENT_LIST_OLD == action) {
            if (this.getEventPastListFragment().getKey().equals(key)) {
                String lastUpdateStr = getContext().getString(R.string.never);
                if (!EventModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                    lastUpdateStr = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(key).getTime());
                }
                if (EventPastListFragment.mActionBar != null && EventPastListFragment.isVisible) {
                    EventPastListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdateStr);
                }
            }
        }
    }

    /**
     * This method updates the empty list view of the visible event list
     * @param listSize
     */
    private void updateVisibilityList(int listSize) {
        // The empty view changes only when the matching list is on screen and its key equals this
        // task's key.
        if (Action.GET_EVENT_LIST_NEW == action && EventActualListFragment.isVisible) {
            if (this.getEventActualListFragment().getKey().equals(key)) {
                if (EventActualListFragment.isVisible) {
                    EventActualListFragment.setVisibilityEmptyList(listSize);
                }
            }
        } else if (Action.GET_EVENT_LIST_OLD == action && EventPastListFragment.isVisible) {
            if (this.getEventPastListFragment().getKey().equals(key)) {
                if (EventPastListFragment.isVisible) {
                    EventPastListFragment.setVisibilityEmptyList(listSize);
                }
            }
        }
    }

    /**
     * This method change the state of a flag that states whether a section must be refreshed
     * @param isRefresh the current state the program, if its refresh or not
     */
    private void updateIsRefresh(boolean isRefresh) {
        // Only sets the flag in memory; it is written out by the persistData calls in the
        // callbacks.
        EventModel.getInstance().setLastRefresh(key,isRefresh);
    }

    /**
     * This method shows or hides the swipe refresh indicator of the list for the current action
     * @param refresh true to show the indicator, false to hide it
     */
    private void showSwipeRefresh(boolean refresh) {
        // For actions other than the two list ones this does nothing, so calling it from shared
        // code is harmless.
        if (Action.GET_EVENT_LIST_NEW == action) {
            EventActualListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        } else if (Action.GET_EVENT_LIST_OLD == action) {
            EventPastListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * This method shows the progress dialog of the new event screen
     */
    private void showProgressBar() {
        // Relies on EventNewFragment having created its static dialog before a new-event call
        // starts.
        EventNewFragment.mProgressDialog.show();
    }

    /**
     * This method hides the progress dialog of the new event screen
     */
    private void hideProgressBar() {
        // Called from the response and error paths of both new-event actions.
        EventNewFragment.mProgressDialog.dismiss();
    }

    /**
     * This method shows the alert of the new event screen with the given message
     * @param message sent from the Alert
     */
    private void showAlert(String message) {
        // Uses EventNewFragment's static alert, so create errors appear on that screen whichever
        // fragment is set here.
        EventNewFragment.alert.setMessage(message);
        EventNewFragment.alert.show();
    }


    //----------------------------------------------------------------------------------------------------------------------
    // GETTERS & SETTERS
    //----------------------------------------------------------------------------------------------------------------------


    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read when executeTask runs, so it must be set before each call to take effect.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public EventActualListFragment getEventActualListFragment() {
        return eventActualListFragment;
    }

    public void setEventActualListFragment(EventActualListFragment eventActualListFragment) {
        this.eventActualListFragment = eventActualListFragment;
    }

    public EventPastListFragment getEventPastListFragment() {
        return eventPastListFragment;
    }

    public void setEventPastListFragment(EventPastListFragment eventPastListFragment) {
        this.eventPastListFragment = eventPastListFragment;
    }

    /**
     * Leaving this null means subscribe and unsubscribe run with no blocking dialog.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
