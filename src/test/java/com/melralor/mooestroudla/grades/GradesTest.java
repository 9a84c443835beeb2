/*
 * Tests the grades screens for students and professors by driving the course picker, list rows,
 * action bar tabs and toasts in Robolectric. Shared helpers open GradesActivity from a picker map,
 * flatten list rows into pipe-joined strings and tap rows by position. Each test logs in first,
 * because the course list and the grades requests depend on the session.
 */
package com.melralor.mooestroudla.grades;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GradesTest extends MashupServerTest {

    /** Each row of a list as shown: the texts of the given views, joined by "|". */
    static List<String> rows(Activity activity, int listId, int... textIds) {
        // Each row is inflated fresh by passing a null convertView, so the texts come from the
        // adapter's binding alone.
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            for (int id : textIds) {
                TextView t = (TextView) row.findViewById(id);
                // Ids missing from a row are skipped without a separator, so one id list fits rows
                // with different layouts. For example, with six cell ids a concept row gives
                // "Certámenes|60%|6.0", which shows that its three activity views are absent
                // rather than empty. An empty present view would still add a "|".
                if (t != null) b.append(b.length() > 0 ? "|" : "").append(t.getText());
            }
            rows.add(b.toString());
        }
        return rows;
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Passes the inflated row, its position and the position again as the item id, so
        // listeners that read any of the three get consistent values.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks a course in the dashboard's picker and opens the screen it starts. */
    static AppCompatActivity pickAndOpen(String key, HashMap<String, Object> picker, String course) {
        // Opens the course list with the given dashboard key and picker map, then taps the course.
        // The intent that starts is then built into GradesActivity directly, with its extras.
        Activity courses = CourseTest.openCourses(key, picker).get();
        CourseTest.tapCourse(courses, course);
        Intent started = shadowOf(courses).getNextStartedActivity();
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(GradesActivity.class, started).setup().get();
        settle();
        return screen;
    }

    /**
     * Student variant of the picker: STUDENT_COURSE type, no tabs, and the studentId whose grades
     * the screen requests.
     */
    static HashMap<String, Object> studentPicker(String studentId) {
        HashMap<String, Object> picker = new HashMap<>();
        picker.put("class", GradesActivity.class);
        picker.put("type", GradesConstants.TYPE.STUDENT_COURSE);
        picker.put("noKey", true);
        picker.put("tabs", false);
        picker.put("studentId", studentId);
        return picker;
    }

    @Test
    public void studentSeesOwnGradesOfThePickedCourse() throws Exception {
        loggedInAs("ana.rojas");
        Activity grades = pickAndOpen("dashStudent", studentPicker("20190001"), "Programación I");

        assertEquals("Programación I", ((TextView) grades.findViewById(R.id.grades_course_name_text_view)).getText().toString());
        int[] cells = {R.id.grades_concept_name, R.id.grades_activity_name, R.id.grades_concept_percent, R.id.grades_activity_percent,
                R.id.grades_concept_grade, R.id.grades_activity_grade};
        List<String> rows = rows(grades, R.id.grades_list_listview, cells);
        // Concepts and their activities share one list: here indices 0 and 3 are concepts and 1
        // and 5 are activities. An activity without a grade shows "-".
        assertEquals(6, rows.size());
        assertEquals("Certámenes|60%|6.0", rows.get(0));
        assertEquals("Certamen 1|30%|5.8", rows.get(1));
        assertEquals("Tareas|40%|6.5", rows.get(3));
        assertEquals("Tarea 2|20%|-", rows.get(5));

        // The menu opens the grades website stored at login.
        prefs().edit().putString("urlGrades", "https://notas.university.example").commit();
        shadowOf(grades).clickMenuItem(R.id.menu_grades_web);
        assertEquals("https://notas.university.example", shadowOf(grades).getNextStartedActivity().getDataString());
    }

    @Test
    public void professorSeesEachStudentsGradeOfAnActivity() throws Exception {
        loggedInAs("maria.lopez");
        HashMap<String, Object> picker = new HashMap<>();
        picker.put("class", GradesActivity.class);
        // The professor variant turns tabs on, and the test below switches between them.
        picker.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
        picker.put("noKey", true);
        picker.put("tabs", true);
        AppCompatActivity grades = pickAndOpen("dashProfessor", picker, "Programación I");

        List<String> activities = rows(grades, R.id.grades_professor_activities_listview, R.id.grades_concept_name, R.id.grades_activity_name);
        assertEquals("Certamen 1", activities.get(1));
        tapRow(grades, R.id.grades_professor_activities_listview, 1);
        // Tapping an activity loads that activity's grades per student, so the assertions wait for
        // the request.
        settle();

        assertEquals("Certamen 1", ((TextView) grades.findViewById(R.id.grades_concept_name)).getText().toString());
        List<String> students = rows(grades, R.id.grades_list_listview, R.id.grades_students_name, R.id.grades_students_grade);
        // One row per student, name then grade, in the order the server returns them.
        assertEquals(java.util.Arrays.asList("Ana Rojas|5.8", "Pedro Soto|4.1"), students);
    }

    @Test
    public void professorOpensAStudentsGradesFromTheStudentsTab() throws Exception {
        loggedInAs("maria.lopez");
        HashMap<String, Object> picker = new HashMap<>();
        picker.put("class", GradesActivity.class);
        picker.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
        picker.put("noKey", true);
        picker.put("tabs", true);
        AppCompatActivity grades = pickAndOpen("dashProfessor", picker, "Programación I");

        // Tab index 1 is the students list; selecting it loads that list, hence the settle.
        grades.getSupportActionBar().selectTab(grades.getSupportActionBar().getTabAt(1));
        settle();
        assertEquals(java.util.Arrays.asList("Ana Rojas", "Pedro Soto"),
                rows(grades, R.id.grades_professor_students_listview, R.id.grades_students_name_list_textview));
        tapRow(grades, R.id.grades_professor_students_listview, 1);
        settle();

        assertEquals("Pedro Soto", ((TextView) grades.findViewById(R.id.grades_professor_grd_by_stu_student_textview)).getText().toString());
        List<String> rows = rows(grades, R.id.grades_list_listview, R.id.grades_concept_name, R.id.grades_activity_name, R.id.grades_concept_grade, R.id.grades_activity_grade);
        // Row 1 is the Certamen 1 activity row, with Pedro Soto's 4.1, the same value shown per
        // activity in the previous test.
        assertEquals("Certamen 1|4.1", rows.get(1));
    }

    @Test
    public void gradesOfAnotherStudentAreRefused() throws Exception {
        loggedInAs("ana.rojas");
        // Requests an id other than the one ana.rojas's read was recorded under in FileTest.
        AppCompatActivity grades = pickAndOpen("dashStudent", studentPicker("20180042"), "Programación I");
        Fragment list = grades.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ((GradesListFragment) list).onRefresh();
        // The refused request shows this toast and leaves the adapter empty instead of keeping
        // stale rows.
        settle();

        assertEquals("No tienes notas en este curso", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) grades.findViewById(R.id.grades_list_listview)).getAdapter().getCount());
    }
}
