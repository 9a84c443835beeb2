/*
 * Drives the attendance screens end to end under Robolectric against the test server inherited
 * from MashupServerTest, reaching them the way a user does: through a course's detail button, or
 * through the course picker that the professor dashboard opens. Helpers build AttendanceActivity
 * from the intent the previous screen started, read list rows as "|"-joined view texts, tap rows
 * and select action-bar tabs, and call the inherited settle() before anything is read back.
 * Between steps the tests edit the server's seed JSON in place (a new session, a closed session, a
 * course flag), then refresh or save. They check that the student, the professor and the server
 * data agree.
 */
package com.melralor.mooestroudla.attendance;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceTest extends MashupServerTest {

    /** Opens the course's detail from the course list and presses its attendance button. */
    static AppCompatActivity fromCourseDetail(String key, String course, int button) {
        // With a null picker map, openCourses asks for the plain course list; tapping a course
        // shows its detail inside the same activity, which is why the button is then looked up on
        // that activity.
        Activity courses = CourseTest.openCourses(key, null).get();
        CourseTest.tapCourse(courses, course);
        courses.findViewById(button).performClick();
        // The intent that the button's click started becomes the AttendanceActivity, so the screen
        // gets exactly the extras the detail put on it.
        return open(shadowOf(courses).getNextStartedActivity());
    }

    static AppCompatActivity open(Intent intent) {
        // setup() takes the activity from creation through resume, and settle() runs before the
        // activity is returned, so callers read the screen only after both.
        AppCompatActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; any other view type fails the cast rather than returning
        // text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row of a list as shown: the texts of the given views, joined by "|". */
    static List<String> rows(Activity activity, int listId, int... textIds) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row from the adapter's data, so the
            // result does not depend on which rows are laid out or scrolled into view.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            // A separator goes only between values: three ids give "a|b|c", and an empty id list
            // gives an empty string for every row.
            for (int id : textIds) b.append(b.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(b.toString());
        }
        return rows;
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // A freshly built row view is passed, with the position used as both position and id, so
        // the list's click listener sees the same arguments a real tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    static void selectTab(AppCompatActivity activity, int position) {
        ActionBar bar = activity.getSupportActionBar();
        // Tabs are the support ActionBar's own tabs: index 0 is the students list and index 1 is
        // the sessions list in the tests below.
        bar.selectTab(bar.getTabAt(position));
        settle();
    }

    static List<String> sessions(Activity activity, int listId) {
        // The third column is the presence text in per-student lists; in the professor's sessions
        // tab it holds counts such as "1/2".
        return rows(activity, listId, R.id.attendance_date, R.id.attendance_time, R.id.attendance_status);
    }

    static List<String> students(Activity activity) {
        return rows(activity, R.id.attenProfessorStudentList, R.id.attendance_student_name, R.id.attendance_student_percentage);
    }

    @Test
    public void studentSeesOwnAttendanceAndRefreshesIt() throws Exception {
        loggedInAs("ana.rojas");
        AppCompatActivity attendance = fromCourseDetail("dashStudent", "Programación I", R.id.coursedetail_event_btn);

        assertEquals("Programación I", text(attendance, R.id.course_name));
        // The percentage is attended over performed, 3 of 4 = 75%; the total of 32 counts all
        // planned classes, held or not, so it plays no part in the percentage.
        assertEquals("75%", text(attendance, R.id.percent_of_attendance));
        assertEquals("3", text(attendance, R.id.class_attended_numeric_text));
        assertEquals("4", text(attendance, R.id.class_performed_numeric_text));
        assertEquals("32", text(attendance, R.id.class_total_numeric_text));
        // Only the last of the four rows is absent, matching the 3 of 4 attended above.
        assertEquals(Arrays.asList("04-03-2024|08:30 - 10:00|Presente", "06-03-2024|10:00 - 11:30|Presente",
                "11-03-2024|08:30 - 10:00|Presente", "13-03-2024|10:00 - 11:30|Ausente"), sessions(attendance, R.id.att_detailList));

        // A session held since then shows up on a pull to refresh.
        server.seed("attendance").getJSONObject("courses").getJSONObject("INF101").getJSONArray("sessions")
                .put(new JSONObject().put("sessionId", "5").put("date", "18-03-2024").put("startTime", "08:30")
                        .put("endTime", "10:00").put("editable", true).put("attended", new JSONArray().put("20190001")));
        ((AttendanceStudentFragment) attendance.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // onRefresh() is called directly on the fragment in main_container, the same entry point a
        // pull uses, and settle() follows before the texts are read again.
        settle();
        // The new session lists the student's id in its attended array, so attendance becomes 4 of
        // 5 = 80%.
        assertEquals("80%", text(attendance, R.id.percent_of_attendance));
        assertEquals("5", text(attendance, R.id.class_performed_numeric_text));
        // get(4) is the fifth row: the appended session shows last and is marked present.
        assertEquals("18-03-2024|08:30 - 10:00|Presente", sessions(attendance, R.id.att_detailList).get(4));
    }

    /** The professor dashboard's attendance tile: the course picker, then attendance with tabs. */
    static AppCompatActivity fromDashboard(String course) {
        // openCourses moves "class" out of this map as the screen to start after a pick and nests
        // the remaining entries for that screen. The course key itself comes from the pick, as
        // CourseTest's picker test shows.
        HashMap<String, Object> picker = new HashMap<>();
        picker.put("class", AttendanceActivity.class);
        picker.put("type", AttendanceConstants.TYPE.PROFESSOR_DASH);
        picker.put("tabs", true);
        picker.put("noKey", true);
        Activity courses = CourseTest.openCourses("dashProfessor", picker).get();
        CourseTest.tapCourse(courses, course);
        // The started intent is the one the picker sent to AttendanceActivity after the tap.
        return open(shadowOf(courses).getNextStartedActivity());
    }

    @Test
    public void professorSeesEachStudentFromTheDashboardAndOneStudentsSessionsPerCourse() throws Exception {
        loggedInAs("maria.lopez");
        AppCompatActivity attendance = fromDashboard("Programación I");

        // With "tabs" set, the screen has two action-bar tabs: students, then sessions.
        assertEquals(2, attendance.getSupportActionBar().getTabCount());
        // Each student row shows the percentage for this course only, for example 2 of 4 = 50% for
        // the second row.
        assertEquals(Arrays.asList("Ana Rojas|75%", "Pedro Soto|50%"), students(attendance));
        tapRow(attendance, R.id.attenProfessorStudentList, 1);
        // Tapping a student replaces the list with that student's sessions under a header that
        // joins the name and percentage with a space.
        assertEquals("Pedro Soto 50%", text(attendance, R.id.attenPercentDigit));
        assertEquals(Arrays.asList("04-03-2024|08:30 - 10:00|Presente", "06-03-2024|10:00 - 11:30|Ausente",
                "11-03-2024|08:30 - 10:00|Ausente", "13-03-2024|10:00 - 11:30|Presente"), sessions(attendance, R.id.attenProfessorList));

        // The same student in two courses: each course shows its own sessions.
        attendance.onBackPressed();
        // Back returns to the students list, so position 0 is again the first student.
        tapRow(attendance, R.id.attenProfessorStudentList, 0);
        assertEquals("Ana Rojas 75%", text(attendance, R.id.attenPercentDigit));
        // A second activity is opened for another course while the first stays alive; the models
        // are looked up by course key, and the first student's 50% here (1 of 2) differing from
        // 75% shows the two courses' data kept apart.
        AppCompatActivity other = fromDashboard("Estructuras de Datos");
        tapRow(other, R.id.attenProfessorStudentList, 0);
        assertEquals("Ana Rojas 50%", text(other, R.id.attenPercentDigit));
        assertEquals(Arrays.asList("05-03-2024|11:30 - 14:30|Presente", "12-03-2024|11:30 - 14:30|Ausente"),
                sessions(other, R.id.attenProfessorList));
    }

    @Test
    public void professorSavesASessionAndTheProfessorAndStudentSeeIt() throws Exception {
        loggedInAs("maria.lopez");
        // The professor reaches attendance from the course detail's attendance button instead of
        // the dashboard picker, and taps the first student.
        AppCompatActivity attendance = fromCourseDetail("dashProfessor", "Programación I", R.id.coursedetail_attendance_btn);
        tapRow(attendance, R.id.attenProfessorStudentList, 0);
        // Before the save, the fourth session is absent for the first student.
        assertEquals("13-03-2024|10:00 - 11:30|Ausente", sessions(attendance, R.id.attenProfessorList).get(3));
        attendance.onBackPressed();
        selectTab(attendance, 1);
        // The sessions tab shows attended over enrolled for each session, for example "1/2" is one
        // of the course's two students present.
        assertEquals(Arrays.asList("04-03-2024|08:30 - 10:00|2/2", "06-03-2024|10:00 - 11:30|1/2",
                "11-03-2024|08:30 - 10:00|1/2", "13-03-2024|10:00 - 11:30|1/2"), sessions(attendance, R.id.attenProfessorSessionList));

        // Opening the fourth session shows its count, 1 of 2, which the edit then changes.
        tapRow(attendance, R.id.attenProfessorSessionList, 3);
        assertEquals("Asistieron 1 de 2", text(attendance, R.id.attenSessionCount));
        shadowOf(attendance).clickMenuItem(R.id.menu_attendance_edit);
        // The edit menu item must be clicked first so the session's checks can be ticked.
        check(attendance, 0);
        // The count changes as soon as the box is ticked, before anything is saved: now 2 of 2.
        assertEquals("Asistieron 2 de 2", text(attendance, R.id.attenSessionCount));
        shadowOf(attendance).clickMenuItem(R.id.menu_attendance_save);
        settle();
        // The save is confirmed in an alert dialog whose message repeats the saved totals.
        assertEquals("Asistencia registrada: 2 de 2 alumnos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back on the sessions and the students, both show the saved session.
        attendance.onBackPressed();
        // settle() after going back lets the sessions list show the saved count before it is read.
        settle();
        assertEquals("13-03-2024|10:00 - 11:30|2/2", sessions(attendance, R.id.attenProfessorSessionList).get(3));
        selectTab(attendance, 0);
        // The first student's percentage becomes 4 of 4 = 100%, while the second student's is
        // unchanged because only the first row was ticked.
        assertEquals(Arrays.asList("Ana Rojas|100%", "Pedro Soto|50%"), students(attendance));
        tapRow(attendance, R.id.attenProfessorStudentList, 0);
        assertEquals("13-03-2024|10:00 - 11:30|Presente", sessions(attendance, R.id.attenProfessorList).get(3));

        // Switching user in the same test shows the student's own screen reads the same server
        // data the professor saved.
        loggedInAs("ana.rojas");
        AppCompatActivity own = fromCourseDetail("dashStudent", "Programación I", R.id.coursedetail_event_btn);
        assertEquals("100%", text(own, R.id.percent_of_attendance));
        assertEquals("13-03-2024|10:00 - 11:30|Presente", sessions(own, R.id.att_detailList).get(3));
    }

    /** Ticks a student's check in the session being edited. */
    static void check(Activity activity, int position) {
        // The tick goes through a row view built by getView, so it has an effect only through the
        // listener the adapter puts on the checkbox; the count check after check() relies on that.
        ListView list = (ListView) activity.findViewById(R.id.attenProfessorSessionDetailList);
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.attendance_student_check)).setChecked(true);
    }

    @Test
    public void onlyAnOpenSessionIsEditedAndASaveRefusedMeanwhileShowsItsMessage() throws Exception {
        loggedInAs("maria.lopez");
        AppCompatActivity attendance = fromCourseDetail("dashProfessor", "Estructuras de Datos", R.id.coursedetail_attendance_btn);
        // Tab 1 is the sessions list; its first row is a closed session, and the second row is
        // open.
        selectTab(attendance, 1);
        // A closed session offers no edit.
        tapRow(attendance, R.id.attenProfessorSessionList, 0);
        // For a closed session, the options menu keeps the edit item hidden.
        assertFalse(shadowOf(attendance).getOptionsMenu().findItem(R.id.menu_attendance_edit).isVisible());
        attendance.onBackPressed();
        tapRow(attendance, R.id.attenProfessorSessionList, 1);
        assertTrue(shadowOf(attendance).getOptionsMenu().findItem(R.id.menu_attendance_edit).isVisible());
        shadowOf(attendance).clickMenuItem(R.id.menu_attendance_edit);
        check(attendance, 0);

        // Closing the session on the server after editing has begun makes the coming save refused,
        // which is the case under test.
        server.seed("attendance").getJSONObject("courses").getJSONObject("INF202").getJSONArray("sessions")
                .getJSONObject(1).put("editable", false);
        shadowOf(attendance).clickMenuItem(R.id.menu_attendance_save);
        settle();

        // The refusal's text comes from the server and is shown as a toast.
        assertEquals("La clase ya está cerrada y no se puede modificar", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) attendance.findViewById(R.id.attenProfessorSessionDetailList);
        // The checkbox stays enabled after the refusal, so the session is still in edit mode and
        // can be saved again.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.attendance_student_check)).isEnabled());
        // The server's attended list for that session is still empty, so nothing from the refused
        // save was stored.
        assertEquals(0, server.seed("attendance").getJSONObject("courses").getJSONObject("INF202").getJSONArray("sessions")
                .getJSONObject(1).getJSONArray("attended").length());
        // Left unsaved, the mark is gone when the session is opened again.
        attendance.onBackPressed();
        tapRow(attendance, R.id.attenProfessorSessionList, 1);
        // Reopening rebuilds the session from the server: 0 of 1, so the course has one enrolled
        // student and the unsaved tick is discarded.
        assertEquals("Asistieron 0 de 1", text(attendance, R.id.attenSessionCount));
    }

    @Test
    public void onlineCourseAsksNothingAndTurnsRefreshOff() throws Exception {
        // An online course that keeps attendance: its detail shows the attendance button.
        JSONArray courses = server.seed("courses").getJSONArray("courses");
        // The flag is set on the seed's fourth course before login, so the course list is loaded
        // with it in place.
        courses.getJSONObject(3).put("course_assistance", "S");
        loggedInAs("jorge.diaz");
        AppCompatActivity attendance = fromCourseDetail("dashProfessor", "Inglés Técnico", R.id.coursedetail_attendance_btn);

        // session_container being disabled is what the test checks to see that refresh is turned
        // off, on both tabs.
        assertFalse(attendance.findViewById(R.id.session_container).isEnabled());
        // An empty students list is expected here, with no request having filled it.
        assertEquals(0, students(attendance).size());
        selectTab(attendance, 1);
        assertFalse(attendance.findViewById(R.id.session_container).isEnabled());
        // Both models report time 0 for this course's key, which is how the test checks that
        // neither list was asked for.
        assertEquals(0, AttendanceModel_Professor_Students.getInstance().getLastUpdate("ING150").getTime());
        assertEquals(0, AttendanceModel_Professor_Session.getInstance().getLastUpdate("ING150").getTime());
    }
}
