/*
 * Tests the course list in CourseActivity under Robolectric against the test server: who sees
 * which courses, unread marks and badges, where the detail's buttons lead, the picker mode, and
 * when the list is reloaded. openCourses builds the intent a dashboard would send, either for the
 * plain list or for a picker that starts another screen after a tap. The other test classes reuse
 * it and tapCourse to reach course details. Tests change the seed JSON and the preferences between
 * steps to see what a refresh picks up or refuses.
 */
package com.melralor.mooestroudla.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.AnnouncementActivity;
import com.melralor.mooestroudla.attendance.AttendanceActivity;
import com.melralor.mooestroudla.attendance.AttendanceConstants;
import com.melralor.mooestroudla.course.model.CourseModel;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.event.EventActivity;
import com.melralor.mooestroudla.file.FilesActivity;
import com.melralor.mooestroudla.grades.GradesActivity;
import com.melralor.mooestroudla.grades.GradesConstants;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.participant.ParticipantActivity;
import com.melralor.mooestroudla.schedule.ScheduleActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends MashupServerTest {

    /** CourseActivity as a dashboard opens it: the course list (DASH) or the course picker (NO_DASH). */
    public static ActivityController<CourseActivity> openCourses(String key, HashMap<String, Object> picker) {
        // The content map travels as one Serializable extra; "key" names the dashboard whose list
        // is loaded and cached.
        HashMap<String, Object> content = new HashMap<>();
        content.put("key", key);
        // Passing a picker map is what switches the screen from the plain list to picker mode.
        content.put("type", picker == null ? CourseConstants.TYPE.DASH : CourseConstants.TYPE.NO_DASH);
        if (picker != null) {
            // remove() changes the caller's map: "class" becomes the screen to start after a pick,
            // and the map nested next no longer holds it.
            content.put("class", picker.remove("class"));
            // The nested map is passed under the same extra name as the outer one, so the picked
            // screen reads it as its own content.
            content.put("com.melralor.udla.content", picker);
        }
        Intent intent = new Intent().putExtra("com.melralor.udla.content", content);
        // The controller is returned rather than the activity so tests can feed results back with
        // receiveResult or drive the lifecycle.
        ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        settle();
        return c;
    }

    static List<String> shownCourses(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.course_list);
        List<String> names = new ArrayList<>();
        // Names come from the adapter's CourseVO items, not the row views, so they reflect the
        // data in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((CourseVO) list.getAdapter().getItem(i)).getCourseName());
        return names;
    }

    /** Taps the course row with the given name. */
    public static void tapCourse(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.course_list);
        // A missing name gives -1, and the click is then sent with position -1.
        int position = shownCourses(activity).indexOf(name);
        // No row view is passed; only the position and id reach the list's click listener.
        list.performItemClick(null, position, position);
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> content(Intent intent) {
        // The extra is cast without checking; a screen that gets its key as a plain extra returns
        // null here.
        return (HashMap<String, Object>) intent.getSerializableExtra("com.melralor.udla.content");
    }

    @Test
    public void studentSeesOwnCourses() throws Exception {
        loggedInAs("ana.rojas");
        Activity activity = openCourses("dashStudent", null).get();

        // containsAll ignores order, so only the count pins the list to exactly three courses.
        assertEquals(3, shownCourses(activity).size());
        assertTrue(shownCourses(activity).containsAll(java.util.Arrays.asList("Programación I", "Estructuras de Datos", "Inglés Técnico")));
        assertEquals(View.GONE, activity.findViewById(R.id.course_list_empty).getVisibility());
        // CourseModel holds the list under the dashboard key, and its first entry is checked
        // directly, so the model's order is what this asserts.
        assertEquals("Programación I", CourseModel.getInstance().getCourseList("dashStudent").get(0).getCourseName());
    }

    @Test
    public void professorSeesTaughtCoursesAndMultiprofileChoosesByProfile() throws Exception {
        loggedInAs("jorge.diaz");
        // The professor's list is compared in order, so both membership and sort are fixed.
        assertEquals(java.util.Arrays.asList("Fundamentos de Enfermería", "Inglés Técnico"), shownCourses(openCourses("dashProfessor", null).get()));

        loggedInAs("carla.vega");
        // For a user with more than one profile, the "profile" preference chooses which courses
        // the list shows.
        prefs().edit().putString("profile", "professor").commit();
        assertEquals(java.util.Arrays.asList("Estructuras de Datos"), shownCourses(openCourses("dashProfessorCarla", null).get()));
    }

    @Test
    public void unreadNotificationsMarkTheCourseAndItsButtons() throws Exception {
        loggedInAs("ana.rojas");
        // Notifications are synced before the list opens so the unread marks exist when rows are
        // built.
        com.melralor.mooestroudla.notificationcore.NotificationCore.syncNotifications();
        settle();
        Activity activity = openCourses("dashStudent", null).get();
        ListView list = (ListView) activity.findViewById(R.id.course_list);
        int inf101 = shownCourses(activity).indexOf("Programación I");
        int inf202 = shownCourses(activity).indexOf("Estructuras de Datos");
        // Only the course with unread notifications shows the mark; the other row hides it with
        // GONE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(inf101, null, list).findViewById(R.id.course_notif_image).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(inf202, null, list).findViewById(R.id.course_notif_image).getVisibility());

        // The detail's badges count unread notifications per section: one announcement and one
        // grade; events with none hide their badge.
        tapCourse(activity, "Programación I");
        TextView ann = (TextView) activity.findViewById(R.id.courses_badge_ann);
        assertEquals(View.VISIBLE, ann.getVisibility());
        assertEquals("1", ann.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.courses_badge_grd)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.courses_badge_evt).getVisibility());
    }

    @Test
    public void studentDetailButtonsOpenTheCourseScreens() throws Exception {
        loggedInAs("ana.rojas");
        Activity activity = openCourses("dashStudent", null).get();
        tapCourse(activity, "Programación I");
        assertEquals("Programación I", ((TextView) activity.findViewById(R.id.coursedetail_coursename)).getText().toString());
        assertEquals("María López", ((TextView) activity.findViewById(R.id.coursedetail_professor_name)).getText().toString());

        // Each row pairs a detail button with the activity it must start; every one must carry the
        // tapped course's key.
        Object[][] buttons = {
                {R.id.coursedetail_message_btn, MessageActivity.class},
                {R.id.coursedetail_announcement_btn, AnnouncementActivity.class},
                {R.id.coursedetail_task_btn, EventActivity.class},
                {R.id.coursedetail_event_btn, AttendanceActivity.class},
                {R.id.coursedetail_participant_btn, ParticipantActivity.class},
                {R.id.coursedetail_grade_btn, GradesActivity.class},
                {R.id.coursedetail_schedule_btn, ScheduleActivity.class},
                {R.id.course_detail_files, FilesActivity.class}};
        for (Object[] b : buttons) {
            activity.findViewById((Integer) b[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            // Screens get the key either as a plain "key" extra or inside the content map, so both
            // forms are accepted.
            String key = started.hasExtra("key") ? started.getStringExtra("key") : (String) content(started).get("key");
            assertEquals("INF101", key);
        }
        // The professor's address opens a mail chooser addressed to them.
        activity.findViewById(R.id.coursedetail_professor_email).performClick();
        // The mail click starts a chooser, and the real mail intent is wrapped in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("maria.lopez@university.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The SSO link opens the course's LMS page.
        activity.findViewById(R.id.coursedetail_sso_btn).performClick();
        // The SSO button starts a view intent whose data is the course's page.
        assertEquals("https://aula.university.example/course/INF101", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void professorDetailOpensAttendanceAndGradesWithTabs() throws Exception {
        loggedInAs("maria.lopez");
        Activity activity = openCourses("dashProfessor", null).get();
        tapCourse(activity, "Estructuras de Datos");

        activity.findViewById(R.id.coursedetail_attendance_btn).performClick();
        // The professor's attendance button sends type PROFESSOR_DASH with tabs on, the same
        // values the dashboard picker sends.
        HashMap<String, Object> attendance = content(shadowOf(activity).getNextStartedActivity());
        assertEquals(AttendanceConstants.TYPE.PROFESSOR_DASH, attendance.get("type"));
        assertEquals(true, attendance.get("tabs"));

        activity.findViewById(R.id.coursedetail_grade_btn).performClick();
        HashMap<String, Object> grades = content(shadowOf(activity).getNextStartedActivity());
        // Grades open in professor mode, with the course key in the content map.
        assertEquals(GradesConstants.TYPE.PROFESSOR_COURSE, grades.get("type"));
        assertEquals("INF202", grades.get("key"));
    }

    @Test
    public void pickerHandsTheCourseOnAndReturnsTheResult() throws Exception {
        loggedInAs("maria.lopez");
        HashMap<String, Object> picked = new HashMap<>();
        picked.put("class", AttendanceActivity.class);
        picked.put("type", AttendanceConstants.TYPE.PROFESSOR_DASH);
        picked.put("tabs", true);
        picked.put("noKey", true);
        ActivityController<CourseActivity> c = openCourses("dashProfessor", picked);
        // In picker mode a tap starts the configured class instead of showing the course's detail.
        tapCourse(c.get(), "Programación I");

        Intent started = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), started.getComponent().getClassName());
        // The picked screen gets both the key and the whole CourseVO in its content map.
        assertEquals("INF101", content(started).get("key"));
        assertEquals("Programación I", ((CourseVO) content(started).get("course")).getCourseName());

        // The picked screen finished its job (result 200): the picker closes with the same result.
        shadowOf(c.get()).receiveResult(started, 200, new Intent());
        assertTrue(c.get().isFinishing());
        assertEquals(200, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void listReloadsOnlyAfterTheIntervalOrOnRefreshAndShowsRefusals() throws Exception {
        loggedInAs("pedro.soto");
        // The first open loads the list from the server and starts the refresh interval for this
        // key.
        openCourses("dashStudent", null);
        // A course added on the server is not asked for again within the refresh interval...
        org.json.JSONArray courses = server.seed("courses").getJSONArray("courses");
        // Adding the student's id to the second course's students on the server changes what the
        // next request would return.
        courses.getJSONObject(1).getJSONArray("students").put("20180042");
        // A second activity with the same key, inside the interval, shows the list already held,
        // without the new course.
        Activity activity = openCourses("dashStudent", null).get();
        assertFalse(shownCourses(activity).contains("Estructuras de Datos"));
        // ...but a pull to refresh asks for it.
        CourseListFragment list = (CourseListFragment) ((CourseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // onRefresh() bypasses the interval and asks the server again.
        list.onRefresh();
        settle();
        assertTrue(shownCourses(activity).contains("Estructuras de Datos"));

        // An unknown user is refused: the server's message is shown and the list is kept.
        prefs().edit().putString("userId", "ghost").putString("userNC", "ghost").commit();
        list.onRefresh();
        settle();
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());
        // The refused refresh keeps the earlier four courses instead of clearing the list.
        assertEquals(4, shownCourses(activity).size());
    }
}
