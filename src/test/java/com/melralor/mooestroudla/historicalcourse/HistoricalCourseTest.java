/*
 * Tests the historical course record screen: the course list, the empty-state view, the summary
 * fields and the pull-to-refresh path. The second test edits the server's seeded profile between
 * loads, which shows that each refresh fetches again.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseVO;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoricalCourseTest extends MashupServerTest {

    /** As the student dashboard's historical tile starts it. */
    private HistoricalCourseActivity open() {
        // Carries only the "key" extra, as the dashboard tile's intent does.
        Intent i = new Intent(context(), HistoricalCourseActivity.class);
        i.putExtra("key", "dashStudent");
        HistoricalCourseActivity activity = Robolectric.buildActivity(HistoricalCourseActivity.class, i).setup().get();
        settle();
        return activity;
    }

    private static ListView list(HistoricalCourseActivity a) {
        return (ListView) a.findViewById(R.id.historical_course_list);
    }

    @Test
    public void listShowsTheUsersCoursesAndTheSummaryTheirAverage() throws Exception {
        loggedInAs("ana.rojas");
        HistoricalCourseActivity activity = open();

        // Four courses are listed, but the approved count below is 3, so not every listed course
        // counts as approved.
        assertEquals(4, list(activity).getAdapter().getCount());
        assertEquals("Cálculo I", ((HistoricalCourseVO) list(activity).getAdapter().getItem(0)).getCourseName());
        assertEquals(View.GONE, activity.findViewById(R.id.historical_course_empty).getVisibility());
        assertEquals("5.5", ((TextView) activity.findViewById(R.id.historical_summary_average)).getText().toString());
        assertEquals("Ingeniería Civil Informática", ((TextView) activity.findViewById(R.id.historical_summary_career)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.historical_summary_approved)).getText().toString());
        // String.valueOf turns a missing subtitle into "null", which then fails with that text as
        // the message.
        String subtitle = String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getSubtitle());
        assertTrue(subtitle, subtitle.startsWith(activity.getString(R.string.last_update)));
    }

    @Test
    public void emptyRecordShowsTheEmptyTextUntilPullToRefreshBringsACourse() throws Exception {
        loggedInAs("jorge.diaz");
        HistoricalCourseActivity activity = open();
        assertEquals(0, list(activity).getAdapter().getCount());
        // An empty record shows the empty view instead of a blank list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historical_course_empty).getVisibility());

        // Appends one course to the seeded profile that this user's requests read. The change only
        // appears after the refresh below fetches again.
        server.seed("profile").getJSONObject("profiles").getJSONObject("jdiaz").getJSONArray("historicalCourses")
                .put(new JSONObject("{\"courseCode\":\"SAL600\",\"courseName\":\"Gestión en Salud\",\"semester\":\"2023-2\","
                        + "\"credits\":\"5\",\"grade\":\"6.1\",\"status\":\"Aprobado\",\"statusCode\":\"A\",\"level\":\"1\"}"));
        ((HistoricalCourseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();

        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.historical_course_empty).getVisibility());
        // mSwipeRefreshLayout is a static field of the fragment; its spinner must stop once the
        // refreshed data arrives.
        assertEquals(false, HistoricalCourseListFragment.mSwipeRefreshLayout.isRefreshing());
    }
}
