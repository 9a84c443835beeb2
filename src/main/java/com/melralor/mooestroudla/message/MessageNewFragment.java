/*
 * Lets the user compose a new message to a set of participants in one course. onCreateView reads
 * the course and a participant map from the fragment arguments and fills the header views. Through
 * getParticipantsName it builds both the recipient JSON array and the comma-separated name list,
 * then prepares a progress dialog and an alert builder. Choosing the send menu item hides the
 * keyboard and calls sendMessage, which builds a request map from stored user settings, the text
 * and the recipients, and hands it to MessageTask under NEW_MESSAGE. The progress dialog is static
 * so MessageTask can show and dismiss it, so onCreateView must have run before any send.
 */
package com.melralor.mooestroudla.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.participant.ParticipantActivity;
import com.melralor.mooestroudla.participant.ParticipantConstants;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNewFragment extends FragmentMelralor {

    /**
     * Copied into the inherited screenName in onCreate, before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "CONVERSATION NEW";

    private View view;
    private EditText mMessage;
    private CourseVO course;
    /**
     * Only the values are read here; recipient ids come from each ParticipantVO, not from the
     * Integer keys.
     */
    private HashMap<Integer, ParticipantVO> participants;
    /**
     * Filled by getParticipantsName during onCreateView and sent by sendMessage as "messageTo", so
     * it holds the participants as they were when the view was built.
     */
    private JSONArray participantsArray;

    /**
     * Static so MessageTask can reach them; each onCreateView replaces them, so the most recently
     * created view's instances are the ones in use.
     */
    public static AlertDialog.Builder alert;
    public static ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.message_new_view_normal_p_style1, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.message_new_title_text_view);
        actionBar.setSubtitle(null);

        Bundle bundle = getArguments();
        HashMap<String, Object> content = null;
        if (bundle != null) {
            // Callers that pass arguments must put a map under this key, and it must hold
            // "course", because course is dereferenced below without a null check.
            content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");

            if (content.containsKey("course")) {
                course = (CourseVO) content.get("course");
            }
            if (content.containsKey("participant")) {
                participants = (HashMap<Integer, ParticipantVO>) content.get("participant");
            }
        }

        String confirmation = getString(R.string.ok);
        String sending = getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        TextView mTitle = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView mDisplayCode = (TextView) view.findViewById(R.id.message_new_code_text_view);

        mTitle.setText(course.getCourseName());
        mDisplayCode.setText(course.getDisplayCode());

        TextView txtParticipants = (TextView) view.findViewById(R.id.message_new_participants);
        // Must run before any send, because it is what fills participantsArray; participants must
        // be non-null here.
        txtParticipants.setText(getParticipantsName());
        txtParticipants.setOnClickListener(loadParticipants);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the request is pending; MessageTask
        // dismisses it on a response, a server error or a network error.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // A null listener makes the button simply close the dialog.
        alert.setPositiveButton(confirmation, null);
        alert.setCancelable(false);

        // Without this flag onCreateOptionsMenu is never called and the send action never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // The shared messages menu is reused with the new and refresh entries removed, leaving the
        // send item handled below.
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_messages_send:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before sendMessage so it is not left over the progress
                // dialog.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendMessage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendMessage() {
        String messageBody = mMessage.getText().toString().trim();

        // The text is trimmed first, so whitespace-only text counts as empty and shows the error
        // alert instead of being sent.
        if (messageBody.length() > 0) {

            HashMap<String, Object> content = new HashMap<>();
            JSONObject messageRecipients = new JSONObject();
            try {
                messageRecipients.put("messageTo", participantsArray);
            } catch (JSONException e) {
                // If the put fails, only the stack trace is printed and the request still goes out
                // without "messageTo".
                e.printStackTrace();
            }

            // Settings are read from a private preferences file named after the package. Missing
            // entries become null, except userToken, which falls back to a fixed marker string.
            SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            content.put("userId", settings.getString("userId", null));
            content.put("userNC", settings.getString("userNC", null));
            content.put("roleId", settings.getString("profile", null));
            content.put("userFullName", settings.getString("name", null));
            // The language is fixed here rather than taken from the device.
            content.put("lang", "es");
            content.put("userToken", settings.getString("userToken", "NOMOODLE"));

            content.put("messageText", messageBody);
            content.put("messageRecipients", messageRecipients);
            content.put("invoked", "new_message");

            if (course.getCourseIdMoodle().equals("0")) {
                content.put("messageSource", "MOOCOM");
            } else {
                content.put("messageSource", "MOODLE");
            }

            content.put("messageSource", course.getTypeId());

            content.put("courseIdMoodle", course.getCourseIdMoodle());

            MessageTask task = new MessageTask(getActivity());
            // The task gets this fragment so that, on an "OK" status, it can set the result on the
            // hosting activity and finish it.
            task.setFragment(this);
            // "msgNewClientV2" is the REST method name; the task shows the progress dialog only if
            // the call actually starts.
            task.executeTask(Action.NEW_MESSAGE, "msgNewClientV2", content);
        } else {
            showAlert(getString(R.string.message_error_empty_detail));
        }
    }

    /**
     * Rebuilds participantsArray from scratch on each call, so the JSON recipients and the shown
     * names come from the same pass over participants. Each entry carries roster_username,
     * roster_id and roster_name, and order follows HashMap iteration.
     */
    private String getParticipantsName() {

        participantsArray = new JSONArray();
        String pName = "";

        for (Map.Entry<Integer, ParticipantVO> entryset : participants.entrySet()) {
            JSONObject participant = new JSONObject();
            try {
                participant.put("roster_username", entryset.getValue().getUsername());
                participant.put("roster_id", entryset.getValue().getId());
                participant.put("roster_name", entryset.getValue().getName());
                participantsArray.put(participant);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The name is appended even when the JSON put failed. For example, "Ana" and "Luis"
            // give "Ana, Luis, ", which is trimmed below to "Ana, Luis"; an empty map returns "".
            pName = pName + entryset.getValue().getName() + ", ";
        }

        // Drop the trailing ", " separator
        if (pName.length() >= 2) {
            pName = pName.substring(0, pName.length() - 2);
        }

        return pName;
    }


    /**
     * Opens ParticipantActivity in SELECTED_LIST mode with the current map; it is started with
     * startActivity, so no result is read back here.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            HashMap<String, Object> content = new HashMap<>();
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);

            content.put("type", ParticipantConstants.TYPE.SELECTED_LIST);
            content.put("user", participants);

            // Uses the same extra key that onCreateView reads from its arguments.
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Reuses the shared builder; each call builds and shows a new dialog carrying the given
     * message.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }
}
