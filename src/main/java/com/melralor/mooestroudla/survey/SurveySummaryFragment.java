/*
 * Builds the survey summary screen from the fragment arguments "survey" and "questions", keeping
 * only the questions whose hidden flag is "false" in questionsVisibles. That one list drives the
 * adapter rows, the percentage-answered label, the mandatory-answer check, the send payload and
 * the row-click lookup, so their positions always line up. The send menu item first checks
 * mandatory answers and then hands the payload to SurveyTask; otherwise it shows the shared alert.
 * onCreateView must run before any menu or click handling, because it sets questionsVisibles and
 * the alert.
 */
package com.melralor.mooestroudla.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.survey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.survey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.survey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveySummaryFragment extends FragmentMelralor {

  /**
   * Public and static, and a new dialog is assigned on every onCreateView, so it always refers to
   * the most recently built view's non-cancelable, indeterminate "sending" dialog.
   */
  public static ProgressDialog mProgressDialog;

  private static final String SCREEN_NAME = "SURVEY SUMMARY";

  private SurveyVO survey;
  private List<SurveyQuestionVO> questions;
  /**
   * Same instance and order as the adapter's data, so a ListView position indexes straight into
   * it.
   */
  private List<SurveyQuestionVO> questionsVisibles;

  private String alertError;
  private AlertDialog.Builder alert;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.survey_short_view_normal_p_style1, container, false);

    //Get Arguments
    Bundle bundle = getArguments();
    // Both argument keys must be present, and the casts assume the types stored under them; a
    // missing bundle or key fails here or at the first use.
    survey = (SurveyVO) bundle.get("survey");
    questions = (List<SurveyQuestionVO>) bundle.get("questions");

    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    actionBar.setTitle(R.string.survey_questions_summary_title);
    actionBar.setSubtitle(null);

    TextView surveyTitle = (TextView) view.findViewById(R.id.survey_full_title_text_view);
    surveyTitle.setText(survey.getSurveyName());
    TextView surveyPublishDate = (TextView) view.findViewById(R.id.survey_publish_date);
    TextView surveyPercentAnswered = (TextView) view.findViewById(R.id.survey_short_total_percent_answered);
    ListView surveyQuestionList = (ListView) view.findViewById(R.id.survey_question_list);

    // Filled before the adapter is built and before calculatePercentage runs, since both read it.
    questionsVisibles = getQuestionList();
    // Set data
    SurveySummaryAdapter adapter = new SurveySummaryAdapter(getActivity(), questionsVisibles);
    surveyQuestionList.setAdapter(adapter);
    surveyQuestionList.setOnItemClickListener(loadQuestion);

    String tittleOk = getString(R.string.ok);
    alertError = getString(R.string.survey_alert_mandatory);
    String tittleMessage = getString(R.string.sending);
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setMessage(tittleMessage);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(false);

    // Clase Alert
    alert = new AlertDialog.Builder(getActivity());
    // A null listener means OK only dismisses the dialog.
    alert.setPositiveButton(tittleOk, null);

    // Rellenado de pantalla resumen
    surveyPublishDate.setText(survey.getValidatyDate());
    // Computed once while the view is built, so the label shows the answers as they were at that
    // moment.
    surveyPercentAnswered.setText(Integer.toString(calculatePercentage()) + "%");

    setHasOptionsMenu(true);

    // Cierra el teclado virtual
    InputMethodManager imm = (InputMethodManager) getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.menu_survey, menu);
    // Remove the summary item; remove the url item when there is no url and the send item when the survey is answered
    menu.removeItem(R.id.menu_survey_summary);

    if (survey.getUrl().equals("")) {
      menu.removeItem(R.id.menu_survey_url);
    }

    // Only the exact status "answered" hides the send item; any other value keeps it.
    if(survey.getUserStatus().equals("answered")) {
      menu.removeItem(R.id.menu_survey_send);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_survey_send:
        // The send task starts only when no visible mandatory question is unanswered; otherwise
        // the mandatory-answer message is shown and nothing is sent.
        if(thereQuestionRequired()) {
          executeTask();
        } else {
          showAlert(alertError);
        }
        break;
      case R.id.menu_survey_url:
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(survey.getUrl()));
        startActivity(i);
        break;
    }
    // The superclass is called for every item, including the two handled here, and its result is
    // returned.
    return super.onOptionsItemSelected(item);
  }


  /**
   * Keeps a question only when getHidden() is exactly "false", so "true", "FALSE" or any other
   * value excludes it; the original order is kept.
   */
  private List<SurveyQuestionVO> getQuestionList() {

    List<SurveyQuestionVO> result = new ArrayList<SurveyQuestionVO>();

    for (SurveyQuestionVO question : questions) {
      if(question.getHidden().equals("false")) {
        result.add(question);
      }
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
  }

  /**
   * Despite its name, returns true when sending may go ahead; an empty visible list also returns
   * true.
   */
  private boolean thereQuestionRequired() {
    for (SurveyQuestionVO question : questionsVisibles) {
      String answer = question.getAnswer();
      answer = answer.trim();
      String mandatory = question.getMandatory();

      // An answer of "MelralorNull" or only whitespace counts as unanswered; only mandatory "1"
      // questions block sending. Description items are checked here too, so a mandatory
      // description without an answer also blocks.
      if((answer.equals("MelralorNull") || answer.length() == 0) && mandatory.equals("1")) {
        return false;
      }
    }
    return true;
  }

  private void executeTask() {
    SurveyTask task = new SurveyTask(getActivity());
    task.setFragment(SurveySummaryFragment.this);
    // The fragment is attached before execution, presumably so the task can reach it; the payload
    // is built at call time from the current answers.
    task.executeTask(Action.SEND_SURVEY, "surveySendSurveyClientV2", getParameters());
  }

  private HashMap<String, Object> getParameters() {
    HashMap<String, Object> params = new HashMap<String, Object>();
    SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

    // When a preference is missing, its value is sent as null.
    params.put("userNC", sharedPref.getString("userNC", null));
    params.put("roleId", sharedPref.getString("profile", null));
    params.put("surveyId", survey.getSurveyId());
    params.put("answers", getAnswerToSend());

    return params;
  }

  /**
   * Description items are left out. The hidden value is always "false" here, because only visible
   * questions are iterated.
   */
  private JSONArray getAnswerToSend() {

    JSONArray jsonArray = new JSONArray();

    for(SurveyQuestionVO question : questionsVisibles) {

      if (!"description".equals(question.getQtype())){

        JSONObject jsonResult = new JSONObject();
        try {
          jsonResult.put("id", question.getId());
          // The raw answer is sent, so an unanswered optional question goes out as "MelralorNull"
          // or an empty string.
          jsonResult.put("answer", question.getAnswer());
          jsonResult.put("hidden", question.getHidden());
          jsonArray.put(jsonResult);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    return jsonArray;
  }

  /**
   * Counts answered non-description questions out of all non-description visible ones. For
   * example, 5 visible questions with 1 description and 3 answered give round(3*100/4) = 75.
   */
  private int calculatePercentage() {
    String qtype;
    String answer;
    double sizeList = questionsVisibles.size();
    double numerator = 0;
    double nDescription = 0.0;


    for(SurveyQuestionVO question : questionsVisibles) {

      qtype = question.getQtype();
      answer = question.getAnswer();

      if (qtype.equals("description")) {
        nDescription = nDescription + 1;
      } else {
        // The answer is not trimmed here, unlike in thereQuestionRequired, so a whitespace-only
        // answer counts as answered for the percentage.
        if (!(answer.equals("MelralorNull") || answer.length() <= 0)) {
          numerator = numerator + 1;
        }
      }
    }

    return (int) (double) Math.round((numerator*100/(sizeList-nDescription)));

  }

  /**
   * The single builder is reused; each call replaces its message and shows a new dialog.
   */
  public void showAlert(String message) {
    alert.setMessage(message);
    alert.show();
  }

  private AdapterView.OnItemClickListener loadQuestion = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
      SurveyQuestionFragment newFragment = new SurveyQuestionFragment();
      // Position indexes the visible list shown in the adapter; the question fragment gets the
      // model list for the whole survey, so the row's question is looked up in it.
      SurveyQuestionFragment.questionListModel = SurveyQuestionModel.getInstance().getQuestionList(survey.getSurveyId());
      // indexOf relies on SurveyQuestionVO equality against the model's list and yields -1 when
      // the visible question is not found there.
      SurveyQuestionFragment.position = SurveyQuestionFragment.questionListModel.indexOf(questionsVisibles.get(position));
      Bundle args = new Bundle();
      args.putSerializable("survey", survey);
      // Only the survey goes in the arguments; the question list and position travel through
      // static fields, which must be set before the transaction commits.
      newFragment.setArguments(args);
      mFragmentTransaction.replace(R.id.main_container, newFragment);
      // Adding to the back stack lets Back return to this summary screen.
      mFragmentTransaction.addToBackStack(null);
      mFragmentTransaction.commit();
    }
  };

}
