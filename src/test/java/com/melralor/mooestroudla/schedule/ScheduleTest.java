/*
 * Checks the schedule screens against seeded timetables. openWeek starts the weekly view with the
 * extras the dashboard uses, rows flattens a list into text, and find searches a view tree for a
 * text view with given text. Portrait shows a list grouped by day, landscape shows a grid of class
 * blocks with a detail panel, and a course detail opens a schedule for that course through
 * CourseTest's helpers.
 */
package com.melralor.mooestroudla.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends MashupServerTest {

    /** The weekly schedule as the dashboard opens it. */
    static Activity openWeek() {
        Intent intent = new Intent().putExtra("key", "dashStudent").putExtra("type", ScheduleConstants.TYPE.DASH);
        Activity activity = Robolectric.buildActivity(ScheduleGridActivity2.class, intent).setup().get();
        // settle lets the schedule request answer before the caller reads the list.
        settle();
        return activity;
    }

    /** Rows as shown: a day header's name, or a class's start time and course. */
    static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.schedule_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh with a null convert view, so every row is built whether or
            // not it would fit on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView day = (TextView) row.findViewById(R.id.schedule_day_name);
            TextView name = (TextView) row.findViewById(R.id.schedule_course_name);
            TextView start = (TextView) row.findViewById(R.id.schedule_hour_start);
            TextView room = (TextView) row.findViewById(R.id.schedule_room);
            // A row with a day-name view is a header. Otherwise the row is start, course name and
            // room joined by single spaces. Without a course-name view the name is empty, giving a
            // double space, as in "08:30  S-12".
            rows.add(day != null ? day.getText().toString()
                    : start.getText() + " " + (name != null ? name.getText() : "") + " " + room.getText());
        }
        return rows;
    }

    static TextView find(View view, String text) {
        // Depth-first search that returns the first match in child order, or null when there is
        // none. contentEquals compares the displayed characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void weeklyScheduleIsListedByDay() throws Exception {
        loggedInAs("pedro.soto");
        Activity week = openWeek();

        assertEquals(java.util.Arrays.asList("Lunes", "08:30 Programación I A-201", "08:30 Fundamentos de Enfermería S-12",
                "Miércoles", "10:00 Programación I LAB-3", "Jueves", "14:30 Fundamentos de Enfermería Lab. Simulación"), rows(week));
    }

    @Test
    public void landscapeGridShowsAClassDetail() throws Exception {
        loggedInAs("ana.rojas");
        // The "+land" qualifier switches to landscape resources, where a grid replaces the list.
        RuntimeEnvironment.setQualifiers("+land");
        Activity week = openWeek();

        TextView block = find(week.findViewById(R.id.schedule_layout_container), "Estructuras de Datos");
        assertNotNull(block);
        // The class starts in the third module, so its block is level with that module's cell.
        View module = (View) find(week.findViewById(R.id.schedule_layout_container), "11:30").getParent();
        // The class block must sit level with the 11:30 module cell, within one pixel.
        assertEquals(module.getTop(), ((View) block.getParent()).getY(), 1);
        block.performClick();
        assertEquals(View.VISIBLE, week.findViewById(R.id.schedule_info_right).getVisibility());
        assertEquals("B-105", ((TextView) week.findViewById(R.id.schedule_info_classroom_right)).getText().toString());
        // The detail panel shows the start and end times as "11:30 / 14:30 hrs.".
        assertEquals("11:30 / 14:30 hrs.", ((TextView) week.findViewById(R.id.schedule_info_start_time_right)).getText().toString());
    }

    @Test
    public void courseScheduleFromTheCourseDetail() throws Exception {
        loggedInAs("pedro.soto");
        Activity courses = CourseTest.openCourses("dashStudent", null).get();
        CourseTest.tapCourse(courses, "Fundamentos de Enfermería");
        courses.findViewById(R.id.coursedetail_schedule_btn).performClick();
        // The schedule screen is built from the intent that the course detail's button started.
        Activity schedule = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        settle();

        assertEquals("Fundamentos de Enfermería", ((TextView) schedule.findViewById(R.id.schedule_course_name_text_view)).getText().toString());
        // These rows lack a course-name view, hence the two spaces between time and room.
        assertEquals(java.util.Arrays.asList("Lunes", "08:30  S-12", "Jueves", "14:30  Lab. Simulación"), rows(schedule));
    }
}
