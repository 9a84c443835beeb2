/*
 * Sends one kind of survey request at a time for a single survey key and applies the server's
 * reply to the survey models and screens. executeTask stores the Action, sets the inherited
 * showError flag and decides from the models' refresh state and connectivity whether to call
 * callMashup; the overridden mashup callbacks then branch on that stored action to parse the JSON
 * reply, update SurveyModel or SurveyQuestionModel and persist them. The list, description and
 * summary screens are reached through the fragment setters and through static fields of those
 * fragment classes. Callers must set the key and the needed fragments before executeTask, because
 * both the request path and the callbacks read them.
 */
package com.melralor.mooestroudla.survey;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.survey.model.SurveyModel;
import com.melralor.mooestroudla.survey.model.SurveyOptionVO;
import com.melralor.mooestroudla.survey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.survey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.survey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyTask extends MelralorTask {

    /**
     * When true, the survey list is fetched even if a refresh is already flagged or the last
     * update is recent, and the inherited showError follows this value for list fetches.
     */
    private boolean forceRefresh;
    /**
     * Written on each executeTask call; every callback and the swipe-refresh helpers branch on it,
     * so they act on whichever action was started last.
     */
    private Action action;
    /**
     * Only read after a successful SEND_SURVEY, to reach the activity whose back stack is popped.
     */
    private Fragment fragment;
    /**
     * Dereferenced when a survey list reply arrives (key comparison, visibility update), so it
     * must be set before a GET_SURVEY_LIST request.
     */
    private SurveyListFragment surveyListFragment;
    private SurveyDescriptionFragment surveyDescriptionFragment;

    /**
     * Selects the per-survey entries in both models; list screen updates happen only when it
     * equals the key the list fragment currently shows.
     */
    private String key;

    

    public SurveyTask(Context context) {
        super(context);
    }

    /**
     * Returns true only when a question-list request or a connected question sync was handed to
     * callMashup successfully; every other path returns false, including a dispatched list fetch,
     * answer or survey send.
     */
    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> map) {
        this.action = action;
        switch (action) {
            case GET_SURVEY_LIST:
                // Errors for a list fetch depend on whether the user forced it, while question
                // lists and survey sends always set showError and answers and syncs never do.
                showError = forceRefresh;
                Date surveyLastUpdate = SurveyModel.getInstance().getLastUpdate(key);
                // The refresh flag is set after a list call is dispatched and cleared in every
                // list callback, so while it is set a non-forced request only shows the spinner
                // again and sends nothing.
                if (SurveyModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh();
                } else {
                    // If neither the refresh interval has passed nor a refresh was forced, nothing
                    // is sent and the spinner is left as it is.
                    if (isTimeToRefresh(surveyLastUpdate) || forceRefresh) {
                        if (doGetList(url, map)) {
                            showSwipeRefresh();
                            // Marks the request as pending; the response, error and network-error
                            // callbacks reset it to false.
                            updateIsRefresh(true);
                        } else {
                            hideSwipeRefresh();
                        }
                    }
                }
                break;
            case GET_SURVEY_QUESTION_LIST:
                showError = true;
                Date surveyQuestionLastUpdate = SurveyQuestionModel.getInstance().getLastUpdate(key);
                // A question list that is still fresh is not refetched and the method returns
                // false.
                if (isTimeToRefresh(surveyQuestionLastUpdate)) {
                    if(callMashup(url, map)){
                        return true;
                    } else {
                        // The dispatch failed, so no callback will hide the description screen's
                        // progress indicator.
                        SurveyDescriptionFragment.hideProgress();
                    }
                }
                return false;
            case ANSWER_QUESTION:
                showError = false;
                // With a connection the answer is sent at once; the OK reply needs no further
                // work.
                if (isConnectedToInternet()) {
                    callMashup(url, map);
                } else {
                    // offline: mark the answers to be synced later
                    SurveyQuestionModel.getInstance().setSync(key, true);
                    SurveyQuestionModel.getInstance().persistData();
                }
                break;
            case SYNC_QUESTIONS:
                showError = false;
                if (isConnectedToInternet()) {
                    // Offline, a sync does nothing and the sync flag stays set for a later
                    // attempt.
                    return callMashup(url, map);
                }
                break;
            case SEND_SURVEY:
                showError = true;
                // The dialog is shown only after a successful dispatch and is dismissed in the
                // SEND_SURVEY response branch.
                if(callMashup(url, map)){
                    SurveySummaryFragment.mProgressDialog.show();
                }
                break;
        }
        return false;
    }

    /**
     * For a list fetch, a network failure ends the request as a reply would: spinner hidden,
     * refresh flag cleared and last update recorded; a question-list fetch only hides its progress
     * indicator.
     */
    @Override
    public void mashupNetworkError(Object output) throws MelralorException {
        super.mashupNetworkError(output);

        if (Action.GET_SURVEY_QUESTION_LIST == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if (Action.GET_SURVEY_LIST == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        }
    }

    /**
     * Handles a failed reply exactly like a network failure, so a list or question request never
     * stays marked as in progress.
     */
    @Override
    public void mashupFinishedWithError(Object output) throws MelralorException {
        super.mashupFinishedWithError(output);

        if (Action.GET_SURVEY_QUESTION_LIST == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if (Action.GET_SURVEY_LIST == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        }
    }

    /**
     * Dispatches on the stored action; each branch reads its own top-level object from the
     * inherited response and switches on its status string.
     */
    @Override
    public void mashupFinishedWithResponse(Object output) throws MelralorException {
        super.mashupFinishedWithResponse(output);
        // Stays "ERR" when no status is read, which sends that case to the default branch and its
        // generic error toast.
        String status = "ERR";

        if (response != null) {
            switch (action) {
                case GET_SURVEY_LIST:
                    JSONArray jSurveyList = null;
                    List<SurveyVO> listSurvey = null;
                    JSONObject list = null;
                    try {
                        list = response.getJSONObject("surveyListClient");
                        if (list != null) {
                            jSurveyList = list.getJSONArray("list");
                            status = list.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                listSurvey = getListSurvey(jSurveyList);
                                // When the list screen shows this key, the adapter is cleared
                                // before the new items are added. The visible list then matches
                                // the server reply exactly, with no entries left from earlier
                                // fetches.
                                if (getSurveyListFragment().getKey().equals(key)) {
                                    SurveyListFragment.mAdapter.clear();
                                    for (SurveyVO survey : listSurvey) {
                                        SurveyListFragment.mAdapter.add(survey);
                                    }
                                    SurveyListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // The list is stored for this key even when the list screen shows
                                // a different key.
                                persistData(listSurvey);
                                break;
                            case "NOK":
                                showToast(list.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after both success and failure of parsing, so the spinner and refresh
                    // flag are always reset for a reply that arrived.
                    hideSwipeRefresh();
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().setLastUpdate(key);
                    updateLastUpdate();
                    break;
                case GET_SURVEY_QUESTION_LIST:
                    jSurveyList = null;
                    HashMap<String, Object> iMap = null;
                    try {
                        list = response.getJSONObject("questionClient");
                        if (list != null) {
                            jSurveyList = list.getJSONArray("list");
                            status = list.getString("status");
                            // The paging values are kept as strings and handed to the model
                            // together with the question list.
                            iMap = new HashMap<String, Object>();
                            iMap.put("totalMandatory", list.getString("totalMandatory"));
                            iMap.put("sizeList", list.getString("sizeList"));
                            iMap.put("startIndex", list.getString("startIndex"));
                        }
                        switch (status) {
                            case "OK":
                                List<SurveyQuestionVO> questionList = getListFromJSONArray(jSurveyList);
                                SurveyQuestionModel.getInstance().setQuestionList(key, questionList, iMap);
                                SurveyQuestionModel.getInstance().persistData();
                                // Stored in a static field, so it holds the size of the most
                                // recently loaded question list.
                                SurveyQuestionFragment.sizeList = jSurveyList.length();
                                getSurveyDescriptionFragment().questionListModel = questionList;
                                // An already answered survey opens its summary; any other status
                                // opens the questions.
                                if(getSurveyDescriptionFragment().survey.getUserStatus().equals("answered")) {
                                    getSurveyDescriptionFragment().loadSummary();
                                }else{
                                    getSurveyDescriptionFragment().loadQuestion();
                                }
                                break;
                            case "NOK":
                                showToast(list.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    // Hidden after every reply to this action, including NOK, unknown status and
                    // parse failures.
                    SurveyDescriptionFragment.hideProgress();
                    break;
                case ANSWER_QUESTION:
                    try {
                        list = response.getJSONObject("answerClient");
                        if (list != null) {
                            status = list.getString("status");
                        }
                        switch (status) {
                            // A successful answer needs no local change.
                            case "OK":

                                break;
                            case "NOK":
                                showToast(list.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    break;

                case SYNC_QUESTIONS:
                    try {
                        list = response.getJSONObject("answerClient");
                        if (list != null) {
                            status = list.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Clears the flag that the offline path of ANSWER_QUESTION sets,
                                // and persists so the cleared state survives.
                                SurveyQuestionModel.getInstance().setSync(key, false);
                                SurveyQuestionModel.getInstance().persistData();
                                break;
                            case "NOK":
                                showToast(list.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    break;
                case SEND_SURVEY:
                    try {
                        list = response.getJSONObject("sendSurveyClient");
                        if (list != null) {
                            status = list.getString("status");
                        }
                        // The dialog opened in executeTask is dismissed before the status is
                        // checked, so it closes on every parsed status; only a JSON error thrown
                        // before this line leaves it open.
                        SurveySummaryFragment.mProgressDialog.dismiss();
                        switch (status) {
                            case "OK":
                                // The list screen is told to refetch, and popping with a null name
                                // and POP_BACK_STACK_INCLUSIVE removes every back stack entry.
                                SurveyListFragment.forceToRefresh = true;
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                break;
                            case "NOK":
                                showToast(list.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    break;

            }
        } else if (Action.GET_SURVEY_LIST == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        }
    }

    /**
     * Runs only when the list screen shows this key; an update time equal to the epoch (new
     * Date(0L)) is shown as the "never" string, any other time as relative text from
     * MelralorDate.getTimeAgo.
     */
    private void updateLastUpdate() {
        if (getSurveyListFragment().getKey().equals(key)) {
            String lastUp;
            String never = getContext().getString(R.string.never);
            if (SurveyModel.getInstance().getLastUpdate(key).equals(new Date(0L))) {
                lastUp = never;
            } else {
                lastUp = MelralorDate.getTimeAgo(SurveyModel.getInstance().getLastUpdate(key).getTime());
            }
            SurveyListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUp);
        }

    }

    /**
     * Replaces the model's list for this key, then persists the whole model.
     */
    private void persistData(List<SurveyVO> listSurvey) {
        SurveyModel.getInstance().setSurveyList(key, listSurvey);
        SurveyModel.getInstance().persistData();
    }

    /**
     * Builds one SurveyVO per array element with empty-string defaults for absent fields; a null
     * array gives an empty list, and the resulting size is passed on to update the list screen's
     * empty state.
     */
    private List<SurveyVO> getListSurvey(JSONArray jSurveyList) {
        List<SurveyVO> listSurvey = new ArrayList<>();
        if (jSurveyList != null) {
            for (int i = 0; i < jSurveyList.length(); i++) {
                SurveyVO survey = new SurveyVO();
                JSONObject obj = null;
                try {
                    obj = jSurveyList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the element could not be read, obj is still null here and each field comes
                // from getStringFromJSON with that null object.
                survey.setUserStatus(getStringFromJSON(obj, "userStatus", ""));
                survey.setSurveyName(getStringFromJSON(obj, "name", ""));
                survey.setValidatyDate(getStringFromJSON(obj, "closeOn", ""));
                survey.setSurveyId(getStringFromJSON(obj, "id", ""));
                survey.setSurveyQuestion(getStringFromJSON(obj, "questions", ""));
                survey.setSurveyDescription(getStringFromJSON(obj, "description", ""));
                survey.setUrl(getStringFromJSON(obj, "url", ""));
                survey.setCornerTag(false);

                listSurvey.add(survey);
            }
        }
        // Called with 0 when the array is null or empty.
        updateVisibilityList(listSurvey.size());
        return listSurvey;
    }

    /**
     * Converts the question array into SurveyQuestionVOs, or returns null when the array itself is
     * null; per-question parse failures are printed and the question is still added with whatever
     * was read.
     */
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray jArray) {
        if (jArray != null) {
            SurveyQuestionVO surveyQuestionVO;
            List<SurveyQuestionVO> listSurveyQuestionVO = new ArrayList<SurveyQuestionVO>();
            for (int i = 0; i < jArray.length(); i++) {
                ArrayList<SurveyOptionVO> optionList = new ArrayList<SurveyOptionVO>();
                surveyQuestionVO = new SurveyQuestionVO();
                JSONObject object = null;
                HashMap<String, Object> map = null;
                try {
                    object = jArray.getJSONObject(i);
                    JSONArray jTempArray = null;
                    // "answered" holds a JSON array encoded as a string; only its first object is
                    // converted, and an empty array leaves the answered map null.
                    jTempArray = new JSONArray(getStringFromJSON(object, "answered", ""));
                    if (jTempArray.length() > 0) {
                        map = JSONObjetcToMap(jTempArray.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                surveyQuestionVO.setAnswered(map);
                String answer = getStringFromJSON(object, "answer", "");
                // The server sends "MelralorNull" for an empty value. It is stored as an empty
                // string so the screens never show the literal word.
                if (answer.equals("MelralorNull")) {
                    surveyQuestionVO.setAnswer("");
                } else {
                    surveyQuestionVO.setAnswer(answer);
                }
                String options = getStringFromJSON(object, "questionOptions", null);
                if (options != null) {
                    // The pipe is escaped because split takes a regex; "Yes|No" becomes ["Yes",
                    // "No"].
                    surveyQuestionVO.setQuestionOptions(options.split("\\|"));
                } else {
                    surveyQuestionVO.setQuestionOptions(null);
                }
                String questionStatementDisplay = getStringFromJSON(object, "questionStatementDisplay", "");
                if (questionStatementDisplay.equals("MelralorNull")) {
                    surveyQuestionVO.setQuestionStatementDisplay("");
                } else {
                    surveyQuestionVO.setQuestionStatementDisplay(questionStatementDisplay);
                }

                // Unlike the other fields, category defaults to null instead of an empty string.
                surveyQuestionVO.setCategory(getStringFromJSON(object, "category", null));
                surveyQuestionVO.setCellId(getStringFromJSON(object, "cellId", ""));
                surveyQuestionVO.setDependsComparator(getStringFromJSON(object, "dependsComparator", ""));
                surveyQuestionVO.setDependsOn(getStringFromJSON(object, "dependsOn", ""));
                surveyQuestionVO.setDependsValue(getStringFromJSON(object, "dependsValue", ""));
                surveyQuestionVO.setDisplay(getStringFromJSON(object, "display", ""));
                surveyQuestionVO.setHasDependency(getStringFromJSON(object, "hasDependency", ""));
                surveyQuestionVO.setHidden(getStringFromJSON(object, "hidden", ""));
                surveyQuestionVO.setId(getStringFromJSON(object, "id", ""));
                surveyQuestionVO.setIndexChild(getStringFromJSON(object, "indexChild", ""));
                surveyQuestionVO.setIndexParent(getStringFromJSON(object, "indexParent", ""));
                surveyQuestionVO.setIsMandatory(getStringFromJSON(object, "isMandatory", ""));
                surveyQuestionVO.setMandatory(getStringFromJSON(object, "mandatory", ""));
                surveyQuestionVO.setQtype(getStringFromJSON(object, "qtype", ""));
                surveyQuestionVO.setQuestionCorrect(getStringFromJSON(object, "questionCorrect", ""));
                surveyQuestionVO.setQuestionId(getStringFromJSON(object, "questionId", ""));
                surveyQuestionVO.setQuestionStatement(getStringFromJSON(object, "questionStatement", ""));
                surveyQuestionVO.setScore(getStringFromJSON(object, "score", ""));
                surveyQuestionVO.setStatusQuestion(getStringFromJSON(object, "statusQuestion", ""));
                surveyQuestionVO.setSurveyId(getStringFromJSON(object, "surveyId", ""));
                surveyQuestionVO.setSync(getStringFromJSON(object, "sync", ""));

                JSONArray jOptionsArray = null;
                try {
                    // "options" is also a JSON array encoded as a string; each entry needs
                    // optionName and optionSelected, and a failure stops the loop while keeping
                    // the options already added.
                    jOptionsArray = new JSONArray(getStringFromJSON(object, "options", ""));
                    for (int j = 0; j < jOptionsArray.length(); j++) {
                        SurveyOptionVO optionVO = new SurveyOptionVO();
                        JSONObject jOptionVO = jOptionsArray.getJSONObject(j);
                        optionVO.setOptionName(jOptionVO.getString("optionName"));
                        // Each option copies the question's qtype.
                        optionVO.setType(surveyQuestionVO.getQtype());
                        optionVO.setOptionSelected(false);
                        // Only the exact string "true" selects the option; any other value leaves
                        // it unselected.
                        if (jOptionVO.getString("optionSelected").equals("true")) {
                            optionVO.setOptionSelected(true);
                        }
                        optionList.add(optionVO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Always set, so a question with no readable options gets an empty list, never
                // null.
                surveyQuestionVO.setOptions(optionList);

                listSurveyQuestionVO.add(surveyQuestionVO);
            }
            return listSurveyQuestionVO;
        } else {
            return null;
        }
    }

    /**
     * Copies each key of the object as a string; the "answer" value is split on pipes into a
     * String array, so {"answer":"A|B","id":"7"} becomes answer -> ["A","B"] and id -> "7". A key
     * whose value cannot be read as a string is skipped, and the loop variable key shadows the
     * field.
     */
    private HashMap<String, Object> JSONObjetcToMap(JSONObject jTempArray) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jTempArray.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String auxString = jTempArray.getString(key);
                if (key.equals("answer")) {
                    map.put(key, auxString.split("\\|"));
                } else {
                    map.put(key, auxString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Sets the per-key flag that executeTask reads to avoid sending a second list fetch.
     */
    private void updateIsRefresh(boolean value) {
        SurveyModel.getInstance().setLastRefresh(key, value);
    }

    /**
     * Returns whether callMashup accepted the request, which decides whether the list is marked as
     * refreshing.
     */
    private boolean doGetList(String url, HashMap<String, Object> map) {
        return callMashup(url, map);
    }

    /**
     * Acts only for GET_SURVEY_LIST, so the shared callback paths can call it for any action
     * without touching the list's static swipe layout.
     */
    private void hideSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Like hideSwipeRefresh, this changes the static list layout only during a survey list action.
     */
    private void showSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Updates the empty-list state only when the list screen shows this key and its static
     * isVisible flag is set.
     */
    private void updateVisibilityList(int size) {
        if (getSurveyListFragment().getKey().equals(key)) {
            if (SurveyListFragment.isVisible) {

                SurveyListFragment.setVisibilityEmptyList(size);
            }
        }
    }

    /**
     * Needed before SEND_SURVEY, whose OK reply uses this fragment's activity.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be set before executeTask, since model lookups and screen checks use it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read only by the GET_SURVEY_LIST branch of executeTask.
     */
    public void setForceRefresh(boolean forceRefresh) { this.forceRefresh = forceRefresh; }

    public SurveyListFragment getSurveyListFragment() {
        return surveyListFragment;
    }

    /**
     * Must be set before a survey list reply arrives.
     */
    public void setSurveyListFragment(SurveyListFragment surveyListFragment) {
        this.surveyListFragment = surveyListFragment;
    }

    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    /**
     * Must be set before a question list reply with status OK, which fills this fragment's
     * question list and opens its summary or question screen.
     */
    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

}
