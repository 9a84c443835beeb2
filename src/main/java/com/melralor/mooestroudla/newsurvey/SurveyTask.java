/*
 * Runs the survey network calls for one survey list or one survey, and applies each reply to the
 * shared survey models and to whichever survey screens are showing. A caller configures the task
 * through its setters (key, fragment, survey, role and the rest) and then calls executeTask.
 * executeTask stores the action name and starts a mashup call. The matching callback
 * (mashupFinishedWithResponse, mashupFinishedWithError or mashupNetworkError) branches on that
 * stored name. Parsed data goes into NewSurveyModel and SurveyQuestionModel under key, and into
 * static fields of the survey fragments. The surveyChanged and surveyClosed flags carry a sync
 * outcome into the question-list reload that follows it.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.newsurvey.model.NewSurveyModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyOptionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyResultVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.mooestroudla.utils.ObservableObject;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the configuration and the in-flight action for a single request chain, so its
 * fields stay valid between executeTask and the callbacks that follow.
 */
public class SurveyTask extends MelralorTask {

    /**
     * Log tag used when the raw mashup response is traced in mashupFinishedWithResponse.
     */
    private static final String TAG = MelralorTask.class.getSimpleName();
    /**
     * Model key for the list or survey this task works on. It indexes both NewSurveyModel and
     * SurveyQuestionModel, and it is compared with SurveyListFragment.key so that only a list
     * screen showing the same key gets updated.
     */
    private String key;
    /**
     * Taken from fragment in executeTask for the sync and send actions; later used to pop the back
     * stack after a survey is reported closed.
     */
    private FragmentActivity activity;
    private Fragment fragment;
    private String role;
    /**
     * Name of the Action being handled; every callback switches on it. updateQuestionList
     * overwrites it, so a follow-up reload reply is parsed as a question list even when the chain
     * started as a sync or send.
     */
    private String action;
    /**
     * When true, list and question-list loads go to the network no matter how recent the cached
     * data is, and list errors are shown to the user.
     */
    private boolean forceRefresh;
    private SurveyDescriptionFragment surveyDescriptionFragment;
    /**
     * Passed unchanged as the "sequence" parameter when the question list is reloaded.
     */
    private String surveyQuestions;
    private SurveyVO survey;
    /**
     * Blocking dialog owned by this task for survey-changed and survey-closed handling. It is
     * created lazily, reused once it exists, and dismissed when the reload finishes or a call
     * fails.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by all tasks because it is static; it stays null until getObservableObject is first
     * called.
     */
    private static ObservableObject objectObservable;
    /**
     * Time of the last sync request on the server's clock, in seconds. updateSyncToQuestions uses
     * it as the cutoff below which pending answers count as uploaded.
     */
    private long timestampRequest;
    /**
     * Set when the server reports the survey changed or the user chooses force download. While it
     * is set, sync replies trigger a full question reload instead of merging answers, and the
     * reload's reply clears it.
     */
    private boolean surveyChanged = false;
    /**
     * Set when a reply first reports the survey closed; the next question-list reply clears it and
     * closes the survey screens.
     */
    private boolean surveyClosed = false;

    public SurveyTask(Context context) {
        super(context);
    }

    /**
     * Creates the shared observable on first use. Observers must register through this getter
     * before notifyUpdateCategories can reach them.
     */
    public static ObservableObject getObservableObject() {
        if (objectObservable == null) {
            objectObservable = new ObservableObject();
        }
        return objectObservable;
    }

    /**
     * Passes data (the list key, when called from this class) to the observers. If the observable
     * has never been created, nothing happens.
     */
    public static void notifyUpdateCategories(String data) {
        if (objectObservable != null) {
            objectObservable.modelNotificationUpdated(data);
        }
    }

    /**
     * Starts the request for actionTask. It returns true only for a forced question-list load
     * whose call started; every other path returns false, including calls that did start.
     */
    @Override
    public boolean executeTask(Action actionTask, String serviceName, HashMap<String, Object> params) {

        // Stored before the switch because the asynchronous callbacks only see this field when
        // they decide how to handle the reply.
        action = actionTask.name();

        switch (actionTask) {
            case ACTION_GET_SURVEY_LIST:
                // List errors are surfaced only when the user forced the refresh, so background
                // refreshes fail quietly.
                showError = forceRefresh;
                Date lastUpdate = NewSurveyModel.getInstance().getLastUpdate(key);
                Boolean refresh = NewSurveyModel.getInstance().getLastRefresh(key);
                // A refresh already flagged in the model for this key, and not forced, only shows
                // the spinner and starts no second call.
                if (refresh && !forceRefresh) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(serviceName, params)) {
                        showSwipeRefresh();
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
            case ACTION_GET_SURVEY_QUESTION_LIST:
                showError = true;
                // Only forced loads reach the network. A non-forced load, or a call that fails to
                // start, falls through and hides the description screen's progress.
                if (forceRefresh)
                    if (callMashup(serviceName, params))
                        return true;

                SurveyDescriptionFragment.hideProgress();
                break;
            case ACTION_SYNC_QUESTIONS:
                // fragment must already be set through setFragment, because the activity is needed
                // later for back-stack handling.
                activity = fragment.getActivity();
                // The empty force value requests a normal sync rather than FORCE_UPLOAD.
                syncQuestions(serviceName, "");
                break;
            case ACTION_SEND_SURVEY:
                showError = true;
                // The progress dialog appears only after the call starts, on the first visible
                // screen in this order: summary, description, list.
                if (callMashup(serviceName, params)) {
                    activity = fragment.getActivity();

                    if (SurveySummaryFragment.visible) {
                        SurveySummaryFragment.mProgressDialog.show();
                    } else if (SurveyDescriptionFragment.isVisible) {
                        SurveyDescriptionFragment.mProgressDialog.show();
                    } else if (SurveyListFragment.isVisible) {
                        SurveyListFragment.mProgressDialog.show();
                    }
                }
                break;
            case ACTION_SEND_PERSONAL_INFORMATION:
                showError = true;
                // The static dialog must exist before this action runs. The response handler
                // dismisses it whatever the status.
                SurveyUserInformationFragment.mProgressDialog.show();
                callMashup(serviceName, params);
                break;
            case ACTION_VALIDATE_CODE:
                showError = true;
                SurveyUserInformationFragment.mProgressDialog.show();
                callMashup(serviceName, params);
                break;
            case ACTION_COLLABORATOR_CLIENT:
                showError = true;
                SurveyCollaboratorFragment.mProgressDialog.show();
                callMashup(serviceName, params);
                break;
        }

        return false;
    }

    /**
     * Uploads the answers not yet synced for the current survey, along with user identity and
     * timestamps, or reloads the question list instead. Without internet connectivity it does
     * nothing. survey, role and key must already be set. force is either empty or "FORCE_UPLOAD".
     */
    private void syncQuestions(String serviceName, String force) {
        showError = false;
        if (isConnectedToInternet()) {
            // with a pending survey change and no local answers to upload, only the question list is reloaded
            JSONArray questionsToSync = getQuestionsToSync();
            if (surveyChanged && questionsToSync.length() <= 0) {
                updateQuestionList();
            } else {

                // Identity values come from the app's private preferences file, which is named
                // after the package.
                SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                long timestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
                // Client time in whole seconds, matching the unit of the server timestamps.
                long actualTimestamp = System.currentTimeMillis() / 1000;
                HashMap<String, Object> params = new HashMap<>();
                // role must be non-null. The public role is identified by the stored survey email
                // and name written by the collaborator response; any other role uses the stored
                // profile and userNC.
                if (role.equals("public")) {
                    params.put("roleId", "public");
                    params.put("userId", preferences.getString("survey_emailId", null));
                    params.put("userNC", preferences.getString("survey_emailId", null));
                    params.put("username", preferences.getString("survey_name", null));
                } else {
                    params.put("roleId", preferences.getString("profile", null));
                    params.put("userId", preferences.getString("userNC", null));
                    params.put("userNC", preferences.getString("userNC", null));
                    params.put("username", preferences.getString("userNC", null));
                }
                // The last server timestamp stored for this key, so the server can judge which
                // side has newer data.
                params.put("timestamp", timestamp);
                params.put("clientSource", "MOBILE");
                // The answers are the same pending set counted above: every question whose sync
                // flag is false.
                params.put("answers", getQuestionsToSync());
                params.put("surveyId", survey.getSurveyId());
                params.put("subjectId", survey.getSubjectId());
                params.put("professorId", survey.getProfessorId());
                params.put("programCode", survey.getProgramCode());
                // previousClientTS is the client time stored at the last question-list or
                // timestamp update; actualClientTS is the client time now.
                params.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
                params.put("actualClientTS", System.currentTimeMillis() / 1000);
                params.put("force", force);
                // Converts client time to the server clock using the stored offset. For example, a
                // client time of 1000 with a stored difference of 30 gives a timestampRequest of
                // 1030.
                timestampRequest = actualTimestamp + SurveyQuestionModel.getInstance().getDiffTimestamp(key);
                callMashup(serviceName, params);
            }
        }
    }

    /**
     * Clears the progress state for the failed action after the base class has handled the error.
     * For the list action it also clears the model's refresh flag and stamps the last-update time
     * for the key.
     */
    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);

        if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            NewSurveyModel.getInstance().setLastRefresh(key, false);
            NewSurveyModel.getInstance().setLastUpdate(key);
        } else if ("ACTION_SEND_SURVEY" == action) {
            if (SurveySummaryFragment.mProgressDialog != null) {
                SurveySummaryFragment.mProgressDialog.dismiss();
            }
            if (SurveyDescriptionFragment.mProgressDialog != null) {
                SurveyDescriptionFragment.mProgressDialog.dismiss();
            }
            if (SurveyListFragment.mProgressDialog != null) {
                SurveyListFragment.mProgressDialog.dismiss();
            }
        }

        // The task-owned dialog is dismissed for every action, because a survey-changed or
        // survey-closed reload may have raised it.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Same cleanup as mashupNetworkError, for a reply the mashup layer reported as an error.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);

        if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            NewSurveyModel.getInstance().setLastRefresh(key, false);
            NewSurveyModel.getInstance().setLastUpdate(key);
        } else if ("ACTION_SEND_SURVEY" == action) {
            if (SurveySummaryFragment.mProgressDialog != null) {
                SurveySummaryFragment.mProgressDialog.dismiss();
            }
            if (SurveyDescriptionFragment.mProgressDialog != null) {
                SurveyDescriptionFragment.mProgressDialog.dismiss();
            }
            if (SurveyListFragment.mProgressDialog != null) {
                SurveyListFragment.mProgressDialog.dismiss();
            }
        }

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Parses the reply for the action stored in the action field and updates the models and
     * screens. Each action reads its own wrapper object and switches on its status string, with
     * "NOK" showing the server message and unknown statuses showing a default error.
     */
    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        // An empty object is used when no response object was read. Its per-action getJSONObject
        // lookups then throw JSONException, which each catch block handles.
        response = new JSONObject();

        if (obj != null || forceToResponse) {
            response = JsonParser.getJSONObject(obj.toString(), "response");
            Log.d(TAG, "RESPONSE MASHUP: " + response);
        }

        // status stays "ERR" unless a status is read. "ERR" matches no case, so it ends in the
        // default error toast.
        String status = "ERR";

        if (response != null) {

            JSONObject jsonRespond, jsonTemp;
            JSONArray jsonResponse = null;
            HashMap<String, Object> extra = null;

            switch (action) {
                case "ACTION_GET_SURVEY_LIST":
                    try {
                        // The list reply is wrapped in "surveyListClient"; "list" may be absent,
                        // which yields an empty survey list.
                        jsonRespond = response.getJSONObject("surveyListClient");

                        if (jsonRespond != null) {
                            if (jsonRespond.has("list"))
                                jsonResponse = jsonRespond.getJSONArray("list");

                            status = jsonRespond.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // When "hasSurveys" is present, the alert text and button labels
                                // are stored in preferences. Each one falls back to a local string
                                // resource when the reply lacks it.
                                if (jsonRespond.has("hasSurveys")) {
                                    String msgDefault = context.getString(R.string.survey_message_alert);
                                    String msgYesDefault = context.getString(R.string.ok);
                                    String msgNoDefault = context.getString(R.string.cancel);
                                    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    String message = JsonParser.getString(jsonRespond, "alertMsg", msgDefault);
                                    String buttonYes = JsonParser.getString(jsonRespond, "btnYes", msgYesDefault);
                                    String buttonNo = JsonParser.getString(jsonRespond, "btnNo", msgNoDefault);
                                    editor.putString("alertMsg", message);
                                    editor.putString("btnYes", buttonYes);
                                    editor.putString("btnNo", buttonNo);
                                    editor.commit();
                                }

                                List<SurveyVO> surveyList = getListSurvey(jsonResponse);

                                // The visible list adapter is refilled only when it shows this
                                // key; the model is updated either way.
                                if (SurveyListFragment.isVisible) {
                                    if (SurveyListFragment.key.equals(key)) {
                                        SurveyListFragment.mAdapter.clear();
                                        for (SurveyVO surveyVO : surveyList) {
                                            SurveyListFragment.mAdapter.add(surveyVO);
                                        }
                                        SurveyListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                }
                                persistData(surveyList);
                                // Observers are notified with the key only after the new list has
                                // been persisted.
                                notifyUpdateCategories(key);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every status and after a JSONException. It stops the spinner,
                    // clears the refresh flag, persists the model and refreshes the last-update
                    // label, so the list never stays in the refreshing state.
                    hideSwipeRefresh();
                    NewSurveyModel.getInstance().setLastRefresh(key, false);
                    NewSurveyModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case "ACTION_GET_SURVEY_QUESTION_LIST":
                    try {
                        // The question reply is wrapped in "questionLogic".
                        jsonRespond = response.getJSONObject("questionLogic");
                        if (jsonRespond != null) {
                            if (jsonRespond.has("list"))
                                jsonResponse = jsonRespond.getJSONArray("list");

                            status = jsonRespond.getString("status");

                            // Metadata stored with the questions: startIndex, the server
                            // timestamp, the server-minus-client difference, the current client
                            // time, and the closed flag reset to false.
                            extra = new HashMap<>();
                            extra.put("startIndex", JsonParser.getString(jsonRespond, "startIndex", "0"));
                            extra.put("timestamp", Long.parseLong(JsonParser.getString(jsonRespond, "timestamp", "0")));
                            // Example: a server timestamp of 1050 read when the client clock shows
                            // 1000 gives a difference of 50.
                            extra.put("diffTimestamp", getDiffTimestamp((Long) extra.get("timestamp")));
                            extra.put("previousClientTS", System.currentTimeMillis() / 1000);
                            extra.put("surveyClosed", false);
                        }

                        switch (status) {
                            case "OK":
                                // Returns null when the reply had no "list".
                                List<SurveyQuestionVO> questionList = getListFromJSONArray(jsonResponse);
                                SurveyQuestionModel.getInstance().setQuestionList(key, questionList, extra);
                                SurveyQuestionModel.getInstance().persistData();
                                // Three outcomes follow: a reload after a survey change, a reload
                                // after the survey closed, or a first load started from the
                                // description screen.
                                if (surveyChanged) {
                                    surveyChanged = false;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (SurveySummaryFragment.visible) {
                                        if (SurveySummaryFragment.survey.equals(survey)) {
                                            // Dependencies are recomputed before the summary is
                                            // rebuilt, so answers merged by the reload can show or
                                            // hide questions.
                                            updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                            List<SurveyQuestionVO> questions = SurveySummaryFragment.getQuestionList();
                                            SurveySummaryFragment.questionsVisibles = questions;
                                            SurveySummaryFragment.mAdapter.setItems(questions);
                                            SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else if (surveyClosed) {
                                    // Cleared first so a later reload for this task is treated as
                                    // an ordinary load.
                                    surveyClosed = false;
                                    if (progressDialog != null && SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)
                                            || SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        progressDialog.dismiss();
                                    }
                                    if (SurveySummaryFragment.mProgressDialog != null) {
                                        if ((SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))
                                                && SurveySummaryFragment.mProgressDialog.isShowing()) {
                                            SurveySummaryFragment.mProgressDialog.dismiss();
                                        }
                                    }
                                    // Makes the list screen fetch again, so the closed status is
                                    // shown there.
                                    SurveyListFragment.forceToRefresh = true;
                                    survey.setQuestionsSync(true);
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey))
                                            || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        // A null name with POP_BACK_STACK_INCLUSIVE pops every
                                        // back-stack entry, leaving the question and summary
                                        // screens for this survey. activity must have been set by
                                        // a sync or send action.
                                        this.activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                } else {
                                    // Ordinary load: an unanswered survey opens its questions; an
                                    // answered one is marked synced and opens its summary.
                                    // surveyDescriptionFragment must have been set.
                                    if (!survey.getUserStatus().equals("answered"))
                                        getSurveyDescriptionFragment().loadQuestion();
                                    else {
                                        survey.setQuestionsSync(true);
                                        NewSurveyModel.getInstance().persistData();
                                        getSurveyDescriptionFragment().loadSummary();
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // The description progress is hidden after every outcome of this action,
                    // including parse failures.
                    SurveyDescriptionFragment.hideProgress();
                    break;
                case "ACTION_SYNC_QUESTIONS":
                    try {
                        // The sync reply is wrapped in "syncClient".
                        jsonRespond = response.getJSONObject("syncClient");

                        if (jsonRespond != null) {
                            status = jsonRespond.getString("status");
                        }

                        // The models' question objects are fetched once, and the branches below
                        // change them in place.
                        List<SurveyQuestionVO> questionList = SurveyQuestionModel.getInstance().getQuestionList(key);
                        AlertDialog.Builder builder;
                        switch (status) {
                            // The server holds everything: the timestamps are stored and the
                            // uploaded questions are marked synced. A pending survey change then
                            // triggers the reload.
                            case "upToDate":
                                setDiffAndActualTS(key, jsonRespond);
                                updateSyncToQuestions(questionList);
                                if (surveyChanged) {
                                    updateQuestionList();
                                }
                                break;
                            // The server holds newer answers. They are merged unless a survey
                            // change is pending, in which case the whole list is reloaded instead.
                            case "syncToClient":
                                setDiffAndActualTS(key, jsonRespond);
                                if (surveyChanged) {
                                    updateQuestionList();
                                } else {
                                    syncToClient(jsonRespond, questionList);
                                    updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                    // The question at the question screen's current position is
                                    // read after the merge, to detect that it has just become
                                    // hidden.
                                    SurveyQuestionVO question = SurveyQuestionModel.getInstance().getQuestion(key, SurveyQuestionFragment.position);
                                    if (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        List<SurveyQuestionVO> questions = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.questionsVisibles = questions;
                                        SurveySummaryFragment.mAdapter.setItems(questions);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                        SurveySummaryFragment.updateTextPercentage();
                                    } else if (question != null && question.getHidden().equals("true")) {
                                        if (SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) {
                                            builder = new AlertDialog.Builder(getContext());
                                            builder.setCancelable(false);
                                            builder.setMessage(getContext().getString(R.string.survey_dependency_change));
                                            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SurveyQuestionFragment.position++;
                                                    SurveyQuestionFragment.instance.validateDependency(question, SurveyQuestionFragment.position);
                                                    SurveyQuestionFragment.instance.loadQuestion();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                }
                                break;
                            // The server's survey definition changed. The answers are marked
                            // synced, the flag is set, and sync runs again. With the flag set and
                            // nothing left to upload, that sync reloads the question list.
                            case "surveyChanged":
                                setDiffAndActualTS(key, jsonRespond);
                                updateSyncToQuestions(questionList);
                                if (((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey))
                                        || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)))) {
                                    // The dialog is created and shown only when none exists; an
                                    // existing dialog is not shown again here.
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                }
                                surveyChanged = true;
                                syncQuestions("CovidSyncQuestionsClientV1", "");
                                break;
                            // Handled only once per key, because the model's closed flag is set
                            // and persisted before the reload starts.
                            case "surveyClosed":
                                setDiffAndActualTS(key, jsonRespond);
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey))
                                            || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        // The server's message is shown only when a screen of this
                                        // survey is visible; the blocking dialog is reused if one
                                        // already exists.
                                        if (jsonRespond.has("message"))
                                            showToast(JsonParser.getString(jsonRespond, "message", ""));
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            // The server and the client disagree. The user picks force download,
                            // which drops local answers and reloads, or force upload, which syncs
                            // again with FORCE_UPLOAD. The dialog appears only when a screen of
                            // this survey is visible.
                            case "surveyUnsync":
                                final AlertDialog.Builder unsyncDialog;
                                String message = JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.survey_survey_unsync));
                                unsyncDialog = new AlertDialog.Builder(getContext());
                                unsyncDialog.setCancelable(false);
                                unsyncDialog.setMessage(message);
                                unsyncDialog.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(SurveyTask.this.getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // Setting the flag before the reload makes the
                                        // question-list reply take the survey-changed path, which
                                        // rebuilds the summary.
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                unsyncDialog.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        syncQuestions("CovidSyncQuestionsClientV1", "FORCE_UPLOAD");
                                    }
                                });
                                if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey))
                                        || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                    unsyncDialog.show();
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                // The send reply is wrapped in "sendSurveyClient". The builder starts with a plain
                // OK button, which some cases replace.
                case "ACTION_SEND_SURVEY":
                    try {
                        jsonRespond = response.getJSONObject("sendSurveyClient");

                        if (jsonRespond != null) {
                            status = jsonRespond.getString("status");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setPositiveButton(getContext().getString(R.string.ok), null);

                        switch (status) {
                            // These non-OK branches dismiss SurveySummaryFragment.mProgressDialog
                            // without a null check, so it must exist. A summary that is not
                            // visible gets surveySent set instead of a back-stack pop.
                            case "upToDate":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                SurveyListFragment.forceToRefresh = true;
                                if (SurveySummaryFragment.visible) {
                                    fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } else {
                                    SurveySummaryFragment.surveySent = true;
                                }
                                break;
                            // Newer server answers are merged, dependencies recomputed and the
                            // summary rebuilt before the user is told the survey was updated.
                            case "syncToClient":
                                syncToClient(jsonRespond, SurveyQuestionModel.getInstance().getQuestionList(key));
                                updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                List<SurveyQuestionVO> questions = SurveySummaryFragment.getQuestionList();
                                SurveySummaryFragment.questionsVisibles = questions;
                                SurveySummaryFragment.mAdapter.setItems(questions);
                                SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_sync_to_client));
                                builder.show();
                                break;
                            case "surveyChanged":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_survey_change));
                                // This listener replaces the null OK button set above, so
                                // confirming starts the reload under the survey-changed flag.
                                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         if (progressDialog == null) {
                                             progressDialog = new ProgressDialog(getContext());
                                             progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                             progressDialog.setIndeterminate(true);
                                             progressDialog.setCancelable(false);
                                             progressDialog.show();
                                         }
                                         surveyChanged = true;
                                         updateQuestionList();
                                     }
                                });
                                builder.show();
                                break;
                            case "surveyClosed":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                // Mirrors the sync path: handled once per key, guarded by the
                                // persisted closed flag, ending in a question reload.
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    if (jsonRespond.has("message"))
                                        showToast(JsonParser.getString(jsonRespond, "message", ""));
                                    surveyClosed = true;
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            case "surveyUnsync":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                String message = JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.survey_survey_unsync));
                                final AlertDialog.Builder unsyncDialog;
                                unsyncDialog = new AlertDialog.Builder(getContext());
                                unsyncDialog.setCancelable(false);
                                unsyncDialog.setMessage(message);
                                unsyncDialog.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(SurveyTask.this.getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                unsyncDialog.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         syncQuestions("CovidSyncQuestionsClientV1", "FORCE_UPLOAD");
                                     }
                                 });
                                unsyncDialog.show();
                                break;
                            // Success: every progress dialog that exists is dismissed, a result is
                            // built from the reply (empty string for each missing field), and the
                            // first visible screen among summary, description and list opens it.
                            case "OK":
                                if (SurveySummaryFragment.mProgressDialog != null) {
                                    SurveySummaryFragment.mProgressDialog.dismiss();
                                }
                                if (SurveyDescriptionFragment.mProgressDialog != null) {
                                    SurveyDescriptionFragment.mProgressDialog.dismiss();
                                }
                                if (SurveyListFragment.mProgressDialog != null) {
                                    SurveyListFragment.mProgressDialog.dismiss();
                                }

                                SurveyResultVO result = new SurveyResultVO();
                                result.setQrUrl(JsonParser.getString(jsonRespond, "qr", ""));
                                result.setResultTitle(JsonParser.getString(jsonRespond, "result_title", ""));
                                result.setResult(JsonParser.getString(jsonRespond, "result", ""));
                                result.setResultValidity(JsonParser.getString(jsonRespond, "result_validity", ""));
                                result.setResultImage(JsonParser.getString(jsonRespond, "result_image", ""));
                                result.setResultDescription(JsonParser.getString(jsonRespond, "result_description", ""));
                                result.setCertificateId(JsonParser.getString(jsonRespond, "result_certificate_id", ""));
                                result.setDownloadUrl(JsonParser.getString(jsonRespond, "downloadUrl", ""));
                                result.setRole(JsonParser.getString(jsonRespond, "role", ""));
                                result.setName(JsonParser.getString(jsonRespond, "name", ""));
                                if (SurveySummaryFragment.visible) {
                                    SurveySummaryFragment.navigateToResultFragment(result);
                                } else if (SurveyDescriptionFragment.isVisible) {
                                    SurveyDescriptionFragment.navigateToResultFragment(result);
                                } else if (SurveyListFragment.isVisible) {
                                    SurveyListFragment.navigateToResultFragment(result);
                                }

                                break;
                            // Every progress dialog that exists is dismissed before the server
                            // message is shown.
                            case "NOK":
                                if (SurveySummaryFragment.mProgressDialog != null) {
                                    SurveySummaryFragment.mProgressDialog.dismiss();
                                }
                                if (SurveyDescriptionFragment.mProgressDialog != null) {
                                    SurveyDescriptionFragment.mProgressDialog.dismiss();
                                }
                                if (SurveyListFragment.mProgressDialog != null) {
                                    SurveyListFragment.mProgressDialog.dismiss();
                                }
                                showToast(JsonParser.getString(jsonRespond, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (SurveySummaryFragment.mProgressDialog != null) {
                            SurveySummaryFragment.mProgressDialog.dismiss();
                        }
                        if (SurveyDescriptionFragment.mProgressDialog != null) {
                            SurveyDescriptionFragment.mProgressDialog.dismiss();
                        }
                    }
                    break;
                case "ACTION_SEND_PERSONAL_INFORMATION":
                    try {
                        // This action reads a nested "response" object inside the already
                        // unwrapped response.
                        jsonTemp = response.getJSONObject("response");

                        if (jsonTemp != null) {
                            status = jsonTemp.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                if (jsonTemp.has("message"))
                                    showToast(JsonParser.getString(jsonTemp, "message", ""));

                                if (SurveyUserInformationFragment.visible) {
                                    // On success the code-entry step is shown, but only if the
                                    // user-information screen is still visible.
                                    SurveyUserInformationFragment.showValidateCode();
                                }

                                break;

                            case "NOK":
                                showToast(JsonParser.getString(jsonTemp, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SurveyUserInformationFragment.mProgressDialog != null) {
                        SurveyUserInformationFragment.mProgressDialog.dismiss();
                    }
                    break;
                case "ACTION_VALIDATE_CODE":
                    try {
                        // The validation reply is wrapped in "result".
                        jsonTemp = response.getJSONObject("result");

                        if (jsonTemp != null) {
                            status = jsonTemp.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                if (SurveyUserInformationFragment.visible) {
                                    SurveyUserInformationFragment.hideValidateCode();
                                    SurveyUserInformationFragment.navigateToSurveyList();
                                }
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(jsonTemp, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The user-information dialog is dismissed after every status and after parse
                    // errors.
                    if (SurveyUserInformationFragment.mProgressDialog != null) {
                        SurveyUserInformationFragment.mProgressDialog.dismiss();
                    }
                    break;
                case "ACTION_COLLABORATOR_CLIENT":
                    try {
                        // On OK, the stored email, name and rut become the identity that
                        // syncQuestions sends for the public role.
                        jsonTemp = response.getJSONObject("getCollaboratorResponse");

                        if (jsonTemp != null) {
                            status = jsonTemp.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("survey_emailId", jsonTemp.getString("email"));
                                editor.putString("survey_name", jsonTemp.getString("name"));
                                editor.putString("survey_rut", jsonTemp.getString("rut"));
                                editor.commit();
                                if (SurveyCollaboratorFragment.visible) {
                                    SurveyCollaboratorFragment.navigateToSurveyList();
                                }

                                break;

                            // The rut goes into the bundle only while the collaborator screen is
                            // visible, but navigation to the user-information screen happens
                            // either way.
                            case "NOK":
                                if (SurveyCollaboratorFragment.visible) {
                                    SurveyCollaboratorFragment.mBundle.putString("rut", jsonTemp.getString("rut"));
                                }
                                SurveyCollaboratorFragment.navigateToUserInfoFragment();
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SurveyCollaboratorFragment.mProgressDialog != null) {
                        SurveyCollaboratorFragment.mProgressDialog.dismiss();
                    }
                    break;
            }

        } else {
            // A null parsed response still stops the list spinner, and for the list action clears
            // the refresh flag so a later request can start.
            hideSwipeRefresh();
            if ("ACTION_GET_SURVEY_LIST" == action) {
                NewSurveyModel.getInstance().setLastRefresh(key, false);
            }
        }
    }

    /**
     * Recomputes each dependent question's hidden flag from its parent's options. A question
     * depends on another when dependsOn is not the string "null". Its parent is found at
     * indexParent and used only if the parent's id equals dependsOn. For each parent option named
     * dependsValue, the count rises when it is selected under "=" or unselected under "!=".
     * Parents at a lower index are already updated in this pass, so hiding cascades down a chain.
     * The model is persisted at the end.
     */
    public void updateDependency(List<SurveyQuestionVO> questions) {
        for (int j = 0; j < questions.size(); j++) {
            SurveyQuestionVO question = questions.get(j);
            String dependsOn;
            String dependsComparator;
            String dependsValue;
            if (!question.getDependsOn().equals("null")) {
                dependsOn = question.getDependsOn();
                dependsComparator = question.getDependsComparator();
                dependsValue = question.getDependsValue();
                // indexParent must parse as an int within the list bounds.
                SurveyQuestionVO answer = questions.get(Integer.parseInt(question.getIndexParent()));
                int countEquals = 0;
                if (answer.getId().equals(dependsOn)) {
                    for (SurveyOptionVO option : answer.getOptions()) {
                        if (dependsComparator.equals("=")) {
                            if (option.getOptionName().equals(dependsValue) && option.isOptionSelected()) {
                                countEquals++;
                            }
                        } else if (dependsComparator.equals("!=")) {
                            if (option.getOptionName().equals(dependsValue) && !option.isOptionSelected()) {
                                countEquals++;
                            }
                        }
                    }
                    // Example: the parent option "Yes" is selected, the comparator is "=" and the
                    // value is "Yes", so the count is 1 and the question shows if its parent is
                    // shown. If the parent is mandatory and its answer is blank, the question
                    // stays hidden.
                    if (countEquals > 0 && answer.getHidden().equals("false")) {
                        question.setHidden("false");
                        if (answer.getMandatory().equals("1")) {
                            if (answer.getAnswer().trim().length() == 0) {
                                question.setHidden("true");
                            }
                        }
                    } else {
                        question.setHidden("true");
                    }
                }
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Merges server answers into the local questions. Within this method the local key shadows the
     * field. A pending survey change reloads the whole list instead. A reply without "answers"
     * changes nothing.
     */
    private void syncToClient(JSONObject jsonRespond, List<SurveyQuestionVO> questionList) throws JSONException {
        if (surveyChanged) {
            updateQuestionList();
        } else {
            if (jsonRespond.has("answers")) {
                JSONObject answersObj = jsonRespond.getJSONObject("answers");
                Iterator iterator = answersObj.keys();
                String key = null;
                String answerText;
                long timestamp;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    answerText = JsonParser.getString(answersObj.getJSONObject(key), "answer", "");
                    timestamp = Long.parseLong(JsonParser.getString(answersObj.getJSONObject(key), "timestamp", "0"));
                    for (SurveyQuestionVO questionVO : questionList) {
                        // Only a strictly newer server answer replaces the local one. With a local
                        // timestamp of 100 and a server timestamp of 120 it is replaced; at 120
                        // and 120 it is kept.
                        if (questionVO.getId().equals(key) && questionVO.getTimestamp() < timestamp) {
                            questionVO.setTimestamp(timestamp);
                            questionVO.setAnswer(answerText);
                            questionVO.setSync(true);
                            // The server's literal "null" answer becomes an empty answer. The
                            // option update below still receives the raw text, which selects no
                            // option unless one is named "null".
                            if (answerText.equals("null")) {
                                questionVO.setAnswer("");
                            }
                            updateQuestionOptions(questionVO, answerText);
                            break;
                        }
                    }
                }
                // Afterwards the local pending answers are checked against the request time, so
                // answers the server already accepted stop counting as pending.
                updateSyncToQuestions(questionList);
                SurveyQuestionModel.getInstance().persistData();
            }
        }
    }

    /**
     * Reloads the survey's questions using the profile and userNC preferences whatever the role,
     * with the stored sequence.
     */
    private void updateQuestionList() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        params.put("roleId", preferences.getString("profile", null));
        params.put("userNC", preferences.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        params.put("subjectId", survey.getSubjectId());
        params.put("professorId", survey.getProfessorId());
        params.put("programCode", survey.getProgramCode());
        params.put("sequence", surveyQuestions);

        // Must be set before the call, because the reply is parsed according to this field.
        action = Action.ACTION_GET_SURVEY_QUESTION_LIST.name();
        callMashup("CovidGetQuestionListClientV1", params);
    }

    /**
     * Marks pending questions synced according to timestamps. Those older than timestampRequest
     * were part of the upload. Those newer than the model's stored timestamp are clamped to it.
     * The rest stay pending. Example: request time 1030 and stored 1040. A question at 1020
     * becomes synced. One at 1050 becomes synced with timestamp 1040. One at 1035 stays pending.
     */
    private void updateSyncToQuestions(List<SurveyQuestionVO> questionList) {
        long previousClientTimestamp = timestampRequest;
        long actualClientTimestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
        for (SurveyQuestionVO question : questionList) {
            if (question.getTimestamp() < previousClientTimestamp) {
                if (!question.getSync()) {
                    question.setSync(true);
                }
            } else if (question.getTimestamp() > actualClientTimestamp) {
                if (!question.getSync()) {
                    question.setSync(true);
                    question.setTimestamp(actualClientTimestamp);
                }
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Runs only when the reply carries "timestampLastUpdate". It stores that server time, the
     * current client time as the previous client time, and their difference, then persists.
     */
    private void setDiffAndActualTS(String key, JSONObject jsonResponse) {
        if (jsonResponse.has("timestampLastUpdate")) {
            long actualTimestamp = System.currentTimeMillis() / 1000;
            long timestamp = Long.parseLong(JsonParser.getString(jsonResponse, "timestampLastUpdate", Long.toString(actualTimestamp)));
            SurveyQuestionModel.getInstance().updateTimestamp(key, timestamp);
            SurveyQuestionModel.getInstance().setPreviousClientTS(key, actualTimestamp);
            SurveyQuestionModel.getInstance().setDiffTimestamp(key, getDiffTimestamp(timestamp));
            SurveyQuestionModel.getInstance().persistData();
        }
    }

    /**
     * Server time minus client time, in seconds; positive when the server clock is ahead. Example:
     * 1050 - 1000 = 50.
     */
    private long getDiffTimestamp(long timestampServer) {
        long timestampClient = System.currentTimeMillis() / 1000;
        return timestampServer - timestampClient;
    }

    /**
     * Builds one entry per question whose sync flag is false, with id, timestamp, hidden flag and
     * answer. It returns an empty array when everything is synced. A question whose entry fails to
     * build is logged and left out.
     */
    private JSONArray getQuestionsToSync() {
        List<SurveyQuestionVO> questions = SurveyQuestionModel.getInstance().getQuestionList(key);
        JSONArray answers = new JSONArray();
        for (SurveyQuestionVO question : questions) {
            if (!question.getSync()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("id", question.getId());
                    object.put("timestamp", question.getTimestamp());
                    object.put("hidden", question.getHidden());
                    // An empty answer is sent as the marker MelralorNull, and getListFromJSONArray
                    // turns the same marker back into an empty string.
                    if (question.getAnswer().length() == 0) {
                        object.put("answer", "MelralorNull");
                    } else {
                        object.put("answer", question.getAnswer());
                    }
                    answers.put(object);
                } catch (JSONException e) {
                    Log.e("Survey", "Cannot build the JSONObject for survey, id : " + question.getId());
                }
            }
        }
        return answers;
    }

    /**
     * Re-selects options from a pipe-separated answer, for single-choice, multi-choice and scale
     * questions only; other types keep their options. Example: "A|C" with options A, B and C
     * selects A and C and clears B.
     */
    private void updateQuestionOptions(SurveyQuestionVO question, String answers) {
        if (question.getQtype().equals("singlechoice")
                || question.getQtype().equals("multichoice")
                || question.getQtype().equals("scale")) {
            String[] answersArray = answers.split("\\|");
            for (SurveyOptionVO option : question.getOptions()) {
                option.setOptionSelected(false);
                for (String answer : answersArray) {
                    if (option.getOptionName().equals(answer)) {
                        option.setOptionSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the last-update label only when the list screen for this key is visible and has an
     * activity.
     */
    private void updateLastUpdate() {
        if (SurveyListFragment.key != null && SurveyListFragment.activity != null)
            if (SurveyListFragment.key.equals(key)) {
                if (SurveyListFragment.isVisible) {
                    NewSurveyModel model = NewSurveyModel.getInstance();
                    Date lastUpdate = model.getLastUpdate(key);
                    FragmentMelralor.updateLastUpdate(lastUpdate, SurveyListFragment.activity);
                }

            }
    }

    /**
     * Replaces the stored list for key and writes the whole model.
     */
    private void persistData(List<SurveyVO> surveyList) {
        NewSurveyModel.getInstance().setSurveyList(key, surveyList);
        NewSurveyModel.getInstance().persistData();
    }

    /**
     * Converts each reply entry into a SurveyVO, using empty strings for missing fields. A null
     * array gives an empty list, and the empty-list view is still updated with size 0.
     */
    private List<SurveyVO> getListSurvey(JSONArray jsonArrayForum) {

        List<SurveyVO> surveyNewListList = new ArrayList<>();

        if (jsonArrayForum != null) {

            for (int i = 0; i < jsonArrayForum.length(); i++) {
                SurveyVO surveyVO = new SurveyVO();

                JSONObject json = null;

                try {
                    json = jsonArrayForum.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                surveyVO.setUserStatus(JsonParser.getString(json, "userStatus", ""));
                surveyVO.setSurveyName(JsonParser.getString(json, "name", ""));
                surveyVO.setSurveyId(JsonParser.getString(json, "id", ""));
                surveyVO.setSurveyQuestion(JsonParser.getString(json, "questions", ""));
                surveyVO.setSurveyDescription(JsonParser.getString(json, "description", ""));
                surveyVO.setUrl(JsonParser.getString(json, "url", ""));
                surveyVO.setSubjectName(JsonParser.getString(json, "subjectName", ""));
                surveyVO.setProfessorName(JsonParser.getString(json, "professorName", ""));
                surveyVO.setProgramName(JsonParser.getString(json, "programName", ""));
                surveyVO.setSubjectId(JsonParser.getString(json, "subjectId", ""));
                surveyVO.setProfessorId(JsonParser.getString(json, "professorId", ""));
                surveyVO.setProgramCode(JsonParser.getString(json, "programCode", ""));
                surveyVO.setStatusDisplay(JsonParser.getString(json, "statusDisplay", ""));
                surveyVO.setSubjectType(JsonParser.getString(json, "subjectType", ""));
                // Recurring surveys take their validity date from "endOn", the others from
                // "closeOn".
                if (JsonParser.getBoolean(json, "has_recurrence", false)) {
                    surveyVO.setValidatyDate(JsonParser.getString(json, "endOn", ""));
                } else {
                    surveyVO.setValidatyDate(JsonParser.getString(json, "closeOn", ""));
                }

                // The questionsSync flag is carried over from a stored survey matching all four
                // ids, so a list refresh does not reset it.
                SurveyVO existSurvey = NewSurveyModel.getInstance().getSurvey(key, surveyVO.getSurveyId(), surveyVO.getSubjectId(), surveyVO.getProfessorId(), surveyVO.getProgramCode());
                if (existSurvey != null) {
                    surveyVO.setQuestionsSync(existSurvey.isQuestionsSync());
                }
                surveyNewListList.add(surveyVO);

            }
        }

        updateVisibilityList(surveyNewListList.size());

        return surveyNewListList;
    }

    /**
     * Converts question entries into SurveyQuestionVOs and returns null for a null array. Fields
     * missing from the JSON get empty-string defaults, except category and questionOptions, which
     * default to null.
     */
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray jsonArray) {
        List<SurveyQuestionVO> surveyQuestionSurveyList = null;
        if (jsonArray != null) {
            surveyQuestionSurveyList = new ArrayList<>();
            ArrayList<SurveyOptionVO> options;

            for (int i = 0; i < jsonArray.length(); i++) {
                options = new ArrayList<>();
                SurveyQuestionVO questionVO = new SurveyQuestionVO();
                JSONObject json = new JSONObject();

                try {
                    json = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, Object> params = null;
                try {
                    // "answered" holds JSON-array text. Only its first object becomes the answered
                    // map; an empty array or a parse failure leaves it null.
                    JSONArray aux = new JSONArray(JsonParser.getString(json, "answered", ""));
                    if (aux.length() > 0) {
                        params = JSONObjetcToMap(aux.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                questionVO.setAnswered(params);

                String answerText = JsonParser.getString(json, "answer", "");
                if (answerText.equals("MelralorNull")) {
                    questionVO.setAnswer("");
                } else {
                    questionVO.setAnswer(answerText);
                }

                // A null default tells an absent options string apart from an empty one, and keeps
                // setQuestionOptions at null.
                String optionsText = JsonParser.getString(json, "questionOptions", null);
                if (optionsText != null) {
                    questionVO.setQuestionOptions(optionsText.split("\\|"));
                } else {
                    questionVO.setQuestionOptions(null);
                }

                String questionStatementDisplay = JsonParser.getString(json, "questionStatementDisplay", "");
                if (questionStatementDisplay.equals("MelralorNull")) {
                    questionVO.setQuestionStatementDisplay("");
                } else {
                    questionVO.setQuestionStatementDisplay(questionStatementDisplay);
                }

                questionVO.setCategory(JsonParser.getString(json, "category", null));
                questionVO.setDependsComparator(JsonParser.getString(json, "dependsComparator", ""));
                questionVO.setDependsOn(JsonParser.getString(json, "dependsOn", ""));
                questionVO.setDependsValue(JsonParser.getString(json, "dependsValue", ""));
                questionVO.setHasDependency(JsonParser.getString(json, "hasDependency", ""));
                questionVO.setHidden(JsonParser.getString(json, "hidden", ""));
                questionVO.setId(JsonParser.getString(json, "id", ""));
                questionVO.setIndexParent(JsonParser.getString(json, "indexParent", ""));
                questionVO.setMandatory(JsonParser.getString(json, "mandatory", ""));
                questionVO.setQtype(JsonParser.getString(json, "qtype", ""));
                questionVO.setQuestionId(JsonParser.getString(json, "questionId", ""));
                questionVO.setQuestionStatement(JsonParser.getString(json, "questionStatement", ""));
                questionVO.setSurveyId(JsonParser.getString(json, "surveyId", ""));
                // Questions coming from the server count as synced unless the entry says
                // otherwise.
                questionVO.setSync(JsonParser.getBoolean(json, "sync", true));
                // Missing timestamp and order values default to 0.
                questionVO.setTimestamp(Long.parseLong(JsonParser.getString(json, "timestamp", "0")));
                questionVO.setOrder(Integer.parseInt(JsonParser.getString(json, "order", "0")));

                try {
                    JSONArray jsonArrayOptions = JsonParser.getJSONArray(json.toString(), "options");

                    for (int j = 0; j < jsonArrayOptions.length(); j++) {
                        SurveyOptionVO optionVO = new SurveyOptionVO();
                        JSONObject jsonOption = jsonArrayOptions.getJSONObject(j);
                        optionVO.setOptionName(jsonOption.getString("optionName"));
                        optionVO.setOptionType(jsonOption.getString("optionType"));
                        optionVO.setType(questionVO.getQtype());
                        optionVO.setOptionSelected(false);
                        // An option counts as selected only for the exact text "true". A missing
                        // option field throws and ends the loop, keeping the options already
                        // added.
                        if (jsonOption.getString("optionSelected").equals("true")) {
                            optionVO.setOptionSelected(true);
                        }
                        options.add(optionVO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                questionVO.setOptions(options);
                surveyQuestionSurveyList.add(questionVO);
            }
        }
        return surveyQuestionSurveyList;
    }

    /**
     * Copies every key as a string, except "answer", which is split on "|" into an array; for
     * example "a|b" becomes ["a", "b"]. Keys whose values cannot be read are skipped.
     */
    private HashMap<String, Object> JSONObjetcToMap(JSONObject jObject) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<?> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = jObject.getString(key);
                if (key.equals("answer")) {
                    map.put(key, value.split("\\|"));
                } else {
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Records in the model whether a list refresh is in flight for this key; executeTask reads it
     * to avoid starting duplicate calls.
     */
    private void updateIsRefresh(boolean refresh) {
        NewSurveyModel.getInstance().setLastRefresh(key, refresh);
    }

    private boolean doGetList(String serviceName, HashMap<String, Object> params) {
        return callMashup(serviceName, params);
    }

    /**
     * Acts only for the list action and only once the list screen's layout exists; otherwise it
     * does nothing.
     */
    private void hideSwipeRefresh() {
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null)
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showSwipeRefresh() {
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null)
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Shows or hides the empty-list view only when the visible list screen belongs to this key.
     */
    private void updateVisibilityList(int size) {
        if (SurveyListFragment.key != null && SurveyListFragment.mEmptyList != null)
            if (SurveyListFragment.key.equals(key)) {
                if (SurveyListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(SurveyListFragment.mEmptyList, size);
                }

            }
    }

    /**
     * Any fragment can be passed. Its activity is used for back-stack operations, so it must be
     * set before the sync or send actions.
     */
    public void setFragment(Fragment surveyListFragment) {
        this.fragment = surveyListFragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean force) {
        this.forceRefresh = force;
    }

    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

    public void setSurveyQuestions(String surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public void setSurvey(SurveyVO surveyVO) {
        this.survey = surveyVO;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Lets a caller supply the dialog; the survey-changed and survey-closed branches reuse an
     * existing one instead of creating one.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public String getRole() {
        return role;
    }

    /**
     * The value "public" makes syncQuestions send the stored survey email and name instead of the
     * profile and userNC.
     */
    public void setRole(String role) {
        this.role = role;
    }
}
