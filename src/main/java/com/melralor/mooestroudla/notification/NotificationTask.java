package com.melralor.mooestroudla.notification;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.notification.model.NotificationVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.NotificationCoreConstants;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks notifications of one category read or unread. When the server agrees, the selected
 * notifications (the values of itemSelected, their ids) change status in the list on screen, the
 * list leaves edit mode if it was in it, and the categories are synced again so the unread counts
 * follow.
 */
public class NotificationTask extends MelralorTask {

    /**
     * Kept from executeTask so the reply can tell MARK_READ from MARK_UNREAD.
     */
    private Action action;
    private boolean editing;
    private String categoryId;
    private HashMap<Integer, Object> itemSelected = new HashMap<>();
    private NotificationListFragment notificationListFragment;

    public NotificationTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        // A mark asked from edit mode reports its errors; opening a notification does not.
        showError = editing;

        switch (action) {
            case MARK_READ:
            case MARK_UNREAD:
                // Only MARK_READ and MARK_UNREAD call the server, and they return what callMashup
                // returns.
                return callMashup(mashupName, params);
            default:
                break;
        }
        // Any other action makes no call and reports false.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        if (response != null) {
            try {
                // A reply without this object throws and ends up in the catch, so the list is left
                // unchanged.
                JSONObject checkRead = response.getJSONObject(NotificationCoreConstants.NOTIFICATION_CHECK_READ_RESPONSE);
                switch (checkRead.getString("status")) {
                    case "OK":
                        // Only the two mark actions reach here, so anything but MARK_READ means
                        // "unread".
                        updateItems(action == Action.MARK_READ ? "read" : "unread");
                        // Runs after the list is updated, so the categories' unread counts follow
                        // the new statuses.
                        NotificationCore.syncNotifications();
                        break;
                    case "NOK":
                        // The server's message is shown when it sends one; otherwise the default
                        // error is shown.
                        showToast(getStringFromJSON(checkRead, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the selected notifications of the list the new status and redraws it.
     */
    private void updateItems(String status) {
        // The static list is null when the notification list was never built; then only the redraw
        // below runs.
        if (NotificationListFragment.mItems != null) {
            for (NotificationVO item : NotificationListFragment.mItems) {
                // categoryId must be set before the reply arrives. Selection is matched on the
                // map's values, which must be the id Strings (equals against getId()); the Integer
                // keys play no part.
                if (categoryId.equals(item.getCatCategoryId()) && itemSelected.containsValue(item.getId())) {
                    item.setStatus(status);
                }
            }
        }
        // Leaving edit mode replaces the plain redraw, and it happens only while the fragment is
        // attached.
        if (editing && notificationListFragment != null && notificationListFragment.isAdded()) {
            notificationListFragment.setEditMode(false);
        } else if (NotificationListFragment.mAdapter != null) {
            NotificationListFragment.mAdapter.notifyDataSetChanged();
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setItemSelected(HashMap<Integer, Object> itemSelected) {
        this.itemSelected = itemSelected;
    }

    public void setNotificationListFragment(NotificationListFragment notificationListFragment) {
        this.notificationListFragment = notificationListFragment;
    }
}
