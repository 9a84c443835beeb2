/*
 * Shows one survey's HTML description and a button whose label follows the user's status. Pressing
 * the button runs startQuestions. Pending answers are uploaded first, then a question list request
 * is tried through SurveyTask. If no request starts, the question list cached in
 * SurveyQuestionModel opens either the question flow or the summary. The start position, question
 * count and list reach SurveyQuestionFragment through its static fields, which are set before that
 * fragment is shown.
 */
package com.melralor.mooestroudla.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.survey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.survey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.survey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDescriptionFragment extends Fragment {

    /**
     * Static and replaced on every onCreateView, so showProgress and hideProgress act on the
     * dialog built by the last created view. Calling them before any view exists throws.
     */
    public static ProgressDialog mProgressDialog;
    public SurveyVO survey;
    public List<SurveyQuestionVO> questionListModel;
    public Context context;
    public FragmentManager fm;
    private View.OnClickListener loadQuestionScreen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startQuestions();
        }
    };
    WebView surveyDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.survey_list_description_normal_p_style1, container, false);
        //ActionBar Settings
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        ActionBar mActionBar = parentActivity.getSupportActionBar();
        mActionBar.setTitle(getActivity().getString(R.string.survey_title_description));
        mActionBar.setSubtitle(null);

        // The survey must be in the arguments under KEY_SURVEY, as SurveyListFragment.onItemClick
        // puts it. The lines below call methods on it directly.
        survey = (SurveyVO) getArguments().get(SurveyConstants.KEY_SURVEY);

        surveyDescription = (WebView) view.findViewById(R.id.survey_list_description);

        String description = survey.getSurveyDescription();
        surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL and a null history URL load the description as inline HTML decoded as
        // UTF-8.
        surveyDescription.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        Button startQuestions = (Button) view.findViewById(R.id.survey_beginbutton);
        startQuestions.setSelected(true);
        startQuestions.setOnClickListener(loadQuestionScreen);

        // A status of "answering" gives the continue label, "answered" gives the summary label,
        // and any other status gives the start label.
        if (survey.getUserStatus().equals(SurveyConstants.ANSWERING)) {
            startQuestions.setText(getString(R.string.survey_continue));
        } else if (survey.getUserStatus().equals(SurveyConstants.ANSWERED)) {
            startQuestions.setText(getString(R.string.survey_summary));
        } else {
            startQuestions.setText(getString(R.string.survey_start));
        }

        //DEFINIR PROGRESSDIALOG
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        context = getActivity();
        fm = getActivity().getSupportFragmentManager();

        return view;
    }

    public void startQuestions() {
        // The question sequence is compared with the text "null", not with a null reference. A
        // survey with that text shows the default error toast and opens nothing.
        if (!survey.getSurveyQuestion().equals("null")) {
            // Answers pending upload are sent first; the task clears and saves the flag once the
            // server has stored them, so offline or after a failed upload the flag stays.
            if (SurveyQuestionModel.getInstance().isSync(survey.getSurveyId())) {
                executeTaskForSync();
            }
            // executeTask returns what SurveyTask.executeTask returns. When that is true, this
            // method only shows the progress dialog.
            if (executeTask()) {
                showProgress();
            } else {
                // When no request was started, the cached questions for this survey are used.
                // Answered surveys open the summary and all others open the question flow.
                questionListModel = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId());

                if (questionListModel != null) {
                    if (SurveyConstants.ANSWERED.equals(survey.getUserStatus())) {
                        loadSummary();
                    } else {
                        loadQuestion();
                    }
                } else {
                    // With no cached list, the request is called again behind the progress dialog,
                    // and its result is not checked here.
                    showProgress();
                    executeTask();
                }
            }
        }
        else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadQuestion() {
        // The default start is the model's list size. It is kept when the status is neither "not
        // answered" nor "answering".
        int position = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
        if (SurveyConstants.NOT_ANSWERED.equals(survey.getUserStatus())) {
            position = 0;
        }
        // For a survey in progress, the start is the first non-description question whose answer
        // is empty or MELRALOR_NULL. For example, with [description, answered, empty, empty] it is
        // 2. If every such question is answered, the position keeps the list size. getAnswer is
        // dereferenced here, so it must not return null for these questions.
        if (SurveyConstants.ANSWERING.equals(survey.getUserStatus())) {
            for (int i = 0; i < questionListModel.size(); i++) {
                if (!SurveyConstants.DESCRIPTION.equals(questionListModel.get(i).getQtype())) {
                    String answer = questionListModel.get(i).getAnswer();
                    if (answer.equals(SurveyConstants.MELRALOR_NULL) || answer.length() == 0) {
                        position = i;
                        break;
                    }
                }

            }
        }


        // SurveyQuestionFragment reads its size, start index and list from these static fields, so
        // they are set before the fragment is created.
        SurveyQuestionFragment.sizeList = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
        SurveyQuestionFragment.position = position;
        SurveyQuestionFragment.questionListModel = questionListModel;

        FragmentTransaction ft = fm.beginTransaction();
        Bundle temp = new Bundle();
        temp.putSerializable(SurveyConstants.KEY_SURVEY, survey);

        SurveyQuestionFragment surveyQuestionFragment = new SurveyQuestionFragment();
        surveyQuestionFragment.setArguments(temp);

        ft.replace(R.id.main_container, surveyQuestionFragment);
        ft.addToBackStack("SURVEY_QUESTION");
        ft.commit();
        // Runs the replace at once, so the question fragment is in the container when this method
        // returns.
        fm.executePendingTransactions();

    }

    public void loadSummary() {

        SurveyQuestionFragment.sizeList = SurveyQuestionModel.getInstance().getSizeList(survey.getSurveyId());
        // Puts the position one past the list size, beyond any question index: with 5 questions it
        // is 6.
        SurveyQuestionFragment.position = SurveyQuestionFragment.sizeList + 1;

        FragmentTransaction ft = fm.beginTransaction();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, including named
        // ones such as SURVEY_DESCRIPTION.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Bundle temp = new Bundle();
        temp.putSerializable(SurveyConstants.KEY_SURVEY, survey);
        // The list is cast to Serializable, so the implementation SurveyQuestionModel returns must
        // be serializable or the cast throws.
        temp.putSerializable(SurveyConstants.KEY_QUESTION, (Serializable) questionListModel);

        SurveySummaryFragment summaryFragment = new SurveySummaryFragment();
        summaryFragment.setArguments(temp);

        ft.replace(R.id.main_container, summaryFragment);
        ft.addToBackStack(null);
        ft.commit();


    }

    /**
     * Requests the question list for this survey id, using the parameters from
     * getParametersForQuestion. The method name literal has the same value as
     * SurveyConstants.SURVEY_QUESTION_GET_LIST_CLIENT.
     */
    private boolean executeTask() {
        SurveyTask task = new SurveyTask(context);
        task.setFragment(this);
        task.setKey(survey.getSurveyId());
        task.setSurveyDescriptionFragment(this);
        return task.executeTask(Action.GET_SURVEY_QUESTION_LIST, "surveyQuestionGetListClientV2",
                getParametersForQuestion());

    }

    private boolean executeTaskForSync() {
        SurveyTask task = new SurveyTask(context);
        task.setFragment(this);
        task.setKey(survey.getSurveyId());
        task.setSurveyDescriptionFragment(this);
        return task.executeTask(Action.SYNC_QUESTIONS, "surveyAnswerQuestionClientV2",
                getParametersForSyncQuestions());
    }

    private HashMap<String, Object> getParametersForQuestion() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Role and user come from the shared preferences named after the package, under "profile"
        // and "userNC". A missing entry is put as null, and "sequence" carries the survey's
        // question sequence value.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", pref.getString("profile", null));
        params.put("userNC", pref.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        params.put("sequence", survey.getSurveyQuestion());

        return params;
    }

    private HashMap<String, Object> getParametersForSyncQuestions() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", pref.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());

        // Sends every cached question of the survey as an array of {id, answer} objects, not only
        // the changed ones. Description questions get an empty answer. A JSONException drops only
        // that one question from the array.
        List<SurveyQuestionVO> questionsToSync = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId());
        JSONArray jsonArray = new JSONArray();
        for (SurveyQuestionVO temp : questionsToSync) {
            JSONObject answerJSON = new JSONObject();
            String answer = "";
            if (!SurveyConstants.DESCRIPTION.equals(temp.getQtype())) {
                answer = temp.getAnswer();
            }
            try {
                answerJSON.put("id", temp.getId());
                answerJSON.put("answer", answer);
                jsonArray.put(answerJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("answer", jsonArray);
        return params;
    }

    public static void showProgress() {
        mProgressDialog.show();
    }

    public static void hideProgress() {
        mProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the WebView together with the fragment, so the page follows the
        // fragment lifecycle.
        surveyDescription.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        surveyDescription.onPause();
    }
}
