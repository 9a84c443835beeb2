package com.melralor.mooestroudla.newsurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyResultVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * Shows a survey's HTML description and a button that fetches its questions and opens the first
 * one to answer, or the summary when the survey is answered. The static members are reached by
 * SurveyTask when the replies arrive.
 */
public class SurveyDescriptionFragment extends Fragment {

    public static ProgressDialog mProgressDialog;
    /** True while this screen is in the foreground (onResume to onPause). */
    public static boolean isVisible;
    private static NewSurveyActivity activity;

    private SurveyVO survey;
    private SurveyConstants.TYPE type;
    private String roleKey;
    private String key;
    private WebView surveyDescription;

    private View.OnClickListener loadQuestionScreen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startQuestions();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_list_description_normal_p_style1, container, false);

        Bundle args = getArguments();
        survey = (SurveyVO) args.get(SurveyConstants.KEY_SURVEY);
        type = (SurveyConstants.TYPE) args.get("type");
        roleKey = args.getString("key");
        // The same key the question and summary screens build for the question model.
        key = survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();

        if (getActivity() instanceof NewSurveyActivity) {
            activity = (NewSurveyActivity) getActivity();
            activity.setTitle(getString(R.string.survey_title_description));
            activity.setSubtitle(null);
        }

        surveyDescription = (WebView) view.findViewById(R.id.survey_list_description);
        surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
        surveyDescription.loadDataWithBaseURL(null, survey.getSurveyDescription(), "text/html", "utf-8", null);

        Button startQuestions = (Button) view.findViewById(R.id.survey_beginbutton);
        startQuestions.setSelected(true);
        startQuestions.setOnClickListener(loadQuestionScreen);
        if (SurveyConstants.ANSWERING.equals(survey.getUserStatus())) {
            startQuestions.setText(getString(R.string.survey_continue));
        } else if (SurveyConstants.ANSWERED.equals(survey.getUserStatus())) {
            startQuestions.setText(getString(R.string.survey_summary));
        } else {
            startQuestions.setText(getString(R.string.survey_start));
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    /**
     * Fetches the questions; the reply opens the question screen (or the summary).
     */
    public void startQuestions() {
        // The sequence value "null" as text means the survey has no questions.
        if ("null".equals(survey.getSurveyQuestion())) {
            Toast.makeText(getActivity(), getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
            return;
        }
        SurveyTask task = new SurveyTask(getActivity());
        task.setForceRefresh(true);
        task.setFragment(this);
        task.setKey(key);
        task.setRole(roleKey);
        task.setSurvey(survey);
        task.setSurveyQuestions(survey.getSurveyQuestion());
        task.setSurveyDescriptionFragment(this);
        if (task.executeTask(Action.ACTION_GET_SURVEY_QUESTION_LIST, "CovidGetQuestionListClientV1", getParameters())) {
            mProgressDialog.show();
        }
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        if ("public".equals(roleKey)) {
            params.put("roleId", "public");
            params.put("userId", sp.getString(SurveyConstants.KEY_RUT, ""));
            params.put("userNC", sp.getString(SurveyConstants.KEY_EMAIL, ""));
        } else {
            params.put("roleId", sp.getString("profile", null));
            params.put("userId", sp.getString("userNC", null));
            params.put("userNC", sp.getString("userNC", null));
        }
        params.put("surveyId", survey.getSurveyId());
        params.put("subjectId", survey.getSubjectId());
        params.put("professorId", survey.getProfessorId());
        params.put("programCode", survey.getProgramCode());
        params.put("sequence", survey.getSurveyQuestion());
        return params;
    }

    /**
     * Opens the question screen: at the start for a new survey, at the first visible question
     * still unanswered for a survey in progress.
     */
    public void loadQuestion() {
        List<SurveyQuestionVO> questions = SurveyQuestionModel.getInstance().getQuestionList(key);
        int position = 0;
        if (SurveyConstants.ANSWERING.equals(survey.getUserStatus())) {
            for (int i = 0; i < questions.size(); i++) {
                SurveyQuestionVO question = questions.get(i);
                if (!SurveyConstants.DESCRIPTION.equals(question.getQtype()) && "false".equals(question.getHidden())
                        && question.getAnswer().length() == 0) {
                    position = i;
                    break;
                }
            }
        }

        SurveyQuestionFragment.sizeList = questions.size();
        SurveyQuestionFragment.position = position;
        SurveyQuestionFragment.direction = 1;
        SurveyQuestionFragment.questionListModel = questions;

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new SurveyQuestionFragment();
        fragment.setArguments(getArgumentsForNext());
        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("SURVEY_QUESTION");
        ft.commit();
        fm.executePendingTransactions();
    }

    public void loadSummary() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new SurveySummaryFragment();
        fragment.setArguments(getArgumentsForNext());
        ft.replace(R.id.main_container, fragment, "SURVEY_SUMMARY");
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }

    private Bundle getArgumentsForNext() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SurveyConstants.KEY_SURVEY, survey);
        bundle.putSerializable("type", type);
        bundle.putString("key", roleKey);
        return bundle;
    }

    public static void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the result of a publish sent while this screen was in front.
     */
    public static void navigateToResultFragment(SurveyResultVO srvResult) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SurveyConstants.KEY_SURVEY_RESULTS, srvResult);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment frg = new SurveyResultFragment();
            frg.setArguments(bundle);
            ft.replace(R.id.main_container, frg, "SURVEY_RESULT");
            ft.addToBackStack("SURVEY_RESULT");
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        surveyDescription.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        surveyDescription.onPause();
    }
}
