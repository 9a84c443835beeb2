/*
 * Tests the announcements screens against the MashupServerTest server. The helpers open
 * AnnouncementActivity from the dashboard's extras or from a course detail, read the list's
 * titles, and fill and send the new-announcement form, settling after each step that makes
 * requests. The cases cover a student's lists and pull to refresh, which notifications get marked
 * read, posting from a course or from the dashboard through the course picker and its results, and
 * the refusals for a blank title, a user who is not the course's professor, and no network. Server
 * data is changed and checked through server.seed.
 */
package com.melralor.mooestroudla.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.model.AnnouncementVO;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementTest extends MashupServerTest {

    static ActivityController<AnnouncementActivity> open(Intent intent) {
        // setup runs the activity through create, start and resume; settle then waits for the
        // list's requests.
        ActivityController<AnnouncementActivity> c = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup();
        settle();
        return c;
    }

    /** AnnouncementActivity as the dashboard's announcements tile opens it. */
    static ActivityController<AnnouncementActivity> openDashboard(String key) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("type", AnnouncementConstants.TYPE.DASH);
        content.put("key", key);
        // The type and key travel in one map under the content extra.
        return open(new Intent().putExtra("com.melralor.udla.content", content));
    }

    /** The course list, the course's detail, then its announcements button. */
    static Activity openCourse(String dashKey, String course) {
        Activity courses = CourseTest.openCourses(dashKey, null).get();
        CourseTest.tapCourse(courses, course);
        // The detail's button is found in the course list activity, so the detail shows inside
        // that activity.
        courses.findViewById(R.id.coursedetail_announcement_btn).performClick();
        // The intent the button started is launched as a new AnnouncementActivity.
        return open(shadowOf(courses).getNextStartedActivity()).get();
    }

    static List<String> shown(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.ann_list);
        List<String> titles = new ArrayList<>();
        // Reads titles from the adapter, so items not drawn on screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((AnnouncementVO) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static void send(Activity activity, String title, String detail) {
        ((EditText) activity.findViewById(R.id.ann_new_title_edit_text)).setText(title);
        ((EditText) activity.findViewById(R.id.ann_new_detail_edit_text)).setText(detail);
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        settle();
    }

    @Test
    public void dashboardAndCourseListTheirAnnouncementsAndRefresh() throws Exception {
        loggedInAs("ana.rojas");
        Activity dash = openDashboard("dashStudent").get();
        // Her three courses' announcements, the newest first; ENF201 is not hers.
        assertEquals(Arrays.asList("Ayudantía extra", "Cambio de sala", "Lecturas", "Material de la unidad 2"), shown(dash));
        ListView list = (ListView) dash.findViewById(R.id.ann_list);
        // getView builds the row for the second item, "Cambio de sala", and its course label shows
        // that course's name.
        assertEquals("Programación I", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ann_course)).getText().toString());

        Activity course = openCourse("dashStudent", "Programación I");
        // Only two of the four dashboard items belong to this course, still newest first.
        assertEquals(Arrays.asList("Cambio de sala", "Material de la unidad 2"), shown(course));
        // One posted meanwhile shows on a pull to refresh.
        server.seed("events").getJSONArray("announcements").put(new JSONObject().put("id", "a9").put("course", "INF101")
                .put("title", "Clase suspendida").put("message", "No hay clase el lunes.").put("daysAgo", 0).put("time", "00:00"));
        ((AnnouncementListFragment) ((AnnouncementActivity) course).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();
        // onRefresh is called directly instead of by a swipe; settle waits for the reload, and
        // daysAgo 0 puts the new item at the top.
        settle();
        assertEquals("Clase suspendida", shown(course).get(0));
    }

    @Test
    public void openingACoursesAnnouncementsMarksOnlyThoseRead() throws Exception {
        loggedInAs("ana.rojas");
        // Syncs notifications first so the model has unread counts to compare.
        NotificationCore.syncNotifications();
        settle();
        openCourse("dashStudent", "Estructuras de Datos");
        // Opening the other course leaves one unread announcement notification.
        assertEquals(1, NotificationCoreModel.getInstance().unreadNotificationsForCategory("ann"));
        openCourse("dashStudent", "Programación I");
        assertEquals(0, NotificationCoreModel.getInstance().unreadNotificationsForCategory("ann"));
        // The change is also stored on the server: the first notification in the student's list is
        // now read.
        assertEquals("read", server.seed("core").getJSONObject("notifications").getJSONArray("arojas").getJSONObject(0).getString("status"));
    }

    @Test
    public void professorPostsToACourseAndTheListShowsIt() throws Exception {
        loggedInAs("maria.lopez");
        Activity activity = openCourse("dashProfessor", "Estructuras de Datos");
        // The form opens in the same activity with the course already filled in.
        shadowOf(activity).clickMenuItem(R.id.menu_ann_new);
        assertEquals("Estructuras de Datos", ((TextView) activity.findViewById(R.id.ann_course_text_view)).getText().toString());
        send(activity, "Certamen aplazado", "El certamen pasa al jueves.");

        // The list reloads after the send, and the new item comes first.
        assertEquals("Certamen aplazado", shown(activity).get(0));
        JSONArray all = server.seed("events").getJSONArray("announcements");
        // The new announcement is appended last in the seed, so its id is read from there.
        String id = all.getJSONObject(all.length() - 1).getString("id");
        // A student's notifications now contain one that refers to that id.
        assertTrue(server.seed("core").getJSONObject("notifications").getJSONArray("arojas").toString()
                .contains("\"subReference\":\"" + id + "\""));
    }

    @Test
    public void dashboardPostPicksTheCourseAndReloadsTheList() throws Exception {
        loggedInAs("jorge.diaz");
        ActivityController<AnnouncementActivity> dash = openDashboard("dashProfessor");
        shadowOf(dash.get()).clickMenuItem(R.id.menu_ann_new);
        // From the dashboard, no course is known yet, so the new button starts CourseActivity as a
        // picker.
        Intent pick = shadowOf(dash.get()).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<CourseActivity> picker = Robolectric.buildActivity(CourseActivity.class, pick).setup();
        settle();
        CourseTest.tapCourse(picker.get(), "Inglés Técnico");
        Intent form = shadowOf(picker.get()).getNextStartedActivity();

        ActivityController<AnnouncementActivity> posted = open(form);
        assertEquals("Inglés Técnico", ((TextView) posted.get().findViewById(R.id.ann_course_text_view)).getText().toString());
        send(posted.get(), "Quiz", "Quiz de vocabulario el martes.");
        // After a successful send, the form returns 200 and finishes.
        assertEquals(200, shadowOf(posted.get()).getResultCode());
        assertTrue(posted.get().isFinishing());

        // Robolectric does not pass results back by itself, so they are delivered by hand in
        // order: the form's result to the picker, then the picker's to the dashboard, which then
        // reloads.
        shadowOf(picker.get()).receiveResult(form, 200, new Intent());
        shadowOf(dash.get()).receiveResult(pick, 200, new Intent());
        settle();
        assertEquals("Quiz", shown(dash.get()).get(0));
    }

    @Test
    public void emptyTitleIsNotSentAndARefusedPostShowsItsMessage() throws Exception {
        loggedInAs("maria.lopez");
        Activity activity = openCourse("dashProfessor", "Programación I");
        int before = server.seed("events").getJSONArray("announcements").length();
        shadowOf(activity).clickMenuItem(R.id.menu_ann_new);
        // A title of one space counts as empty: an alert shows and nothing is sent.
        send(activity, " ", "Sin título");
        assertEquals(activity.getString(R.string.ann_error_empty_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The first course's professors are replaced so the logged-in professor no longer teaches
        // it; the server refuses, its message is shown in an alert, and the announcement count is
        // unchanged.
        server.seed("courses").getJSONArray("courses").getJSONObject(0).put("professors", new JSONArray().put("P0002"));
        ((EditText) activity.findViewById(R.id.ann_new_title_edit_text)).setText("Aviso");
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        settle();
        assertEquals("No eres profesor de este curso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, server.seed("events").getJSONArray("announcements").length());

        // Offline, the send says so.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
        settle();
        // Offline, the failure is shown as a toast, not as an alert.
        assertEquals(activity.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
    }
}
