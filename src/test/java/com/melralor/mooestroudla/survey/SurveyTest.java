/*
 * Robolectric tests that drive the survey screens of SurveyActivity against the fake server from
 * MashupServerTest, whose seeded "survey" JSON serves assignments and records stored and sent
 * answers. Each test logs in, builds the activity from an intent, then moves through the list,
 * description, question and summary fragments using helpers that scroll, check a view is inside
 * the window, click and call settle(). Screens are identified by the fragment type in
 * main_container. Progress is read from static state in SurveyQuestionFragment and from the
 * SurveyModel and SurveyQuestionModel singletons, which is why shared statics are reset before
 * each test.
 */
package com.melralor.mooestroudla.survey;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.survey.model.SurveyModel;
import com.melralor.mooestroudla.survey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.zubron.ZubronFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen size, so which list rows and buttons pass assertInWindow depends
 * on this size.
 */
@Config(qualifiers = "w360dp-h720dp")
public class SurveyTest extends MashupServerTest {

    /**
     * The controller is kept so tests can drive lifecycle steps such as pause and resume after
     * setup.
     */
    private ActivityController<SurveyActivity> controller;
    private SurveyActivity activity;

    @Before
    public void resetScreens() {
        // The flag is static and outlives a test in the same process, so it is set back to false
        // before each test.
        SurveyListFragment.forceToRefresh = false;
    }

    /** Opens the survey module as the dashboards' survey tile does, and lets the list load. */
    private void open(String user) throws Exception {
        loggedInAs(user);
        HashMap<String, Object> content = new HashMap<>();
        content.put("key", "dashStudent"); // the dashboards also put EventConstants.TYPE.DASH, which nothing reads
        Intent intent = new Intent(context(), SurveyActivity.class).putExtra("com.melralor.udla.content", content);
        // setup() takes the activity through create, start and resume, so the list fragment exists
        // before settle() lets its load finish.
        controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /**
     * Tests check the type of this fragment to tell which screen is showing; view() uses it to
     * look up ids.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private void clickRow(int listId, int position) {
        ListView list = (ListView) view(listId);
        list.setSelection(position); // scrolled to, as a user would
        settle();
        // A ListView only has child views for visible rows, so the adapter position is shifted by
        // the first visible position; for example, position 4 with row 2 first visible is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertInWindow(row);
        // The position is passed as both the position and the row id.
        list.performItemClick(row, position, position);
        settle();
    }

    private void next() {
        // A button the user could not reach on this screen size fails the test instead of being
        // clicked.
        assertInWindow(view(R.id.survey_question_next));
        view(R.id.survey_question_next).performClick();
        settle();
    }

    private String question() {
        // The current question is read from the fragment's static list and index, not from the
        // views.
        return SurveyQuestionFragment.questionListModel.get(SurveyQuestionFragment.position).getId();
    }

    private JSONObject stored(String userNC, String surveyId) throws Exception {
        // Answers are keyed by the server user id and then the survey id; a missing key throws
        // JSONException.
        return server.seed("survey").getJSONObject("answers").getJSONObject(userNC).getJSONObject(surveyId);
    }

    @Test
    public void listShowsTheUsersSurveysWithStatusAndRefreshes() throws Exception {
        open("pedro.soto");
        ListView list = (ListView) view(R.id.survey_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Evaluación docente 2024-2", ((TextView) row.findViewById(R.id.survey_list_title)).getText().toString());
        assertEquals("30-12-2026", ((TextView) row.findViewById(R.id.survey_list_validity)).getText().toString());
        // The status icon is identified by the resource it was created from.
        assertEquals(R.drawable.surveys_on_course_icon, shadowOf(((android.widget.ImageView) row.findViewById(R.id.survey_list_status_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.survey_list_empty).getVisibility());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith("Última actualización"));
        // Coming back two seconds after the load tells how long ago it was.
        SurveyModel.getInstance().getLastUpdate(((SurveyListFragment) current()).getKey()).setTime(System.currentTimeMillis() - 2000);
        controller.pause().resume();
        assertEquals("Última actualización: hace 2 segundos", activity.getSupportActionBar().getSubtitle().toString());

        // Pull to refresh asks again: the survey just assigned shows up.
        server.seed("survey").getJSONObject("assigned").getJSONArray("psoto").put("S101");
        ((SurveyListFragment) current()).onRefresh();
        settle();
        // The same ListView is reused, so its adapter must reflect the newly assigned survey.
        assertEquals(3, list.getAdapter().getCount());

        // A survey without questions only tells the error.
        clickRow(R.id.survey_list, 1);
        // Row 1 is the survey with no questions; starting it leaves the description screen in
        // place and shows the default error toast.
        view(R.id.survey_beginbutton).performClick();
        settle();
        assertTrue(current() instanceof SurveyDescriptionFragment);
        assertEquals(activity.getString(R.string.defaultError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeringSummaryAndSendingGoBackToTheReloadedList() throws Exception {
        open("ana.rojas");
        clickRow(R.id.survey_list, 0);
        assertEquals("Comenzar", ((TextView) view(R.id.survey_beginbutton)).getText().toString());
        view(R.id.survey_beginbutton).performClick();
        settle();

        assertEquals("q1", question());
        next();
        assertEquals("q2", question());
        clickRow(R.id.survey_question_option_list, 1); // No
        next();
        assertEquals("q3", question()); // shown because q2 is "No"
        assertInWindow(view(R.id.survey_question_essay));
        ((EditText) view(R.id.survey_question_essay)).setText("Trabajo en las tardes");
        next();
        // The first call leaves q3 for the next question; the second reaches q5.
        next();
        assertEquals("q5", question());
        assertEquals("No", stored("arojas", "S100").getString("q2"));
        assertEquals("Trabajo en las tardes", stored("arojas", "S100").getString("q3"));

        // The summary via the menu: q5 (mandatory) is still empty, so sending is refused.
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        settle();
        assertTrue(current() instanceof SurveySummaryFragment);
        // With the mandatory q5 still empty the summary shows 50%; answering it later raises this
        // to 75%.
        assertEquals("50%", ((TextView) view(R.id.survey_short_total_percent_answered)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        settle();
        assertEquals(activity.getString(R.string.survey_alert_mandatory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused send must not reach the server.
        assertFalse(server.seed("survey").getJSONObject("sent").has("arojas"));

        // The url item opens the survey's page.
        shadowOf(activity).clickMenuItem(R.id.menu_survey_url);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://encuestas.university.example/S100", browser.getDataString());

        // A summary row goes back to its question.
        clickRow(R.id.survey_question_list, 4);
        assertTrue(current() instanceof SurveyQuestionFragment);
        assertEquals("q5", question());
        assertInWindow(view(R.id.survey_question_essay));
        ((EditText) view(R.id.survey_question_essay)).setText("Muy claro");
        next();
        // A question opened from the summary returns to the summary on next instead of going on to
        // another question.
        assertTrue(current() instanceof SurveySummaryFragment);
        assertEquals("75%", ((TextView) view(R.id.survey_short_total_percent_answered)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_survey_send);
        settle();
        // The sent survey is recorded, and the list reloads with the finished icon on its row.
        assertEquals("S100", server.seed("survey").getJSONObject("sent").getJSONArray("arojas").getString(0));
        assertTrue(current() instanceof SurveyListFragment);
        ListView list = (ListView) view(R.id.survey_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.surveys_finished_icon, shadowOf(((android.widget.ImageView) row.findViewById(R.id.survey_list_status_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void answersGivenOfflineAreUploadedBeforeTheQuestionsAreFetched() throws Exception {
        open("ana.rojas");
        clickRow(R.id.survey_list, 1);
        view(R.id.survey_beginbutton).performClick();
        settle();
        assertEquals("b1", question());

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the offline part is done.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickRow(R.id.survey_question_option_list, 0); // Cada semana
        next();
        assertTrue(current() instanceof SurveySummaryFragment);
        // Offline, the answer does not reach the server and the survey is marked as pending sync.
        assertFalse(stored("arojas", "S101").has("b1"));
        assertTrue(SurveyQuestionModel.getInstance().isSync("S101"));

        // Opened again while still offline: the cached survey (all answered) opens its summary and
        // the answer stays pending.
        activity.onBackPressed();
        settle();
        clickRow(R.id.survey_list, 1);
        view(R.id.survey_beginbutton).performClick();
        settle();
        assertTrue(current() instanceof SurveySummaryFragment);
        assertTrue(SurveyQuestionModel.getInstance().isSync("S101"));

        // Online, but the upload fails on the network: the answer stays pending.
        shadowOf(cm).setActiveNetworkInfo(network);
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves nothing listening there, so
        // requests to it fail to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ZubronFactory.URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        activity.onBackPressed();
        settle();
        clickRow(R.id.survey_list, 1);
        view(R.id.survey_beginbutton).performClick();
        settle();
        // After the failed upload the answer is still pending.
        assertTrue(SurveyQuestionModel.getInstance().isSync("S101"));

        // Pointing back at the fake server lets the pending upload succeed.
        System.setProperty(ZubronFactory.URL_PROPERTY, server.url());
        activity.onBackPressed();
        settle();
        clickRow(R.id.survey_list, 1);
        // The button reads "Continuar" because the survey already has an answer.
        assertEquals("Continuar", ((TextView) view(R.id.survey_beginbutton)).getText().toString());
        view(R.id.survey_beginbutton).performClick();
        settle();
        assertEquals("Cada semana", stored("arojas", "S101").getString("b1"));
        // Once the questions are fetched, the pending answer has been uploaded and the survey is
        // no longer marked for sync.
        assertFalse(SurveyQuestionModel.getInstance().isSync("S101"));
    }
}
