/*
 * Exercises the notification core: the sync against the mashup server, device registration
 * followed by user registration, refused calls that must leave preferences and the model
 * untouched, and the category model's grouping and unread counting fed with hand-built JSON. The
 * model is kept across tests by getInstance(), so it is emptied before each one. The network tests
 * read the model and preferences only after settle() lets the asynchronous calls answer.
 */
package com.melralor.mooestroudla.notificationcore;

import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.mooestroudla.utils.Action;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationCoreTest extends MashupServerTest {

    @Before
    public void clearModel() {
        // Without this reset, categories and counts filled in by one test would leak into the
        // next, because every test reads the same instance.
        NotificationCoreModel.getInstance().removeModel();
    }

    @Test
    public void syncFillsTheModelForTheLoggedInUsersProfile() throws Exception {
        loggedInAs("ana.rojas");
        NotificationCore.syncNotifications();
        settle();

        NotificationCoreModel model = NotificationCoreModel.getInstance();
        // The seeded profile has one unread announcement, one unread grade and nothing in the
        // general category.
        assertEquals(1, model.unreadNotificationsForCategory(NotificationCoreConstants.ANN));
        assertEquals(1, model.unreadNotificationsForCategory(NotificationCoreConstants.GRD));
        assertEquals(0, model.unreadNotificationsForCategory(NotificationCoreConstants.GNR));
        assertTrue(prefs().getLong("dateSyncNotifications", 0) > 0);

        // A second sync with the same timestamp is answered UPTODATE and keeps the categories.
        String stamp = model.getLastTimeView();
        NotificationCore.syncNotifications();
        settle();
        assertEquals(stamp, model.getLastTimeView());
        assertEquals(1, model.unreadNotificationsForCategory(NotificationCoreConstants.ANN));
    }

    @Test
    public void registeredDeviceIsFollowedByTheUsersRegistration() throws Exception {
        loggedInAs("pedro.soto");
        RegisterUser.registerForPushNotification(context());
        // The device step is run directly with a token, and the checks below show that the user
        // registration followed it and added exactly one push device.
        new NotificationCoreTask(context()).executeTask(Action.REGISTER_DEVICE, "token-123", null);
        settle();

        assertTrue(prefs().getBoolean(NotificationCoreConstants.IS_REGISTER, false));
        assertEquals(1, server.user("psoto").getJSONArray("pushDevices").length());
    }

    @Test
    public void refusedCallsChangeNothingStored() throws Exception {
        loggedInAs("pedro.soto");
        RegisterUser.registerForPushNotification(context());
        // An empty token is refused, and the sync then runs for a user name the server does not
        // know, so both calls fail.
        new NotificationCoreTask(context()).executeTask(Action.REGISTER_DEVICE, "", null);
        prefs().edit().putString("userNC", "ghost").commit();
        NotificationCore.syncNotifications();
        settle();

        // Each refused call leaves nothing behind: no registration flag, no sync timestamp and a
        // zero-length category list from the emptied model.
        assertFalse(prefs().getBoolean(NotificationCoreConstants.IS_REGISTER, false));
        assertEquals(0, prefs().getLong("dateSyncNotifications", 0));
        assertEquals(0, NotificationCoreModel.getInstance().getCategoryList().length());
    }

    @Test
    public void modelGroupsCategoriesAndCountsUnreadByCourse() throws Exception {
        // The categories are built by hand. ann has two unread notifications, in courses C1 and
        // C2, and one read one in C1. msg has one unread in C1, and both sit in the group Cursos.
        // gnr sits in Campus and carries a ready-made unread count of 3 instead of a notification
        // list.
        JSONObject ann = new JSONObject().put("categoryId", "ann").put("name", "Anuncios").put("icon", "i").put("group", "Cursos")
                .put("notifications", new JSONArray()
                        .put(new JSONObject().put("reference", "C1").put("subReference", "a").put("status", "unread"))
                        .put(new JSONObject().put("reference", "C2").put("subReference", "b").put("status", "unread"))
                        .put(new JSONObject().put("reference", "C1").put("subReference", "c").put("status", "read")));
        JSONObject msg = new JSONObject().put("categoryId", "msg").put("name", "Mensajes").put("icon", "i").put("group", "Cursos")
                .put("notifications", new JSONArray().put(new JSONObject().put("reference", "C1").put("subReference", "d").put("status", "unread")));
        JSONObject gnr = new JSONObject().put("categoryId", "gnr").put("name", "General").put("icon", "i").put("group", "Campus")
                .put("unread", "3");
        NotificationCoreModel model = NotificationCoreModel.getInstance();
        model.setNotifications(new JSONObject().put("categories", new JSONObject().put("ann", ann).put("msg", msg).put("gnr", gnr)));

        // The flat list puts a header row before each group: 2 headers plus 3 categories give 5
        // rows. Row 0 is the Cursos header, row 1 is ann with "2" unread, row 2 is msg, row 3 is
        // the Campus header and row 4 is gnr with its given "3". The counts are strings.
        JSONArray rows = model.getCategoryList();
        assertEquals(5, rows.length());
        assertEquals(NotificationCoreConstants.GROUP_NAME, rows.getJSONObject(0).getString("typeForAdapter"));
        assertEquals("2", rows.getJSONObject(1).getString("unread"));
        assertEquals("Campus", rows.getJSONObject(3).getString("name"));
        assertEquals("3", rows.getJSONObject(4).getString("unread"));

        // ann has 2 unread across its courses, 1 of them in C2, and the unread check matches on
        // the sub-reference when no course is given.
        assertEquals(2, model.unreadNotificationsForCourseDetail("ann"));
        assertEquals(1, model.unreadNotificationsForCategory("ann", "C2"));
        assertTrue(model.isNotificationUnread("ann", null, "a"));
        assertFalse(model.isNotificationUnread("ann", null, "c"));

        // Marking a as read takes ann from 2 to 1, and reading all of ann then brings it to 0,
        // while msg, another category with a notification in the same course, keeps its 1.
        model.setReadNotification("ann", "a", "C1");
        assertEquals(1, model.unreadNotificationsForCategory("ann"));
        model.setReadAllNotification("student", "ann");
        assertEquals(0, model.unreadNotificationsForCourseDetail("ann"));
        assertEquals(1, model.unreadNotificationsForCourseDetail("msg"));
    }
}
