/*
 * Shared string values for the survey code: preference and bundle keys, sync status values, force
 * flags, server operation names paired with action identifiers, and the type and answer-status
 * strings of questions, plus an enum of survey and dashboard kinds. All are compile-time
 * constants, so comparisons against them must match the exact text, including case and spaces.
 */
package com.melralor.mooestroudla.newsurvey;

public class SurveyConstants {
    /** All keys from surveys **/
    public static final String KEY_RUT = "survey_rut";
    public static final String KEY_NAME = "survey_name";
    public static final String KEY_EMAIL = "survey_emailId";
    public static final String KEY_SURVEY = "survey";
    public static final String KEY_QUESTION = "questions";
    public static final String KEY_SURVEY_RESULTS = "survey_result";
    public static final String KEY_REFRESH_PROFILE = "KEY_REFRESH_PROFILE";
    /**
     * Status strings; each is compared as an exact value, so the casing shown here must be kept.
     */
    public static final String STATUS_UP_TO_DATE = "upToDate";
    public static final String STATUS_SURVEY_CLOSED = "surveyClosed";
    public static final String STATUS_SYNC_CLIENT = "syncToClient";
    public static final String STATUS_SURVEY_UNSYNC = "surveyUnsync";
    public static final String STATUS_SURVEY_CHANGED = "surveyChanged";
    public static final String MELRALOR_NULL = "MelralorNull";

    /**
     * Flags naming the direction of a forced transfer, upload or download.
     */
    public static final String FORCE_UPLOAD = "FORCE_UPLOAD";
    public static final String FORCE_DOWNLOAD = "FORCE_DOWNLOAD";


    /**
     * Operation names sent to the server; SurveyCollaboratorFragment sends
     * SURVEY_COLLABORATOR_CLIENTINFO together with an action identifier to a SurveyTask.
     */
    public static final String SURVEY_SEND_SURVEY_CLIENT = "CovidPublishSurveyClientV1";
    public static final String SURVEY_QUESTION_GET_LIST_CLIENT = "CovidGetQuestionListClientV1";
    public static final String SURVEY_GET_LIST_CLIENT = "CovidGetListClientV1";
    public static final String SURVEY_ANSWER_QUESTION_CLIENT = "CovidSyncQuestionsClientV1";
    public static final String SURVEY_VALIDATE_CODE = "CovidPublicValidateCode";
    public static final String SURVEY_SEND_PERSONAL_INFORMATION = "CovidPublicSendCode";
    /**
     * Action identifiers naming each request type, kept apart from the operation names above.
     */
    public static final String ACTION_VALIDATE_CODE = "ACTION_VALIDATE_CODE";
    public static final String ACTION_SEND_PERSONAL_INFORMATION = "ACTION_SEND_PERSONAL_INFORMATION";
    public static final String ACTION_SEND_SURVEY = "ACTION_SEND_SURVEY";
    public static final String ACTION_SYNC_QUESTIONS = "ACTION_SYNC_QUESTIONS";
    public static final String ACTION_GET_SURVEY_LIST = "ACTION_GET_SURVEY_LIST";
    public static final String ACTION_GET_SURVEY_QUESTION_LIST = "ACTION_GET_SURVEY_QUESTION_LIST";
    /**
     * SurveyCollaboratorFragment passes the Action.ACTION_COLLABORATOR_CLIENT constant from the
     * utils package rather than this one.
     */
    public static final String ACTION_COLLABORATOR_CLIENT = "ACTION_COLLABORATOR_CLIENT";
    public static final String SURVEY_COLLABORATOR_CLIENTINFO = "getCollaboratorClient";


    public static final String CLIENT_SOURCE = "MOBILE";
    public static final String DESCRIPTION = "description";

    /**
     * Kinds of survey or dashboard screen; no string value is attached.
     */
    public enum TYPE{
        STUDENT_DASH,
        PROFESSOR_DASH,
        SURVEY_GENERAL,
        SURVEY_PROFESSOR} ;

    /** Type of questions **/
    public static final String ESSAY = "essay";
    /**
     * Question type strings, lowercase, with no separator inside the two choice types.
     */
    public static final String SCALE = "scale";
    public static final String SINGLECHOICE = "singlechoice";
    public static final String MULTICHOICE = "multichoice";

    /** Status of questions **/
    public static final String ANSWERED = "answered";
    /**
     * Answer states of a question; NOT_ANSWERED holds a space, unlike the other constants here.
     */
    public static final String ANSWERING = "answering";
    public static final String NOT_ANSWERED = "not answered";

}
