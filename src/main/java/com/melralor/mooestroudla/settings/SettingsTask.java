/*
 * Runs the two notification-preference server calls, save and get, through the inherited mashup
 * mechanism and reacts to their callbacks. executeTask records the action, checks connectivity,
 * starts the mashup and shows the static progress dialog owned by SettingsNotificationsFragment.
 * The completion and error callbacks then dismiss that dialog. For a get, the "catNotification"
 * JSON object is parsed into SettingsNotificationVO items and appended to the adapter. setmAdapter
 * must therefore be called before that response arrives.
 */
package com.melralor.mooestroudla.settings;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.settings.model.SettingsNotificationVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTask extends MelralorTask {

    /**
     * Action of the most recent executeTask call; mashupFinishedWithResponse switches on it to
     * decide how to treat the response.
     */
    private Action action;
    /**
     * Receives the parsed preferences; it must be set through setmAdapter before a GET response is
     * handled.
     */
    private SettingsNotificationsAdapter mAdapter;

    /**
     * Constructor
     *
     * @param context
     */
    public SettingsTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> severInputId) {
        this.action = action;
        // Both actions ask the base class to surface errors, whereas SocialTask enables this only
        // for forced refreshes.
        showError = true;

        switch (action) {
            case SAVE_NOTIFICATION_PREFERENCES:
                if (isConnectedToInternet()) {
                    // The dialog appears only if callMashup returns true; a false return leaves
                    // nothing on screen.
                    if (callMashup(mashupName, severInputId)) {
                        showProgressBar();
                    }
                } else {
                    // When offline, no request is made and only the generic error toast is shown.
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case GET_NOTIFICATION_PREFERENCES:
                if (isConnectedToInternet()) {
                    if (callMashup(mashupName, severInputId)) {
                        showProgressBar();
                    }
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
        }
        // The return value is false in every branch; results arrive later through the callbacks
        // below.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // this.response is read only after the superclass has handled the raw response; a null
        // there is treated as failure in the else branch.
        super.mashupFinishedWithResponse(response);
        if (this.response != null) {
            List<SettingsNotificationVO> list;
            switch (action) {
                case SAVE_NOTIFICATION_PREFERENCES:
                    hideProgressBar();
                    showToast(getContext().getString(R.string.settings_notif_save_changes));
                    break;

                case GET_NOTIFICATION_PREFERENCES:
                    // Items are added only when status is exactly "OK". Any other status, or a
                    // JSONException from a missing key, leaves the adapter unchanged.
                    String status = "ERR";
                    try {
                        JSONObject catNotification = this.response.getJSONObject("catNotification");
                        if (catNotification != null) {
                            status = catNotification.getString("status");
                            JSONArray list1 = catNotification.getJSONArray("list");
                            if (status.equals("OK")) {
                                list = getListNotificationCategories(list1);
                                for (SettingsNotificationVO favoritesVO : list) {
                                    // Items are appended to whatever the adapter already holds; it
                                    // is not cleared first.
                                    mAdapter.add(favoritesVO);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success and after a caught JSONException alike, so the dialog
                    // is always dismissed on this path.
                    hideProgressBar();
                    break;
            }
        } else {
            // A null response dismisses the dialog and shows the generic error for either action.
            hideProgressBar();
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    @Override
    public void mashupFinishedWithError(Object errorObject) throws MelralorException {
        super.mashupFinishedWithError(errorObject);
        hideProgressBar();
    }

    @Override
    public void mashupNetworkError(Object errorObject) throws MelralorException {
        super.mashupNetworkError(errorObject);
        hideProgressBar();
    }

    /**
     * Get list of notification categories VO
     *
     * @param list
     * @return
     */
    private List<SettingsNotificationVO> getListNotificationCategories(JSONArray list) {
        // Builds one VO per array element. "checked" becomes true only for the string "1", so "1"
        // gives true while "0" or a missing value gives false. Name and id default to "".
        List<SettingsNotificationVO> notificationList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObjNotification = null;
                try {
                    // If element i is not an object, jsonObjNotification stays null and is still
                    // passed to getStringFromJSON; a VO is added for it regardless.
                    jsonObjNotification = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SettingsNotificationVO notificationVO = new SettingsNotificationVO();
                String checked = getStringFromJSON(jsonObjNotification, "checked", "0");
                notificationVO.setIsChecked(checked.equals("1") ? true : false);
                notificationVO.setNotificationCategory(getStringFromJSON(jsonObjNotification, "name", ""));
                notificationVO.setNotificationId(getStringFromJSON(jsonObjNotification, "id", ""));
                notificationList.add(notificationVO);
            }
        }

        return notificationList;
    }

    /**
     * Set the adapters to load the data
     *
     * @param mAdapter
     */
    public void setmAdapter(SettingsNotificationsAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Show the ProgressDialog
     */
    private void showProgressBar() {
        // The dialog is a static field of SettingsNotificationsFragment, so that fragment must
        // have created it before this task runs.
        SettingsNotificationsFragment.mProgressDialog.show();
        // Taps outside the dialog do not dismiss it.
        SettingsNotificationsFragment.mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Hide the ProgressDialog
     */
    private void hideProgressBar() {
        SettingsNotificationsFragment.mProgressDialog.dismiss();
    }
}
