/*
 * Tests EventActivity under Robolectric against the test server: the current and past tabs from
 * the dashboard and from a course, subscribing and unsubscribing, the calendar export, and
 * creating an event. Screens are opened from the intent the previous screen started, so each test
 * follows the same path a user takes, including the dashboard's course picker and the results
 * handed back through it. The fill helper drives the real date and time dialogs to enter a start
 * and an end. Tests edit the seed JSON or drop the network, then check the list, the server data,
 * toasts or alerts.
 */
package com.melralor.mooestroudla.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.event.model.EventVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTest extends MashupServerTest {

    /**
     * The controller is returned so callers can drive the lifecycle or hand back results, and
     * settle() runs first.
     */
    static ActivityController<EventActivity> open(Intent intent) {
        ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class, intent).setup();
        settle();
        return c;
    }

    /** EventActivity as the dashboard's events tile opens it. */
    static ActivityController<EventActivity> openDashboard(String key) {
        // Type DASH with a dashboard key is the content the events tile sends; it lists events
        // across the user's courses.
        HashMap<String, Object> content = new HashMap<>();
        content.put("type", EventConstants.TYPE.DASH);
        content.put("key", key);
        return open(new Intent().putExtra("com.melralor.udla.content", content));
    }

    /** The course list, the course's detail, then the detail's events button. */
    static Intent fromCourseDetail(String dashKey, String course, int button) {
        Activity courses = CourseTest.openCourses(dashKey, null).get();
        CourseTest.tapCourse(courses, course);
        courses.findViewById(button).performClick();
        return shadowOf(courses).getNextStartedActivity();
    }

    static List<String> shown(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.event_list);
        List<String> names = new ArrayList<>();
        // Titles come from the adapter's EventVO items in adapter order, which is the order the
        // tests compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((EventVO) list.getAdapter().getItem(i)).getTitle());
        return names;
    }

    static View row(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.event_list);
        // A title that isn't shown gives -1 and getView is then asked for position -1.
        int position = shown(activity).indexOf(title);
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.event_list);
        int position = shown(activity).indexOf(title);
        // No row view is passed; settle() afterwards lets the detail open before it is read.
        list.performItemClick(null, position, position);
        settle();
    }

    static void pastTab(Activity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
    }

    @Test
    public void dashboardAndCourseSplitCurrentFromPastEvents() throws Exception {
        loggedInAs("ana.rojas");
        Activity dash = openDashboard("dashStudent").get();
        // Campus events and those of her courses, the soonest first; ENF201 is not hers.
        assertEquals(Arrays.asList("Ayudantía de árboles", "Taller de depuración", "Feria laboral", "Certamen 1", "Semana de la salud"), shown(dash));
        // Status text tells unsubscribed from subscribed events in the list.
        assertEquals("INSCRIBIR", ((TextView) row(dash, "Feria laboral").findViewById(R.id.event_status)).getText().toString());
        assertEquals("INSCRITO", ((TextView) row(dash, "Ayudantía de árboles").findViewById(R.id.event_status)).getText().toString());
        pastTab(dash);
        assertEquals(Arrays.asList("Examen oral", "Entrega Tarea 1", "Bienvenida de semestre"), shown(dash));
        // Past events hide the status entirely.
        assertEquals(View.GONE, row(dash, "Examen oral").findViewById(R.id.event_status).getVisibility());

        // Opened from a course's detail, the list holds only that course's events.
        Activity course = open(fromCourseDetail("dashStudent", "Programación I", R.id.coursedetail_task_btn)).get();
        assertEquals(Arrays.asList("Taller de depuración", "Certamen 1"), shown(course));
        // One added meanwhile shows on a pull to refresh.
        JSONObject added = new JSONObject(server.seed("events").getJSONArray("events").getJSONObject(3).toString());
        server.seed("events").getJSONArray("events").put(added.put("id", "e99").put("name", "Certamen 2").put("startInDays", 8).put("endInDays", 8));
        ((EventActualListFragment) ((EventActivity) course).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();
        assertEquals(Arrays.asList("Taller de depuración", "Certamen 1", "Certamen 2"), shown(course));
        pastTab(course);
        // The new event is only in the current list, so the past tab is unchanged.
        assertEquals(Arrays.asList("Entrega Tarea 1"), shown(course));
    }

    @Test
    public void subscribeThenUnsubscribeAndTheUnreadMarkClears() throws Exception {
        loggedInAs("ana.rojas");
        NotificationCore.syncNotifications();
        settle();
        Activity activity = openDashboard("dashStudent").get();
        // After the sync, only the event with an unread notification shows the mark.
        assertEquals(View.VISIBLE, row(activity, "Feria laboral").findViewById(R.id.event_notif_image).getVisibility());
        assertEquals(View.GONE, row(activity, "Certamen 1").findViewById(R.id.event_notif_image).getVisibility());

        // Tapping a row opens that event's detail, with its registration button.
        tap(activity, "Feria laboral");
        assertEquals("Feria laboral", ((TextView) activity.findViewById(R.id.event_title_text_view)).getText().toString());
        Button button = (Button) activity.findViewById(R.id.event_detail_registration_btn);
        assertEquals("INSCRIBIR", button.getText().toString());
        button.performClick();
        settle();
        assertEquals("Te inscribiste en Feria laboral", ShadowToast.getTextOfLatestToast());
        JSONArray subscribers = server.seed("events").getJSONArray("events").getJSONObject(0).getJSONArray("subscribers");
        // The server's subscribers list now holds the student's id.
        assertTrue(subscribers.toString().contains("20190001"));
        // Back on the reloaded list, subscribed; opening it marked its notification read.
        assertEquals("INSCRITO", ((TextView) row(activity, "Feria laboral").findViewById(R.id.event_status)).getText().toString());
        assertEquals(View.GONE, row(activity, "Feria laboral").findViewById(R.id.event_notif_image).getVisibility());

        tap(activity, "Feria laboral");
        button = (Button) activity.findViewById(R.id.event_detail_registration_btn);
        assertEquals("INSCRITO", button.getText().toString());
        // The same button now cancels the subscription.
        button.performClick();
        settle();
        assertEquals("Cancelaste tu inscripción en Feria laboral", ShadowToast.getTextOfLatestToast());
        // subscribers is the array fetched before; it shows the removal only because the server
        // edits that same array object.
        assertFalse(subscribers.toString().contains("20190001"));
        assertEquals("INSCRIBIR", ((TextView) row(activity, "Feria laboral").findViewById(R.id.event_status)).getText().toString());

        // Offline, the tap says so and leaves the detail usable.
        tap(activity, "Feria laboral");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline before the request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.event_detail_registration_btn).performClick();
        settle();
        assertEquals(activity.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
        // After the offline tap no dialog is left showing, so the detail stays usable.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pastEventOffersNoSubscriptionAndGoesToTheCalendar() throws Exception {
        loggedInAs("pedro.soto");
        // The controller is kept so the lifecycle can be cycled after the calendar intent.
        ActivityController<EventActivity> controller = openDashboard("dashStudent");
        Activity activity = controller.get();
        pastTab(activity);
        tap(activity, "Bienvenida de semestre");
        // A past event's detail has no subscribe button, and the list tabs are hidden while a
        // detail is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.event_subscribe_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());

        // The add menu item starts an ACTION_EDIT intent with the calendar event MIME type.
        shadowOf(activity).clickMenuItem(R.id.menu_event_add);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Bienvenida de semestre", calendar.getStringExtra(CalendarContract.Events.TITLE));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -20);
        // The fixture starts this event 20 days ago at 11:00; the begin time is compared as day
        // and time text, so seconds and milliseconds don't matter.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(start.getTime()) + " 11:00",
                new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        // The end lies two hours after the begin: 2 × 3600 × 1000 = 7,200,000 ms.
        assertEquals(2 * 3600 * 1000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Back from the calendar, the detail is still shown without the list tabs.
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    /** Fills the form, with the start and end picked in the dialogs: tomorrow, 09:30 to 11:00. */
    static void fill(Activity activity, String title, String detail) {
        ((EditText) activity.findViewById(R.id.event_new_title_edit_text)).setText(title);
        ((EditText) activity.findViewById(R.id.event_new_detail_edit_text)).setText(detail);
        Calendar tomorrow = Calendar.getInstance();
        // Start and end fall on the same day, tomorrow, so the event is in the future and its
        // length is set only by the times.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (int id : new int[]{R.id.event_date_start, R.id.event_date_end}) {
            activity.findViewById(id).performClick();
            // Each click opens a DatePickerDialog; the latest dialog is that picker, and its
            // positive button commits the date.
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // Each entry holds a view id, an hour and a minute: start at 9:30, end at 11:00.
        int[][] times = {{R.id.event_time_start, 9, 30}, {R.id.event_time_end, 11, 0}};
        for (int[] t : times) {
            activity.findViewById(t[0]).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(t[1], t[2]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // The shown time is in 12-hour form; uppercasing makes "am" and "AM" compare equal.
        assertEquals("09:30 AM", ((TextView) activity.findViewById(R.id.event_time_start)).getText().toString().toUpperCase(Locale.US));
    }

    @Test
    public void professorCreatesACourseEventThatIsListedAndNotifiesTheStudents() throws Exception {
        loggedInAs("maria.lopez");
        Activity activity = open(fromCourseDetail("dashProfessor", "Programación I", R.id.coursedetail_event_btn)).get();
        // The new-event form hides the tabs and fills in the course from the detail it was opened
        // from.
        shadowOf(activity).clickMenuItem(R.id.menu_event_new);
        assertEquals("Programación I", ((TextView) activity.findViewById(R.id.event_course_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        fill(activity, "Control 2", "Unidad 4");
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        settle();

        JSONArray events = server.seed("events").getJSONArray("events");
        // The created event is appended last to the server's events array.
        JSONObject created = events.getJSONObject(events.length() - 1);
        assertEquals("INF101", created.getString("course"));
        // The server keeps the start time as the "HH:mm" picked in the dialog.
        assertEquals("09:30", created.getString("startTime"));
        assertEquals("Unidad 4", created.getString("description"));
        assertTrue(shown(activity).contains("Control 2"));
        // Her student finds it marked on the course's detail.
        loggedInAs("ana.rojas");
        // The student's sync picks up the notification the creation sent.
        NotificationCore.syncNotifications();
        settle();
        Activity courses = CourseTest.openCourses("dashStudent", null).get();
        CourseTest.tapCourse(courses, "Programación I");
        // The course's detail counts one unread event for the student.
        assertEquals("1", ((TextView) courses.findViewById(R.id.courses_badge_evt)).getText().toString());
    }

    @Test
    public void dashboardCreatePicksTheCourseAndReloadsTheList() throws Exception {
        loggedInAs("maria.lopez");
        ActivityController<EventActivity> dash = openDashboard("dashProfessor");
        assertFalse(shown(dash.get()).contains("Control 2"));
        shadowOf(dash.get()).clickMenuItem(R.id.menu_event_new);
        // From the dashboard there is no course yet, so the new-event item first starts the course
        // picker.
        Intent pick = shadowOf(dash.get()).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<CourseActivity> picker = Robolectric.buildActivity(CourseActivity.class, pick).setup();
        settle();
        CourseTest.tapCourse(picker.get(), "Estructuras de Datos");
        // The picker's tap starts the event form with the chosen course.
        Intent form = shadowOf(picker.get()).getNextStartedActivity();

        ActivityController<EventActivity> created = open(form);
        fill(created.get(), "Control 2", "Árboles B");
        shadowOf(created.get()).clickMenuItem(R.id.menu_event_send);
        settle();
        assertTrue(created.get().isFinishing());
        // After a successful send, the form finishes with the result code the picker waits for.
        assertEquals(200, shadowOf(created.get()).getResultCode());

        // Results are fed back in order, form to picker and picker to dashboard; only then does
        // the dashboard reload and list the new event.
        shadowOf(picker.get()).receiveResult(form, 200, new Intent());
        assertTrue(picker.get().isFinishing());
        shadowOf(dash.get()).receiveResult(pick, 200, new Intent());
        settle();
        assertTrue(shown(dash.get()).contains("Control 2"));
    }

    @Test
    public void emptyTitleIsNotSentAndARefusedCreateShowsItsMessage() throws Exception {
        loggedInAs("maria.lopez");
        Activity activity = open(fromCourseDetail("dashProfessor", "Programación I", R.id.coursedetail_event_btn)).get();
        // The events count before any send; the end of the test checks that neither send changed
        // it.
        int before = server.seed("events").getJSONArray("events").length();
        shadowOf(activity).clickMenuItem(R.id.menu_event_new);
        // A title of only spaces counts as empty and is refused on the device with an alert.
        fill(activity, "  ", "Unidad 4");
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        settle();
        assertEquals(activity.getString(R.string.event_error_empty_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // She no longer teaches the course: the server refuses and the form shows why.
        server.seed("courses").getJSONArray("courses").getJSONObject(0).put("professors", new JSONArray().put("P0002"));
        ((EditText) activity.findViewById(R.id.event_new_title_edit_text)).setText("Control 2");
        // The title is now valid, so the send reaches the server, which refuses it because the
        // course no longer lists this professor.
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        settle();
        // The server's refusal message is shown in an alert on the form.
        assertEquals("No eres profesor de este curso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, server.seed("events").getJSONArray("events").length());

        // Offline, the send says so.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the third send is stopped before any request and a toast says
        // so.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
        settle();
        assertEquals(activity.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
    }
}
