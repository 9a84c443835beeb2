/*
 * Checks the home dashboard in Robolectric: which screen each tile starts, the extras it passes,
 * URL tiles, the camera permission step for the scanner, and the unread badges. The home helper
 * logs in and builds HomeActivity into a shared field. The tap helper clicks on that activity and
 * reads the next started intent, so home must be called before any tap.
 */
package com.melralor.mooestroudla.home;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.AnnouncementActivity;
import com.melralor.mooestroudla.attendance.AttendanceActivity;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.event.EventActivity;
import com.melralor.mooestroudla.grades.GradesActivity;
import com.melralor.mooestroudla.historicalcourse.HistoricalCourseActivity;
import com.melralor.mooestroudla.maps.MapsActivity;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.newsurvey.NewSurveyActivity;
import com.melralor.mooestroudla.notification.NotificationActivity;
import com.melralor.mooestroudla.profile.ProfileActivity;
import com.melralor.mooestroudla.qr.QrActivity;
import com.melralor.mooestroudla.schedule.ScheduleGridActivity2;
import com.melralor.mooestroudla.settings.SettingsActivity;
import com.melralor.mooestroudla.social.SocialActivity;
import com.melralor.mooestroudla.survey.SurveyActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends MashupServerTest {

    /**
     * Set by home() and read by tap(); each test rebuilds it.
     */
    private HomeActivity home;

    private HomeActivity home(String username) throws Exception {
        // Login comes before the build, so the dashboard renders the tiles and badges for that
        // user's session.
        loggedInAs(username);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** Taps a tile and returns the screen it opened. */
    private Intent tap(int tile) {
        home.findViewById(tile).performClick();
        settle();
        // Returns the next started intent, or null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertOpens(int tile, Class<?> module) {
        // Compares class names, because the started intent only holds a component name.
        assertEquals(module.getName(), tap(tile).getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(Intent intent) {
        // The course-list tiles pass a map under this extra, which holds the target class and the
        // dashboard key.
        return (Map<String, Object>) intent.getSerializableExtra("com.melralor.udla.content");
    }

    @Test
    public void everyStudentTileOpensItsModule() throws Exception {
        home("ana.rojas");
        assertOpens(R.id.dash_msg_btn, MessageActivity.class);
        assertOpens(R.id.dash_ann_btn, AnnouncementActivity.class);
        assertOpens(R.id.dash_course_btn, CourseActivity.class);
        assertOpens(R.id.dash_schedule_btn, ScheduleGridActivity2.class);
        assertOpens(R.id.dash_historical_btn, HistoricalCourseActivity.class);
        assertOpens(R.id.dash_events_btn, EventActivity.class);
        assertOpens(R.id.dash_notif_btn, NotificationActivity.class);
        assertOpens(R.id.dash_survey_btn, SurveyActivity.class);
        assertOpens(R.id.dash_new_survey, NewSurveyActivity.class);
        assertOpens(R.id.dash_social_btn, SocialActivity.class);
        assertOpens(R.id.dash_maps_btn, MapsActivity.class);
        assertOpens(R.id.dash_settings_btn, SettingsActivity.class);
        assertOpens(R.id.dash_profile_btn, ProfileActivity.class);

        // Grades goes through the course list first: CourseActivity starts, carrying
        // GradesActivity and "dashStudent" in its content map.
        Intent grades = tap(R.id.dash_grade_btn);
        assertEquals(CourseActivity.class.getName(), grades.getComponent().getClassName());
        assertEquals(GradesActivity.class, content(grades).get("class"));
        assertEquals("dashStudent", content(grades).get("key"));

        // The home tile opens a fixed URL, while the calendar tile reads its URL from preferences
        // at tap time.
        assertEquals("http://university.example/", tap(R.id.dash_udla_btn).getDataString());
        prefs().edit().putString("urlCalendar", "http://university.example/calendario").commit();
        assertEquals("http://university.example/calendario", tap(R.id.dash_calendar_btn).getDataString());
        // Only the view action is checked for payment.
        assertEquals(Intent.ACTION_VIEW, tap(R.id.dash_payment_btn).getAction());

        // The scanner asks for the camera first, and opens once it is granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(R.id.dash_qr_btn).getAction());
        // The first tap only starts the permission request for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // With the camera granted, the same tile now starts the scanner directly.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertOpens(R.id.dash_qr_btn, QrActivity.class);
    }

    @Test
    public void professorTilesOpenAttendanceAndGradesThroughTheCourseList() throws Exception {
        home("maria.lopez");
        // Attendance also goes through the course list, with AttendanceActivity and the professor
        // key in its map.
        Intent attendance = tap(R.id.dash_attendance_btn);
        assertEquals(CourseActivity.class.getName(), attendance.getComponent().getClassName());
        assertEquals(AttendanceActivity.class, content(attendance).get("class"));
        assertEquals("dashProfessor", content(attendance).get("key"));
        assertEquals(GradesActivity.class, content(tap(R.id.dash_grade_btn)).get("class"));
        assertOpens(R.id.dash_msg_btn, MessageActivity.class);
    }

    @Test
    public void badgesShowTheUnreadNotificationsOfEachModule() throws Exception {
        home("ana.rojas");
        TextView announcements = home.findViewById(R.id.dashp_badge_ann);
        // A badge with unread items is visible and shows the count as text.
        assertEquals(View.VISIBLE, announcements.getVisibility());
        assertEquals("1", announcements.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.dashp_badge_grades)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.dashp_badge_events)).getText().toString());
        // Courses: the unread announcements, events and grades, which a course's detail shows.
        assertEquals("3", ((TextView) home.findViewById(R.id.dashp_badge_course)).getText().toString());
        // Messages and notifications badges stay hidden for this user.
        assertEquals(View.GONE, home.findViewById(R.id.dashp_badge_messages).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dashp_badge_notif).getVisibility());
    }
}
