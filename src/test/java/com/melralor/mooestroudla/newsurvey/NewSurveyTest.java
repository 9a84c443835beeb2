/*
 * Walks the survey module on a 360 by 720 dp screen, so checks that a control lies in the window
 * have a fixed size to test against. open() starts NewSurveyActivity with a content map, and the
 * helpers act on whichever fragment fills the main container. clickRow() and click() assert the
 * target is in the window before clicking, so a control off screen fails the test. The tests cover
 * the public RUT path (known collaborator, bad input, unknown RUT with an emailed code), answering
 * a survey with each answer synced, a mandatory question, marking survey notifications read, and
 * an answered survey's result.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.NewSurveyModel;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h720dp")
public class NewSurveyTest extends MashupServerTest {

    /**
     * Set by open(), and every helper reads the current screen through it.
     */
    private NewSurveyActivity activity;

    @Before
    public void resetScreens() {
        // The screens keep these flags static; a new process starts with none in front.
        SurveySummaryFragment.visible = false;
        SurveyDescriptionFragment.isVisible = false;
        SurveyQuestionFragment.visible = false;
        SurveyListFragment.isVisible = false;
        SurveyListFragment.forceToRefresh = false;
        SurveyCollaboratorFragment.visible = false;
        SurveyUserInformationFragment.visible = false;
    }

    /** Opens the module as the dashboards' new-survey tile (key dashStudent) or the public dashboard (key public). */
    private void open(String key) {
        HashMap<String, Object> content = new HashMap<>();
        // The key chooses the entry: 'public' starts on the RUT screen, and 'dashStudent' starts
        // on the survey list.
        content.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
        content.put("key", key);
        Intent intent = new Intent(context(), NewSurveyActivity.class).putExtra("com.melralor.udla.content", content);
        activity = Robolectric.buildActivity(NewSurveyActivity.class, intent).setup().get();
        settle();
    }

    private Fragment current() {
        // Looks the fragment up on each call, so after navigation the helpers act on the screen
        // now shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View view(int id) {
        // Searches only the current fragment's view, so an id that lives on a replaced screen is
        // not found.
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void clickRow(int listId, int position) {
        ListView list = (ListView) view(listId);
        list.setSelection(position); // scrolled to, as a user would
        settle();
        // getChildAt counts only the children on screen. For example, position 5 with rows from 2
        // onward visible is child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row must be inside the window, not merely present in the adapter.
        assertInWindow(row);
        list.performItemClick(row, position, position);
        settle();
    }

    private void click(int id) {
        assertInWindow(view(id));
        view(id).performClick();
        settle();
    }

    private String question() {
        // Reads the static question list at the static index, which gives the id of the question
        // on screen.
        return SurveyQuestionFragment.questionListModel.get(SurveyQuestionFragment.position).getId();
    }

    private JSONObject newsurvey() {
        return server.seed("newsurvey");
    }

    @Test
    public void knownCollaboratorGoesToTheList() throws Exception {
        open("public");
        assertTrue(current() instanceof SurveyCollaboratorFragment);
        ((EditText) view(R.id.user_information_rut_et)).setText("111111111");
        // Nine typed digits are reformatted into dotted groups, with a dash before the last digit.
        assertEquals("11.111.111-1", text(R.id.user_information_rut_et));
        click(R.id.user_information_save_button);

        assertTrue(current() instanceof SurveyListFragment);
        // The known RUT's name is stored in preferences, and the public list holds one survey.
        assertEquals("Luis Muñoz", prefs().getString("survey_name", null));
        ListView list = (ListView) view(R.id.survey_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Autoevaluación de salud COVID-19", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.survey_list_title)).getText().toString());

        // Back on the list asks before leaving; cancelling keeps the list.
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.survey_dialogConfirmation), shadowOf(confirm).getMessage().toString());
        // Cancelling keeps the screen, and the model still holds the public list.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, NewSurveyModel.getInstance().getSurveyList("public").size());
        activity.onBackPressed();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the second prompt finishes the activity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rutIsCheckedBeforeAsking() {
        open("public");
        // A short RUT cleared at once leaves an empty field.
        ((EditText) view(R.id.user_information_rut_et)).setText("12"); // shown as 1-2
        ((EditText) view(R.id.user_information_rut_et)).setText("");
        // An empty field gives the empty-information toast.
        click(R.id.user_information_save_button);
        assertEquals(activity.getString(R.string.survey_user_information_empty_information), ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.user_information_rut_et)).setText("12345"); // shown as 1.234-5, too short
        // Five digits give the invalid-RUT toast, and the RUT screen stays in front.
        click(R.id.user_information_save_button);
        assertEquals(activity.getString(R.string.survey_user_information_invalid_rut), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SurveyCollaboratorFragment);
    }

    @Test
    public void unknownRutSendsPersonalDataAndEntersTheEmailedCode() throws Exception {
        open("public");
        ((EditText) view(R.id.user_information_rut_et)).setText("163459876");
        // An unknown RUT moves on to the personal-data screen, carrying the formatted RUT over.
        click(R.id.user_information_save_button);
        assertTrue(current() instanceof SurveyUserInformationFragment);
        assertEquals("16.345.987-6", text(R.id.user_information_rut_et));

        ((EditText) view(R.id.user_information_email_et)).setText("camila.rios@correo.example");
        ((EditText) view(R.id.user_information_name_et)).setText("Camila Ríos");
        click(R.id.user_information_save_button);
        // The issued code is read from the server's seed for this RUT, so the test never fixes its
        // value in advance.
        String code = newsurvey().getJSONObject("codes").getJSONObject("163459876").getString("code");

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText codeField = (EditText) dialog.findViewById(R.id.edt_comment);
        // A four-character code shows the inline validation text in the dialog.
        codeField.setText("AB12");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.validation_code).getVisibility());

        // Picks a six-letter value that differs from the issued code. If the code were ZZZZZZ it
        // sends YYYYYY, otherwise ZZZZZZ, so the server always rejects it with a toast.
        codeField.setText("ZZZZZZ".equals(code) ? "YYYYYY" : "ZZZZZZ");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        settle();
        assertEquals("El código no es correcto.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SurveyUserInformationFragment);

        // The issued code leads on to the survey list.
        codeField.setText(code);
        dialog.findViewById(R.id.buttonSubmit).performClick();
        settle();
        assertTrue(current() instanceof SurveyListFragment);
        assertEquals(1, ((ListView) view(R.id.survey_list)).getAdapter().getCount());
    }

    @Test
    public void answeringSyncsEachAnswerAndSendingShowsTheResult() throws Exception {
        loggedInAs("ana.rojas");
        open("dashStudent");
        ListView list = (ListView) view(R.id.survey_list);
        // The student dashboard lists two surveys, and the subtitle joins course, person and
        // status with middle dots.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Programación I · María López · Pendiente",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.survey_list_subtitle)).getText().toString());

        clickRow(R.id.survey_list, 0);
        assertTrue(current() instanceof SurveyDescriptionFragment);
        click(R.id.survey_beginbutton);
        // Begin shows c1, and next moves on without an option being picked for it.
        assertEquals("c1", question());
        click(R.id.survey_question_next);
        // Options are picked by row position; the trailing comments give the chosen label.
        clickRow(R.id.survey_question_option_list, 1); // c2: No
        click(R.id.survey_question_next);
        clickRow(R.id.survey_question_option_list, 2); // c3: Ninguno
        click(R.id.survey_question_next);
        assertEquals("c4", question());
        RecyclerView ratings = (RecyclerView) view(R.id.survey_question_ratings);
        // Ratings are a RecyclerView, and child 3 is the fourth rating, stored as 4.
        assertInWindow(ratings.getChildAt(3));
        ratings.getChildAt(3).performClick(); // 4
        // Going back to c3 and then forward twice passes the answered c4 again and reaches c5.
        click(R.id.survey_question_previous);
        assertEquals("c3", question());
        click(R.id.survey_question_next);
        click(R.id.survey_question_next);
        assertEquals("c5", question());
        click(R.id.survey_load_more); // its statement is too long for the screen
        // The full statement opens in a dialog, which is dismissed before an option is picked.
        AlertDialog whole = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whole.isShowing());
        whole.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickRow(R.id.survey_question_option_list, 0); // c5: Sí
        click(R.id.survey_question_next);
        assertEquals("c6", question()); // asked because c5 is "Sí"
        // Each answer was sent as it was given, so the seed holds it under the login and survey
        // id, with '_accepted' appended.
        JSONObject stored = newsurvey().getJSONObject("answers").getJSONObject("arojas").getJSONObject("CV1");
        assertEquals("No_accepted", stored.getJSONObject("c2").getString("answer"));
        assertEquals("4_accepted", stored.getJSONObject("c4").getString("answer"));

        // Sending without the mandatory c6 is refused on the summary.
        activity.getSupportFragmentManager().findFragmentById(R.id.main_container).onOptionsItemSelected(
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_survey_summary));
        // The summary menu item is sent straight to the current fragment, and the load it starts
        // is then settled.
        settle();
        assertTrue(current() instanceof SurveySummaryFragment);
        // The share of questions answered, joined to the localized suffix; the unanswered c6 keeps
        // it below 100.
        assertEquals("80%" + activity.getString(R.string.survey_answered), text(R.id.survey_short_total_percent_answered));
        click(R.id.survey_summary_send);
        assertEquals(activity.getString(R.string.survey_alert_mandatory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Row 5 of the summary's question list jumps to c6.
        clickRow(R.id.survey_question_list, 5); // back to c6
        assertEquals("c6", question());
        assertInWindow(view(R.id.survey_question_essay));
        ((EditText) view(R.id.survey_question_essay)).setText("El lunes");
        click(R.id.survey_question_next);
        // Next on the last question returns to the summary.
        assertTrue(current() instanceof SurveySummaryFragment);
        click(R.id.survey_summary_send);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.survey_send_message), shadowOf(confirm).getMessage().toString());
        // Confirming sends the survey, and the result screen shows a header, name and role from
        // the server.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(current() instanceof SurveyResultFragment);
        assertEquals("Acceso no autorizado", text(R.id.header_text));
        assertEquals("Ana Rojas", text(R.id.roleName));
        assertEquals("Alumna", text(R.id.roleTitle));
        // The survey id is recorded as published for the login, and the essay answer is stored
        // with the others.
        assertEquals("CV1", newsurvey().getJSONObject("published").getJSONArray("arojas").getString(0));
        assertEquals("El lunes", stored.getJSONObject("c6").getString("answer"));
    }

    @Test
    public void openingTheListMarksTheSurveyNotificationsReadOnTheServer() throws Exception {
        loggedInAs("ana.rojas");
        // A sync first, so the local model counts one unread notification in category 'srv'.
        NotificationCore.syncNotifications();
        settle();
        assertEquals(1, NotificationCoreModel.getInstance().unreadNotificationsForCategory("srv"));

        open("dashStudent");
        // Just opening the list marks that notification read on the server, and a second sync
        // brings the local count to zero.
        assertEquals("read", server.seed("core").getJSONObject("notifications").getJSONArray("arojas").getJSONObject(4).getString("status"));
        NotificationCore.syncNotifications();
        settle();
        assertEquals(0, NotificationCoreModel.getInstance().unreadNotificationsForCategory("srv"));
    }

    @Test
    public void answeredSurveyShowsItsResult() throws Exception {
        open("public");
        ((EditText) view(R.id.user_information_rut_et)).setText("156782343");
        click(R.id.user_information_save_button);
        ListView list = (ListView) view(R.id.survey_list);
        // An answered survey's subtitle shows only its status.
        assertEquals("Respondida", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.survey_list_subtitle)).getText().toString());

        clickRow(R.id.survey_list, 0);
        // Tapping an answered survey goes straight to its result, not to the description.
        assertTrue(current() instanceof SurveyResultFragment);
        assertEquals("Acceso autorizado", text(R.id.header_text));
        assertEquals("Rosa Pérez", text(R.id.roleName));
        assertTrue(text(R.id.certificate_validity).startsWith("Válido hasta"));

        // The button goes back to the list, which reloads.
        click(R.id.submit_button);
        assertTrue(current() instanceof SurveyListFragment);
        // forceToRefresh is false again once the list is back.
        assertFalse(SurveyListFragment.forceToRefresh);

        // So does the back key.
        clickRow(R.id.survey_list, 0);
        assertTrue(current() instanceof SurveyResultFragment);
        activity.onBackPressed();
        settle();
        // Back from the result returns to the list and does not finish the activity.
        assertFalse(activity.isFinishing());
        assertTrue(current() instanceof SurveyListFragment);
    }
}
