/*
 * Holds one shared, lazily loaded copy of the notification categories and the last view time,
 * saved to a private app file with Java serialization. getInstance reads that file on first use
 * and falls back to an empty model when reading fails. Each setter and each markRead writes the
 * whole object back to the file at once. The categories live as JSON text and are parsed again on
 * every read, so readers get fresh objects. Only setNotifications, markRead and removeModel change
 * the stored text.
 */
package com.melralor.mooestroudla.notificationcore.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.notificationcore.NotificationCoreConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

/**
 * Keeps the notification categories of the last sync ({"categories": {categoryId: category}}),
 * each with its notifications, and the server's timestamp of that sync. Unread counts are counted
 * from the notifications whose status is "unread". Stored in a file, like the other models.
 */
public class NotificationCoreModel implements Serializable {

    /**
     * A fixed serialVersionUID lets files written earlier still deserialize while the stored
     * fields stay compatible.
     */
    private static final long serialVersionUID = 2650195813420637711L;
    private static final String TAG = NotificationCoreModel.class.getSimpleName();
    /**
     * Name of the file in the app's private files directory, opened through openFileInput and
     * openFileOutput.
     */
    private static final String FILENAME = "NotificationCoreModel.fwd";
    /** typeForAdapter of a category row; group headers get NotificationCoreConstants.GROUP_NAME. */
    public static final String CATEGORY = "CATEGORY";

    /**
     * The single instance; it stays null until the first getInstance call loads it.
     */
    private static NotificationCoreModel sNotificationCoreModel;

    /** JSON text of the categories object; JSONObject itself is not Serializable. */
    private String notifications = "{}";
    private String lastTimeView = "";

    private NotificationCoreModel() {
    }

    public static NotificationCoreModel getInstance() {
        // Only the first call reaches the disk; later calls return the cached instance unchanged.
        if (sNotificationCoreModel == null) {
            synchronized (NotificationCoreModel.class) {
                sNotificationCoreModel = loadData();
            }
        }
        return sNotificationCoreModel;
    }

    /**
     * A missing file (FileNotFoundException is an IOException), an unreadable stream or an unknown
     * class all lead to a fresh model, so a first launch starts with "{}" and an empty
     * lastTimeView.
     */
    private static NotificationCoreModel loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            NotificationCoreModel model = (NotificationCoreModel) is.readObject();
            is.close();
            return model;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file");
        }
        return new NotificationCoreModel();
    }

    public void persistData() {
        try {
            // MODE_PRIVATE replaces the previous file, so the file always holds exactly the latest
            // state of both fields.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(this);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file");
        }
    }

    /**
     * Clears the fields and deletes the file, but the singleton stays the same object, so
     * getInstance keeps returning this emptied model; the next persistData recreates the file.
     */
    public void removeModel() {
        notifications = "{}";
        lastTimeView = "";
        Constants.CONTEXT.deleteFile(FILENAME);
    }

    public String getLastTimeView() {
        return lastTimeView;
    }

    public void setLastTimeView(String lastTimeView) {
        this.lastTimeView = lastTimeView;
        persistData();
    }

    /**
     * Only the text at this moment is stored, so later changes to the caller's JSONObject have no
     * effect here.
     */
    public void setNotifications(JSONObject notifications) {
        this.notifications = notifications.toString();
        persistData();
    }

    /**
     * An unparsable text or a missing or non-object "categories" gives an empty object, so callers
     * see no categories instead of an error.
     */
    private JSONObject getCategories() {
        try {
            JSONObject categories = new JSONObject(notifications).optJSONObject(NotificationCoreConstants.CATEGORIES);
            return categories != null ? categories : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The categories in the server's order, each preceded by a header row when its "group"
     * differs from the previous category's; every row gets its unread count and typeForAdapter.
     */
    public JSONArray getCategoryList() {
        // Example: categories A and B with group "G1", then C with no group, give the rows [header
        // G1, A, B, C]. Because lastGroup becomes "" at C, a later D in "G1" gets a second G1
        // header.
        JSONArray list = new JSONArray();
        JSONObject categories = getCategories();
        String lastGroup = null;
        try {
            for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
                JSONObject category = categories.getJSONObject(it.next());
                String group = category.optString("group", "");
                if (!group.isEmpty() && !group.equals(lastGroup)) {
                    list.put(new JSONObject().put("name", group).put(NotificationCoreConstants.CATEGORY_ID, "")
                            .put(NotificationCoreConstants.UNREAD, "0").put("icon", "")
                            .put("typeForAdapter", NotificationCoreConstants.GROUP_NAME));
                }
                lastGroup = group;
                // The row is a copy of the category, with the computed unread count replacing any
                // stored value and typeForAdapter added.
                JSONObject row = new JSONObject(category.toString());
                row.put(NotificationCoreConstants.UNREAD, String.valueOf(countUnread(category, null, null)));
                row.put("typeForAdapter", CATEGORY);
                list.put(row);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad category", e);
        }
        return list;
    }

    public int unreadNotificationsForCategory(String catId) {
        return unreadNotificationsForCategory(catId, null);
    }

    /**
     * courseId filters on the notification's reference field; a null or empty courseId counts the
     * whole category, and an unknown catId gives 0.
     */
    public int unreadNotificationsForCategory(String catId, String courseId) {
        JSONObject category = getCategories().optJSONObject(catId);
        return category == null ? 0 : countUnread(category, courseId, null);
    }

    /** Unread notifications of a category that a course's detail shows (ann, evt, grd), for the courses badge. */
    public int unreadNotificationsForCourseDetail(String catId) {
        return unreadNotificationsForCategory(catId);
    }

    /**
     * The reference is matched against the reference field and the subReference against the
     * subreference field. Empty filters match any notification, so ("x", "", "") is true when
     * category x has any unread notification.
     */
    public boolean isNotificationUnread(String catId, String reference, String subReference) {
        JSONObject category = getCategories().optJSONObject(catId);
        return category != null && countUnread(category, reference, subReference) > 0;
    }

    public void setReadNotification(String catId, String subReference, String reference) {
        markRead(catId, reference, subReference);
    }

    /**
     * With both filters null, matches accepts every notification, so the whole category is marked
     * read.
     */
    public void setReadAllNotification(String roleId, String catId) {
        markRead(catId, null, null);
    }

    /**
     * The nested objects taken from `all` are edited in place, then `all` is written back and
     * persisted. A missing category or notifications array returns without saving. A JSONException
     * stops the method before `notifications` is assigned, so the stored text stays as it was.
     */
    private void markRead(String catId, String reference, String subReference) {
        try {
            JSONObject all = new JSONObject(notifications);
            JSONObject categories = all.optJSONObject(NotificationCoreConstants.CATEGORIES);
            JSONObject category = categories == null ? null : categories.optJSONObject(catId);
            JSONArray items = category == null ? null : category.optJSONArray(NotificationCoreConstants.NOTIFICATIONS);
            if (items == null) return;
            for (int i = 0; i < items.length(); i++) {
                JSONObject n = items.getJSONObject(i);
                if (matches(n, reference, subReference)) n.put("status", "read");
            }
            notifications = all.toString();
            persistData();
        } catch (JSONException e) {
            Log.e(TAG, "Bad notifications", e);
        }
    }

    /** An empty or null reference or subReference matches any. */
    private static boolean matches(JSONObject n, String reference, String subReference) {
        // Example: reference "c1" with a null subReference matches every notification whose
        // reference is "c1". A notification without the field reads as "", so any non-empty filter
        // fails on it.
        return (reference == null || reference.isEmpty() || reference.equals(n.optString(NotificationCoreConstants.REFERENCE)))
                && (subReference == null || subReference.isEmpty() || subReference.equals(n.optString(NotificationCoreConstants.SUBREFERENCE)));
    }

    private static int countUnread(JSONObject category, String reference, String subReference) {
        JSONArray items = category.optJSONArray(NotificationCoreConstants.NOTIFICATIONS);
        // When there is no notifications array, the stored unread value (0 if absent) is used only
        // for an unfiltered count. Example: {"unread": 3} gives 3 for a category count but 0 for
        // any reference filter.
        if (items == null) {
            return reference == null && subReference == null ? category.optInt(NotificationCoreConstants.UNREAD, 0) : 0;
        }
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not objects are skipped, and the status must be exactly "unread".
            JSONObject n = items.optJSONObject(i);
            if (n != null && "unread".equals(n.optString("status")) && matches(n, reference, subReference)) count++;
        }
        return count;
    }
}
