/*
 * Walks the participant screens from the course list. A student sees a course's professors and
 * fellow students with role text and status dots, opens one of them to mail or message, and the
 * sent message shows up in the server's seed. A professor pulls to refresh after a student is
 * added to the seeded course. The static helpers reach the screen and read its list, and they are
 * package-visible so other tests can use them. Checks on server data always follow settle().
 */
package com.melralor.mooestroudla.participant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melralor.mooestroudla.message.MessageTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParticipantTest extends MashupServerTest {

    /**
     * Opens the course list for the given dashboard key, taps the named course and then its
     * participants button, and returns the participant activity that the click started.
     */
    static ParticipantActivity participants(String key, String courseName) {
        Activity courses = CourseTest.openCourses(key, null).get();
        CourseTest.tapCourse(courses, courseName);
        courses.findViewById(R.id.coursedetail_participant_btn).performClick();
        return next(courses, ParticipantActivity.class);
    }

    /**
     * Reads the names from the adapter, not from laid-out rows, so entries that are not on screen
     * still count.
     */
    static List<String> names(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.participant_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ParticipantVO) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Returns the drawable resource that the row's circle background was created from, which is
     * how the status colours are told apart.
     */
    static int dot(View row) {
        return shadowOf(row.findViewById(R.id.participant_circle_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void participantDetailMailsAndMessagesThem() throws Exception {
        loggedInAs("ana.rojas");
        ParticipantActivity activity = participants("dashStudent", "Programación I");
        // The professors first, then the students; not the caller.
        assertEquals(Arrays.asList("María López", "Pedro Soto"), names(activity));
        ListView list = (ListView) activity.findViewById(R.id.participant_list);
        // Asking the adapter for row views builds them even when the list has not laid out, so the
        // role text and dot can be checked for each position.
        View maria = list.getAdapter().getView(0, null, list);
        assertEquals("Profesor", ((TextView) maria.findViewById(R.id.participant_role_list_text_view)).getText().toString());
        assertEquals(R.drawable.circle_green, dot(maria));
        assertEquals(R.drawable.circle_red, dot(list.getAdapter().getView(1, null, list)));

        // Clicking position 1 selects the second participant, and the detail views are then read
        // from the same activity.
        list.performItemClick(null, 1, 1);
        assertEquals("Pedro Soto", ((TextView) activity.findViewById(R.id.participant_name)).getText().toString());
        assertEquals("Alumno", ((TextView) activity.findViewById(R.id.participant_profile)).getText().toString());
        activity.findViewById(R.id.participant_email).performClick();
        // The email button starts an intent that wraps the mail intent in EXTRA_INTENT, so the
        // address is read from the inner one.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("pedro.soto@alumnos.university.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.participant_send_message_btn).performClick();
        MessageActivity compose = next(activity, MessageActivity.class);
        assertEquals("Pedro Soto", ((TextView) compose.findViewById(R.id.message_new_participants)).getText().toString());
        ((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("Te mando la guía por correo.");
        shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
        settle();
        assertTrue(compose.isFinishing());
        // The sent message is appended to the first seeded conversation, so the last entry is
        // checked, together with the course it was sent from.
        JSONArray messages = server.seed("messages").getJSONArray("conversations").getJSONObject(0).getJSONArray("messages");
        assertEquals("Te mando la guía por correo.", messages.getJSONObject(messages.length() - 1).getString("text"));
        assertEquals("INF101", messages.getJSONObject(messages.length() - 1).getString("courseId"));
    }

    @Test
    public void professorPullsToRefreshTheParticipants() throws Exception {
        loggedInAs("maria.lopez");
        ParticipantActivity activity = participants("dashProfessor", "Programación I");
        assertEquals(Arrays.asList("Ana Rojas", "Pedro Soto"), names(activity));
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith(activity.getString(R.string.last_update)));

        // Adding a student id to the first seeded course changes what the server answers, and
        // onRefresh() is called on the fragment as a pull gesture would call it.
        server.seed("courses").getJSONArray("courses").getJSONObject(0).getJSONArray("students").put("20170777");
        ((ParticipantListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();
        assertEquals(Arrays.asList("Ana Rojas", "Pedro Soto", "Carla Vega"), names(activity));
    }
}
