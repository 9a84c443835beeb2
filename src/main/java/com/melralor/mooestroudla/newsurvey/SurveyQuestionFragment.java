/*
 * Shows one survey question at a time and saves its answer when the user moves on, with navigation
 * driven by the static index position into questionListModel and bounded by sizeList. loadQuestion
 * picks the views for the current question's qtype, skips questions flagged hidden, and opens the
 * summary once the index leaves the range. The listeners change the current question's options or
 * text and stamp it with an adjusted timestamp. Navigation, the summary menu item and onPause save
 * the answer through executeTask, then re-check dependent questions with validateDependency.
 * executeTask must run before loadQuestion replaces question, because it saves whichever question
 * that field still holds.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.NewSurveyModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyOptionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionFragment extends Fragment {

  public static List<SurveyQuestionVO> questionListModel;
  public static SurveyVO survey;
  /**
   * Built in onCreateView by joining the survey id, subject id, professor id and program code; it
   * is used to look up this survey's questions and timestamp offset.
   */
  private static String key;
  /**
   * False only when the survey was already answered; passed to each option adapter so option rows
   * can be disabled.
   */
  private static boolean surveyIsEnabled;
  public static int position;
  // 1 = moving forward, 0 = moving backward
  public static int direction = 1;
  /**
   * Set to the newest created fragment in onCreateView.
   */
  public static SurveyQuestionFragment instance;
  /**
   * Kept so loadQuestion can take a window token for hiding the soft keyboard.
   */
  private static View mView;
  private static String roleKey;
  // element of the layout
  private TextView mPreviousBtn;
  private ListView mListOptions;
  private EditText mEssay;
  private RelativeLayout mQuestionContainer;
  public static RecyclerView mRatingsRecycler;
  private ImageView mImageMandatory;
  public static RatingsAdapter ratingsAdapter;
  private ImageView mLoadMore;
  private WebView mSurveyQuestion, mDescription;
  /**
   * Refreshed on each loadQuestion with the questions whose hidden flag is "false".
   */
  public static List<SurveyQuestionVO> questionsVisibles;
  // list of variables to the different types of questions
  private SurveyConstants.TYPE type;
  /**
   * Never assigned in this class; loadQuestion treats any position at or above it as past the last
   * question and opens the summary.
   */
  public static int sizeList;
  private NewSurveyActivity activity;
  private SurveyQuestionAdapter mQuestionAdapter;
  /**
   * True from onCreateView or onResume until onPause.
   */
  public static boolean visible;
  /**
   * The question now on screen, which all listeners read and change; it is set to null when the
   * summary opens, so later saves and dependency checks do nothing.
   */
  private SurveyQuestionVO question;

  private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  };

  /**
   * Makes a scale question behave as a single choice: only the tapped option stays selected, and
   * tapping it again keeps it selected.
   */
  private View.OnClickListener onRatingsItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
      final int adapterPosition = holder.getAdapterPosition();
      TextView title = (TextView) holder.itemView.findViewById(R.id.title);
      SurveyOptionVO item = question.getOptions().get(adapterPosition);
      // Every option except the tapped one is cleared, so exactly one option is selected after the
      // loop.
      for (int i = 0; i < question.getOptions().size(); i++) {
        if (i != adapterPosition) {
          question.getOptions().get(i).setOptionSelected(false);
        } else if (i == adapterPosition) {
          question.getOptions().get(adapterPosition).setOptionSelected(true);
        }
      }

      if (ratingsAdapter != null) {
        ratingsAdapter.notifyDataSetChanged();
      }
      // The stored time is device seconds plus an offset from the model; for example 1000 s with
      // an offset of -5 gives 995.
      long timestampDiff = SurveyQuestionModel.getInstance().getDiffTimestamp(key);
      long timestampCurrentQuestion = System.currentTimeMillis() / 1000;
      question.setTimestamp(timestampCurrentQuestion + timestampDiff);
      // Marks the question as changed so a later sync picks it up.
      question.setSync(false);
    }
  };

  /**
   * Toggles a choice option; rows the adapter reports as disabled ignore taps.
   */
  private AdapterView.OnItemClickListener checkOptionSelected = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int which, long arg3) {
      if (mQuestionAdapter.isEnabled(which)) {
        SurveyOptionVO optionSelected = question.getOptions().get(which);
        ImageView checkBtn = (ImageView) v.findViewById(R.id.survey_question_check);

        // The check uses the option's own type, so the other options are cleared only for
        // single-choice options.
        if (optionSelected.getType().equals("singlechoice")) {
          for (int i = 0; i < question.getOptions().size(); i++) {
            if (i != which) {
              // Only rows on screen can have their icon reset; rows off screen just get their
              // model flag cleared.
              View vAux = getViewByPosition(i);
              if (vAux != null) {
                ImageView cBtn = (ImageView) vAux.findViewById(R.id.survey_question_check);
                cBtn.setImageResource(R.drawable.surveys_uncheck_icon);
              }
              question.getOptions().get(i).setOptionSelected(false);
            }
          }
        }

        // Tapping an option that is already selected clears it, so a single-choice question can be
        // left with nothing selected.
        if (optionSelected.isOptionSelected()) { // is checked
          checkBtn.setImageResource(R.drawable.surveys_uncheck_icon);
          optionSelected.setOptionSelected(false);
        } else { // is unchecked
          checkBtn.setImageResource(R.drawable.surveys_check_icon);
          optionSelected.setOptionSelected(true);
        }
        long timestampDiff = SurveyQuestionModel.getInstance().getDiffTimestamp(key);
        long timestampCurrentQuestion = System.currentTimeMillis() / 1000;
        question.setTimestamp(timestampCurrentQuestion + timestampDiff);
        question.setSync(false);
      }
    }
  };

  /**
   * The answer itself is only stored by persistAnswer; this watcher just stamps the time and
   * clears the sync flag whenever the text differs from the last saved answer.
   */
  private TextWatcher checkAnswerWrite = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      if (!question.getAnswer().equals(s.toString())) {
        long timestampDiff = SurveyQuestionModel.getInstance().getDiffTimestamp(key);
        long timestampCurrentQuestion = System.currentTimeMillis() / 1000;
        question.setTimestamp(timestampCurrentQuestion + timestampDiff);
        question.setSync(false);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  };

  /**
   * position is raised before executeTask, but question still holds the old question at that
   * point, so the old answer is saved and its dependents are scanned from the new index.
   */
  private View.OnClickListener loadNextQuestion = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (position < sizeList) {
        direction = 1;
        position++;
        executeTask();
        validateDependency(question, position);
        loadQuestion();
      } else {
        executeTask();
        loadSummary();
      }
    }
  };

  /**
   * Shows the full statement in a dialog; the trigger icon is visible only for statements of 500
   * characters or more.
   */
  private View.OnClickListener showAlertQuestion = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      WebView web = new WebView(getActivity());
      String html = question.getQuestionStatement();
      web.getSettings().setDefaultTextEncodingName("utf-8");
      web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

      String text = getString(R.string.ok);
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
      alertDialog.setView(web);
      alertDialog.setPositiveButton(text, dismissListener);

      alertDialog.show();
    }
  };

  /**
   * There is no lower-bound check here because the previous button is shown only when position is
   * greater than 0.
   */
  private View.OnClickListener loadPreviousQuestion = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      direction = 0;
      position--;
      executeTask();
      validateDependency(question, position);
      loadQuestion();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
    view.setBackgroundColor(getResources().getColor(android.R.color.white));

    activity = (NewSurveyActivity) getActivity();

    instance = this;
    // If no arguments are given, survey and key keep their earlier static values, and survey is
    // read unconditionally below.
    if (getArguments() != null) {
      survey = (SurveyVO) getArguments().get("survey");
      key = survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();
      type = (SurveyConstants.TYPE) getArguments().get("type");
      roleKey = (String) getArguments().get("key");
    }

    // element of the layout
    mSurveyQuestion = (WebView) view.findViewById(R.id.survey_question_text_view);
    mPreviousBtn = (Button) view.findViewById(R.id.survey_question_previous);
    Button mNextBtn = (Button) view.findViewById(R.id.survey_question_next);
    mNextBtn.setSelected(true);
    mListOptions = (ListView) view.findViewById(R.id.survey_question_option_list);
    mDescription = (WebView) view.findViewById(R.id.survey_question_description);
    mEssay = (EditText) view.findViewById(R.id.survey_question_essay);
    mQuestionContainer = (RelativeLayout) view.findViewById(R.id.survey_question_text_view_container);
    mImageMandatory = (ImageView) view.findViewById(R.id.survey_question_mandatory);
    mRatingsRecycler = (RecyclerView) view.findViewById(R.id.survey_question_ratings);

    mEssay.addTextChangedListener(checkAnswerWrite); // Register listener in EditText
    mNextBtn.setOnClickListener(loadNextQuestion);
    mPreviousBtn.setOnClickListener(loadPreviousQuestion);

    surveyIsEnabled = true;
    // check if the survey have already been done, if so, we should disable everything on the surveys
    if ("answered".equals(survey.getUserStatus())) {
      disableAllQuestions();
      surveyIsEnabled = false;
    } else if ("not answered".equals(survey.getUserStatus())) {
      // mark the survey as being answered
      survey.setUserStatus("answering");
    }

    // mView and mLoadMore must be set before loadQuestion runs, because loadQuestion uses both.
    mView = view;

    mLoadMore = (ImageView) view.findViewById(R.id.survey_load_more);
    mLoadMore.setOnClickListener(showAlertQuestion);

    loadQuestion();
    setHasOptionsMenu(true);
    visible = true;

    return view;
  }

  // get list of questions depending on its availability
  public static List<SurveyQuestionVO> getQuestionList() {
    List<SurveyQuestionVO> listaAux = SurveyQuestionModel.getInstance().getQuestionList(key);
    List<SurveyQuestionVO> lista = new ArrayList<>();

    for (SurveyQuestionVO aux1 : listaAux) {
      if (aux1.getHidden().equals("false")) {
        lista.add(aux1);
      }
    }
    return lista;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_survey, menu);

    // Removes the url and send items from the shared survey menu, which leaves the summary action
    // available.
    menu.removeItem(R.id.menu_survey_url);
    menu.removeItem(R.id.menu_survey_send);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_survey_summary) {
      loadSummary();
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * Shows the question at position, or the summary when position is outside 0 to sizeList-1.
   */
  public void loadQuestion() {
    questionsVisibles = getQuestionList();
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);

    mPreviousBtn.setVisibility(View.INVISIBLE);
    // The previous button shows only for positions 1 through sizeList-1.
    if (position > 0 && position < sizeList) {
      mPreviousBtn.setVisibility(View.VISIBLE);
    }
    // get the current question
    if (position < sizeList && position >= 0) {
      question = questionListModel.get(position);
      // Hidden questions are skipped by stepping one place in the current direction and calling
      // this method again. For example, if question 3 is hidden while moving forward, question 4
      // loads. If every earlier question is hidden, position falls to -1 and the else branch opens
      // the summary.
      if (question.getHidden().equals("true")) {
        if (direction == 0) {
          SurveyQuestionFragment.position--;
        } else {
          SurveyQuestionFragment.position++;
        }
        loadQuestion();
        return;
      }

      String questionType = question.getQtype();

      // A qtype that matches no case leaves this at -1, so no switch branch runs and every answer
      // view stays hidden.
      int typeQuestion = -1;
      if (question.getMandatory().equals("1")) {
        mImageMandatory.setVisibility(View.VISIBLE);
      } else {
        mImageMandatory.setVisibility(View.GONE);
      }

      // hide all options for this question
      hideAllQuestions();

      // set toolbar text
      activity.setTitle(getString(R.string.survey_question_title));
      // option "see more" only shown for long statements
      mLoadMore.setVisibility(View.VISIBLE);
      // The 500 limit counts the characters of the raw HTML statement, tags included.
      if (question.getQuestionStatement().length() < 500) {
        mLoadMore.setVisibility(View.INVISIBLE);
      }

      switch (questionType) {
        case "description":
          typeQuestion = 0;
          break;
        case "essay":
          typeQuestion = 1;
          break;
        case "singlechoice":
          typeQuestion = 2;
          break;
        case "multichoice":
          typeQuestion = 3;
          break;
        case "scale":
          typeQuestion = 4;
          break;
      }

      switch (typeQuestion) {
        case 0: // description
          activity.setTitle(getString(R.string.survey_title_description));
          showDescription();
          // set the question description
          String questionstatement = question.getQuestionStatement();
          mDescription.getSettings().setDefaultTextEncodingName("utf-8");
          mDescription.loadDataWithBaseURL(null, questionstatement, "text/html", "utf-8", null);
          break;
        case 1: // essay
          showQuestionContainer();
          showEssay();
          // set the question description
          String essaystatement = question.getQuestionStatement();
          mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
          mSurveyQuestion.loadDataWithBaseURL(null, essaystatement, "text/html", "utf-8", null);
          mEssay.setText(question.getAnswer());
          break;
        case 2: // single choice question
        case 3: // multichoice question
          showQuestionContainer();
          showListOption();
          // set the question description
          String questionstatements = question.getQuestionStatement();
          mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
          mSurveyQuestion.loadDataWithBaseURL(null, questionstatements, "text/html", "utf-8", null);
          // A new adapter is built for each load, so the check icons come from each option's
          // selected flag.
          mQuestionAdapter =
              new SurveyQuestionAdapter(getActivity(), question.getOptions(), surveyIsEnabled);
          mListOptions.setAdapter(mQuestionAdapter);
          mListOptions.setOnItemClickListener(checkOptionSelected);
          break;
        case 4: // scale question
          showQuestionContainer();
          showRatingsView();
          String scalestatement = question.getQuestionStatement();
          mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
          mSurveyQuestion.loadDataWithBaseURL(null, scalestatement, "text/html", "utf-8", null);

          // Scale options are laid out five per row.
          GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
          mRatingsRecycler.setLayoutManager(gridLayoutManager);
          ratingsAdapter = new RatingsAdapter(getActivity(), this.question.getOptions());
          mRatingsRecycler.setAdapter(ratingsAdapter);
          ratingsAdapter.setItemClickListener(onRatingsItemClickListener);
          break;
      }
    } else {
      // there are no more questions so lets create the summary and start
      // the question shown last was already saved by the caller, and question may point to a
      // skipped hidden question here, so nothing is saved for it
      question = null;
      loadSummary(); // create the summary page and start
    }
  }

  // get element depending of the position (according to the ListView)
  public View getViewByPosition(int pos) {
    int firstListItemPosition =
        mListOptions.getFirstVisiblePosition() - mListOptions.getHeaderViewsCount();
    int lastListItemPosition = firstListItemPosition + mListOptions.getChildCount() - 1;
    if (pos < firstListItemPosition || pos > lastListItemPosition) {
      return null;
    } else {
      int childIndex = pos - firstListItemPosition;
      return mListOptions.getChildAt(childIndex);
    }
  }

  // load the summary fragment
  private void loadSummary() {
    if (question != null) {
      // save the current data on the current question
      executeTask();
      // check for dependencies in case the current position is a "mother"
      validateDependency(question, position);
    }

    // lets go to the survey summary
    position++;
    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentTransaction tx = fm.beginTransaction();
    // The pop is queued on the manager itself and is separate from tx, which is committed below.
    fm.popBackStack("SURVEY_QUESTION", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    // put the data on the bundle
    Bundle bundle = new Bundle();
    bundle.putSerializable("survey", survey);
    bundle.putSerializable("questions", (Serializable) questionListModel);
    bundle.putSerializable("type", type);
    bundle.putString("key", roleKey);

    // pass the bundle to the summary fragment
    SurveySummaryFragment surveyFragment = new SurveySummaryFragment();
    surveyFragment.setArguments(bundle);

    // start the summary fragment
    tx.replace(R.id.main_container, surveyFragment, "SURVEY_SUMMARY");

    tx.commit();
    // Runs the pending pop and replace at once, so the summary is attached when this method
    // returns.
    fm.executePendingTransactions();
  }

  // validates if the dependencies criteria is filled otherwise hide the question
  public void validateDependency(SurveyQuestionVO Pregunta, int posicion) {

    if (Pregunta != null) {
      if (Pregunta.getHasDependency().equals("true")) {

        // index always equals i when it is read, so each step looks at question i.
        int index = posicion;
        for (int i = posicion; i < questionListModel.size(); i++) {

          SurveyQuestionVO dependiente = questionListModel.get(index);
          index++;

          if (!dependiente.getDependsOn().equals("null")) {
            // get id of the question this is dependent on
            String id = dependiente.getDependsOn();
            String compa = dependiente.getDependsComparator();
            String dependsvalue = dependiente.getDependsValue();
            try {
              // indexParent is a position in questionListModel, not an id; the parent's id must
              // still match dependsOn before anything changes.
              Integer padre = Integer.parseInt(dependiente.getIndexParent());

              SurveyQuestionVO padrePregunta = questionListModel.get(padre);

              if (padrePregunta.getId().equals(id)) {
                int cont = 0;
                for (SurveyOptionVO opt : padrePregunta.getOptions()) {
                  if (compa.equals("=")) {
                    if (opt.getOptionName().equals(dependsvalue) && opt.isOptionSelected()) {
                      cont++;
                    }
                  } else if (compa.equals("!=")) {
                    if (opt.getOptionName().equals(dependsvalue) && !opt.isOptionSelected()) {
                      cont++;
                    }
                  }
                }
                // A hidden parent always hides its dependents, even when the value matches.
                if (cont > 0 && padrePregunta.getHidden().equals("false")) {
                  dependiente.setHidden("false");
                  // check next question for the parent question if it's mandatory or not
                  if (padrePregunta.getMandatory().equals("1")) {
                    // If a mandatory parent has a blank answer, the dependent stays hidden even
                    // when an option matches.
                    if (padrePregunta.getAnswer().trim().length() == 0) {
                      dependiente.setHidden("true");
                    }
                  }
                } else {
                  dependiente.setHidden("true");
                }

                // make sure we don't send the question we are on and verify again if another questions has
                // dependency
                if (dependiente.getHasDependency().equals("true")
                    && !Pregunta.getId().equals(dependiente.getId())) {
                  // Dependents that have dependents of their own are re-checked by scanning from
                  // their own index; the id check keeps the question that started the scan from
                  // recursing into itself.
                  validateDependency(dependiente, i);
                }
              }
            } catch (NumberFormatException exception) {
              Log.i("SURVEY QUESTIONS", "Number format exception while parsing indexParent.");
              // A parent index that cannot be parsed ends the whole scan, including any questions
              // after this one.
              return;
            }
          }
        }
      }
    }
  }

  // save the current data on the current question and sync it
  private void executeTask() {
    if (question != null) {
      if ("answered".equals(survey.getUserStatus())) {
        return;
      }
      String result = persistAnswer();
      if (result != null) {
        SurveyTask task = new SurveyTask(getActivity());
        task.setFragment(this);
        task.setKey(key);
        task.setRole(roleKey);
        task.setSurveyQuestions(survey.getSurveyQuestion());
        task.setSurvey(survey);
        task.executeTask(Action.ACTION_SYNC_QUESTIONS, "CovidSyncQuestionsClientV1", null);

      }
    }
  }

  // process the question answer
  private String persistAnswer() {
    String type = question.getQtype();
    if ("description".equals(type)
        || "answered".equals(survey.getUserStatus())) {
      return null;
    }

    String lastAnswer = question.getAnswer();
    String newAnswer = "";

    if ("singlechoice".equals(type)
        || "multichoice".equals(type)
        || "scale".equals(type)) {
      // Selected options are joined by their option type with "|"; for example, selected types "2"
      // and "5" give "2|5", and no selection gives an empty answer.
      StringBuilder selected = new StringBuilder();
      for (SurveyOptionVO option : question.getOptions()) {
        if (option.isOptionSelected()) {
          selected.append(option.getOptionType()).append("|");

        }
      }
      if (selected.length() > 0) {
        newAnswer = selected.substring(0, (selected.length() - 1));
        question.setAnswer(newAnswer);
      } else {
        question.setAnswer("");
      }

    } else if ("essay".equals(type)) {
      // The text is trimmed, so edits that only add leading or trailing spaces count as no change.
      String essayText = mEssay.getText().toString().trim();
      newAnswer = essayText;
      question.setAnswer(essayText);

    }

    // verify if the actual answer is different than the last saved if not, no need to update anything
    if (lastAnswer.equals(newAnswer)) {
      return null;
    }

    // update the survey status
    survey.setUserStatus("answering");

    // persist the data
    NewSurveyModel.getInstance().persistData();


    SurveyQuestionModel.getInstance().persistData();
    return newAnswer;
  }

  private void showListOption() {
    mListOptions.setVisibility(View.VISIBLE);
  }

  private void hideListOption() {
    mListOptions.setVisibility(View.GONE);
  }

  private void showDescription() {
    mDescription.setVisibility(View.VISIBLE);
  }

  private void hideDescription() {
    mDescription.setVisibility(View.GONE);
  }

  private void showEssay() {
    mEssay.setVisibility(View.VISIBLE);
  }

  private void hideEssay() {
    mEssay.setVisibility(View.GONE);
  }

  private void showQuestionContainer() {
    mQuestionContainer.setVisibility(View.VISIBLE);
  }

  private void hideQuestionContainer() {
    mQuestionContainer.setVisibility(View.GONE);
  }

  private void showRatingsView() {
    mRatingsRecycler.setVisibility(View.VISIBLE);
  }

  private void hideRatingsView() {
    mRatingsRecycler.setVisibility(View.GONE);
  }



  private void hideAllQuestions() {
    hideListOption();
    hideDescription();
    hideEssay();
    hideQuestionContainer();
    hideRatingsView();
  }

  /**
   * Called only for answered surveys; the option adapters receive surveyIsEnabled false as well.
   */
  private void disableAllQuestions() {
    mListOptions.setClickable(false);
    mEssay.setEnabled(false);
    mDescription.setEnabled(false);
  }

  /**
   * Leaving the screen saves the current answer and re-checks dependents before the web views
   * pause; after the summary opens, question is null and both calls do nothing.
   */
  @Override
  public void onPause() {
    super.onPause();
    executeTask();
    validateDependency(question, position);

    visible = false;

    if (mSurveyQuestion != null) {
      mSurveyQuestion.onPause();
    }

    if (mDescription != null) {
      mDescription.onPause();
    }
  }

  /**
   * Resumes the web views paused in onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    visible = true;
    if (mSurveyQuestion != null) {
      mSurveyQuestion.onResume();
    }

    if (mDescription != null) {
      mDescription.onResume();
    }
  }
}
