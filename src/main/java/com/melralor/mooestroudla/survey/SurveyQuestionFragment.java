/*
 * Steps through a survey's questions one screen at a time, using the shared static list, index and
 * size, which must be set before the view is created. Next, previous and the summary menu item all
 * run the same steps: saveAnswer stores and sends a changed answer, validateDependency updates the
 * hidden flags of dependent questions, and only then does the screen move on. Because of that
 * order, loadQuestion sees the new flags when it skips past every question not marked "false" in
 * the current direction. Past the end it opens the summary fragment. Option clicks change the
 * option objects in place, and saveAnswer later joins them into the answer string.
 */
package com.melralor.mooestroudla.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.survey.model.SurveyModel;
import com.melralor.mooestroudla.survey.model.SurveyOptionVO;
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

/**
 * Shows the question at the static position, one at a time, with next and previous; hidden
 * questions are skipped. Leaving the range [0, sizeList) opens the summary. Each changed answer is
 * kept in the model and sent with the answer mashup; offline, the model marks it for upload.
 */
public class SurveyQuestionFragment extends Fragment {

    /**
     * Shared by every instance and read by index in loadQuestion, so it must be non-null before
     * onCreateView runs; loadSummary also hands it to the summary fragment.
     */
    public static List<SurveyQuestionVO> questionListModel;
    /**
     * Index of the question on screen. As a static it outlives a single fragment, and loadSummary
     * sets it to sizeList + 1.
     */
    public static int position;
    /**
     * Checked together with questionListModel.size(); whichever bound is smaller ends the range of
     * questions.
     */
    public static int sizeList;
    // 1 = moving forward, 0 = moving backward
    private static int direction = 1;

    /**
     * Read from the KEY_SURVEY argument. Its user status decides read-only mode and is moved from
     * NOT_ANSWERED to ANSWERING on the first changed answer.
     */
    private SurveyVO survey;
    private SurveyQuestionVO question;
    /**
     * False for an answered survey; option clicks are then ignored, the essay box is disabled and
     * saveAnswer returns at once.
     */
    private boolean surveyIsEnabled;
    /**
     * Kept for its window token, which loadQuestion needs to hide the keyboard.
     */
    private View mView;
    private TextView mPreviousBtn;
    private ListView mListOptions;
    private EditText mEssay;
    private RelativeLayout mQuestionContainer;
    private ImageView mImageMandatory;
    private WebView mSurveyQuestion, mDescription;

    private View.OnClickListener loadNextQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saving and updating dependents happen while question and position still refer to the
            // screen being left.
            saveAnswer();
            validateDependency(question, position);
            direction = 1;
            // loadQuestion then skips forward over hidden questions, and opens the summary if this
            // steps past the last one.
            position++;
            loadQuestion();
        }
    };

    private View.OnClickListener loadPreviousQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAnswer();
            validateDependency(question, position);
            direction = 0;
            // With direction 0, hidden questions are skipped downward; below index 0, loadQuestion
            // clamps and turns forward again.
            position--;
            loadQuestion();
        }
    };

    private AdapterView.OnItemClickListener checkOptionSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int which, long id) {
            if (!surveyIsEnabled) {
                return;
            }
            // which is the row index, and the adapter was built over this same options list, so it
            // maps straight to the option object.
            SurveyOptionVO selected = question.getOptions().get(which);
            // A single choice keeps one option at most; clicking a checked option unchecks it.
            if (SurveyConstants.SINGLECHOICE.equals(selected.getType())) {
                for (SurveyOptionVO option : question.getOptions()) {
                    if (option != selected) {
                        option.setOptionSelected(false);
                    }
                }
            }
            // For a multiple choice this toggle is the only change, so any number of options can
            // be checked.
            selected.setOptionSelected(!selected.isOptionSelected());
            ((ArrayAdapter) mListOptions.getAdapter()).notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
        // The argument must hold a SurveyVO, since its status is read below to set
        // surveyIsEnabled.
        survey = (SurveyVO) getArguments().get(SurveyConstants.KEY_SURVEY);

        mSurveyQuestion = (WebView) view.findViewById(R.id.survey_question_text_view);
        mPreviousBtn = (TextView) view.findViewById(R.id.survey_question_previous);
        Button mNextBtn = (Button) view.findViewById(R.id.survey_question_next);
        mNextBtn.setSelected(true);
        mListOptions = (ListView) view.findViewById(R.id.survey_question_option_list);
        mDescription = (WebView) view.findViewById(R.id.survey_question_description);
        mEssay = (EditText) view.findViewById(R.id.survey_question_essay);
        mQuestionContainer = (RelativeLayout) view.findViewById(R.id.survey_question_text_view_container);
        mImageMandatory = (ImageView) view.findViewById(R.id.survey_question_mandatory);
        // GONE removes the ratings block from the layout, while INVISIBLE keeps the load-more
        // view's space.
        view.findViewById(R.id.survey_question_ratings).setVisibility(View.GONE);
        view.findViewById(R.id.survey_load_more).setVisibility(View.INVISIBLE);

        mNextBtn.setOnClickListener(loadNextQuestion);
        mPreviousBtn.setOnClickListener(loadPreviousQuestion);
        mListOptions.setOnItemClickListener(checkOptionSelected);

        // An answered survey is shown read-only.
        surveyIsEnabled = !SurveyConstants.ANSWERED.equals(survey.getUserStatus());
        mEssay.setEnabled(surveyIsEnabled);
        // Must be assigned before loadQuestion, which takes its window token to hide the keyboard.
        mView = view;

        loadQuestion();
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_survey, menu);
        // Only the summary item belongs to the question screen.
        menu.removeItem(R.id.menu_survey_url);
        menu.removeItem(R.id.menu_survey_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The answer is saved and dependents updated first, so the summary gets the current state;
        // the super result is returned for every item.
        if (item.getItemId() == R.id.menu_survey_summary) {
            saveAnswer();
            validateDependency(question, position);
            loadSummary();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the question at position, skipping hidden ones in the current direction; past the last
     * question the summary opens.
     */
    public void loadQuestion() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any keyboard the essay box opened before the next screen is set up.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

        if (position < 0) {
            // Nothing visible before: stay on the first visible question.
            position = 0;
            // With direction 1, a hidden first question is skipped forward instead of stepping
            // below zero again.
            direction = 1;
        }
        // question is cleared so a later saveAnswer, for example from onPause, finds nothing to
        // store.
        if (position >= sizeList || position >= questionListModel.size()) {
            question = null;
            loadSummary();
            return;
        }
        question = questionListModel.get(position);
        // Anything but exactly "false", null included, counts as hidden. Example: moving forward
        // from 1 with question 2 hidden and 3 shown, position becomes 2, then 3, and question 3 is
        // displayed. Each call moves one step, so the recursion is at most as deep as the list.
        if (!"false".equals(question.getHidden())) {
            if (direction == 0) {
                position--;
            } else {
                position++;
            }
            loadQuestion();
            return;
        }

        // Shown for any index above 0.
        mPreviousBtn.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        mImageMandatory.setVisibility("1".equals(question.getMandatory()) ? View.VISIBLE : View.GONE);
        // All answer areas are hidden first, and below only those the question type needs are
        // shown again, so nothing from the previous question's type stays visible.
        mListOptions.setVisibility(View.GONE);
        mDescription.setVisibility(View.GONE);
        mEssay.setVisibility(View.GONE);
        mQuestionContainer.setVisibility(View.GONE);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.survey_question_title);
        actionBar.setSubtitle(null);

        String statement = question.getQuestionStatement();
        // A description page shows only its HTML statement with no input, and saveAnswer skips it.
        if (SurveyConstants.DESCRIPTION.equals(question.getQtype())) {
            actionBar.setTitle(R.string.survey_title_description);
            mDescription.setVisibility(View.VISIBLE);
            mDescription.getSettings().setDefaultTextEncodingName("utf-8");
            // A null base URL loads the statement as UTF-8 HTML with no base for relative links.
            mDescription.loadDataWithBaseURL(null, statement, "text/html", "utf-8", null);
        } else {
            mQuestionContainer.setVisibility(View.VISIBLE);
            mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
            mSurveyQuestion.loadDataWithBaseURL(null, statement, "text/html", "utf-8", null);
            if (SurveyConstants.ESSAY.equals(question.getQtype())) {
                mEssay.setVisibility(View.VISIBLE);
                // Prefilled with the stored answer, so leaving without editing normally finds no
                // change to send.
                mEssay.setText(question.getAnswer());
            } else {
                mListOptions.setVisibility(View.VISIBLE);
                // A new adapter over the question's own option list, so clicks change the model's
                // option objects directly.
                mListOptions.setAdapter(new OptionAdapter(getActivity(), question.getOptions()));
            }
        }
    }

    private void loadSummary() {
        // Position one past the last question marks the summary state, as the description does.
        position = sizeList + 1;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Back from the summary goes to the list, not to a question.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Bundle temp = new Bundle();
        temp.putSerializable(SurveyConstants.KEY_SURVEY, survey);
        // The cast needs the list implementation itself to be Serializable; the summary receives
        // it under KEY_QUESTION.
        temp.putSerializable(SurveyConstants.KEY_QUESTION, (Serializable) questionListModel);

        SurveySummaryFragment summaryFragment = new SurveySummaryFragment();
        summaryFragment.setArguments(temp);

        ft.replace(R.id.main_container, summaryFragment);
        // The summary becomes the only entry on the back stack just cleared above.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Keeps the current answer in the model and sends it when it changed.
     */
    private void saveAnswer() {
        // Returns when there is no current question (after the summary was reached), when the
        // survey is read-only, or on a description page; none of these write or send anything.
        if (question == null || !surveyIsEnabled || SurveyConstants.DESCRIPTION.equals(question.getQtype())) {
            return;
        }
        String newAnswer;
        if (SurveyConstants.ESSAY.equals(question.getQtype())) {
            // Trimmed, so text that differs only in surrounding spaces counts as unchanged.
            newAnswer = mEssay.getText().toString().trim();
        } else {
            StringBuilder selected = new StringBuilder();
            for (SurveyOptionVO option : question.getOptions()) {
                if (option.isOptionSelected()) {
                    // Checked names are joined by "|" in option order: with options A, B and C,
                    // and A and C checked, the answer is "A|C"; with none checked it is "".
                    selected.append(selected.length() > 0 ? "|" : "").append(option.getOptionName());
                }
            }
            newAnswer = selected.toString();
        }
        // An unchanged answer returns before any write or request. A null stored answer never
        // equals newAnswer, so it is replaced.
        if (newAnswer.equals(question.getAnswer())) {
            return;
        }
        question.setAnswer(newAnswer);
        // Only the first change moves the status, so the survey model file is written once per
        // survey rather than once per answer.
        if (SurveyConstants.NOT_ANSWERED.equals(survey.getUserStatus())) {
            survey.setUserStatus(SurveyConstants.ANSWERING);
            SurveyModel.getInstance().persistData();
        }
        // Writes the whole question model to its file after the answer was set on the question
        // object.
        SurveyQuestionModel.getInstance().persistData();

        // The request carries only this question's answer, built by getParameters, and uses the
        // survey id as the task key.
        SurveyTask task = new SurveyTask(getActivity());
        task.setFragment(this);
        task.setKey(survey.getSurveyId());
        task.executeTask(Action.ANSWER_QUESTION, "surveyAnswerQuestionClientV2", getParameters());
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The preferences file is named after the package; userNC is null if it was never stored.
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", pref.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        JSONArray jsonArray = new JSONArray();
        try {
            // A one-element array {"id", "answer"} for the current question; if building it
            // throws, the array is sent empty.
            jsonArray.put(new JSONObject().put("id", question.getId()).put("answer", question.getAnswer()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("answer", jsonArray);
        return params;
    }

    /**
     * Shows or hides the questions that depend on the given one, from the parent's selected
     * options ("=" shows when the option is selected, "!=" when it is not).
     */
    private void validateDependency(SurveyQuestionVO parent, int from) {
        // Only a question whose hasDependency is exactly "true" can show or hide others.
        if (parent == null || !"true".equals(parent.getHasDependency())) {
            return;
        }
        // Starts at the parent's own index, so only questions at or after it are updated.
        for (int i = from; i < questionListModel.size(); i++) {
            SurveyQuestionVO dependent = questionListModel.get(i);
            if (!parent.getId().equals(dependent.getDependsOn())) {
                continue;
            }
            boolean show = false;
            // If several options share the dependsValue name, the last one decides; if none
            // matches, show stays false and the dependent is hidden. Example: "=" with value "Yes"
            // and Yes checked gives true == true, so it is shown; "!=" gives false == true, so it
            // is hidden. Any comparator other than "=" acts as "!=".
            for (SurveyOptionVO option : parent.getOptions()) {
                if (option.getOptionName().equals(dependent.getDependsValue())) {
                    show = "=".equals(dependent.getDependsComparator()) == option.isOptionSelected();
                }
            }
            // A hidden parent hides every dependent whatever its options, so hiding carries down a
            // chain of dependencies.
            dependent.setHidden(show && "false".equals(parent.getHidden()) ? "false" : "true");
            // Recursing from i updates the dependent's own dependents using its new hidden flag.
            validateDependency(dependent, i);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The answer is kept when the screen is left in any other way than next or previous.
        saveAnswer();
        // The WebViews are paused with the fragment and resumed in onResume.
        mSurveyQuestion.onPause();
        mDescription.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSurveyQuestion.onResume();
        mDescription.onResume();
    }

    /**
     * Option rows: the option name and a check mark for the selected ones.
     */
    private static class OptionAdapter extends ArrayAdapter<SurveyOptionVO> {

        OptionAdapter(Context context, List<SurveyOptionVO> options) {
            super(context, R.layout.survey_option_cell_normal_p_style1, options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the name and icon are set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_option_cell_normal_p_style1, parent, false);
            }
            SurveyOptionVO option = getItem(position);
            ((TextView) convertView.findViewById(R.id.survey_question_option)).setText(option.getOptionName());
            ((ImageView) convertView.findViewById(R.id.survey_question_check)).setImageResource(
                    option.isOptionSelected() ? R.drawable.surveys_check_icon : R.drawable.surveys_uncheck_icon);
            return convertView;
        }
    }
}
