/*
 * Exercises messaging end to end against the test server: reading an inbox, replying in a
 * conversation, composing a course message through the participant picker, and cases where a send
 * or a load is refused. The static helpers start screens the way Android would. next() takes the
 * intent the previous activity launched and builds it; inbox() and courseMessages() open the two
 * entry points; rows() turns any of the three list item types into strings for comparison. Screens
 * are chained, so each test's clicks follow the app's navigation order, and settle() follows each
 * step that loads data.
 */
package com.melralor.mooestroudla.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseTest;
import com.melralor.mooestroudla.message.model.MessageDetailVO;
import com.melralor.mooestroudla.message.model.MessageVO;
import com.melralor.mooestroudla.participant.ParticipantActivity;
import com.melralor.mooestroudla.participant.ParticipantConstants;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends MashupServerTest {

    /** Starts the activity the given one started last, as Android would. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        // Reading the next started intent consumes it, so each launch can be followed only once.
        // The class check then reports a wrong navigation here, instead of as a later cast error.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Opens MessageActivity as a dashboard entry, with a content map holding the DASH type and the
     * given key under the extra name the activity reads.
     */
    static MessageActivity inbox(String key) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("type", MessageConstants.TYPE.DASH);
        content.put("key", key);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("com.melralor.udla.content", content)).setup().get();
        settle();
        return activity;
    }

    /** The rows of the screen's list as "from: text" (inbox) or "text" (conversation, participants). */
    static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Chooses the format by item class. Anything that is neither a MessageVO nor a
            // MessageDetailVO is cast to ParticipantVO, so any other item type throws
            // ClassCastException.
            rows.add(o instanceof MessageVO ? ((MessageVO) o).getFromUser() + ": " + ((MessageVO) o).getContent()
                    : o instanceof MessageDetailVO ? ((MessageDetailVO) o).getMessageDisplay() : ((ParticipantVO) o).getName());
        }
        return rows;
    }

    /**
     * Clicks with a null view, so only handlers that work from the position respond. Nothing is
     * settled here; callers settle when the tap loads data.
     */
    static void tapRow(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    /** A course's messages, reached from the course detail. */
    static MessageActivity courseMessages(String courseName) {
        // Goes through the course list and the course detail, so the message screen starts with
        // that course's context, as a user reaches it.
        Activity courses = CourseTest.openCourses("dashStudent", null).get();
        CourseTest.tapCourse(courses, courseName);
        courses.findViewById(R.id.coursedetail_message_btn).performClick();
        return next(courses, MessageActivity.class);
    }

    @Test
    public void courseMessageToTwoPickedRecipientsReachesBothInboxes() throws Exception {
        loggedInAs("ana.rojas");
        MessageActivity messages = courseMessages("Programación I");
        // Only the conversations with a message of the course.
        assertEquals(Arrays.asList("María López: Gracias profesora, lo subo el jueves."), rows(messages, R.id.message_list));

        shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
        // The request code is kept for the end of the test. After other screens have been
        // launched, it is needed to deliver the result to this screen by hand.
        int pick = shadowOf(messages).peekNextStartedActivityForResult().requestCode;
        ParticipantActivity picker = next(messages, ParticipantActivity.class);
        assertEquals(Arrays.asList("María López", "Pedro Soto"), rows(picker, R.id.participant_list));
        ListView list = (ListView) picker.findViewById(R.id.participant_list);
        // Rows come from getView with no recycled view, so each check must be recorded by the
        // click itself for the select menu item to see both picks.
        for (int i = 0; i < 2; i++) ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.participant_check)).performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_participant_select);
        MessageActivity compose = next(picker, MessageActivity.class);
        TextView to = (TextView) compose.findViewById(R.id.message_new_participants);
        assertTrue(to.getText().toString().contains("María López") && to.getText().toString().contains("Pedro Soto"));
        // The composer still shows the course chosen at the start.
        assertEquals("Programación I", ((TextView) compose.findViewById(R.id.message_new_course_text_view)).getText().toString());

        // The chosen recipients are reviewed on their own screen.
        to.performClick();
        // Tapping the recipients line opens a participant screen that lists only the two chosen
        // people.
        ParticipantActivity review = next(compose, ParticipantActivity.class);
        assertEquals(2, rows(review, R.id.participant_list).size());
        assertTrue(rows(review, R.id.participant_list).containsAll(Arrays.asList("María López", "Pedro Soto")));

        ((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("Hola, ¿nos juntamos a estudiar el lunes?");
        shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
        settle();
        assertTrue(compose.isFinishing());
        // The composer finishes with result code 200 after a successful send, and the later
        // callbacks are fed the same code.
        assertEquals(200, shadowOf(compose).getResultCode());
        // The picker closes with it and the course's messages are asked again.
        shadowOf(picker).receiveResult(new Intent(picker, MessageActivity.class), 200, new Intent());
        // The picker finishes when it receives the composer's result, closing the chain of
        // screens.
        assertTrue(picker.isFinishing());
        // (the review screen was started since, so the result is handed over by its request code)
        ReflectionHelpers.callInstanceMethod(Activity.class, messages, "onActivityResult", ClassParameter.from(int.class, pick),
                ClassParameter.from(int.class, 200), ClassParameter.from(Intent.class, new Intent()));
        // onActivityResult is protected, so it is invoked by reflection with the saved request
        // code. The course list then reloads, and settling waits for that load.
        settle();
        // The sent message heads the course's list, shown under the name of one of its recipients.
        assertEquals("Pedro Soto: Hola, ¿nos juntamos a estudiar el lunes?", rows(messages, R.id.message_list).get(0));

        // Each recipient logs in and opens an inbox, where the new message heads the list under
        // the sender's name.
        for (String user : new String[]{"pedro.soto", "maria.lopez"}) {
            loggedInAs(user);
            List<String> inbox = rows(inbox(user), R.id.message_list);
            assertEquals("Ana Rojas: Hola, ¿nos juntamos a estudiar el lunes?", inbox.get(0));
        }
    }

    @Test
    public void replyShowsInTheConversationAndClearsTheNewsMark() throws Exception {
        loggedInAs("ana.rojas");
        MessageActivity activity = inbox("dashStudent");
        assertEquals(Arrays.asList("María López: Gracias profesora, lo subo el jueves.",
                "Pedro Soto: ¿Tienes los apuntes de la última clase de inglés?"), rows(activity, R.id.message_list));
        ListView list = (ListView) activity.findViewById(R.id.message_list);
        // The unread mark shows on the first conversation before it is opened.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.message_notif_image).getVisibility());

        // tapRow does not settle, so the conversation load is settled here.
        tapRow(activity, R.id.message_list, 0);
        settle();
        // Newest first; the partner's messages on the left.
        assertEquals(Arrays.asList("Gracias profesora, lo subo el jueves.", "Ana, recuerda entregar el informe del laboratorio 2 el viernes."),
                rows(activity, R.id.message_detail_list));
        ListView chat = (ListView) activity.findViewById(R.id.message_detail_list);
        // Item 1 is the older message from the other party, so it is typed LEFT.
        assertEquals(MessageDetailVO.TYPE.LEFT, ((MessageDetailVO) chat.getAdapter().getItem(1)).getType());

        EditText reply = (EditText) activity.findViewById(R.id.message_detail_reply_edit_text);
        reply.setText("Ya lo subí, profesora.");
        activity.findViewById(R.id.message_detail_reply_btn).performClick();
        settle();
        // The reply goes to position 0, in keeping with newest-first order. It is typed RIGHT as
        // the user's own message, and the input is cleared.
        assertEquals("Ya lo subí, profesora.", rows(activity, R.id.message_detail_list).get(0));
        assertEquals(MessageDetailVO.TYPE.RIGHT, ((MessageDetailVO) chat.getAdapter().getItem(0)).getType());
        assertEquals("", reply.getText().toString());

        // Back on the inbox the conversation read has no mark; the professor sees the reply.
        activity.onBackPressed();
        // Back returns to the inbox. Idling the main looper runs the pending fragment change
        // before the list is looked up again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.message_list);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.message_notif_image).getVisibility());
        // The other party, opening the professor dashboard inbox, sees the reply at the top.
        loggedInAs("maria.lopez");
        assertEquals("Ana Rojas: Ya lo subí, profesora.", rows(inbox("dashProfessor"), R.id.message_list).get(0));
    }

    @Test
    public void newFromTheDashboardPicksTheCourseFirst() throws Exception {
        loggedInAs("ana.rojas");
        MessageActivity activity = inbox("dashStudent");
        // A dashboard inbox has no course yet, so 'new' opens the course list first. Picking a
        // course then opens the picker with that course's participants.
        shadowOf(activity).clickMenuItem(R.id.menu_messages_new);
        CourseActivity courses = next(activity, CourseActivity.class);
        CourseTest.tapCourse(courses, "Inglés Técnico");
        ParticipantActivity picker = next(courses, ParticipantActivity.class);
        assertEquals(Arrays.asList("Jorge Díaz", "Pedro Soto"), rows(picker, R.id.participant_list));
    }

    @Test
    public void messageWithoutTextOrRecipientIsNotSent() throws Exception {
        loggedInAs("ana.rojas");
        // Snapshot of the server's stored conversations. The last assertion compares against it to
        // show nothing was written.
        String before = server.seed("messages").getJSONArray("conversations").toString();
        MessageActivity messages = courseMessages("Programación I");
        shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
        ParticipantActivity picker = next(messages, ParticipantActivity.class);
        // Nobody picked: "select" is disabled; checking and unchecking disables it again.
        ListView list = (ListView) picker.findViewById(R.id.participant_list);
        // The select item starts disabled with nobody checked, and it follows whether any box is
        // checked.
        assertFalse(shadowOf(picker).getOptionsMenu().findItem(R.id.menu_participant_select).isEnabled());
        CheckBox box = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.participant_check);
        box.performClick();
        assertTrue(shadowOf(picker).getOptionsMenu().findItem(R.id.menu_participant_select).isEnabled());
        box.performClick();
        assertFalse(shadowOf(picker).getOptionsMenu().findItem(R.id.menu_participant_select).isEnabled());

        // Empty text: an alert, no call.
        box.performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_participant_select);
        // The intent is peeked, not consumed, so next() can still start the composer, and its
        // content map can be reused for the no-recipient case.
        Intent composeIntent = shadowOf(picker).peekNextStartedActivity();
        MessageActivity compose = next(picker, MessageActivity.class);
        ((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("   ");
        // Text of only spaces counts as empty: an alert is shown, no request is made, and the
        // composer stays open.
        shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
        settle();
        assertEquals(compose.getString(R.string.message_error_empty_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(compose.isFinishing());

        // No recipient: the server refuses it and the screen stays.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> content = (HashMap<String, Object>) composeIntent.getSerializableExtra("com.melralor.udla.content");
        // An empty recipients map cannot be reached through the picker, since select is disabled
        // with nobody checked. This makes the send reach the server with no recipient.
        content.put(ParticipantConstants.KEY_PARTICIPANT, new HashMap<Integer, ParticipantVO>());
        MessageActivity nobody = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("com.melralor.udla.content", content)).setup().get();
        ((EditText) nobody.findViewById(R.id.message_new_edit_text)).setText("Hola");
        shadowOf(nobody).clickMenuItem(R.id.menu_messages_send);
        settle();
        // The server's refusal arrives as a toast, the screen stays open, and the stored
        // conversations still match the snapshot.
        assertEquals("Elige al menos un destinatario", ShadowToast.getTextOfLatestToast());
        assertFalse(nobody.isFinishing());
        assertEquals(before, server.seed("messages").getJSONArray("conversations").toString());
    }

    @Test
    public void inboxOfAnUnknownUserIsRefused() throws Exception {
        loggedInAs("pedro.soto");
        // An id and login the server does not know. The refresh is refused with a toast, and the
        // empty view is shown where the list would be.
        prefs().edit().putString("userId", "99999999").putString("userNC", "nadie").commit();
        MessageActivity activity = inbox("dashStudent");
        ((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_list_empty).getVisibility());
    }
}
