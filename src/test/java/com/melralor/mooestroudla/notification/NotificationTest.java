/*
 * Checks the notification screens for a synced student: categories grouped in a list, one
 * category's notifications with read marks, bulk mark read and unread in edit mode, the detail
 * view and its link, and a refused request for another login's notification. The @Before empties
 * the shared model, logs in, syncs and builds the activity, so each test starts from the same
 * state. status() reads the server's seed directly, which confirms what was stored apart from what
 * the UI shows.
 */
package com.melralor.mooestroudla.notification;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.mooestroudla.utils.Action;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends MashupServerTest {

    private NotificationActivity activity;

    @Before
    public void syncedAsAna() throws Exception {
        // The model is a singleton, so it is emptied before each test; otherwise counts from
        // earlier tests would remain.
        NotificationCoreModel.getInstance().removeModel();
        loggedInAs("ana.rojas");
        NotificationCore.syncNotifications();
        settle();
        // Built without settling; click() settles the loads it triggers.
        activity = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
    }

    private ListView list() {
        // The list uses the platform id android.R.id.list.
        return activity.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Builds a new row from the adapter on each call, so it reflects the adapter's data after
        // any reload.
        return list().getAdapter().getView(position, null, list());
    }

    private void click(int position) {
        list().performItemClick(row(position), position, position);
        settle();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String status(String user, String id) throws Exception {
        JSONArray list = server.seed("core").getJSONObject("notifications").getJSONArray(user);
        for (int i = 0; i < list.length(); i++) {
            // Linear search of the login's notifications in the seed; null is returned when the id
            // is absent.
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i).getString("status");
        }
        return null;
    }

    @Test
    public void aCategoryListsItsNotificationsAndMarkingOneReadDropsTheUnreadCount() throws Exception {
        assertEquals("Cursos", text(row(0), R.id.notification_list_group_name));
        assertEquals("Anuncios", text(row(2), R.id.notification_cat_title_list_text_view));
        // Row 0 is a group header, and row 2 is a category with one unread notification.
        assertEquals("1", text(row(2), R.id.notification_cat_unread_list_text_view));

        click(2);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Cambio de sala", text(row(0), R.id.notification_title_list_text_view));
        // The category holds one notification, and it shows the unread tab mark.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.notification_tab_mark_unread).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_notifications_edit);
        // Edit mode shows the footer with the bulk actions.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_edit_footer).getVisibility());
        row(0).findViewById(R.id.notification_check).performClick();
        activity.findViewById(R.id.notification_mark_read_btn).performClick();
        settle();

        // The server stores 'read', edit mode closes, and the row switches to the read mark.
        assertEquals("read", status("arojas", "n1"));
        assertEquals(View.GONE, activity.findViewById(R.id.notification_edit_footer).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.notification_tab_mark_read).getVisibility());
        activity.getSupportFragmentManager().popBackStackImmediate();
        // After popping back to the categories, the unread count reads 0.
        assertEquals("0", text(row(2), R.id.notification_cat_unread_list_text_view));

        // Select all and mark unread brings it back.
        click(2);
        shadowOf(activity).clickMenuItem(R.id.menu_notifications_edit);
        activity.findViewById(R.id.notification_select_all_btn).performClick();
        activity.findViewById(R.id.notification_mark_unread_btn).performClick();
        settle();
        // Select all followed by mark unread restores the server status and the local count for
        // 'ann'.
        assertEquals("unread", status("arojas", "n1"));
        assertEquals(1, NotificationCoreModel.getInstance().unreadNotificationsForCategory("ann"));
    }

    @Test
    public void theDetailShowsTheBodyMarksItReadAndOpensItsLink() throws Exception {
        click(2);
        // Opens the category, then its only notification.
        click(0);

        assertEquals("Cambio de sala", ((TextView) activity.findViewById(R.id.notif_detail_title_text_view)).getText().toString());
        assertEquals("2024-04-02 10:00", ((TextView) activity.findViewById(R.id.notif_detail_date_text_view)).getText().toString());
        WebView body = activity.findViewById(R.id.notif_detail_detail_text_view);
        // The body is loaded as HTML into a WebView, so it is checked through the shadow's last
        // loaded data.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("sala B-204"));
        // Opening the detail alone marks the notification read on the server and locally.
        assertEquals("read", status("arojas", "n1"));
        assertEquals(0, NotificationCoreModel.getInstance().unreadNotificationsForCategory("ann"));

        shadowOf(activity).clickMenuItem(R.id.menu_notifications_link);
        // The link menu item starts an ACTION_VIEW intent for the notification's address.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://university.example/anuncios/1", started.getDataString());
    }

    @Test
    public void anotherUsersNotificationIsRefusedAndLeftAsItWas() throws Exception {
        // Builds a task by hand that asks to mark n5 read for this login, though the seed holds n5
        // under a different login.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC", "arojas");
        params.put("roleId", "student");
        params.put("categoryId", "msg");
        params.put("notifications", "n5");
        NotificationTask task = new NotificationTask(context());
        // Editing mode with a selection map keyed by position, the same shape the edit footer
        // produces.
        task.setEditing(true);
        task.setCategoryId("msg");
        HashMap<Integer, Object> selected = new HashMap<>();
        selected.put(0, "n5");
        task.setItemSelected(selected);
        task.executeTask(Action.MARK_READ, "notificationCheckRead", params);
        settle();

        // The server refuses with a toast, and the other login's n5 stays unread.
        assertEquals("Notificación desconocida", ShadowToast.getTextOfLatestToast());
        assertEquals("unread", status("psoto", "n5"));
    }
}
