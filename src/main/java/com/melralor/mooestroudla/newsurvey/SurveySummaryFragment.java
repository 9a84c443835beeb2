/*
 * Shows a summary of one survey's visible questions together with the share answered. From it the
 * user can open any question for editing, and can send all answers once every mandatory one is
 * filled. onCreateView reads the "survey" argument and builds the lookup key from four of its ids.
 * It then loads the visible questions from SurveyQuestionModel into a SurveySummaryAdapter and
 * fills the validity date and percentage texts. Sending passes through a confirmation dialog to
 * executeTask, which gives a parameter map to SurveyTask, and navigateToResultFragment opens
 * SurveyResultFragment with a result. Most state is static, so the static helpers work without an
 * instance, but that state is shared by every instance and outlives the fragment.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyResultVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveySummaryFragment extends FragmentMelralor {

    /**
     * Set in onCreateView; navigateToResultFragment does nothing while it is null.
     */
    private static NewSurveyActivity activity;

    public static ProgressDialog mProgressDialog;
    public static SurveySummaryAdapter mAdapter;
    public static SurveyVO survey;
    /**
     * visible is true from onCreateView or onResume until onPause. Once surveySent is true, the
     * next onResume clears the back stack and resets it to false.
     */
    public static boolean visible, surveySent;
    public static AlertDialog.Builder alert;
    /**
     * Holds only questions whose hidden value is exactly "false". The adapter, the percentage, the
     * mandatory check and the answer payload all read it.
     */
    public static List<SurveyQuestionVO> questionsVisibles;

    /**
     * This fragment's own argument bundle, which navigateToResultFragment reuses as the result
     * fragment's arguments.
     */
    private static Bundle mBundle;
    private static TextView mDate;
    private static TextView mPercentage;

    /**
     * Lookup key into SurveyQuestionModel for the question list, the stored timestamp and the
     * previous client timestamp.
     */
    private static String key;
    /**
     * Taken from the "key" argument when it is present; otherwise the static field keeps the value
     * from an earlier instance. getParameters compares it with "public" to choose where the
     * identity fields come from.
     */
    private static String roleKey;
    private String alertError;

    private SurveyConstants.TYPE type;

    private static final String SCREEN_NAME_GENERAL = "SURVEY QUESTION LIST";
    private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR QUESTION LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mSurveySummaryFragment = inflater.inflate(
                R.layout.survey_summary_view_normal_p_style1, container, false);
        mSurveySummaryFragment.setBackgroundColor(getResources().getColor(
                android.R.color.white));

        survey = (SurveyVO) getArguments().get("survey");
        // Built with + from the survey, subject, professor and program ids. The same survey under
        // another subject, professor or program therefore has its own question list.
        key = survey.getSurveyId() + survey.getSubjectId()
                + survey.getProfessorId() + survey.getProgramCode();
        if(getArguments().containsKey("key")) {
            roleKey = (String) getArguments().get("key");
        }
        activity = (NewSurveyActivity) getActivity();
        activity.setTitle(getString(R.string.survey_questions_summary_title));
        activity.setSubtitle(null);
        mBundle = this.getArguments();

        TextView title = (TextView) mSurveySummaryFragment.findViewById(R.id.survey_full_title_text_view);
        title.setText(survey.getSurveyName());
        mDate = (TextView) mSurveySummaryFragment.findViewById(R.id.survey_publish_date);
        mPercentage = (TextView) mSurveySummaryFragment.findViewById(R.id.survey_short_total_percent_answered);

        //gets the list for this key
        ListView listView = (ListView) mSurveySummaryFragment.findViewById(R.id.survey_question_list);
        // Must come before updateTextPercentage, which reads questionsVisibles.
        questionsVisibles = getQuestionList();
        mAdapter = new SurveySummaryAdapter(getActivity(), questionsVisibles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(loadQuestion);

        String ok = getString(R.string.ok);
        alertError = getString(R.string.survey_alert_mandatory);
        String sending = getString(R.string.sending);
        // An indeterminate spinner that the back key or outside taps cannot dismiss.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK only closes the dialog. showAlert reuses this builder for every
        // message.
        alert.setPositiveButton(ok, null);

        updateTextPercentage();

        Button sendButton = (Button) mSurveySummaryFragment.findViewById(R.id.survey_summary_send);
        ImageView icon = (ImageView) mSurveySummaryFragment.findViewById(R.id.survey_summary_icon);
        TextView desc = (TextView) mSurveySummaryFragment.findViewById(R.id.survey_summary_desc);
        RelativeLayout sendLayout = (RelativeLayout) mSurveySummaryFragment.findViewById(R.id.relativeLayout1);
        sendButton.setOnClickListener(sendSurvey);
        sendLayout.setOnClickListener(sendSurvey);
        // View.setAlpha, which the touch listener calls, exists from API level 11.
        if (Constants.API > 10) {
            sendLayout.setOnTouchListener(onTouch);
        }

        // An answered survey hides the send area and shows the finished icon. Otherwise desc2 is
        // shown when no mandatory question is open, and desc1 when at least one is.
        if (survey.getUserStatus().equals("answered")) {
            sendLayout.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.surveys_finished_icon);
            desc.setText(getString(R.string.survey_summary_desc3));
        } else if (thereQuestionRequired()) {
            desc.setText(getString(R.string.survey_summary_desc2));
        } else {
            desc.setText(getString(R.string.survey_summary_desc1));
        }

        // Hides the soft keyboard using the window token of the view just inflated.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSurveySummaryFragment.getWindowToken(), 0);


        visible = true;

        return mSurveySummaryFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Any type other than SURVEY_GENERAL, including null, gets the professor screen name.
        // screenName is assigned before super.onCreate runs.
        type = (SurveyConstants.TYPE) getArguments().get("type");
        if (SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)) {
            screenName = SCREEN_NAME_GENERAL;
        } else {
            screenName = SCREEN_NAME_PROFESSOR;
        }

        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener sendSurvey = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.survey_send_message));
            builder.setTitle(getString(R.string.survey_send_header));
            builder.setNegativeButton(getString(R.string.survey_send_negative_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) { /* Nothing */ }
            });
            builder.setPositiveButton(getString(R.string.survey_send_positive_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    executeTask();
                }
            });

            // thereQuestionRequired returns true only when no mandatory question is open, so the
            // confirmation appears only then. Otherwise the mandatory alert shows and nothing is
            // sent; within the dialog, only the positive button leads to executeTask.
            if (thereQuestionRequired()) {
                builder.show();
            } else {
                showAlert(alertError);
            }

        }
    };

    private AdapterView.OnItemClickListener loadQuestion = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            //next screen
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new SurveyQuestionFragment();
            // position receives the question's order value, not the tapped row index. The question
            // fragment gets the full list for key, hidden questions included, through static
            // fields set before the transaction runs.
            SurveyQuestionFragment.position = questionsVisibles.get(arg2).getOrder();
            SurveyQuestionFragment.questionListModel = SurveyQuestionModel.getInstance().getQuestionList(key);
            Bundle bundle = new Bundle();
            bundle.putSerializable("survey", survey);
            bundle.putSerializable("type", type);
            bundle.putString("key", roleKey);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);

            // Back returns from the question screen to this summary.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    // ========================================================================================
    // AUX METHODS ============================================================================
    // ========================================================================================

    public static List<SurveyQuestionVO> getQuestionList() {

        // Any hidden value other than exactly "false", such as "true" or "False", drops the
        // question. A null hidden value throws.
        List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(key);
        List<SurveyQuestionVO> listVisible = new ArrayList<SurveyQuestionVO>();

        for (SurveyQuestionVO vo : list) {
            if (vo.getHidden().equals("false")) {
                listVisible.add(vo);
            }
        }

        return listVisible;
    }

    /**
     * Returns false as soon as a mandatory visible question has a blank or "MelralorNull" answer; an
     * empty list returns true.
     */
    private boolean thereQuestionRequired() {

        for (SurveyQuestionVO vo : questionsVisibles) {

            // The answer is trimmed, so an answer of only spaces counts as unanswered here; a null
            // answer throws.
            String answer = vo.getAnswer().trim();
            String mandatory = vo.getMandatory();

            if ((answer.equals("MelralorNull") || answer.length() == 0)
                    && mandatory.equals("1")) {
                return false;
            }
        }

        return true;
    }

    // ========================================================================================
    // CONNECTION =============================================================================
    // ========================================================================================

    private void executeTask() {

        // The task receives this fragment, the key, the survey's question set and the survey
        // itself. The action and the name "CovidPublishSurveyClientV1" are passed along with the
        // parameter map.
        SurveyTask sendSurveyTask = new SurveyTask(getActivity());

        sendSurveyTask.setFragment(SurveySummaryFragment.this);
        sendSurveyTask.setKey(key);
        sendSurveyTask.setSurveyQuestions(survey.getSurveyQuestion());
        sendSurveyTask.setSurvey(survey);

        HashMap<String, Object> parameters = getParameters();
        sendSurveyTask.executeTask(Action.ACTION_SEND_SURVEY, "CovidPublishSurveyClientV1", parameters);
    }

    /**
     * get the parameters
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Stored timestamp for this key, sent as "timestamp" beside the previous and current
        // client timestamps.
        long currentTime = SurveyQuestionModel.getInstance().getTimestamp(key);

        // The "public" role reads the survey_* preferences with "" as the default. Any other role
        // reads userNC, profile and name with null as the default, with userNC supplying both
        // userId and username. roleKey must be non-null here or the equals call throws.
        if (roleKey.equals("public")) {
            parameters.put("userId", preferences.getString("survey_rut", ""));
            parameters.put("roleId", "public");
            parameters.put("username", preferences.getString("survey_emailId", ""));
            parameters.put("name", preferences.getString("survey_name", ""));
        } else {
            parameters.put("userId", preferences.getString("userNC", null));
            parameters.put("roleId", preferences.getString("profile", null));
            parameters.put("username", preferences.getString("userNC", null));
            parameters.put("name", preferences.getString("name", null));
        }

        parameters.put("surveyId", survey.getSurveyId());
        parameters.put("timestamp", currentTime);
        parameters.put("answers", getAnswerToSend());
        parameters.put("clientSource", "MOBILE");
        parameters.put("subjectId", survey.getSubjectId());
        parameters.put("professorId", survey.getProfessorId());
        parameters.put("programCode", survey.getProgramCode());
        parameters.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
        // Seconds by integer division, so 12,345 ms becomes 12.
        parameters.put("actualClientTS", System.currentTimeMillis() / 1000);
        // Device zone id, such as "UTC".
        parameters.put("timezone", TimeZone.getDefault().getID());
        parameters.put("publish", "true");

        return parameters;
    }

    private JSONArray getAnswerToSend() {

        JSONArray answers = new JSONArray();
        // Description questions carry no answer and are left out. A JSONException drops only that
        // one entry.
        for (SurveyQuestionVO vo : questionsVisibles) {
            if (! "description".equals(vo.getQtype())) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", vo.getId());
                    obj.put("answer", vo.getAnswer());
                    obj.put("hidden", vo.getHidden());
                    obj.put("timestamp", vo.getTimestamp());

                    answers.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return answers;
    }

    // ========================================================================================
    // GET TEXTS ==============================================================================
    // ========================================================================================

    private static int calculatePercentage() {
        double maxQuestion = questionsVisibles.size();
        double countAnswer = 0;
        double countSlide = 0;
        double percentage = 0;

        for (SurveyQuestionVO vo : questionsVisibles) {
            String qtype = vo.getQtype();
            String answer = vo.getAnswer();

            // The answer is not trimmed here, unlike in thereQuestionRequired, so an answer of
            // only spaces counts as answered.
            if (qtype.equals("description")) {
                countSlide++;
            } else if (!answer.equals("MelralorNull") && answer.length() > 0) {
                countAnswer++;
            }
        }

        // Description items are taken out of the denominator. With 5 visible, 1 description and 3
        // answered, the result is 3 × 100 / (5 − 1) = 75. With no non-description questions it is
        // 0/0 = NaN, and Math.round(NaN) is 0, so 0% is shown.
        percentage = countAnswer * 100 / (maxQuestion - countSlide);

        return (int) Math.round(percentage);
    }

    public static void updateTextPercentage() {
        String sDate;
        try {
            String end = survey.getValidatyDate();
            // The validity date is parsed as UTC in the "dd-MM-yyyy HH:mm" pattern and reformatted
            // in the device zone with the same pattern. For example, 10:00 UTC shows as 07:00 in a
            // zone three hours behind UTC. If parsing throws, the stored text is shown unchanged.
            SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sf.parse(end);
            sf.setTimeZone(TimeZone.getDefault());
            String fecha = sf.format(date);
            sDate = fecha;

        } catch (Exception e) {
            sDate = survey.getValidatyDate();
        }

        // "hrs" follows with no space. The string comes from Constants.CONTEXT because this static
        // method has no fragment context.
        mDate.setText(sDate + "hrs");
        String sAnswered = Constants.CONTEXT
       	    .getString(R.string.survey_answered);
        mPercentage.setText(Integer.toString(SurveySummaryFragment.calculatePercentage()) + "%" + sAnswered);
    }

    /**
     * Sets the message on the shared builder; each show call creates a new dialog.
     */
    public void showAlert(String string) {

        alert.setMessage(string);
        alert.show();
    }

    @Override
    public void onPause() {

        visible = false;

        super.onPause();

    }

    @Override
    public void onResume() {

        visible = true;
        super.onResume();
        // Checked on every resume, so the back stack is cleared once, the first time the flag is
        // seen.
        if (surveySent) {

            surveySent = false;
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Dims the send area while it is pressed and restores it on release or cancel.
            // Returning false lets the click listener still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha(1);

            return false;

        }
    };

    public static void navigateToResultFragment(SurveyResultVO surveyResultVO) {
        if (activity != null) {
            // Adds the result to this fragment's own argument bundle, so the result screen also
            // receives "survey" and whatever other arguments this fragment was given.
            mBundle.putSerializable("survey_result", surveyResultVO);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new SurveyResultFragment();
            fragment.setArguments(mBundle);

            fragmentTransaction.replace(R.id.main_container, fragment, "SURVEY_RESULT");

            fragmentTransaction.addToBackStack("SURVEY_RESULT");
            fragmentTransaction.commit();
            // Runs the replace at once instead of on a later main-thread pass.
            fragmentManager.executePendingTransactions();
        }
    }

}
